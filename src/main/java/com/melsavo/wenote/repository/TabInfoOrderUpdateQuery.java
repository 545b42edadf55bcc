package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

/**
 * The placeholders are bound in order: the new order value first, then the id.
 */
class TabInfoOrderUpdateQuery extends B {
    final TabInfoDao2 dao;

    TabInfoOrderUpdateQuery(TabInfoDao2 tabInfoDao2, t database) {
        super(database);
        dao = tabInfoDao2;
    }

    @Override
    public String c() {
        // order is an SQL keyword, so the column name is quoted.
        final String query = "UPDATE tab_info SET 'order' = ? WHERE id = ?";
        return query;
    }
}
