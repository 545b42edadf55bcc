package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

class UpdateTabInfoOrderStatement extends B {
  final TabInfoDaoImpl dao;

  UpdateTabInfoOrderStatement(TabInfoDaoImpl dao, t database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String c() {
    // order is a reserved SQL word, so the column name is quoted. Placeholders: new order, then
    // tab id.
    final String _query = "UPDATE tab_info SET 'order' = ? WHERE id = ?";
    return _query;
  }
}
