/*
 * Holds a reusable Room statement that sets one attachment's path by id; the first placeholder
 * takes the new path and the second the id.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class AttachmentPathUpdateQuery extends SharedSQLiteStatement {
    final AttachmentDaoImpl attachmentDao;

    AttachmentPathUpdateQuery(AttachmentDaoImpl attachmentDaoImpl, RoomDatabase roomDatabase) {
        super(roomDatabase);
        attachmentDao = attachmentDaoImpl;
    }

    @Override
    public String createQuery() {
        return "UPDATE attachment SET 'path' = ? WHERE id = ?";
    }
}
