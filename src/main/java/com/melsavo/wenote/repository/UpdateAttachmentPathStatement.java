package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

class UpdateAttachmentPathStatement extends B {
    final AttachmentDaoImpl2 dao;

    UpdateAttachmentPathStatement(AttachmentDaoImpl2 daoImpl, t __db) {
        super(__db);
        dao = daoImpl;
    }

    @Override
    public String c() {
        // Binds the new path first, then the attachment id, matching updatePath's binding order.
        String _query = "UPDATE attachment SET 'path' = ? WHERE id = ?";
        return _query;
    }
}
