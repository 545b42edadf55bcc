/*
 * Supplies Room's shared statement that rewrites a plain_note row's body and searched string,
 * bound in the order body, searched string, id.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class NoteBodyUpdateStatement extends SharedSQLiteStatement {
    final PlainNoteDaoImpl dao;

    NoteBodyUpdateStatement(PlainNoteDaoImpl dao2, RoomDatabase __db) {
        super(__db);
        this.dao = dao2;
    }

    @Override
    public String createQuery() {
        return "UPDATE plain_note SET body = ?, searched_string = ? WHERE id = ?";
    }
}
