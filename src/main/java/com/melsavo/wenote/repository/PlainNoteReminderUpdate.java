/*
 * Shared UPDATE that writes all eight reminder columns of one note plus synced_timestamp. The ten
 * placeholders follow the column order in the SQL, with the note id last at position 10.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class PlainNoteReminderUpdate extends SharedSQLiteStatement {

    final PlainNoteDaoImpl plainNoteDao;

    PlainNoteReminderUpdate(PlainNoteDaoImpl plainNoteDao, RoomDatabase database) {
        super(database);
        this.plainNoteDao = plainNoteDao;
    }

    @Override
    public String createQuery() {
        final String _query = "UPDATE plain_note SET reminder_type = ?, "
          + "reminder_repeat = ?, "
          + "reminder_timestamp = ?, "
          + "reminder_end_timestamp = ?, "
          + "reminder_active_timestamp = ?, "
          + "reminder_last_timestamp = ?, "
          + "reminder_repeat_frequency = ?, "
          + "reminder_day_of_week_bitwise = ?, "
          + "synced_timestamp = ? WHERE id = ?";
        return _query;
    }
}
