/*
 * Writes a uuid and its synced timestamp into tab_info_trash, replacing any conflicting row.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.TabInfoTrash;

class TabInfoTrashInsertAdapter extends EntityInsertionAdapter<TabInfoTrash> {
  final TabInfoDaoImpl dao;

  TabInfoTrashInsertAdapter(TabInfoDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public void bind(final SupportSQLiteStatement stmt, final TabInfoTrash value) {
    // A null uuid is bound as SQL NULL.
    if (value.getUuid() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getUuid());
    }
    stmt.bindLong(2, value.getSyncedTimestamp());
  }

  @Override
  public String createQuery() {
    // Placeholder 1 takes the uuid and placeholder 2 the synced timestamp, matching the order used
    // in bind().
    final String _query = "INSERT OR REPLACE INTO `tab_info_trash`(`uuid`,`synced_timestamp`) VALUES (?,?)";
    return _query;
  }
}
