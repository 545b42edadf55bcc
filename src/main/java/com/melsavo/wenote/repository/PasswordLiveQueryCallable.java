/*
 * Query body for the password LiveData that WeNotePasswordDaoImpl builds. Each call runs the held
 * SELECT against the DAO's database and maps the first row to a Password, or yields null when the
 * table is empty. The same query object serves every run, so it is released only in finalize, when
 * the callable itself is collected.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.PasswordTypeCodes;

import java.util.concurrent.Callable;

class PasswordLiveQueryCallable implements Callable<Password> {

    final WeNotePasswordDaoImpl dao;
    final RoomSQLiteQuery _statement;

    PasswordLiveQueryCallable(WeNotePasswordDaoImpl dao, RoomSQLiteQuery _statement) {
        this.dao = dao;
        this._statement = _statement;
    }

    @Override
    protected void finalize() {
        this._statement.release();
    }

    @Override
    public Password call() {
        Password password = null;
        // The cursor is closed after each run but the query is kept, because later invalidations
        // run it again.
        final Cursor _cursor = DBUtil.query(this.dao.database, this._statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfSyncedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_timestamp");
            // Only the first row is used; any further rows are ignored.
            if (_cursor.moveToFirst()) {
                final long id;
                id = _cursor.getLong(_cursorIndexOfId);
                final String value;
                value = _cursor.getString(_cursorIndexOfValue);
                final Password.Type type;
                type = PasswordTypeCodes.getPasswordType(_cursor.getInt(_cursorIndexOfType));
                final long syncedTimestamp;
                syncedTimestamp = _cursor.getLong(_cursorIndexOfSyncedTimestamp);
                password = new Password(id, type, value, syncedTimestamp);
            } else {
                password = null;
            }
        } finally {
            _cursor.close();
        }
        return password;
    }
}
