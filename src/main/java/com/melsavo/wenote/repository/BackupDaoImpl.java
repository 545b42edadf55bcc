/*
 * Data access for the backup table: it inserts, deletes, wipes and reads backup records. Each
 * write method runs its adapter or shared statement inside a database transaction that commits
 * only if no exception escapes, and ends that transaction in a finally block. Reads come in two
 * forms. observeAll hands a query to the invalidation tracker and gets back a LiveData of the
 * rows, while getAll runs the same query once and maps each cursor row into a Backup by column
 * name. Both order rows by id, highest first.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.Backup;
import com.melsavo.wenote.model.BackupTypeCodes;

import java.util.ArrayList;
import java.util.List;

public class BackupDaoImpl extends BackupDao {

    /**
     * Every method uses this database, and each helper built in the constructor is given it too.
     */
    final RoomDatabase database;

    private final EntityInsertionAdapter insertAdapter;
    private final EntityDeletionOrUpdateAdapter upsertAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public BackupDaoImpl(final RoomDatabase database) {
        this.database = database;

        // Each helper is created once per DAO and reused on every call, so its compiled SQL is not
        // rebuilt for each operation.
        insertAdapter = new BackupInsertionAdapter(this, database);
        upsertAdapter = new BackupDeleteAdapter(this, database);
        deleteAllStatement = new BackupDeleteAllQuery(this, database);
    }

    @Override
    public long insert(Backup backup) {
        database.assertNotSuspendingTransaction();

        long result;
        database.beginTransaction();
        try {
            // Yields the row id SQLite assigned to the new row; it is captured inside the
            // transaction but returned only after the transaction ends.
            result = insertAdapter.insertAndReturnId(backup);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    @Override
    public void delete(Backup backup) {
        database.assertNotSuspendingTransaction();

        database.beginTransaction();
        try {
            // upsertAdapter holds the BackupDeleteAdapter built in the constructor, and handle
            // runs its statement for this one backup.
            upsertAdapter.handle(backup);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();

        // The shared statement is acquired before the transaction and released in finally after it
        // ends, so later callers can reuse it even if the update throws.
        SupportSQLiteStatement stmt = deleteAllStatement.acquire();

        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }

    @Override
    public LiveData<List<Backup>> observeAll() {

        final String sql = "SELECT * FROM backup ORDER BY \"id\" DESC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);

        // Naming only the backup table makes the LiveData recompute whenever that table is
        // invalidated; false means the computation does not run inside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"backup"},
                false,
                new BackupQuery(this, statement));
    }

    @Override
    public List<Backup> getAll() {
        final String sql = "SELECT * FROM backup ORDER BY \"id\" DESC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);

        database.assertNotSuspendingTransaction();
        // Runs the query on the calling thread; the cursor and the pooled query are both released
        // in finally, even if mapping a row throws.
        final Cursor cursor = DBUtil.query(database, statement, false);

        try {
            // Indexes are looked up by name once, before the loop, and the lookup throws if a
            // column is missing.
            final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");

            final int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int countIndex = CursorUtil.getColumnIndexOrThrow(cursor, "count");
            final int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
            final int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            final int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");

            // getCount presizes the list; an empty table gives an empty list, not null.
            final List<Backup> result = new ArrayList<Backup>(cursor.getCount());

            while (cursor.moveToNext()) {
                final Backup item;

                // The stored integer is mapped back to a Backup.Type through BackupTypeCodes.
                final Backup.Type type = BackupTypeCodes.getType(cursor.getInt(typeIndex));
                final int count = cursor.getInt(countIndex);
                final long size = cursor.getLong(sizeIndex);
                final long timestamp = cursor.getLong(timestampIndex);
                final String uuid = cursor.getString(uuidIndex);

                item = new Backup(type, count, size, timestamp, uuid);

                // The constructor takes no id, so the database id is set afterwards; a row with id
                // 7 yields a Backup on which setId(7) was called.
                final long id = cursor.getLong(idIndex);
                item.setId(id);

                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
