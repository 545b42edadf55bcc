package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

class UpdatePlainNotePinnedStatement extends B {
    final PlainNoteDaoImpl dao;

    UpdatePlainNotePinnedStatement(PlainNoteDaoImpl daoImpl, t __db) {
        super(__db);
        dao = daoImpl;
    }

    @Override
    public String c() {
        // Three parameters in order: pinned, synced_timestamp, then the plain_note id.
        String _query = "UPDATE plain_note SET pinned = ?, synced_timestamp = ? WHERE id = ?";
        return _query;
    }
}
