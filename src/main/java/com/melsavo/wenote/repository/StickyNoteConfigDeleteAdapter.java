package com.melsavo.wenote.repository;

import a.o.a.f_2;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.StickyNoteConfig;

/**
 * Deletes a sticky_note_config row by its id alone.
 */
class StickyNoteConfigDeleteAdapter extends EntityDeletionOrUpdateAdapter<StickyNoteConfig> {
    final StickyNoteConfigDaoImpl dao;

    StickyNoteConfigDeleteAdapter(StickyNoteConfigDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public void bind(f_2 statement, StickyNoteConfig config) {
        // Only the id is read from the config. It fills the single placeholder in c().
        statement.a(1, config.getId());
    }

    @Override
    public String c() {
        return "DELETE FROM `sticky_note_config` WHERE `id` = ?";
    }
}
