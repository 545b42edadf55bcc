package com.melsavo.wenote.repository;

import a.o.a.f_2;

import androidx.room.c_2;
import androidx.room.t;

import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.AttachmentTypeCodes;

class AttachmentInsertionAdapter extends c_2<Attachment> {
    final PlainNoteDaoImpl dao;

    AttachmentInsertionAdapter(PlainNoteDaoImpl dao, t database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String c() {
        // nullif turns an id of 0 into NULL, so 0 is never written as an id. OR REPLACE lets a row
        // with a conflicting key be overwritten instead of failing.
        return "INSERT OR REPLACE INTO `attachment`(`id`,`path`,`name`,`width`,`height`,`size`,`type`,`mime_type`,`plain_note_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
    }

    @Override
    public void a(f_2 statement, Attachment value) {
        // Positions 1 to 9 must follow the column list above. Null strings are bound through the
        // one-argument form.
        statement.a(1, value.getId());
        if (value.getPath() == null) {
            statement.a(2);
        } else {
            statement.a(2, value.getPath());
        }
        if (value.getName() == null) {
            statement.a(3);
        } else {
            statement.a(3, value.getName());
        }
        statement.a(4, value.getWidth());
        statement.a(5, value.getHeight());
        statement.a(6, value.getSize());
        statement.a(7, AttachmentTypeCodes.getCode(value.getType()));
        if (value.getMimeType() == null) {
            statement.a(8);
        } else {
            statement.a(8, value.getMimeType());
        }
        statement.a(9, value.getPlainNoteId());
    }
}
