package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

class UpdateReminderLastTimestampStatement extends B {
  final PlainNoteDaoImpl dao;

  UpdateReminderLastTimestampStatement(PlainNoteDaoImpl dao, t database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String c() {
    // Also sets synced_timestamp. Placeholders bind in order: last timestamp, synced timestamp,
    // note id.
    final String _query = "UPDATE plain_note SET reminder_last_timestamp = ?, synced_timestamp = ? WHERE id = ?";
    return _query;
  }
}
