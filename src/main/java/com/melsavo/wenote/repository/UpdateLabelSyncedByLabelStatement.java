/*
 * Holds one reusable UPDATE that renames a label on plain_note rows and sets their synced
 * timestamp.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class UpdateLabelSyncedByLabelStatement extends SharedSQLiteStatement {
  final PlainNoteDaoImpl dao;

  UpdateLabelSyncedByLabelStatement(PlainNoteDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // Placeholders are the new label, the synced timestamp and the old label; every row with the
    // old label changes, and none do if no row has it.
    final String _query = "UPDATE plain_note SET label = ?, synced_timestamp = ? WHERE label = ?";
    return _query;
  }
}
