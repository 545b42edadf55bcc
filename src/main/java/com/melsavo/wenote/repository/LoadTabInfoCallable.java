/*
 * Reads rows into TabInfo objects in one pass over a cursor and returns them in cursor order; an
 * empty result gives an empty list. Unlike the note loaders, it opens no transaction and fetches
 * no related rows.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoTypeCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds the DAO whose database is queried and the query released in finalize().
 */
class LoadTabInfoCallable implements Callable<List<TabInfo>> {
  final TabInfoDaoImpl dao;
  final RoomSQLiteQuery query;

  LoadTabInfoCallable(TabInfoDaoImpl dao, RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public List<TabInfo> call() {
    final Cursor _cursor = DBUtil.query(dao.database, query, false);
    try {
      // Indexes are resolved by name before the loop, so a missing column throws before any
      // TabInfo is built, and the finally block still closes the cursor.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "color_index");
      final int _cursorIndexOfCustomColor = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_color");
      final int _cursorIndexOfIconIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_index");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfSyncedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_timestamp");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      // getCount() serves only as the starting capacity.
      final List<TabInfo> _result = new ArrayList<TabInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TabInfo _item;
        final TabInfo.Type _tmpType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfType);
        // The type column is an integer code turned into a TabInfo.Type by
        // TabInfoTypeCodes.getTypeByCode.
        _tmpType = TabInfoTypeCodes.getTypeByCode(_tmp);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpColorIndex;
        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        final int _tmpCustomColor;
        _tmpCustomColor = _cursor.getInt(_cursorIndexOfCustomColor);
        final int _tmpIconIndex;
        _tmpIconIndex = _cursor.getInt(_cursorIndexOfIconIndex);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        // Six values go through the constructor in this order; id, order and synced timestamp are
        // set afterward through setters, so a new column has to be read and routed through one of
        // these two paths.
        _item = new TabInfo(_tmpType,_tmpName,_tmpColorIndex,_tmpCustomColor,_tmpIconIndex,_tmpUuid);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _item.setOrder(_tmpOrder);
        final long _tmpSyncedTimestamp;
        _tmpSyncedTimestamp = _cursor.getLong(_cursorIndexOfSyncedTimestamp);
        _item.setSyncedTimestamp(_tmpSyncedTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Releases the query once this callable is collected.
  @Override
  protected void finalize() {
    query.release();
  }
}
