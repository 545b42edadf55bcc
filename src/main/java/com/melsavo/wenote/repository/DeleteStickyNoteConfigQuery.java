package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

/**
 * The single parameter binds the widget id. The unique index on app_widget_id means at most one
 * row matches.
 */
class DeleteStickyNoteConfigQuery extends B {
    final StickyNoteConfigDaoImpl dao;

    DeleteStickyNoteConfigQuery(StickyNoteConfigDaoImpl dao, t __db) {
        super(__db);
        this.dao = dao;
    }

    @Override
    public String c() {
        final String _query = "DELETE FROM sticky_note_config WHERE app_widget_id = ?";
        return _query;
    }
}
