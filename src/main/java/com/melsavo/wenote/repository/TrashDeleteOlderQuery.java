/*
 * Holds a reusable Room statement that deletes every trash row whose synced_timestamp is strictly
 * below the bound value; rows with an equal timestamp are kept.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class TrashDeleteOlderQuery extends SharedSQLiteStatement {
    final PlainNoteDaoImpl noteDao;

    TrashDeleteOlderQuery(PlainNoteDaoImpl plainNoteDaoImpl, RoomDatabase roomDatabase) {
        super(roomDatabase);
        noteDao = plainNoteDaoImpl;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM trash WHERE synced_timestamp < ?";
    }
}
