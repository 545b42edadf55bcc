/*
 * Writes one Attachment row through Room. createQuery supplies the SQL, and bind fills its nine
 * placeholders from the entity's getters, with null strings bound as SQL NULL.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.AttachmentTypeCodes;

class AttachmentInsertionAdapter extends EntityInsertionAdapter<Attachment> {
    final PlainNoteDaoImpl dao;

    AttachmentInsertionAdapter(PlainNoteDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL, which lets SQLite pick the key for an integer
        // primary key column. A non-zero id that already exists is replaced by INSERT OR REPLACE.
        return "INSERT OR REPLACE INTO `attachment`(`id`,`path`,`name`,`width`,`height`,`size`,`type`,`mime_type`,`plain_note_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Attachment value) {
        statement.bindLong(1, value.getId());
        if (value.getPath() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, value.getPath());
        }
        if (value.getName() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, value.getName());
        }
        statement.bindLong(4, value.getWidth());
        statement.bindLong(5, value.getHeight());
        statement.bindLong(6, value.getSize());
        // The type is stored as its integer code from AttachmentTypeCodes, not as the object
        // itself.
        statement.bindLong(7, AttachmentTypeCodes.getCode(value.getType()));
        if (value.getMimeType() == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, value.getMimeType());
        }
        statement.bindLong(9, value.getPlainNoteId());
    }
}
