package com.melsavo.wenote.repository;

import a.o.a.f_2;

import androidx.room.c_2;
import androidx.room.t;

import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoTypeCodes;

class TabInfoInsertAdapter2 extends c_2<TabInfo> {
    final TabInfoDao2 dao;

    TabInfoInsertAdapter2(TabInfoDao2 dao2, t __db) {
        super(__db);
        dao = dao2;
    }

    @Override
    public void a(f_2 stmt, TabInfo value) {
        // Bind positions 1 to 9 must match the column order in the INSERT from c().
        stmt.a(1, value.getId());
        stmt.a(2, TabInfoTypeCodes.getTypeCode(value.getType()));
        // Only name and uuid are null-checked and bound as SQL NULL. The other values are bound
        // directly.
        if (value.getName() == null) {
            stmt.a(3);
        } else {
            stmt.a(3, value.getName());
        }
        stmt.a(4, value.getColorIndex());
        stmt.a(5, value.getCustomColor());
        stmt.a(6, value.iconIndex);
        stmt.a(7, value.getOrder());
        stmt.a(8, value.getSyncedTimestamp());
        if (value.getUuid() == null) {
            stmt.a(9);
        } else {
            stmt.a(9, value.getUuid());
        }
    }

    @Override
    public String c() {
        // nullif(?, 0) inserts an id of 0 as NULL rather than 0. OR REPLACE overwrites any row
        // with a conflicting key instead of failing.
        String _query = "INSERT OR REPLACE INTO `tab_info`(`id`,`type`,`name`,`color_index`,`custom_color`,`icon_index`,`order`,`synced_timestamp`,`uuid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
        return _query;
    }
}
