/*
 * Reads and writes the recording table through Room. getAll and existsByName run queries whose
 * cursors and query objects are released in finally blocks. updatePath reuses one shared update
 * statement inside a transaction, and updatePathsWithPrefix wraps the inherited implementation in
 * a transaction. The database and the shared statement are set once in the constructor and used by
 * every call.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.Recording;

import java.util.ArrayList;
import java.util.List;

public final class RecordingDao2 extends RecordingDao {
    private final RoomDatabase database;
    private final SharedSQLiteStatement updatePathStatement;

    public RecordingDao2(RoomDatabase __db) {
        this.database = __db;
        // The shared statement is built once here. updatePath acquires it on every call and
        // releases it afterwards so it can be reused.
        this.updatePathStatement = new RecordingPathUpdateStatement(this, __db);
    }

    @Override
    public List<Recording> getAll() {
        Cursor _cursor;
        // Rows come back in ascending id order; the query binds no arguments.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM recording ORDER BY id ASC", 0);
        this.database.assertNotSuspendingTransaction();
        _cursor = DBUtil.query(this.database, _statement, false);
        try {
            Cursor _cursor2 = _cursor;
            // Column positions are looked up by name once, before the loop, and a missing column
            // throws. A renamed column therefore fails at once instead of reading the wrong field.
            final int idColumnIndex = CursorUtil.getColumnIndexOrThrow(_cursor2, "id");
            final int pathColumnIndex = CursorUtil.getColumnIndexOrThrow(_cursor2, "path");
            final int nameColumnIndex = CursorUtil.getColumnIndexOrThrow(_cursor2, "name");
            final int lengthColumnIndex = CursorUtil.getColumnIndexOrThrow(_cursor2, "length");
            final int sizeColumnIndex = CursorUtil.getColumnIndexOrThrow(_cursor2, "size");
            final int plainNoteIdColumnIndex = CursorUtil.getColumnIndexOrThrow(_cursor2, "plain_note_id");
            // The list is sized from the cursor's row count. An empty table yields an empty list,
            // not null.
            final List<Recording> result = new ArrayList<>(_cursor2.getCount());
            while (_cursor2.moveToNext()) {
                Recording _item = new Recording();
                _item.setId(_cursor2.getLong(idColumnIndex));
                _item.setPath(_cursor2.getString(pathColumnIndex));
                _item.setName(_cursor2.getString(nameColumnIndex));
                _item.setLength(_cursor2.getLong(lengthColumnIndex));
                _item.setSize(_cursor2.getLong(sizeColumnIndex));
                _item.setPlainNoteId(_cursor2.getLong(plainNoteIdColumnIndex));
                result.add(_item);
            }
            return result;
        } finally {
            // The cursor is closed and the query released on every exit, including an exception
            // while mapping rows.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updatePath(long id, String path) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.updatePathStatement.acquire();
        // A null path is bound as SQL NULL at position 1, and id goes to position 2, matching the
        // statement's WHERE clause.
        if (path == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, path);
        }
        _stmt.bindLong(2, id);
        this.database.beginTransaction();
        try {
            // setTransactionSuccessful() is reached only when execution does not throw;
            // endTransaction() runs either way.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // The statement is released after the transaction ends, even on failure, so the next
            // call can acquire it.
            this.updatePathStatement.release(_stmt);
        }
    }

    @Override
    public boolean existsByName(String path) {
        Cursor _cursor;
        // The argument named path is compared with the name column. EXISTS yields 1 or 0, and
        // LIMIT 1 stops at the first match.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM recording WHERE name = ? LIMIT 1)", 1);
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        this.database.assertNotSuspendingTransaction();
        _cursor = DBUtil.query(this.database, _statement, false);
        try {
            boolean result = false;
            // No row or a 0 both give false; only a non-zero first column gives true.
            if (_cursor.moveToFirst() && _cursor.getInt(0) != 0) {
                result = true;
            }
            return result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * super.updatePathsWithPrefix runs between beginTransaction() and endTransaction(). endTransaction()
     * runs even if it throws; setTransactionSuccessful() runs only after it returns.
     */
    @Override
    public void updatePathsWithPrefix(String prefix) {
        this.database.beginTransaction();
        try {
            super.updatePathsWithPrefix(prefix);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
