/*
 * Declares a Room database that exposes one BackupDao. buildNamed opens a new, uncached instance
 * under the given database name with the application context.
 */
package com.melsavo.wenote.repository;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.WeNoteApplication;

public abstract class LocalBackupNamedRoomDatabase extends RoomDatabase {
    public static LocalBackupNamedRoomDatabase buildNamed(String name) {
        return (LocalBackupNamedRoomDatabase) Room.databaseBuilder(WeNoteApplication.getInstance(),
                LocalBackupNamedRoomDatabase.class, name).build();
    }

    abstract public BackupDao getBackupDao();
}
