package com.melsavo.wenote.repository;

import androidx.room.s;
import androidx.room.t;

import com.melsavo.wenote.WeNoteApplication;

public abstract class LocalBackupNamedRoomDatabase extends t {
    /**
     * Each call runs the builder anew for the given name. Nothing is cached here, unlike
     * LocalBackupRoomDatabase.
     */
    public static LocalBackupNamedRoomDatabase buildNamed(String name) {
        return (LocalBackupNamedRoomDatabase) s.a(WeNoteApplication.getInstance(),
                LocalBackupNamedRoomDatabase.class, name).b();
    }

    abstract public BackupDao getBackupDao();
}
