/*
 * Shared Room statement that sets the order column of one tab_info row by id, binding the order
 * value first and the id second.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class TabInfoOrderUpdateQuery extends SharedSQLiteStatement {
    final TabInfoDao2 dao;

    TabInfoOrderUpdateQuery(TabInfoDao2 tabInfoDao2, RoomDatabase database) {
        super(database);
        dao = tabInfoDao2;
    }

    @Override
    public String createQuery() {
        // order is an SQL keyword, which is why the column name is quoted.
        final String query = "UPDATE tab_info SET 'order' = ? WHERE id = ?";
        return query;
    }
}
