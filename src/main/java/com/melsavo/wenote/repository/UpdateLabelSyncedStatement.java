/*
 * Holds one reusable UPDATE that sets the label and synced timestamp of a single plain_note row.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class UpdateLabelSyncedStatement extends SharedSQLiteStatement {
  final PlainNoteDaoImpl dao;

  UpdateLabelSyncedStatement(PlainNoteDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // The caller binds the label, the synced timestamp and then the row's id, in that order.
    final String _query = "UPDATE plain_note SET label = ?, synced_timestamp = ? WHERE id = ?";
    return _query;
  }
}
