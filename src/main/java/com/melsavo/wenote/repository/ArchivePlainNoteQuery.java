package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

// Moves a note into the archive, taking it out of the trash and unpinning it.
class ArchivePlainNoteQuery extends SharedSQLiteStatement
{
    ArchivePlainNoteQuery(PlainNoteDaoImpl database, RoomDatabase roomDatabase)
    {
        super(roomDatabase);
        this.database = database;
    }

    @Override
    public String createQuery()
    {
        // Parameters bind in order: sync timestamp first, then note id. trashed_timestamp resets
        // with trashed, so no stale trash time remains.
        return "UPDATE plain_note SET archived = 1, trashed = 0, trashed_timestamp = 0, pinned = 0, synced_timestamp = ? WHERE id = ?";
    }

    private final PlainNoteDaoImpl database;
}
