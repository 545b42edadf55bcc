/*
 * Supplies a shared Room update that archives one plain note by id and, in the same statement,
 * rewrites its pinned flag and all eight reminder columns.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ArchiveUpdateReminderStatement extends SharedSQLiteStatement {
    final PlainNoteDao dao;

    ArchiveUpdateReminderStatement(PlainNoteDao dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    /**
     * The SQL sets trashed and trashed_timestamp to 0 itself, so a note archived this way is out
     * of the trash whatever values are bound.
     */
    @Override
    public String createQuery() {
        // Uses the same eleven indexes as RestoreWithReminderStatement but also sets archived = 1: 1
        // pinned, 2–9 reminder columns, 10 synced_timestamp, 11 id.
        return "UPDATE plain_note SET archived = 1, trashed = 0, pinned = ?, " +
                       "reminder_type = ?, " +
                       "reminder_repeat = ?, " +
                       "reminder_timestamp = ?, " +
                       "reminder_end_timestamp = ?, " +
                       "reminder_active_timestamp = ?, " +
                       "reminder_last_timestamp = ?, " +
                       "reminder_repeat_frequency = ?, " +
                       "reminder_day_of_week_bitwise = ?, " +
                       "trashed_timestamp = 0, " +
                       "synced_timestamp = ? WHERE id = ?";
    }
}
