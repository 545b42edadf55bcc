/*
 * Supplies Room's shared statement that rewrites one recording's path, bound as path then id;
 * RecordingDao2.updatePath acquires and binds it.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class RecordingPathUpdateStatement extends SharedSQLiteStatement {
    final RecordingDao2 dao;

    RecordingPathUpdateStatement(RecordingDao2 dao2, RoomDatabase __db) {
        super(__db);
        this.dao = dao2;
    }

    @Override
    public String createQuery() {
        return "UPDATE recording SET 'path' = ? WHERE id = ?";
    }
}
