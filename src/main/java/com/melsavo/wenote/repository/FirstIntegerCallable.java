/*
 * Runs a Room query against the database of the given PlainNoteDaoImpl and returns the first
 * column of the first row as an Integer. It returns null when the query yields no rows or that
 * value is SQL NULL.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

import java.util.concurrent.Callable;

class FirstIntegerCallable implements Callable<Integer> {
    final RoomSQLiteQuery query;
    final PlainNoteDaoImpl repository;
    @Override
    protected void finalize() {
        query.release();
    }
    @Override
    public Integer call() {
        final Cursor _cursor = DBUtil.query(repository.database, query, false);
        try {
            final Integer _result;
            if (_cursor.moveToFirst()) {
                final Integer _tmp;
                // getInt cannot report NULL, so this check keeps a NULL apart from a stored 0.
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(0);
                }
                _result = _tmp;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs whether reading succeeds or throws.
            _cursor.close();
        }
    }

    FirstIntegerCallable(final PlainNoteDaoImpl repository, final RoomSQLiteQuery query) {
        this.repository = repository;
        this.query = query;
    }
}
