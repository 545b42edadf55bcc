/*
 * Binds an Attachment's fields to the nine placeholders of an insert-or-replace statement on the
 * attachment table, for Room's insertion machinery to run. bind fills the values in the same
 * column order that createQuery declares, so the two must change together.
 */
package com.melsavo.wenote.repository;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.AttachmentTypeCodes;

class AttachmentInsertionAdapter2 extends EntityInsertionAdapter<Attachment> {
    final PlainNoteDao database;

    AttachmentInsertionAdapter2(PlainNoteDao plainNoteDao, RoomDatabase roomDatabase) {
        super(roomDatabase);
        database = plainNoteDao;
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Attachment attachment) {
        // An id of 0 becomes NULL through nullif in the query, so SQLite assigns a new row id; any
        // other id replaces the row with that id.
        statement.bindLong(1, attachment.getId());
        // Null strings are bound as SQL NULL explicitly, with one such check each for path, name
        // and mime type.
        if (attachment.getPath() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, attachment.getPath());
        }
        if (attachment.getName() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, attachment.getName());
        }
        statement.bindLong(4, attachment.getWidth());
        statement.bindLong(5, attachment.getHeight());
        statement.bindLong(6, attachment.getSize());
        // The type is stored as its integer code from AttachmentTypeCodes, not as text.
        statement.bindLong(7, AttachmentTypeCodes.getCode(attachment.getType()));
        if (attachment.getMimeType() == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, attachment.getMimeType());
        }
        statement.bindLong(9, attachment.getPlainNoteId());
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `attachment`(`id`,`path`,`name`,`width`,`height`,`size`,`type`,`mime_type`,`plain_note_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
    }
}
