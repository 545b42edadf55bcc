/*
 * Writes all eight reminder columns and synced_timestamp of one plain_note row, as a reusable Room
 * statement.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class UpdateReminderStatement extends SharedSQLiteStatement {
    final PlainNoteDao dao;

    UpdateReminderStatement(PlainNoteDao dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        // Ten binds: the eight reminder values in column order, then synced_timestamp as 9 and the
        // note id as 10.
        return "UPDATE plain_note SET reminder_type = ?, reminder_repeat = ?, reminder_timestamp = ?, reminder_end_timestamp = ?, reminder_active_timestamp = ?, reminder_last_timestamp = ?, reminder_repeat_frequency = ?, reminder_day_of_week_bitwise = ?, synced_timestamp = ? WHERE id = ?";
    }
}
