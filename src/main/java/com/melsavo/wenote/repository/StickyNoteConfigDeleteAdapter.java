/*
 * Room deletion adapter that removes the sticky_note_config row whose id matches the given config.
 * No other field of the config is used.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.StickyNoteConfig;

class StickyNoteConfigDeleteAdapter extends EntityDeletionOrUpdateAdapter<StickyNoteConfig> {
    final StickyNoteConfigDaoImpl dao;

    StickyNoteConfigDeleteAdapter(StickyNoteConfigDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public void bind(SupportSQLiteStatement statement, StickyNoteConfig config) {
        // Only the id is read from the config. It fills the single placeholder in createQuery().
        statement.bindLong(1, config.getId());
    }

    @Override
    public String createQuery() {
        // An id with no matching row deletes nothing and raises no error.
        return "DELETE FROM `sticky_note_config` WHERE `id` = ?";
    }
}
