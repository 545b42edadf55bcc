package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

class DeleteTabInfoTrashStatement extends B {
    final TabInfoDaoImpl repository;

    DeleteTabInfoTrashStatement(final TabInfoDaoImpl repository, final t __db) {
        super(__db);
        this.repository = repository;
    }

    @Override
    public String c() {
        // Strict less-than: rows whose synced_timestamp equals the bound value are kept.
        final String _query = "DELETE FROM tab_info_trash WHERE synced_timestamp < ?";
        return _query;
    }
}
