/*
 * Holds a reusable UPDATE that changes the order value of one tab_info row.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class UpdateTabInfoOrderStatement extends SharedSQLiteStatement {
  final TabInfoDaoImpl dao;

  UpdateTabInfoOrderStatement(TabInfoDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // Bind order is the new order, then the id; unlike the name update, synced_timestamp is left
    // as it was.
    final String _query = "UPDATE tab_info SET 'order' = ? WHERE id = ?";
    return _query;
  }
}
