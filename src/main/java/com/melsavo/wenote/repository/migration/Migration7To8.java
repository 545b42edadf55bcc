/*
 * Moves any password row with id 0 to id 1 and leaves rows with other ids unchanged.
 */
package com.melsavo.wenote.repository.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.migration.Migration;

public class Migration7To8 extends Migration {
    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("UPDATE `password` SET `id` = 1 WHERE `id` = 0");
    }
}
