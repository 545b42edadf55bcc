package com.melsavo.wenote.repository;

import a.o.a.c_2;

import androidx.room.a_2;
import androidx.room.h;
import androidx.room.v;

import java.util.HashMap;
import java.util.Set;

public final class LocalBackupNamedRoomDatabase_Impl extends LocalBackupNamedRoomDatabase {
    private volatile BackupDao backupDao;

    @Override
    protected c_2 a(a_2 configuration) {
        final v _openCallback = new v(configuration, new BackupDatabaseCallback(this, 1), "5471e2f102feee2750d42986836b0c42", "d17f2628b5f6936072f4c81a9d70a5f0");
        final c_2.b_2.a_2 _sqliteConfigBuilder = c_2.b_2.a(configuration.b);
        _sqliteConfigBuilder.a(configuration.c);
        _sqliteConfigBuilder.a(_openCallback);
        final c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
        final c_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected h f() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // No shadow tables and no views are declared; only the "backup" table is passed.
        return new h(this, _shadowTablesMap, _viewTables, "backup");
    }

    @Override
    public BackupDao getBackupDao() {
        if (backupDao != null) {
            return backupDao;
        } else {
            // Double-checked lazy creation. The volatile field lets later calls return without
            // locking, and the second null check inside the lock stops two threads from each
            // creating a BackupDao2.
            synchronized(this) {
                if(backupDao == null) {
                    backupDao = new BackupDao2(this);
                }
                return backupDao;
            }
        }
    }
}
