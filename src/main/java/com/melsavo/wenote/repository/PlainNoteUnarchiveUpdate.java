/*
 * Shared UPDATE that sets archived to 0 for one note and stamps synced_timestamp. Position 1 binds
 * the timestamp and position 2 the note id; pinned is not changed.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class PlainNoteUnarchiveUpdate extends SharedSQLiteStatement {

    final PlainNoteDaoImpl plainNoteDao;

    PlainNoteUnarchiveUpdate(PlainNoteDaoImpl plainNoteDao, RoomDatabase database) {
        super(database);
        this.plainNoteDao = plainNoteDao;
    }

    @Override
    public String createQuery() {
        final String _query = "UPDATE plain_note SET archived = 0, synced_timestamp = ? WHERE id = ?";
        return _query;
    }
}
