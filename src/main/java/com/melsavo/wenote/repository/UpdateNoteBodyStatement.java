/*
 * Holds one reusable UPDATE for a plain_note row's body and searched_string.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class UpdateNoteBodyStatement extends SharedSQLiteStatement {
  final PlainNoteDaoImpl dao;

  UpdateNoteBodyStatement(PlainNoteDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // The caller binds body, searched string and id in that order; searched_string is written as
    // given, not derived here.
    final String _query = "UPDATE plain_note SET body = ?, searched_string = ? WHERE id = ?";
    return _query;
  }
}
