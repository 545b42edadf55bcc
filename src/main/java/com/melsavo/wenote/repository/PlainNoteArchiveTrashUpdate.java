/*
 * Shared UPDATE that moves one note by id into the archive and out of the trash in a single write.
 * archived becomes 1, and trashed and trashed_timestamp become 0. Eleven placeholders bind pinned,
 * the eight reminder columns and synced_timestamp, with the id last.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class PlainNoteArchiveTrashUpdate extends SharedSQLiteStatement {

    final PlainNoteDaoImpl plainNoteDao;

    PlainNoteArchiveTrashUpdate(PlainNoteDaoImpl plainNoteDao, RoomDatabase database) {
        super(database);
        this.plainNoteDao = plainNoteDao;
    }

    @Override
    public String createQuery() {
        final String _query = "UPDATE plain_note SET archived = 1, trashed = 0, "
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
