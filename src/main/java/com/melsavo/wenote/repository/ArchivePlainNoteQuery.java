package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

// Moves a note into the archive, taking it out of the trash and unpinning it.
class ArchivePlainNoteQuery extends B
{
    ArchivePlainNoteQuery(PlainNoteDaoImpl database, t roomDatabase)
    {
        super(roomDatabase);
        this.database = database;
    }

    @Override
    public String c()
    {
        // Parameters bind in order: sync timestamp first, then note id. trashed_timestamp resets
        // with trashed, so no stale trash time remains.
        return "UPDATE plain_note SET archived = 1, trashed = 0, trashed_timestamp = 0, pinned = 0, synced_timestamp = ? WHERE id = ?";
    }

    private final PlainNoteDaoImpl database;
}
