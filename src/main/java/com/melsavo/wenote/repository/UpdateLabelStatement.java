/*
 * Shared update that sets the label of a single note matched by id, unlike the rename, which
 * matches by label. It binds 1 label, 2 synced_timestamp and 3 id.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class UpdateLabelStatement extends SharedSQLiteStatement {
    final PlainNoteDaoImpl dao;

    UpdateLabelStatement(PlainNoteDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "UPDATE plain_note SET label = ?, synced_timestamp = ? WHERE id = ?";
    }
}
