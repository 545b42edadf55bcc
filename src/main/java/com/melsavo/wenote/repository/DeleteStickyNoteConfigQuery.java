/*
 * Provides a reusable Room delete statement that removes the sticky_note_config row for one app
 * widget id, which is bound to the single placeholder when the statement runs.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class DeleteStickyNoteConfigQuery extends SharedSQLiteStatement {
    final StickyNoteConfigDaoImpl dao;

    DeleteStickyNoteConfigQuery(StickyNoteConfigDaoImpl dao, RoomDatabase __db) {
        super(__db);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        final String _query = "DELETE FROM sticky_note_config WHERE app_widget_id = ?";
        return _query;
    }
}
