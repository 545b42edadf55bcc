/*
 * Shared Room statement that renames one tab_info row and sets its synced_timestamp; the
 * placeholders are bound as name, then timestamp, then id.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class TabInfoNameUpdateQuery extends SharedSQLiteStatement {
    final TabInfoDao2 dao;

    TabInfoNameUpdateQuery(TabInfoDao2 tabInfoDao2, RoomDatabase database) {
        super(database);
        dao = tabInfoDao2;
    }

    @Override
    public String createQuery() {
        final String query = "UPDATE tab_info SET name = ?, synced_timestamp = ? WHERE id = ?";
        return query;
    }
}
