/*
 * Supplies Room's shared statement that sets a plain_note row's checked flag and synced timestamp,
 * bound in the order checked, synced timestamp, id.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class PlainNoteCheckedUpdateStatement extends SharedSQLiteStatement {
    final PlainNoteDaoImpl dao;

    PlainNoteCheckedUpdateStatement(PlainNoteDaoImpl dao2, RoomDatabase __db) {
        super(__db);
        this.dao = dao2;
    }

    @Override
    public String createQuery() {
        return "UPDATE plain_note SET checked = ?, synced_timestamp = ? WHERE id = ?";
    }
}
