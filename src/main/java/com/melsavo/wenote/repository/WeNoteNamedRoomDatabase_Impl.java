package com.melsavo.wenote.repository;

import android.os.Build;

import androidx.room.h;
import androidx.room.v;

import java.util.HashMap;
import java.util.Set;

/**
 * Each DAO field is volatile. This lets the unsynchronized first check in each getter see a fully
 * built object.
 */
public final class WeNoteNamedRoomDatabase_Impl extends WeNoteNamedRoomDatabase {
    private volatile BaseNoteDao _plainNoteDao;

    private volatile TabInfoDao _tabInfoDao;

    private volatile BaseAttachmentDao _attachmentDao;

    private volatile RecordingDao _recordingDao;

    private volatile PasswordDao _passwordDao;

    @Override
    protected a.o.a.c_2 a(androidx.room.a_2 config) {
        // The version 12 here must equal the target of the last registered migration,
        // Migration11To12.
        final v openHelper = new v(config,
                new MyOpenHelper(this, 12), "60f1e13eee251bbb04389fc4a87e8bcf",
                "778f1e31326f6b9e3ff7189ab06097ca");
        a.o.a.c_2.b_2.a_2 builder = a.o.a.c_2.b_2.a(config.b);
        builder.a(config.c);
        builder.a(openHelper);
        return config.a.a(builder.a());
    }

    @Override
    public void d() {
        super.a();

        final a.o.a.b_2 db = super.j().a();

        // defer_foreign_keys is used only from API 21. On older versions, foreign keys are
        // switched off for the whole clear instead.
        final boolean supportsDeferForeignKeys = Build.VERSION.SDK_INT >= 21;
        try {
            // SQLite ignores changes to foreign_keys inside a transaction. That is why it is
            // switched off before c() and back on only after g().
            if (!supportsDeferForeignKeys) {
                db.a("PRAGMA foreign_keys = FALSE");
            }

            super.c();
            if (supportsDeferForeignKeys) {
                // Foreign key checks are deferred to the end of the transaction, so the order of
                // the DELETE statements below does not matter.
                db.a("PRAGMA defer_foreign_keys = TRUE");
            }
            // This must list every table named in f(). A table added to one list but not the other
            // would survive the clear.
            db.a("DELETE FROM `plain_note`");
            db.a("DELETE FROM `attachment`");
            db.a("DELETE FROM `recording`");
            db.a("DELETE FROM `tab_info`");
            db.a("DELETE FROM `trash`");
            db.a("DELETE FROM `tab_info_trash`");
            db.a("DELETE FROM `password`");
            db.a("DELETE FROM `sticky_note_config`");
            db.a("DELETE FROM `note_list_config`");
            db.a("DELETE FROM `imaginary_uuid`");
            super.o();
        } finally {
            super.g();
            if (!supportsDeferForeignKeys) {
                db.a("PRAGMA foreign_keys = TRUE");
            }
            // The checkpoint returns a cursor, which is closed at once.
            db.c("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside an open transaction, so it comes last, after g().
            if (!db.g()) {
                db.a("VACUUM");
            }
        }
    }

    @Override
    protected h f() {
        // There are no shadow tables or views, so both maps are empty.
        final HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<>(0);

        // These are the same ten tables that d() clears.
        return new h(this, shadowTablesMap, viewTables,
                "plain_note", "attachment", "recording",
                "tab_info", "trash", "tab_info_trash",
                "password", "sticky_note_config", "note_list_config",
                "imaginary_uuid");
    }

    @Override
    public BaseAttachmentDao attachmentDao() {
        // Double-checked creation: the second check under the lock stops two threads from each
        // building a DAO. Every caller gets the same instance.
        if (_attachmentDao != null) {
            return _attachmentDao;
        } else {
            synchronized (this) {
                if (_attachmentDao == null) {
                    _attachmentDao = new AttachmentDaoImpl(this);
                }
                return _attachmentDao;
            }
        }
    }
    @Override
    public BaseNoteDao noteDao() {
        if (_plainNoteDao != null) {
            return _plainNoteDao;
        } else {
            synchronized (this) {
                if (_plainNoteDao == null) {
                    _plainNoteDao = new PlainNoteDao(this);
                }
                return _plainNoteDao;
            }
        }
    }

    @Override
    public PasswordDao passwordDao() {
        if (_passwordDao != null) {
            return _passwordDao;
        } else {
            synchronized (this) {
                if (_passwordDao == null) {
                    _passwordDao = new PasswordDaoImpl(this);
                }
                return _passwordDao;
            }
        }
    }

    @Override
    public RecordingDao recordingDao() {
        if (_recordingDao != null) {
            return _recordingDao;
        } else {
            synchronized (this) {
                if (_recordingDao == null) {
                    _recordingDao = new RecordingDao2(this);
                }
                return _recordingDao;
            }
        }
    }

    @Override
    public TabInfoDao tabInfoDao() {
        if (_tabInfoDao != null) {
            return _tabInfoDao;
        } else {
            synchronized (this) {
                if (_tabInfoDao == null) {
                    _tabInfoDao = new TabInfoDaoImpl(this);
                }
                return _tabInfoDao;
            }
        }
    }
}
