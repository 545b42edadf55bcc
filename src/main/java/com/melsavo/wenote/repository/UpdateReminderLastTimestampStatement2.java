/*
 * Shared update that sets reminder_last_timestamp and synced_timestamp on one note matched by id.
 * It binds 1 the last timestamp, 2 synced_timestamp and 3 id.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class UpdateReminderLastTimestampStatement2 extends SharedSQLiteStatement {
    final PlainNoteDaoImpl dao;

    UpdateReminderLastTimestampStatement2(PlainNoteDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "UPDATE plain_note SET reminder_last_timestamp = ?, synced_timestamp = ? WHERE id = ?";
    }
}
