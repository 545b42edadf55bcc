/*
 * Writes a Recording into the `recording` table. EntityInsertionAdapter prepares the INSERT OR
 * REPLACE statement from createQuery() and calls bind() for each entity it inserts.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.Recording;

class RecordingInsertAdapter extends EntityInsertionAdapter<Recording> {
    final PlainNoteDaoImpl repository;

    RecordingInsertAdapter(final PlainNoteDaoImpl repository, final RoomDatabase __db) {
        super(__db);
        this.repository = repository;
    }

    @Override
    public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL, leaving the database to choose the key. A
        // nonzero id such as 12 is used as given, and OR REPLACE deletes any existing row it
        // conflicts with before inserting.
        final String _query = "INSERT OR REPLACE INTO `recording`(`id`,`path`,`name`,`length`,`size`,`plain_note_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
        return _query;
    }

    @Override
    public void bind(final SupportSQLiteStatement stmt, final Recording value) {
        // Positions 1 to 6 follow the column order in createQuery(). Path and name take the
        // one-argument form when they are null.
        stmt.bindLong(1, value.getId());
        if (value.getPath() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getPath());
        }
        if (value.getName() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.getName());
        }
        // Length, size and plain note id come from number getters and are bound directly, with no
        // null branch.
        stmt.bindLong(4, value.getLength());
        stmt.bindLong(5, value.getSize());
        stmt.bindLong(6, value.getPlainNoteId());
    }
}
