/*
 * Shared UPDATE that clears one note's reminder by zeroing all eight reminder columns in the SQL
 * itself. Only two values are bound: synced_timestamp at position 1 and the note id at position 2.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class PlainNoteReminderClearUpdate extends SharedSQLiteStatement {

    final PlainNoteDaoImpl plainNoteDao;

    PlainNoteReminderClearUpdate(PlainNoteDaoImpl plainNoteDao, RoomDatabase database) {
        super(database);
        this.plainNoteDao = plainNoteDao;
    }

    @Override
    public String createQuery() {
        final String _query = "UPDATE plain_note SET reminder_type = 0, "
          + "reminder_repeat = 0, "
          + "reminder_timestamp = 0, "
          + "reminder_end_timestamp = 0, "
          + "reminder_active_timestamp = 0, "
          + "reminder_last_timestamp = 0, "
          + "reminder_repeat_frequency = 0, "
          + "reminder_day_of_week_bitwise = 0, "
          + "synced_timestamp = ? WHERE id = ?";
        return _query;
    }
}
