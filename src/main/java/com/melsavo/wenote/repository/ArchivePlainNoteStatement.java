/*
 * Holds a shared Room update that archives one plain note by id and sets its trashed,
 * trashed_timestamp and pinned columns to 0. Placeholder 1 is synced_timestamp and placeholder 2
 * is id.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ArchivePlainNoteStatement extends SharedSQLiteStatement {
    final PlainNoteDao dao;

    ArchivePlainNoteStatement(PlainNoteDao dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "UPDATE plain_note SET archived = 1, trashed = 0, trashed_timestamp = 0, pinned = 0, synced_timestamp = ? WHERE id = ?";
    }
}
