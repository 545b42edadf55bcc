package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.b.a_2;
import androidx.room.b.b_2;
import androidx.room.w;

import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoTypeCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps every row of the query to a TabInfo. It opens no transaction and has no all-null check, so
 * each row yields an object.
 */
class LoadTabInfoCallable implements Callable<List<TabInfo>> {
  final TabInfoDaoImpl dao;
  final w query;

  LoadTabInfoCallable(TabInfoDaoImpl dao, w query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public List<TabInfo> call() {
    final Cursor _cursor = b_2.a(dao.database, query, false);
    try {
      // Indexes are looked up by column name, so the query must return columns under these names.
      final int _cursorIndexOfId = a_2.b(_cursor, "id");
      final int _cursorIndexOfType = a_2.b(_cursor, "type");
      final int _cursorIndexOfName = a_2.b(_cursor, "name");
      final int _cursorIndexOfColorIndex = a_2.b(_cursor, "color_index");
      final int _cursorIndexOfCustomColor = a_2.b(_cursor, "custom_color");
      final int _cursorIndexOfIconIndex = a_2.b(_cursor, "icon_index");
      final int _cursorIndexOfOrder = a_2.b(_cursor, "order");
      final int _cursorIndexOfSyncedTimestamp = a_2.b(_cursor, "synced_timestamp");
      final int _cursorIndexOfUuid = a_2.b(_cursor, "uuid");
      // Sized from the row count. An empty cursor gives an empty list, not null.
      final List<TabInfo> _result = new ArrayList<TabInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TabInfo _item;
        final TabInfo.Type _tmpType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfType);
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
        // Type, name, colors, icon index and uuid go through the constructor; id, order and synced
        // timestamp are set afterwards.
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
    query.d();
  }
}
