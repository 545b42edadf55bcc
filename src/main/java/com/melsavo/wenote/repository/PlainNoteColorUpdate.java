/*
 * Shared UPDATE that sets one note's color_index, custom_color and synced_timestamp; the four
 * placeholders bind in that order, with the note id last.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class PlainNoteColorUpdate extends SharedSQLiteStatement {

    final PlainNoteDaoImpl plainNoteDao;

    PlainNoteColorUpdate(PlainNoteDaoImpl plainNoteDao, RoomDatabase database) {
        super(database);
        this.plainNoteDao = plainNoteDao;
    }

    @Override
    public String createQuery() {
        final String _query = "UPDATE plain_note SET color_index = ?, custom_color = ?, synced_timestamp = ? WHERE id = ?";
        return _query;
    }
}
