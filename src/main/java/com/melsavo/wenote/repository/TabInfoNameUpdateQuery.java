package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

/**
 * Renaming also writes synced_timestamp in the same statement.
 */
class TabInfoNameUpdateQuery extends B {
    final TabInfoDao2 dao;

    TabInfoNameUpdateQuery(TabInfoDao2 tabInfoDao2, t database) {
        super(database);
        dao = tabInfoDao2;
    }

    @Override
    public String c() {
        // The placeholders are bound in order: name, then synced timestamp, then id.
        final String query = "UPDATE tab_info SET name = ?, synced_timestamp = ? WHERE id = ?";
        return query;
    }
}
