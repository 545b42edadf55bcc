/*
 * Supplies Room's shared statement that sets a plain_note row's locked flag and synced timestamp,
 * bound in the order locked, synced timestamp, id.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class NoteLockedUpdateStatement extends SharedSQLiteStatement {
    final PlainNoteDaoImpl dao;

    NoteLockedUpdateStatement(PlainNoteDaoImpl dao2, RoomDatabase __db) {
        super(__db);
        this.dao = dao2;
    }

    @Override
    public String createQuery() {
        return "UPDATE plain_note SET locked = ?, synced_timestamp = ? WHERE id = ?";
    }
}
