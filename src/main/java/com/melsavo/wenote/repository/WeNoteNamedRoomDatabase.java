/*
 * Room database definition for databases opened by name. create builds a new database whose file
 * name is the given uuid, with the same eleven migrations as WeNoteRoomDatabase, and the abstract
 * methods hand out its DAOs. Unlike WeNoteRoomDatabase it keeps no instance, so each call returns
 * a separate object even when a name is repeated.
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

public abstract class WeNoteNamedRoomDatabase extends RoomDatabase {

    public static WeNoteNamedRoomDatabase create(String uuid) {
        RoomDatabase.Builder<WeNoteNamedRoomDatabase> builder;
        // The file name is the uuid, opened under the application object as context; build()
        // produces the generated WeNoteNamedRoomDatabase_Impl.
        builder = Room.databaseBuilder(WeNoteApplication.getInstance(), WeNoteNamedRoomDatabase.class, uuid);
        // Each addMigrations call registers one step, and Room picks the steps it needs when it
        // opens a file whose stored schema version is older.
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
        return (WeNoteNamedRoomDatabase) builder.build();
    }

    /**
     * Same as create: a new database object on every call.
     */
    public static WeNoteNamedRoomDatabase newInstance(String name) {
        return create(name);
    }

    /**
     * The named database exposes five DAOs; it has no sticky note, note list or imaginary uuid
     * DAO, unlike WeNoteRoomDatabase.
     */
    public abstract BaseNoteDao noteDao();
    public abstract PasswordDao passwordDao();
    public abstract TabInfoDao tabInfoDao();
    public abstract BaseAttachmentDao attachmentDao();
    public abstract RecordingDao recordingDao();

    /**
     * Other names under which callers reach the DAOs above; each returns the same instance as
     * noteDao, passwordDao and tabInfoDao.
     */
    public abstract BaseNoteDao getNoteDao();
    public abstract PasswordDao getPasswordDao();
    public abstract TabInfoDao getTabInfoDao();
}
