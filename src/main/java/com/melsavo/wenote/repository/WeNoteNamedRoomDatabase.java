package com.melsavo.wenote.repository;

import androidx.room.s;
import androidx.room.t;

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

/**
 * The same schema as the default database, stored under a name given by a uuid.
 */
public abstract class WeNoteNamedRoomDatabase extends t {

    /**
     * Keeps no instance. Each call goes through the builder again, so callers that want to reuse a
     * database must hold on to it.
     */
    public static WeNoteNamedRoomDatabase create(String uuid) {
        t.a_2 builder;
        builder = s.a(WeNoteApplication.getInstance(), WeNoteNamedRoomDatabase.class, uuid);
        // There is one migration per version step, from 1 up to 12. The list matches
        // WeNoteRoomDatabase and the version 12 given in the Impl's open helper, so all three must
        // change together.
        builder.a(new Migration1To2());
        builder.a(new Migration2To3());
        builder.a(new Migration3To4());
        builder.a(new Migration4To5());
        builder.a(new Migration5To6());
        builder.a(new Migration6To7());
        builder.a(new Migration7To8());
        builder.a(new Migration8To9());
        builder.a(new Migration9To10());
        builder.a(new Migration10To11());
        builder.a(new Migration11To12());
        return (WeNoteNamedRoomDatabase) builder.b();
    }

    public abstract BaseNoteDao noteDao();
    public abstract PasswordDao passwordDao();
    public abstract TabInfoDao tabInfoDao();
    public abstract BaseAttachmentDao attachmentDao();
    public abstract RecordingDao recordingDao();
}
