package com.melsavo.wenote.repository.migration;

import a.o.a.b_2;

import androidx.room.a.a_2;

public class Migration6To7 extends a_2 {
    public Migration6To7() {
        super(6, 7);
    }

    @Override
    public void a(b_2 database) {
        // uuid is the primary key, so each value can be stored once and inserting a duplicate
        // fails.
        database.a("CREATE TABLE " +
                "`imaginary_uuid` (`uuid` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
    }
}
