/*
 * Adds a nullable type column to attachment, then sets it to 0 on every existing row so that no
 * existing row is left NULL.
 */
package com.melsavo.wenote.repository.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.migration.Migration;

public class Migration8To9 extends Migration {
    public Migration8To9() {
        super(8, 9);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE attachment ADD COLUMN type INTEGER");
        database.execSQL("UPDATE attachment SET type = 0");
    }
}
