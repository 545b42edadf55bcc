/*
 * Process-wide cache of LocalBackupNamedRoomDatabase instances keyed by name. get builds and
 * stores a database on first request and returns the same instance afterwards. close and closeAll
 * close instances and drop them from the map, so a later get builds a fresh one. Every method
 * locks the enum instance, so building and closing never interleave.
 */
package com.melsavo.wenote.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum LocalBackupDatabaseRegistry {
    INSTANCE;

    private final Map<String, LocalBackupNamedRoomDatabase> registry = new ConcurrentHashMap<>();

    public void closeAll() {
        synchronized (this) {
            for (Map.Entry<String, LocalBackupNamedRoomDatabase> entry : registry.entrySet()) {
                entry.getValue().close();
            }
            registry.clear();
        }
    }

    public synchronized void close(String name) {
        final LocalBackupNamedRoomDatabase database = registry.get(name);
        if (database != null) {
            database.close();
        }
        registry.remove(name);
    }

    public synchronized LocalBackupNamedRoomDatabase get(String name) {
        LocalBackupNamedRoomDatabase database = registry.get(name);
        if (database == null) {
            database = LocalBackupNamedRoomDatabase.buildNamed(name);
            registry.put(name, database);
        }
        return database;
    }
}
