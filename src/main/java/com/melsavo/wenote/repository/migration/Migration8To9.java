package com.melsavo.wenote.repository.migration;

import a.o.a.b_2;

import androidx.room.a.a_2;

public class Migration8To9 extends a_2 {
    public Migration8To9() {
        super(8, 9);
    }

    @Override
    public void a(b_2 database) {
        database.a("ALTER TABLE attachment ADD COLUMN type INTEGER");
        // The column stays nullable. This gives every existing attachment type 0, while later rows
        // may still hold NULL.
        database.a("UPDATE attachment SET type = 0");
    }
}
