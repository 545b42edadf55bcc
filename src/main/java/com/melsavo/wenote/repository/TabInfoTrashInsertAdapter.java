package com.melsavo.wenote.repository;

import a.o.a.f_2;

import androidx.room.c_2;
import androidx.room.t;

import com.melsavo.wenote.model.TabInfoTrash;

/**
 * Binds uuid first and synced timestamp second, matching the column list.
 */
class TabInfoTrashInsertAdapter extends c_2<TabInfoTrash> {
  final TabInfoDaoImpl dao;

  TabInfoTrashInsertAdapter(TabInfoDaoImpl dao, t database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public void a(final f_2 stmt, final TabInfoTrash value) {
    if (value.getUuid() == null) {
      stmt.a(1);
    } else {
      stmt.a(1, value.getUuid());
    }
    stmt.a(2, value.getSyncedTimestamp());
  }

  @Override
  public String c() {
    // A row clashing on a key is replaced, so re-inserting the same entry does not fail.
    final String _query = "INSERT OR REPLACE INTO `tab_info_trash`(`uuid`,`synced_timestamp`) VALUES (?,?)";
    return _query;
  }
}
