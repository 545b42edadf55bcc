package com.melsavo.wenote.repository;

import a.o.a.f_2;

import androidx.room.c_2;
import androidx.room.t;

import com.melsavo.wenote.model.TabInfoTrash;

class TabInfoTrashInsertAdapter2 extends c_2<TabInfoTrash> {
    final TabInfoDao2 dao;

    TabInfoTrashInsertAdapter2(TabInfoDao2 dao2, t __db) {
        super(__db);
        dao = dao2;
    }

    @Override
    public void a(f_2 stmt, TabInfoTrash value) {
        // A null uuid is bound as SQL NULL instead of a string.
        if (value.getUuid() == null) {
            stmt.a(1);
        } else {
            stmt.a(1, value.getUuid());
        }
        stmt.a(2, value.getSyncedTimestamp());
    }

    @Override
    public String c() {
        // OR REPLACE overwrites a row with a conflicting key, so inserting the same entry again
        // does not fail.
        String _query = "INSERT OR REPLACE INTO `tab_info_trash`(`uuid`,`synced_timestamp`) VALUES (?,?)";
        return _query;
    }
}
