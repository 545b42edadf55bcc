/*
 * Reusable Room statement that deletes every row of imaginary_uuid; ImaginaryUuidDaoImpl acquires
 * it, runs it and releases it around each deleteAll.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteAllImaginaryUuidsStatement extends SharedSQLiteStatement {

    final ImaginaryUuidDaoImpl dao;

    DeleteAllImaginaryUuidsStatement(ImaginaryUuidDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        final String _query = "DELETE FROM imaginary_uuid";
        return _query;
    }
}
