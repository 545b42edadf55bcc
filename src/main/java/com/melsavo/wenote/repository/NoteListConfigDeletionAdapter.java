package com.melsavo.wenote.repository;

import a.o.a.f_2;

import androidx.room.b_2;
import androidx.room.t;

import com.melsavo.wenote.model.NoteListConfig;

/**
 * Deletes note_list_config rows by id alone; no other field of the config takes part.
 */
class NoteListConfigDeletionAdapter extends b_2<NoteListConfig> {
    final NoteListConfigDao2 dao;

    NoteListConfigDeletionAdapter(NoteListConfigDao2 noteListConfigDao2, t database) {
        super(database);
        dao = noteListConfigDao2;
    }

    @Override
    public void a(f_2 statement, NoteListConfig value) {
        // The only placeholder is position 1, the id.
        statement.a(1, value.getId());
    }

    @Override
    public String c() {
        return "DELETE FROM `note_list_config` WHERE `id` = ?";
    }
}
