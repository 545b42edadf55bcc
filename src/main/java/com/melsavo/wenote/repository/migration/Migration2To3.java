/*
 * Creates the password table, keyed by an integer id without AUTOINCREMENT. value and
 * synced_timestamp are NOT NULL, while type may be NULL.
 */
package com.melsavo.wenote.repository.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.migration.Migration;

public class Migration2To3 extends Migration {
    public Migration2To3() {
        super(2, 3);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE " +
                "`password` (" +
                "`id` INTEGER NOT NULL, " +
                "`value` TEXT NOT NULL, " +
                "`type` INTEGER, " +
                "`synced_timestamp` INTEGER NOT NULL, " +
                "PRIMARY KEY(`id`))");
    }
}
