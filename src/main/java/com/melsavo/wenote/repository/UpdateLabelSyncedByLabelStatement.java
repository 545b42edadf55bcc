package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

class UpdateLabelSyncedByLabelStatement extends B {
  final PlainNoteDaoImpl dao;

  UpdateLabelSyncedByLabelStatement(PlainNoteDaoImpl dao, t database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String c() {
    // Matches by the old label, so it may touch many notes or none. Placeholders: new label,
    // timestamp, old label.
    final String _query = "UPDATE plain_note SET label = ?, synced_timestamp = ? WHERE label = ?";
    return _query;
  }
}
