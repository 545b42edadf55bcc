/*
 * Holds a reusable UPDATE that renames one tab_info row and sets its synced timestamp.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class UpdateTabInfoNameStatement extends SharedSQLiteStatement {
  final TabInfoDaoImpl dao;

  UpdateTabInfoNameStatement(TabInfoDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // Bind order is the name, the synced timestamp, then the id; an unknown id updates no row.
    final String _query = "UPDATE tab_info SET name = ?, synced_timestamp = ? WHERE id = ?";
    return _query;
  }
}
