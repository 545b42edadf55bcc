package com.melsavo.wenote.repository.migration;

import a.o.a.b_2;

import androidx.room.a.a_2;

public class Migration10To11 extends a_2 {
    public Migration10To11() {
        super(10, 11);
    }

    @Override
    public void a(b_2 database) {
        // SQLite requires a default when adding a NOT NULL column, so existing rows in both tables
        // get 0.
        database.a(
                "ALTER TABLE plain_note ADD COLUMN " +
                        "custom_color INTEGER NOT NULL DEFAULT 0");
        database.a(
                "ALTER TABLE tab_info ADD COLUMN " +
                        "custom_color INTEGER NOT NULL DEFAULT 0");
    }
}
