/*
 * A reusable compiled statement, built for a PasswordDaoImpl, that removes every row from the
 * password table.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeletePasswordStatement extends SharedSQLiteStatement {

    final PasswordDaoImpl owner;

    DeletePasswordStatement(PasswordDaoImpl owner, RoomDatabase database) {
        super(database);
        this.owner = owner;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM password";
    }
}
