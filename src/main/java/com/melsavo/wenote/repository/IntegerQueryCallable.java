/*
 * Wraps a query so that calling call() reads one integer from the first column of the first row,
 * with the cursor closed on every exit path.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

import java.util.concurrent.Callable;

class IntegerQueryCallable implements Callable<Integer> {
  final NoteListDaoImpl dao;
  final RoomSQLiteQuery query;

  IntegerQueryCallable(NoteListDaoImpl dao, RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public Integer call() {
    final Cursor _cursor = DBUtil.query(dao.database, query, false);
    try {
      final Integer _result;
      // With no rows, moveToFirst() is false and the result is null; a NULL in column 0 also gives
      // null, while a row holding 12 gives 12.
      if(_cursor.moveToFirst()) {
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

  // Releases the query once this callable is collected.
  @Override
  protected void finalize() {
    query.release();
  }
}
