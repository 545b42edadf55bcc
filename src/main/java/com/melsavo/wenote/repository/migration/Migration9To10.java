package com.melsavo.wenote.repository.migration;

import a.o.a.b_2;

import androidx.room.a.a_2;

public class Migration9To10 extends a_2 {
    public Migration9To10() {
        super(9, 10);
    }

    @Override
    public void a(b_2 database) {
        // Deleting a plain_note deletes its recordings through ON DELETE CASCADE when SQLite
        // foreign key enforcement is on. Changing a note's id is not propagated.
        database.a("CREATE TABLE " +
                "`recording` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`path` TEXT, " +
                "`name` TEXT, " +
                "`length` INTEGER NOT NULL, " +
                "`size` INTEGER NOT NULL, " +
                "`plain_note_id` INTEGER NOT NULL, " +
                "FOREIGN KEY(`plain_note_id`) REFERENCES `plain_note`(`id`) " +
                "ON UPDATE NO ACTION ON DELETE CASCADE )");
        database.a
                ("CREATE INDEX `index_recording_name` ON `recording` (`name`)");
        // Indexes plain_note_id so lookups by note, and the cascade, need not scan the whole
        // table.
        database.a
                ("CREATE INDEX `index_recording_plain_note_id` " +
                        "ON `recording` (`plain_note_id`)");
    }
}
