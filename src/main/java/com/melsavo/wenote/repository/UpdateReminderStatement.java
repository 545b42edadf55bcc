package com.melsavo.wenote.repository;

import androidx.room.B;
import androidx.room.t;

class UpdateReminderStatement extends B {
    final PlainNoteDao dao;

    UpdateReminderStatement(PlainNoteDao dao, t database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String c() {
        // Ten placeholders bind in column order as written, with synced_timestamp ninth and id
        // tenth.
        return "UPDATE plain_note SET reminder_type = ?, reminder_repeat = ?, reminder_timestamp = ?, reminder_end_timestamp = ?, reminder_active_timestamp = ?, reminder_last_timestamp = ?, reminder_repeat_frequency = ?, reminder_day_of_week_bitwise = ?, synced_timestamp = ? WHERE id = ?";
    }
}
