/*
 * Deletes a TabInfo row matched by id; only the id is bound, so no other field of the passed
 * object affects which row is removed.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.TabInfo;

class TabInfoDeleteAdapter extends EntityDeletionOrUpdateAdapter<TabInfo> {
  final TabInfoDaoImpl dao;

  TabInfoDeleteAdapter(TabInfoDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public void bind(final SupportSQLiteStatement stmt, final TabInfo value) {
    // Position 1 is the single placeholder in the DELETE below.
    stmt.bindLong(1, value.getId());
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM `tab_info` WHERE `id` = ?";
    return _query;
  }
}
