package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

class UpdateColorStatement extends B {
    final PlainNoteDao dao;

    UpdateColorStatement(PlainNoteDao dao, t database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String c() {
        // Placeholders bind in this order: color_index, custom_color, synced_timestamp, then id.
        return "UPDATE plain_note SET color_index = ?, custom_color = ?, synced_timestamp = ? WHERE id = ?";
    }
}
