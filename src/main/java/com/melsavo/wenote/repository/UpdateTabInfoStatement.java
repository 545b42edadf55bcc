/*
 * Holds the reusable UPDATE that sets color_index, custom_color and synced_timestamp on the
 * tab_info row with a given id. Callers bind those three values first and the id fourth.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class UpdateTabInfoStatement extends SharedSQLiteStatement {
    final TabInfoDaoImpl repository;

    UpdateTabInfoStatement(final TabInfoDaoImpl repository, final RoomDatabase __db) {
        super(__db);
        this.repository = repository;
    }

    @Override
    public String createQuery() {
        final String _query = "UPDATE tab_info SET color_index = ?, custom_color = ?, synced_timestamp = ? WHERE id = ?";
        return _query;
    }
}
