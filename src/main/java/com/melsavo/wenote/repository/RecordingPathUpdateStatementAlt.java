/*
 * Supplies Room's shared statement that rewrites one recording's path by id, binding path first
 * and id second, held with a RecordingDaoImpl.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class RecordingPathUpdateStatementAlt extends SharedSQLiteStatement {
    final RecordingDaoImpl dao;

    RecordingPathUpdateStatementAlt(RecordingDaoImpl dao2, RoomDatabase __db) {
        super(__db);
        this.dao = dao2;
    }

    @Override
    public String createQuery() {
        return "UPDATE recording SET 'path' = ? WHERE id = ?";
    }
}
