/*
 * Room insertion adapter that writes TabInfo objects into tab_info. createQuery gives an INSERT OR
 * REPLACE with nine placeholders, and bind fills them from one TabInfo, converting the type to its
 * integer code and null strings to SQL NULL.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoTypeCodes;

class TabInfoInsertAdapter2 extends EntityInsertionAdapter<TabInfo> {
    final TabInfoDao2 dao;

    TabInfoInsertAdapter2(TabInfoDao2 dao2, RoomDatabase __db) {
        super(__db);
        dao = dao2;
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, TabInfo value) {
        // Bind positions 1 to 9 must match the column order in the INSERT from createQuery().
        stmt.bindLong(1, value.getId());
        // The type is stored as the integer code from TabInfoTypeCodes, not as the object.
        stmt.bindLong(2, TabInfoTypeCodes.getTypeCode(value.getType()));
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
        // nullif turns a bound id of 0 into NULL, so a TabInfo with id 0 is inserted with a NULL
        // id. OR REPLACE removes any row conflicting on a unique constraint before inserting.
        String _query = "INSERT OR REPLACE INTO `tab_info`(`id`,`type`,`name`,`color_index`,`custom_color`,`icon_index`,`order`,`synced_timestamp`,`uuid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
        return _query;
    }
}
