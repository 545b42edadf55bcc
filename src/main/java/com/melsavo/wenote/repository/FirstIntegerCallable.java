package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.b.b_2;
import androidx.room.w;

import java.util.concurrent.Callable;

/**
 * Returns column 0 of the first row as an Integer. Null comes back both for an empty result and
 * for a NULL value, so callers cannot tell the two apart.
 */
class FirstIntegerCallable implements Callable<Integer> {
    final w query;
    final PlainNoteDaoImpl repository;
    @Override
    protected void finalize() {
        query.d();
    }
    @Override
    public Integer call() {
        final Cursor _cursor = b_2.a(repository.database, query, false);
        try {
            final Integer _result;
            if (_cursor.moveToFirst()) {
                final Integer _tmp;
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
            _cursor.close();
        }
    }

    FirstIntegerCallable(final PlainNoteDaoImpl repository, final w query) {
        this.repository = repository;
        this.query = query;
    }
}
