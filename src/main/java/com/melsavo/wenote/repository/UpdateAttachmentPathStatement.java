/*
 * Shared Room statement that sets one attachment row's path by id. AttachmentDaoImpl2 binds the
 * path at 1 and the id at 2, then releases it for reuse.
 */
package com.melsavo.wenote.repository;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

class UpdateAttachmentPathStatement extends SharedSQLiteStatement {
    final AttachmentDaoImpl2 dao;

    UpdateAttachmentPathStatement(AttachmentDaoImpl2 daoImpl, RoomDatabase __db) {
        super(__db);
        dao = daoImpl;
    }

    @Override
    public String createQuery() {
        String _query = "UPDATE attachment SET 'path' = ? WHERE id = ?";
        return _query;
    }
}
