/*
 * Resets all reminder columns of one plain_note row to 0 and sets its synced_timestamp, as a
 * reusable Room statement.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class ClearReminderStatement extends SharedSQLiteStatement {
    final PlainNoteDao dao;

    ClearReminderStatement(PlainNoteDao dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        // Bind 1 is synced_timestamp and bind 2 is the note id. An id that matches no row updates
        // nothing.
        return "UPDATE plain_note SET reminder_type = 0, reminder_repeat = 0, reminder_timestamp = 0, reminder_end_timestamp = 0, reminder_active_timestamp = 0, reminder_last_timestamp = 0, reminder_repeat_frequency = 0, reminder_day_of_week_bitwise = 0, synced_timestamp = ? WHERE id = ?";
    }
}
