/*
 * A reusable update that moves one plain_note row to the trash. It sets trashed to 1 and zeroes
 * archived, pinned and every reminder column, so a trashed note keeps no pin, archive flag or
 * reminder.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class TrashNoteStatement extends SharedSQLiteStatement {
    final PlainNoteDaoImpl owner;

    TrashNoteStatement(PlainNoteDaoImpl owner, RoomDatabase database) {
        super(database);
        this.owner = owner;
    }

    @Override
    public String createQuery() {
        // Placeholders bind by position: trashed timestamp, then synced timestamp, then note id,
        // so binding 1000, 1000, 5 trashes note 5.
        final String query = "UPDATE plain_note " +
                "SET trashed = 1, " +
                "archived = 0, " +
                "pinned = 0, " +
                "reminder_type = 0, " +
                "reminder_repeat = 0, " +
                "reminder_timestamp = 0, " +
                "reminder_end_timestamp = 0, " +
                "reminder_active_timestamp = 0, " +
                "reminder_last_timestamp = 0, " +
                "reminder_repeat_frequency = 0, " +
                "reminder_day_of_week_bitwise = 0, " +
                "trashed_timestamp = ?, " +
                "synced_timestamp = ? " +
                "WHERE id = ?";

        return query;
    }
}
