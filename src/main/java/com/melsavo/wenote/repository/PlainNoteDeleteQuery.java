/*
 * Holds a reusable Room statement that deletes the plain_note row whose id is bound to its single
 * placeholder; an absent id deletes nothing.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class PlainNoteDeleteQuery extends SharedSQLiteStatement {
    final PlainNoteDaoImpl noteDao;

    PlainNoteDeleteQuery(PlainNoteDaoImpl plainNoteDaoImpl, RoomDatabase roomDatabase) {
        super(roomDatabase);
        noteDao = plainNoteDaoImpl;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM plain_note WHERE id = ?";
    }
}
