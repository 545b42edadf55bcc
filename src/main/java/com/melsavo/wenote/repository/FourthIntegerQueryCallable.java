package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.b.b_2;
import androidx.room.w;

import java.util.concurrent.Callable;

/**
 * Reads only the first column of the first row. No rows and a NULL value both return null, so
 * callers cannot tell them apart.
 */
class FourthIntegerQueryCallable implements Callable<Integer> {
  final NoteListDaoImpl dao;
  final w query;

  FourthIntegerQueryCallable(NoteListDaoImpl dao, w query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public Integer call() {
    final Cursor _cursor = b_2.a(dao.database, query, false);
    try {
      final Integer _result;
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
    query.d();
  }
}
