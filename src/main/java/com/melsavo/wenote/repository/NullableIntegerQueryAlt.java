/*
 * Reads a single nullable integer: the first column of the first result row. It returns null for
 * an empty result as well as for a stored NULL.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

class NullableIntegerQueryAlt implements Callable<Integer> {
	final RoomSQLiteQuery statement;

	final RecordingTrashDao dao;

	NullableIntegerQueryAlt(RecordingTrashDao dao, RoomSQLiteQuery statement) {
		this.dao = dao;
		this.statement = statement;
	}

	@Override
	public Integer call() {
		// Only column 0 of the first row is read, so the wanted integer must be the query's first
		// selected value.
		final Cursor _cursor = DBUtil.query(dao.database, statement, false);
		try {
			final Integer _result;
			if (_cursor.moveToFirst()) {
				if (_cursor.isNull(0)) {
					_result = null;
				} else {
					_result = _cursor.getInt(0);
				}
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
		}
	}

	@Override
	protected void finalize() {
		statement.release();
	}
}
