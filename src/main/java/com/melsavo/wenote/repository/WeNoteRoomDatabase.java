/*
 * Room database definition for the app's main database file, named wenote. getInstance builds it
 * once, with eleven migrations, and returns that same object to every caller afterwards. The
 * abstract methods hand out eight DAOs, plus five more getters under other names.
 * WeNoteNamedRoomDatabase uses the same migrations, but it builds a fresh object on every call and
 * exposes fewer DAOs.
 */
package com.melsavo.wenote.repository;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.repository.migration.Migration1To2;
import com.melsavo.wenote.repository.migration.Migration2To3;
import com.melsavo.wenote.repository.migration.Migration3To4;
import com.melsavo.wenote.repository.migration.Migration4To5;
import com.melsavo.wenote.repository.migration.Migration5To6;
import com.melsavo.wenote.repository.migration.Migration6To7;
import com.melsavo.wenote.repository.migration.Migration7To8;
import com.melsavo.wenote.repository.migration.Migration8To9;
import com.melsavo.wenote.repository.migration.Migration9To10;
import com.melsavo.wenote.repository.migration.Migration10To11;
import com.melsavo.wenote.repository.migration.Migration11To12;

public abstract class WeNoteRoomDatabase extends RoomDatabase {

    /**
     * volatile, so a thread that skips the lock on the first check still sees a fully built
     * database; nothing in this class sets it back to null.
     */
    private static volatile WeNoteRoomDatabase INSTANCE;

    public static WeNoteRoomDatabase getInstance() {
        // The unlocked check lets later calls return without locking, and the second check inside
        // the class lock stops two threads that both saw null from building two databases on the
        // same file.
        if (INSTANCE == null) {
            synchronized (WeNoteRoomDatabase.class) {
                if (INSTANCE == null) {

                    RoomDatabase.Builder<WeNoteRoomDatabase> builder;
                    // Every caller shares the one file name wenote, opened under the application
                    // object from WeNoteApplication.
                    builder = Room.databaseBuilder(WeNoteApplication.getInstance(), WeNoteRoomDatabase.class,
                            "wenote");
                    builder.addMigrations(new Migration1To2());
                    builder.addMigrations(new Migration2To3());
                    builder.addMigrations(new Migration3To4());
                    builder.addMigrations(new Migration4To5());
                    builder.addMigrations(new Migration5To6());
                    builder.addMigrations(new Migration6To7());
                    builder.addMigrations(new Migration7To8());
                    builder.addMigrations(new Migration8To9());
                    builder.addMigrations(new Migration9To10());
                    builder.addMigrations(new Migration10To11());
                    builder.addMigrations(new Migration11To12());
                    // INSTANCE is assigned only after all eleven addMigrations calls and build()
                    // have finished, so no caller gets a database built without them.
                    INSTANCE = (WeNoteRoomDatabase) builder.build();
                }
            }
        }
        return INSTANCE;
    }

    public abstract ImaginaryUuidDao imaginaryUuidDao();
    public abstract BaseNoteDao noteDao();
    public abstract PasswordDao passwordDao();
    public abstract TabInfoDao tabInfoDao();
    public abstract StickyNoteConfigDao stickyNoteConfigDao();
    public abstract NoteListConfigDao noteListConfigDao();
    public abstract BaseAttachmentDao attachmentDao();
    public abstract RecordingDao recordingDao();

    /**
     * Other names under which callers reach the DAOs above. Each returns the same instance as its
     * counterpart: getNoteDao, getPlainNoteDao and getCountDao the note DAO, getPasswordDao the
     * password DAO and getTabInfoDao the tab info DAO.
     */
    public abstract BaseNoteDao getNoteDao();
    public abstract BaseNoteDao getPlainNoteDao();
    public abstract BaseNoteDao getCountDao();
    public abstract PasswordDao getPasswordDao();
    public abstract TabInfoDao getTabInfoDao();
}
