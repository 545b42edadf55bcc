/*
 * Schema delegate that Room's open helper drives for the local backup database. It creates or
 * drops the `backup` table, writes the schema identity hash into room_master_table, and checks
 * after a migration that `backup` still has the expected shape. Its lifecycle hooks forward to the
 * callbacks registered on the owning LocalBackupNamedRoomDatabase_Impl. Before that forwarding,
 * onOpen binds the opened handle to that object and starts its invalidation tracker.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

class BackupDatabaseCallback extends RoomOpenHelper.Delegate {

    /**
     * Owning database; the lifecycle hooks below read its callback list and hand it the opened
     * database handle.
     */
    final LocalBackupNamedRoomDatabase_Impl database;

    BackupDatabaseCallback(LocalBackupNamedRoomDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
        // The nullable columns here, type and uuid, must match the notNull=false entries in
        // validateMigration, or every migrated database fails that check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `backup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER, `count` INTEGER NOT NULL, `size` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `uuid` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one identity row even when this runs against a database
        // that already holds one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5471e2f102feee2750d42986836b0c42\")");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `backup`");
    }

    @Override
    protected void onCreate(SupportSQLiteDatabase _db) {
        // The callback list may be null, so it is checked before iterating; its size is read once
        // before the loop starts.
        if (database.getCallbacks() != null) {
            for (int _i = 0, _size = database.getCallbacks().size();
                    _i < _size; _i++) {
                database.getCallbacks().get(_i).onCreate(_db);
            }
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is attached before the invalidation tracker and the callbacks run, so both
        // reach the opened database through the owning object.
        database.setDatabase(_db);
        database.internalInitInvalidationTracker(_db);
        if (database.getCallbacks() != null) {
            for (int _i = 0, _size = database.getCallbacks().size();
                    _i < _size; _i++) {
                database.getCallbacks().get(_i).onOpen(_db);
            }
        }
    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase _db) {
    }

    @Override
    public void onPostMigrate(SupportSQLiteDatabase _db) {
        // After migration, Room's utility removes any FTS sync triggers left in the database.
        DBUtil.dropFtsSyncTriggers(_db);
    }

    @Override
    protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column is (name, affinity, notNull, primaryKeyPosition), so id is the only key
        // column, at position 1, and type and uuid are the only nullable columns, matching
        // createAllTables.
        final HashMap<String, TableInfo.Column> _columnsBackup = new HashMap<String, TableInfo.Column>(6);
        _columnsBackup.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBackup.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsBackup.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsBackup.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsBackup.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsBackup.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0));

        // The table declares no foreign keys or indices, so both expected sets are empty; an index
        // present on disk would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBackup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBackup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBackup = new TableInfo("backup", _columnsBackup, _foreignKeysBackup, _indicesBackup);

        // Reads the columns, keys and indices actually present after migration; on a mismatch the
        // exception prints the expected and found layouts side by side.
        final TableInfo _existingBackup = TableInfo.read(_db, "backup");
        if (!_infoBackup.equals(_existingBackup)) {
            throw new IllegalStateException(
              "Migration didn't properly handle backup(com.melsavo.wenote.model.Backup).\n"
              + " Expected:\n" + _infoBackup + "\n"
              + " Found:\n" + _existingBackup);
        }
    }
}
