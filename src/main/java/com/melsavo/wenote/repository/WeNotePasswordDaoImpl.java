/*
 * Data access for the password table on one RoomDatabase. insertPassword writes through
 * PasswordReplaceAdapter's INSERT OR REPLACE, and deletePassword runs DeleteAllPasswordsStatement,
 * which empties the table. Each write sits in its own transaction that commits only once
 * setTransactionSuccessful is reached. getPassword reads the first row synchronously.
 * getPasswordLive hands the same SELECT to the invalidation tracker through
 * PasswordLiveQueryCallable, so observers get a fresh Password, or null, after each change to the
 * table.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.PasswordTypeCodes;

public final class WeNotePasswordDaoImpl extends PasswordDao {

    /**
     * Package-visible so PasswordLiveQueryCallable can query this same database.
     */
    final RoomDatabase database;
    private final EntityInsertionAdapter insertAdapter;
    private final SharedSQLiteStatement deleteStatement;

    public WeNotePasswordDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new PasswordReplaceAdapter(this, database);
        this.deleteStatement = new DeleteAllPasswordsStatement(this, database);
    }

    @Override
    public long insertPassword(Password password) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // With INSERT OR REPLACE a conflicting row is replaced rather than rejected, and the
            // returned value is the new rowid.
            long result = this.insertAdapter.insertAndReturnId(password);
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deletePassword() {
        this.database.assertNotSuspendingTransaction();
        // Acquired outside the transaction and handed back in finally, so the pooled statement is
        // released even when the delete throws.
        final SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
        this.database.beginTransaction();
        try {
            // The shared statement has no WHERE clause, so every row is removed; the affected
            // count is discarded.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteStatement.release(_stmt);
        }
    }

    @Override
    public LiveData<Password> getPasswordLive() {
        // Not released here; PasswordLiveQueryCallable keeps it for re-runs and releases it in
        // finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM password", 0);
        // Watches only the password table, and false means each re-run is not wrapped in a
        // transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"password"}, false,
        new PasswordLiveQueryCallable(this, _statement));
    }

    @Override
    public Password getPassword() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM password", 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfSyncedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_timestamp");
            // An empty table returns null; when there are several rows, only the first is used.
            if (_cursor.moveToFirst()) {
                final long id;
                id = _cursor.getLong(_cursorIndexOfId);
                final String value;
                value = _cursor.getString(_cursorIndexOfValue);
                final Password.Type type;
                type = PasswordTypeCodes.getPasswordType(_cursor.getInt(_cursorIndexOfType));
                final long syncedTimestamp;
                syncedTimestamp = _cursor.getLong(_cursorIndexOfSyncedTimestamp);
                return new Password(id, type, value, syncedTimestamp);
            } else {
                return null;
            }
        } finally {
            // Both the cursor and this one-shot query are released, unlike the live path, where
            // the query outlives each run.
            _cursor.close();
            _statement.release();
        }
    }
}
