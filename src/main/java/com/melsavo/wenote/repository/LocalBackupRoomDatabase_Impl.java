/*
 * Concrete Room database over the single `backup` table. createOpenHelper wraps a
 * BackupSchemaCallback and two fixed hash strings in a RoomOpenHelper, then builds the SQLite
 * helper from the configuration's factory. clearAllTables deletes every backup row and then
 * compacts the file. getBackupDao lazily creates a single BackupDaoImpl that every caller shares.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.Set;

public final class LocalBackupRoomDatabase_Impl extends LocalBackupRoomDatabase {
    private volatile BackupDao backupDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The SQLite helper calls RoomOpenHelper on create, upgrade and open, and RoomOpenHelper
        // passes that work on to BackupSchemaCallback.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new BackupSchemaCallback(this, 1), "5471e2f102feee2750d42986836b0c42", "d17f2628b5f6936072f4c81a9d70a5f0");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws when run on the main thread, unless main-thread queries were allowed when the
        // database was built.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `backup`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when the DELETE throws. In that case the transaction is not marked
            // successful and the rows stay.
            super.endTransaction();
            // Forces the write-ahead log into the main database file. Only the side effect is
            // wanted, so the cursor is closed immediately.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is rejected inside an open transaction, so it runs only once no outer
            // transaction remains.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Observers are told about changes to the `backup` table alone; there are no shadow tables
        // or views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "backup");
    }

    @Override
    public BackupDao getBackupDao() {
        // Once set, the volatile field is returned without locking. The repeated null check under
        // the lock stops a second BackupDaoImpl from being made by a racing thread.
        if (backupDao != null) {
            return backupDao;
        } else {
            synchronized(this) {
                if(backupDao == null) {
                    backupDao = new BackupDaoImpl(this);
                }
                return backupDao;
            }
        }
    }

    /**
     * RoomDatabase keeps its callbacks, its database handle and the tracker set-up protected. These
     * give the open-helper delegate, which lives outside this class, the access Room's own
     * generated delegate has as an inner class.
     */
    java.util.List<androidx.room.RoomDatabase.Callback> getCallbacks() {
        return mCallbacks;
    }

    void setDatabase(androidx.sqlite.db.SupportSQLiteDatabase database) {
        mDatabase = database;
    }

    @Override
    protected void internalInitInvalidationTracker(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The override only forwards to super. Declaring it here makes the method callable from
        // classes in this package.
        super.internalInitInvalidationTracker(db);
    }
}
