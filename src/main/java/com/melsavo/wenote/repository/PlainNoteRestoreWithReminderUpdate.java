/*
 * Shared UPDATE that takes one note out of the trash, zeroing trashed and trashed_timestamp, and
 * sets pinned, the eight reminder columns and synced_timestamp from bound values. Unlike the
 * archive variant it leaves archived untouched; eleven placeholders, with the id at position 11.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class PlainNoteRestoreWithReminderUpdate extends SharedSQLiteStatement {

    final PlainNoteDaoImpl plainNoteDao;

    PlainNoteRestoreWithReminderUpdate(PlainNoteDaoImpl plainNoteDao, RoomDatabase database) {
        super(database);
        this.plainNoteDao = plainNoteDao;
    }

    @Override
    public String createQuery() {
        final String _query = "UPDATE plain_note SET trashed = 0, "
          + "pinned = ?, "
          + "reminder_type = ?, "
          + "reminder_repeat = ?, "
          + "reminder_timestamp = ?, "
          + "reminder_end_timestamp = ?, "
          + "reminder_active_timestamp = ?, "
          + "reminder_last_timestamp = ?, "
          + "reminder_repeat_frequency = ?, "
          + "reminder_day_of_week_bitwise = ?, "
          + "trashed_timestamp = 0, "
          + "synced_timestamp = ? WHERE id = ?";
        return _query;
    }
}
