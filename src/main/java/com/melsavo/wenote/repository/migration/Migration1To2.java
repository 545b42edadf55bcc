package com.melsavo.wenote.repository.migration;

import a.o.a.b_2;

import androidx.room.a.a_2;

public class Migration1To2 extends a_2 {
    public Migration1To2() {
        super(1, 2);
    }

    @Override
    public void a(b_2 database) {
        // Existing attachments get width and height 0, since a NOT NULL column added to filled
        // rows needs a default.
        database.a("ALTER TABLE attachment ADD COLUMN width INTEGER NOT NULL DEFAULT 0");
        database.a("ALTER TABLE attachment ADD COLUMN height INTEGER NOT NULL DEFAULT 0");
        // This index is not unique, so several attachments may share a name.
        database.a("CREATE INDEX index_attachment_name ON attachment (name)");
    }
}
