/*
 * Adds width and height columns to attachment, which NOT NULL DEFAULT 0 sets to 0 for existing
 * rows, and creates a non-unique index on attachment name.
 */
package com.melsavo.wenote.repository.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.migration.Migration;

public class Migration1To2 extends Migration {
    public Migration1To2() {
        super(1, 2);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE attachment ADD COLUMN width INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE attachment ADD COLUMN height INTEGER NOT NULL DEFAULT 0");
        database.execSQL("CREATE INDEX index_attachment_name ON attachment (name)");
    }
}
