/*
 * Drives Room's open-helper lifecycle for a database holding a single `backup` table. It creates
 * and drops that table, forwards create and open events to the database's registered callbacks,
 * and checks after a migration that the table's live layout matches the expected one. Room's
 * helper calls these methods. The owning LocalBackupRoomDatabase_Impl supplies the callback list
 * and receives the opened connection in onOpen.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

class BackupSchemaCallback extends RoomOpenHelper.Delegate {
    final LocalBackupRoomDatabase_Impl database;

    /**
     * i is handed unchanged to RoomOpenHelper.Delegate. database is kept so the lifecycle methods
     * can reach its callbacks and its invalidation tracker.
     */
    BackupSchemaCallback(LocalBackupRoomDatabase_Impl database, int i) {
        super(i);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS leaves an existing table alone. id is AUTOINCREMENT, and type and uuid are
        // the only nullable columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `backup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER, `count` INTEGER NOT NULL, `size` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `uuid` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row, so running createAllTables again overwrites the
        // stored identity hash rather than adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5471e2f102feee2750d42986836b0c42\")");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only `backup` is dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `backup`");
    }

    @Override
    protected void onCreate(SupportSQLiteDatabase _db) {
        // A null callback list means nothing is forwarded; otherwise each callback is invoked in
        // list order.
        if (this.database.getCallbacks() != null) {
            int size = this.database.getCallbacks().size();
            for (int i = 0; i < size; i++) {
                ((RoomDatabase.Callback) this.database.getCallbacks().get(i)).onCreate(_db);
            }
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
        // The field is assigned before internalInitInvalidationTracker(_db) and the callbacks run.
        this.database.setDatabase(_db);
        this.database.internalInitInvalidationTracker(_db);
        if (this.database.getCallbacks() != null) {
            int size = this.database.getCallbacks().size();
            for (int i = 0; i < size; i++) {
                ((RoomDatabase.Callback) this.database.getCallbacks().get(i)).onOpen(_db);
            }
        }
    }

    @Override
    public void onPostMigrate(SupportSQLiteDatabase _db) {
    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's DBUtil removes any FTS sync triggers before the migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
    }

    @Override
    protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes a name, a type, a not-null flag and a primary-key position. Only id
        // has position 1, so it alone is the key, and type and uuid are the nullable columns, as
        // in createAllTables.
        HashMap<String, TableInfo.Column> _columnsBackup = new HashMap<>(6);
        _columnsBackup.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBackup.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsBackup.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsBackup.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsBackup.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsBackup.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0));
        HashSet<TableInfo.ForeignKey> _foreignKeysBackup = new HashSet<>(0);
        HashSet<TableInfo.Index> _indicesBackup = new HashSet<>(0);
        TableInfo _infoBackup = new TableInfo("backup", _columnsBackup, _foreignKeysBackup, _indicesBackup);
        TableInfo _existingBackup = TableInfo.read(_db, "backup");
        // Any difference in columns, foreign keys or indices fails; both foreign keys and indices
        // are expected to be empty. The message shows the expected layout next to the one found.
        if (!_infoBackup.equals(_existingBackup)) {
            StringBuilder sb = new StringBuilder();
            sb.append("Migration didn't properly handle backup(com.melsavo.wenote.model.Backup).\n Expected:\n");
            sb.append(_infoBackup);
            sb.append("\n Found:\n");
            sb.append(_existingBackup);
            throw new IllegalStateException(sb.toString());
        }
    }
}
