/*
 * Holds one reusable statement that sets a plain note's pinned flag and synced timestamp together.
 * Callers bind 1 to pinned, 2 to the timestamp and 3 to the id.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class NotePinUpdateQuery extends SharedSQLiteStatement
{
    NotePinUpdateQuery(PlainNoteDao plainNoteDao, RoomDatabase __db)
    {
        super(__db);
        this.plainNoteDao = plainNoteDao;
    }

    final PlainNoteDao plainNoteDao;


    @Override
    public String createQuery()
    {
        return "UPDATE plain_note SET pinned = ?, synced_timestamp = ? WHERE id = ?";
    }
}
