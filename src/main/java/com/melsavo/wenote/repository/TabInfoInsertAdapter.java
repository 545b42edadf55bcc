/*
 * Writes a TabInfo into tab_info with INSERT OR REPLACE, binding nine values in column order.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoTypeCodes;

class TabInfoInsertAdapter extends EntityInsertionAdapter<TabInfo> {
  final TabInfoDaoImpl dao;

  TabInfoInsertAdapter(TabInfoDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public void bind(final SupportSQLiteStatement stmt, final TabInfo value) {
    // Positions 1 to 9 must follow the column list in the SQL returned by createQuery().
    stmt.bindLong(1, value.getId());
    // The type is stored as its integer code from TabInfoTypeCodes.getTypeCode.
    stmt.bindLong(2, TabInfoTypeCodes.getTypeCode(value.getType()));
    // A null name, like a null uuid below, is bound as SQL NULL rather than as a string.
    if (value.getName() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getName());
    }
    stmt.bindLong(4, value.getColorIndex());
    stmt.bindLong(5, value.getCustomColor());
    stmt.bindLong(6, value.iconIndex);
    stmt.bindLong(7, value.getOrder());
    stmt.bindLong(8, value.getSyncedTimestamp());
    if (value.getUuid() == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.getUuid());
    }
  }

  @Override
  public String createQuery() {
    // nullif(?, 0) turns an id of 0 into NULL before the insert, and OR REPLACE means a row that
    // conflicts on a key or unique column is replaced instead of raising an error.
    final String _query = "INSERT OR REPLACE INTO `tab_info`(`id`,`type`,`name`,`color_index`,`custom_color`,`icon_index`,`order`,`synced_timestamp`,`uuid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
    return _query;
  }
}
