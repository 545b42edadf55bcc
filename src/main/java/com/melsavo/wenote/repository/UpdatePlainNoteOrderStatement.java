/*
 * Shared Room statement that sets the order column of one plain_note row chosen by id, with the
 * new order at placeholder 1 and the id at placeholder 2.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class UpdatePlainNoteOrderStatement extends SharedSQLiteStatement {
    final PlainNoteDaoImpl dao;

    UpdatePlainNoteOrderStatement(PlainNoteDaoImpl daoImpl, RoomDatabase __db) {
        super(__db);
        dao = daoImpl;
    }

    @Override
    public String createQuery() {
        String _query = "UPDATE plain_note SET 'order' = ? WHERE id = ?";
        return _query;
    }
}
