/*
 * Shared Room statement that sets color_index, custom_color and synced_timestamp for one tab_info
 * row; callers bind the four placeholders in that order, with the id last.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class TabInfoColorUpdateQuery extends SharedSQLiteStatement {
    final TabInfoDao2 dao;

    TabInfoColorUpdateQuery(TabInfoDao2 tabInfoDao2, RoomDatabase database) {
        super(database);
        dao = tabInfoDao2;
    }

    @Override
    public String createQuery() {
        final String query = "UPDATE tab_info SET color_index = ?, custom_color = ?, synced_timestamp = ? WHERE id = ?";
        return query;
    }
}
