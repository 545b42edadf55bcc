/*
 * Reusable Room statement that empties the password table; WeNotePasswordDaoImpl acquires and
 * releases it around each deletePassword call.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteAllPasswordsStatement extends SharedSQLiteStatement {

    final WeNotePasswordDaoImpl dao;

    DeleteAllPasswordsStatement(WeNotePasswordDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        final String _query = "DELETE FROM password";
        return _query;
    }
}
