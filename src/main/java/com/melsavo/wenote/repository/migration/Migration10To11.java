/*
 * Adds a custom_color integer column to both plain_note and tab_info. NOT NULL with DEFAULT 0
 * gives existing rows the value 0 without a separate data pass.
 */
package com.melsavo.wenote.repository.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.migration.Migration;

public class Migration10To11 extends Migration {
    public Migration10To11() {
        super(10, 11);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL(
                "ALTER TABLE plain_note ADD COLUMN " +
                        "custom_color INTEGER NOT NULL DEFAULT 0");
        database.execSQL(
                "ALTER TABLE tab_info ADD COLUMN " +
                        "custom_color INTEGER NOT NULL DEFAULT 0");
    }
}
