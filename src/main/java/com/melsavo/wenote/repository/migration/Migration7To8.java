package com.melsavo.wenote.repository.migration;

import a.o.a.b_2;

import androidx.room.a.a_2;

public class Migration7To8 extends a_2 {
    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public void a(b_2 database) {
        // Moves a password row from id 0 to id 1. If both ids already exist, the primary key makes
        // this update fail.
        database.a("UPDATE `password` SET `id` = 1 WHERE `id` = 0");
    }
}
