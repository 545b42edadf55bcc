/*
 * Room deletion adapter that deletes one tab_info row per TabInfo, matched only by id.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.TabInfo;

class TabInfoDeletionAdapter extends EntityDeletionOrUpdateAdapter<TabInfo> {
    final TabInfoDao2 dao;

    TabInfoDeletionAdapter(TabInfoDao2 tabInfoDao2, RoomDatabase database) {
        super(database);
        dao = tabInfoDao2;
    }

    @Override
    public void bind(SupportSQLiteStatement statement, TabInfo value) {
        // The id fills the one placeholder, and no other field of value is read, so two TabInfo
        // objects with the same id delete the same row.
        statement.bindLong(1, value.getId());
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `tab_info` WHERE `id` = ?";
    }
}
