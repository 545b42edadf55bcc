package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

class UpdateReminderActiveTimestampStatement extends B {
  final PlainNoteDaoImpl dao;

  UpdateReminderActiveTimestampStatement(PlainNoteDaoImpl dao, t database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String c() {
    // Also sets synced_timestamp. Placeholders bind in order: active timestamp, synced timestamp,
    // note id.
    final String _query = "UPDATE plain_note SET reminder_active_timestamp = ?, synced_timestamp = ? WHERE id = ?";
    return _query;
  }
}
