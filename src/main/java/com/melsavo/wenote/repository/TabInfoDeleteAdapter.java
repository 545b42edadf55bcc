package com.melsavo.wenote.repository;

import a.o.a.f_2;

import androidx.room.b_2;
import androidx.room.t;

import com.melsavo.wenote.model.TabInfo;

/**
 * Deletes by id alone; other fields of the value are ignored.
 */
class TabInfoDeleteAdapter extends b_2<TabInfo> {
  final TabInfoDaoImpl dao;

  TabInfoDeleteAdapter(TabInfoDaoImpl dao, t database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public void a(final f_2 stmt, final TabInfo value) {
    stmt.a(1, value.getId());
  }

  @Override
  public String c() {
    // An id that matches no row deletes nothing and raises no error.
    final String _query = "DELETE FROM `tab_info` WHERE `id` = ?";
    return _query;
  }
}
