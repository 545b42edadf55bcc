package com.melsavo.wenote.repository;

import a.o.a.f_2;

import androidx.room.b_2;
import androidx.room.t;

import com.melsavo.wenote.model.TabInfo;

/**
 * Deletes tab_info rows by id alone; no other field of the TabInfo takes part.
 */
class TabInfoDeletionAdapter extends b_2<TabInfo> {
    final TabInfoDao2 dao;

    TabInfoDeletionAdapter(TabInfoDao2 tabInfoDao2, t database) {
        super(database);
        dao = tabInfoDao2;
    }

    @Override
    public void a(f_2 statement, TabInfo value) {
        // The only placeholder is position 1, the id.
        statement.a(1, value.getId());
    }

    @Override
    public String c() {
        return "DELETE FROM `tab_info` WHERE `id` = ?";
    }
}
