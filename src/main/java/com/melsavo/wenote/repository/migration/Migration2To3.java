package com.melsavo.wenote.repository.migration;

import a.o.a.b_2;

import androidx.room.a.a_2;

public class Migration2To3 extends a_2 {
    public Migration2To3() {
        super(2, 3);
    }

    @Override
    public void a(b_2 database) {
        // id has no AUTOINCREMENT. Along with value and synced_timestamp it cannot be NULL, and
        // type is the only nullable column.
        database.a("CREATE TABLE " +
                "`password` (" +
                "`id` INTEGER NOT NULL, " +
                "`value` TEXT NOT NULL, " +
                "`type` INTEGER, " +
                "`synced_timestamp` INTEGER NOT NULL, " +
                "PRIMARY KEY(`id`))");
    }
}
