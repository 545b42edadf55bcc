package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

class UpdatePlainNoteOrderStatement extends B {
    final PlainNoteDaoImpl dao;

    UpdatePlainNoteOrderStatement(PlainNoteDaoImpl daoImpl, t __db) {
        super(__db);
        dao = daoImpl;
    }

    @Override
    public String c() {
        // Binds order first, then id. 'order' is quoted because ORDER is an SQL keyword.
        String _query = "UPDATE plain_note SET 'order' = ? WHERE id = ?";
        return _query;
    }
}
