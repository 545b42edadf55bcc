package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

class UpdateTabInfoNameStatement extends B {
  final TabInfoDaoImpl dao;

  UpdateTabInfoNameStatement(TabInfoDaoImpl dao, t database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String c() {
    // Placeholders bind in order: name, synced_timestamp, then the tab id.
    final String _query = "UPDATE tab_info SET name = ?, synced_timestamp = ? WHERE id = ?";
    return _query;
  }
}
