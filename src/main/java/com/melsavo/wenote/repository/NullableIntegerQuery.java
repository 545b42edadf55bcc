/*
 * Returns the first column of the first row as an Integer. It returns null both when the result
 * has no rows and when that value is SQL NULL, so callers cannot tell these cases apart.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

class NullableIntegerQuery implements Callable<Integer> {
	final RoomSQLiteQuery statement;

	final RecordingTrashDao dao;

	NullableIntegerQuery(RecordingTrashDao dao, RoomSQLiteQuery statement) {
		this.dao = dao;
		this.statement = statement;
	}

	@Override
	public Integer call() {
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

	/**
	 * The query is released only when this object is finalized.
	 */
	@Override
	protected void finalize() {
		statement.release();
	}
}
