/*
 * Shared update that unarchives one note by id and sets its pinned flag. It binds 1 pinned, 2
 * synced_timestamp and 3 id.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class UnarchivePinStatement extends SharedSQLiteStatement {
    final PlainNoteDao dao;

    UnarchivePinStatement(PlainNoteDao dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "UPDATE plain_note SET archived = 0, pinned = ?, synced_timestamp = ? WHERE id = ?";
    }
}
