/*
 * Holds a reusable UPDATE that sets reminder_active_timestamp and synced_timestamp on one
 * plain_note row.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class UpdateReminderActiveTimestampStatement extends SharedSQLiteStatement {
  final PlainNoteDaoImpl dao;

  UpdateReminderActiveTimestampStatement(PlainNoteDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // Bind order is the active timestamp, the synced timestamp, then the id; an id that matches no
    // row changes nothing.
    final String _query = "UPDATE plain_note SET reminder_active_timestamp = ?, synced_timestamp = ? WHERE id = ?";
    return _query;
  }
}
