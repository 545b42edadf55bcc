package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

/**
 * Placeholders bind in order: body, searched_string, then the note id.
 */
class UpdateNoteBodyStatement extends B {
  final PlainNoteDaoImpl dao;

  UpdateNoteBodyStatement(PlainNoteDaoImpl dao, t database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String c() {
    final String _query = "UPDATE plain_note SET body = ?, searched_string = ? WHERE id = ?";
    return _query;
  }
}
