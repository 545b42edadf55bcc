/*
 * Shared update that clears the archived flag of one note by id and leaves pinned as stored. It
 * binds 1 synced_timestamp and 2 id.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class UnarchiveStatement extends SharedSQLiteStatement {
    final PlainNoteDao dao;

    UnarchiveStatement(PlainNoteDao dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "UPDATE plain_note SET archived = 0, synced_timestamp = ? WHERE id = ?";
    }
}
