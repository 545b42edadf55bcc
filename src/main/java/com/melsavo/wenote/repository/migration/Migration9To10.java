/*
 * Creates the recording table, with each row tied to a plain_note by plain_note_id, and adds
 * indexes on name and plain_note_id.
 */
package com.melsavo.wenote.repository.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.migration.Migration;

public class Migration9To10 extends Migration {
    public Migration9To10() {
        super(9, 10);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // When foreign key enforcement is on, plain_note_id must name an existing note, and
        // deleting a plain_note row also deletes its recordings through ON DELETE CASCADE.
        database.execSQL("CREATE TABLE " +
                "`recording` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`path` TEXT, " +
                "`name` TEXT, " +
                "`length` INTEGER NOT NULL, " +
                "`size` INTEGER NOT NULL, " +
                "`plain_note_id` INTEGER NOT NULL, " +
                "FOREIGN KEY(`plain_note_id`) REFERENCES `plain_note`(`id`) " +
                "ON UPDATE NO ACTION ON DELETE CASCADE )");
        database.execSQL
                ("CREATE INDEX `index_recording_name` ON `recording` (`name`)");
        database.execSQL
                ("CREATE INDEX `index_recording_plain_note_id` " +
                        "ON `recording` (`plain_note_id`)");
    }
}
