/*
 * Shared update that moves every note carrying the old label to a new one, so it may change many
 * rows. It binds 1 the new label, 2 synced_timestamp and 3 the old label.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class RenameLabelStatement extends SharedSQLiteStatement {
    final PlainNoteDaoImpl dao;

    RenameLabelStatement(PlainNoteDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "UPDATE plain_note SET label = ?, synced_timestamp = ? WHERE label = ?";
    }
}
