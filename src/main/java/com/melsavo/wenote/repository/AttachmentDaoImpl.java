package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;

/**
 * Room DAO for the attachment table of the named database: the same table and queries as the
 * default database's, so AttachmentDao2 serves it.
 */
public final class AttachmentDaoImpl extends AttachmentDao2 {
    public AttachmentDaoImpl(final RoomDatabase __db) {
        super(__db);
    }
}
