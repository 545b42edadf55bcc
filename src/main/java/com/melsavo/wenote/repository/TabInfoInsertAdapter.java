package com.melsavo.wenote.repository;

import a.o.a.f_2;

import androidx.room.c_2;
import androidx.room.t;

import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoTypeCodes;

class TabInfoInsertAdapter extends c_2<TabInfo> {
  final TabInfoDaoImpl dao;

  TabInfoInsertAdapter(TabInfoDaoImpl dao, t database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public void a(final f_2 stmt, final TabInfo value) {
    // Positions 1 to 9 must follow the column list in the SQL returned by c().
    stmt.a(1, value.getId());
    stmt.a(2, TabInfoTypeCodes.getTypeCode(value.getType()));
    if (value.getName() == null) {
      stmt.a(3);
    } else {
      stmt.a(3, value.getName());
    }
    stmt.a(4, value.getColorIndex());
    stmt.a(5, value.getCustomColor());
    stmt.a(6, value.iconIndex);
    stmt.a(7, value.getOrder());
    stmt.a(8, value.getSyncedTimestamp());
    if (value.getUuid() == null) {
      stmt.a(9);
    } else {
      stmt.a(9, value.getUuid());
    }
  }

  @Override
  public String c() {
    // nullif turns an id of 0 into NULL, so an unsaved tab is not stored with id 0. A row clashing
    // on a key is replaced rather than rejected.
    final String _query = "INSERT OR REPLACE INTO `tab_info`(`id`,`type`,`name`,`color_index`,`custom_color`,`icon_index`,`order`,`synced_timestamp`,`uuid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
    return _query;
  }
}
