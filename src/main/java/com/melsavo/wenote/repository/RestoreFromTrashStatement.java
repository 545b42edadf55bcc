/*
 * Shared update that takes one note out of the trash by id and sets its trashed_timestamp to 0,
 * leaving archived and pinned unchanged. It binds 1 synced_timestamp and 2 id.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class RestoreFromTrashStatement extends SharedSQLiteStatement {
    final PlainNoteDao dao;

    RestoreFromTrashStatement(PlainNoteDao dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "UPDATE plain_note SET trashed = 0, trashed_timestamp = 0, synced_timestamp = ? WHERE id = ?";
    }
}
