/*
 * Holds the reusable DELETE that removes tab_info_trash rows whose synced_timestamp is below the
 * cutoff bound at position 1. A row equal to the cutoff, or with a NULL synced_timestamp, is kept.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class DeleteTabInfoTrashStatement extends SharedSQLiteStatement {
    final TabInfoDaoImpl repository;

    DeleteTabInfoTrashStatement(final TabInfoDaoImpl repository, final RoomDatabase __db) {
        super(__db);
        this.repository = repository;
    }

    @Override
    public String createQuery() {
        final String _query = "DELETE FROM tab_info_trash WHERE synced_timestamp < ?";
        return _query;
    }
}
