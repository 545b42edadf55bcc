/*
 * Sets color_index, custom_color and synced_timestamp of one plain_note row, as a reusable Room
 * statement.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class UpdateColorStatement extends SharedSQLiteStatement {
    final PlainNoteDao dao;

    UpdateColorStatement(PlainNoteDao dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        // The four binds follow the placeholders in order, with the note id last.
        return "UPDATE plain_note SET color_index = ?, custom_color = ?, synced_timestamp = ? WHERE id = ?";
    }
}
