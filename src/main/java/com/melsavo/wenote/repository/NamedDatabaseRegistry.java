/*
 * Keeps at most one open named Room database per name, opening it on first request and closing it
 * on demand. All three methods lock the enum instance, so getDatabase's lookup-then-create can't
 * open two databases for one name. Databases that BackupSync opens with newInstance directly are
 * not tracked here.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum NamedDatabaseRegistry
{
    INSTANCE;

    private final Map<String, WeNoteNamedRoomDatabase> databases = new ConcurrentHashMap<>();

    public void closeAll() {
        synchronized (this) {
            for (Map.Entry<String, WeNoteNamedRoomDatabase> entry : databases.entrySet()) {
                entry.getValue().close();
            }
            databases.clear();
        }
    }

    public synchronized void closeDatabase(String databaseName) {
        RoomDatabase database = databases.get(databaseName);
        if (database != null) {
            database.close();
        }
        databases.remove(databaseName);
    }

    public synchronized WeNoteNamedRoomDatabase getDatabase(String databaseName) {
        WeNoteNamedRoomDatabase database = databases.get(databaseName);
        if (database == null) {
            database = WeNoteNamedRoomDatabase.newInstance(databaseName);
            databases.put(databaseName, database);
        }
        return database;
    }
}
