/*
 * Holds a reusable Room statement that deletes the tab_info_trash rows matching the uuid bound to
 * its single placeholder.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class TabInfoTrashDeleteQuery extends SharedSQLiteStatement {
    final TabInfoDaoImpl tabInfoDao;

    TabInfoTrashDeleteQuery(TabInfoDaoImpl tabInfoDaoImpl, RoomDatabase roomDatabase) {
        super(roomDatabase);
        tabInfoDao = tabInfoDaoImpl;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM tab_info_trash WHERE uuid = ?";
    }
}
