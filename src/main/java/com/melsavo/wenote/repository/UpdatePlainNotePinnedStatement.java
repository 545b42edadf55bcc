/*
 * Shared Room statement that updates one plain_note row's pinned flag and synced timestamp by id.
 * Callers bind pinned, the timestamp and the id to placeholders 1 to 3.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class UpdatePlainNotePinnedStatement extends SharedSQLiteStatement {
    final PlainNoteDaoImpl dao;

    UpdatePlainNotePinnedStatement(PlainNoteDaoImpl daoImpl, RoomDatabase __db) {
        super(__db);
        dao = daoImpl;
    }

    @Override
    public String createQuery() {
        String _query = "UPDATE plain_note SET pinned = ?, synced_timestamp = ? WHERE id = ?";
        return _query;
    }
}
