/*
 * Creates imaginary_uuid, a one-column table whose uuid text is its primary key, so each uuid can
 * be stored only once.
 */
package com.melsavo.wenote.repository.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.migration.Migration;

public class Migration6To7 extends Migration {
    public Migration6To7() {
        super(6, 7);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE " +
                "`imaginary_uuid` (`uuid` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
    }
}
