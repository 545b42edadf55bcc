/*
 * Room insertion adapter for tab_info_trash. bind puts the uuid, or NULL when absent, at position
 * 1 and the synced timestamp at position 2.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.TabInfoTrash;

class TabInfoTrashInsertAdapter2 extends EntityInsertionAdapter<TabInfoTrash> {
    final TabInfoDao2 dao;

    TabInfoTrashInsertAdapter2(TabInfoDao2 dao2, RoomDatabase __db) {
        super(__db);
        dao = dao2;
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, TabInfoTrash value) {
        if (value.getUuid() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.getUuid());
        }
        stmt.bindLong(2, value.getSyncedTimestamp());
    }

    @Override
    public String createQuery() {
        // The placeholder order follows the uuid, synced_timestamp column list. A row that
        // conflicts on a unique constraint is replaced rather than rejected.
        String _query = "INSERT OR REPLACE INTO `tab_info_trash`(`uuid`,`synced_timestamp`) VALUES (?,?)";
        return _query;
    }
}
