/*
 * Reads the first column of the first row as a nullable Boolean. No row or SQL NULL gives null, 0
 * gives false, and any other integer, such as 5 or -1, gives true.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

class NullableBooleanQuery implements Callable<Boolean> {
	final RoomSQLiteQuery statement;

	final TabInfoDao2 dao;

	NullableBooleanQuery(TabInfoDao2 dao, RoomSQLiteQuery statement) {
		this.dao = dao;
		this.statement = statement;
	}

	@Override
	public Boolean call() {
		final Cursor _cursor = DBUtil.query(dao.database, statement, false);
		try {
			final Boolean _result;
			if (_cursor.moveToFirst()) {
				final Integer _tmp;
				if (_cursor.isNull(0)) {
					_tmp = null;
				} else {
					_tmp = _cursor.getInt(0);
				}
				if (_tmp == null) {
					_result = null;
				} else {
					_result = _tmp != 0;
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
	 * The query is released only at finalization, so call() can be repeated until then.
	 */
	@Override
	protected void finalize() {
		statement.release();
	}
}
