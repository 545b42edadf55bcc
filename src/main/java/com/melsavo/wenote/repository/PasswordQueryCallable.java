/*
 * Query body for the password LiveData of PasswordDaoImpl. Each call runs the held query on that
 * DAO's database, resolves the columns by name and turns the first row into a Password; with no
 * row the result stays null. The query is kept across calls and is released only in finalize, when
 * the callable is collected.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.PasswordTypeCodes;

import java.util.concurrent.Callable;

class PasswordQueryCallable implements Callable<Password> {

    final PasswordDaoImpl dao;
    final RoomSQLiteQuery statement;

    PasswordQueryCallable(PasswordDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    protected void finalize() {
        this.statement.release();
    }

    @Override
    public Password call() {
        Password password = null;
        // Closed in finally after every call; the query itself stays live for the next run
        // triggered by an invalidation.
        Cursor cursor = DBUtil.query(this.dao.database, this.statement, false);
        try {
            int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            int cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int cursorIndexOfSyncedTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "synced_timestamp");
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursorIndexOfId);
                String value = cursor.getString(cursorIndexOfValue);
                // The stored integer goes back to a Password.Type through PasswordTypeCodes, the
                // counterpart of getCode used when rows are written.
                Password.Type type = PasswordTypeCodes.getPasswordType(cursor.getInt(cursorIndexOfType));
                long syncedTimestamp = cursor.getLong(cursorIndexOfSyncedTimestamp);
                password = new Password(id, type, value, syncedTimestamp);
            }
        } finally {
            cursor.close();
        }
        return password;
    }
}
