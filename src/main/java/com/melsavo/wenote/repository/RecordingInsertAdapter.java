package com.melsavo.wenote.repository;

import a.o.a.f_2;

import androidx.room.c_2;
import androidx.room.t;

import com.melsavo.wenote.model.Recording;

class RecordingInsertAdapter extends c_2<Recording> {
    final PlainNoteDaoImpl repository;

    RecordingInsertAdapter(final PlainNoteDaoImpl repository, final t __db) {
        super(__db);
        this.repository = repository;
    }

    @Override
    public String c() {
        // nullif(?, 0) stores an id of 0 as NULL rather than 0. With OR REPLACE, a row clashing
        // with an existing key replaces it.
        final String _query = "INSERT OR REPLACE INTO `recording`(`id`,`path`,`name`,`length`,`size`,`plain_note_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
        return _query;
    }

    @Override
    public void a(final f_2 stmt, final Recording value) {
        // Positions 1 to 6 follow the column order in c(). Path and name take the one-argument
        // form when they are null.
        stmt.a(1, value.getId());
        if (value.getPath() == null) {
            stmt.a(2);
        } else {
            stmt.a(2, value.getPath());
        }
        if (value.getName() == null) {
            stmt.a(3);
        } else {
            stmt.a(3, value.getName());
        }
        stmt.a(4, value.getLength());
        stmt.a(5, value.getSize());
        stmt.a(6, value.getPlainNoteId());
    }
}
