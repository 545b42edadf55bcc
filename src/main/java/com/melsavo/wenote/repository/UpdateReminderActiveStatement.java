/*
 * Shared update that sets reminder_active_timestamp on one note by id. It binds 1 the active
 * timestamp, 2 synced_timestamp and 3 id.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class UpdateReminderActiveStatement extends SharedSQLiteStatement {
    final PlainNoteDaoImpl dao;

    UpdateReminderActiveStatement(PlainNoteDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "UPDATE plain_note SET reminder_active_timestamp = ?, synced_timestamp = ? WHERE id = ?";
    }
}
