/*
 * Supplies Room's shared statement that moves a plain_note row to the trash. It sets trashed,
 * resets archived, pinned and every reminder column to 0, and binds trashed timestamp, synced
 * timestamp, then id.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class NoteTrashUpdateStatement extends SharedSQLiteStatement {
    final PlainNoteDao dao;

    NoteTrashUpdateStatement(PlainNoteDao plainNoteDao, RoomDatabase __db) {
        super(__db);
        this.dao = plainNoteDao;
    }

    @Override
    public String createQuery() {
        return "UPDATE plain_note SET trashed = 1, archived = 0, pinned = 0, reminder_type = 0, reminder_repeat = 0, reminder_timestamp = 0, reminder_end_timestamp = 0, reminder_active_timestamp = 0, reminder_last_timestamp = 0, reminder_repeat_frequency = 0, reminder_day_of_week_bitwise = 0, trashed_timestamp = ?, synced_timestamp = ? WHERE id = ?";
    }
}
