/*
 * Declares the Room database for the local backup and keeps one process-wide instance of it. That
 * instance is built lazily with the application context at the path from
 * BackupSync.getLocalBackupPath().
 */
package com.melsavo.wenote.repository;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.WeNoteApplication;

public abstract class LocalBackupRoomDatabase extends RoomDatabase {
    abstract public BackupDao getBackupDao();

    private static volatile LocalBackupRoomDatabase instance = null;

    public static LocalBackupRoomDatabase getInstance() {
        if (instance == null) {
            synchronized (LocalBackupRoomDatabase.class) {
                // Re-checked under the class lock so two threads that both saw null still build
                // only one database.
                if (instance == null) {
                    instance = (LocalBackupRoomDatabase) Room.databaseBuilder(WeNoteApplication.getInstance(),
                            LocalBackupRoomDatabase.class, BackupSync.getLocalBackupPath()).build();
                }
            }
        }

        return instance;
    }
}
