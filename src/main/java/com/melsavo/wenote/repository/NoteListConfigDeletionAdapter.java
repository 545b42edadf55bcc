/*
 * Room deletion adapter that turns a NoteListConfig into a single-row DELETE on note_list_config,
 * matched by id alone.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.NoteListConfig;

class NoteListConfigDeletionAdapter extends EntityDeletionOrUpdateAdapter<NoteListConfig> {
    final NoteListConfigDao2 dao;

    NoteListConfigDeletionAdapter(NoteListConfigDao2 noteListConfigDao2, RoomDatabase database) {
        super(database);
        dao = noteListConfigDao2;
    }

    @Override
    public void bind(SupportSQLiteStatement statement, NoteListConfig value) {
        // Only the id fills the one placeholder, so no other field of value affects which row is
        // deleted.
        statement.bindLong(1, value.getId());
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `note_list_config` WHERE `id` = ?";
    }
}
