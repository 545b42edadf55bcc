package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

class UpdateLabelSyncedStatement extends B {
  final PlainNoteDaoImpl dao;

  UpdateLabelSyncedStatement(PlainNoteDaoImpl dao, t database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String c() {
    // Placeholders bind in order: label, synced_timestamp, then the note id.
    final String _query = "UPDATE plain_note SET label = ?, synced_timestamp = ? WHERE id = ?";
    return _query;
  }
}
