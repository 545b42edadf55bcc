/*
 * Shared UPDATE that restores one trashed note by setting trashed and trashed_timestamp to 0. It
 * binds synced_timestamp at position 1 and the note id at position 2.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class PlainNoteTrashRestoreUpdate extends SharedSQLiteStatement {

    final PlainNoteDaoImpl plainNoteDao;

    PlainNoteTrashRestoreUpdate(PlainNoteDaoImpl plainNoteDao, RoomDatabase database) {
        super(database);
        this.plainNoteDao = plainNoteDao;
    }

    @Override
    public String createQuery() {
        final String _query = "UPDATE plain_note SET trashed = 0, trashed_timestamp = 0, synced_timestamp = ? WHERE id = ?";
        return _query;
    }
}
