/*
 * Holds one reusable statement that sets a plain note's order by row id. Callers bind index 1 to
 * the new order and index 2 to the note id.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class NoteOrderUpdateQuery extends SharedSQLiteStatement
{
    NoteOrderUpdateQuery(PlainNoteDao plainNoteDao, RoomDatabase __db)
    {
        super(__db);
        this.plainNoteDao = plainNoteDao;
    }

    final PlainNoteDao plainNoteDao;


    @Override
    public String createQuery()
    {
        return "UPDATE plain_note SET 'order' = ? WHERE id = ?";
    }
}
