/*
 * Concrete Room database behind WeNoteNamedRoomDatabase. createOpenHelper wires WeNoteOpenCallback
 * into a RoomOpenHelper and hands it to the configured open-helper factory. clearAllTables empties
 * ten tables in one transaction and then compacts the file, and the invalidation tracker watches
 * the same ten tables. Each DAO getter builds its DAO once per database object and returns that
 * same instance afterwards, and the package-level accessors at the end let code in this package
 * reach RoomDatabase's protected state.
 */
package com.melsavo.wenote.repository;

import android.os.Build;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.Set;

public final class WeNoteNamedRoomDatabase_Impl extends WeNoteNamedRoomDatabase {
    /**
     * The fields are volatile, so a thread that reads a non-null value also sees a fully built
     * DAO.
     */
    private volatile BaseNoteDao _plainNoteDao;

    private volatile TabInfoDao _tabInfoDao;

    private volatile BaseAttachmentDao _attachmentDao;

    private volatile RecordingDao _recordingDao;

    private volatile PasswordDao _passwordDao;

    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
        // The open callback gets this database object, and RoomOpenHelper becomes the callback of
        // the open helper built below, so opening the file runs through it.
        final RoomOpenHelper openHelper = new RoomOpenHelper(config,
                new WeNoteOpenCallback(this, 12), "60f1e13eee251bbb04389fc4a87e8bcf",
                "778f1e31326f6b9e3ff7189ab06097ca");
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder builder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context);
        builder.name(config.name);
        builder.callback(openHelper);
        // The file name and context both come from config, so the same class opens whichever file
        // the builder named, such as a uuid passed to WeNoteNamedRoomDatabase.create.
        return config.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override
    public void clearAllTables() {
        // Room's check throws on the main thread unless the builder allowed main-thread queries,
        // since the deletes and VACUUM below run synchronously.
        super.assertNotMainThread();

        final androidx.sqlite.db.SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();

        // From API 21, foreign key checks are deferred to commit instead of being switched off, so
        // the tables can be emptied in any order inside the transaction.
        final boolean supportsDeferForeignKeys = Build.VERSION.SDK_INT >= 21;
        try {
            // SQLite ignores changes to foreign_keys inside a transaction. That is why it is
            // switched off before beginTransaction() and back on only after endTransaction().
            if (!supportsDeferForeignKeys) {
                db.execSQL("PRAGMA foreign_keys = FALSE");
            }

            super.beginTransaction();
            if (supportsDeferForeignKeys) {
                db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // This must list every table named in createInvalidationTracker(). A table added to one
            // list but not the other would survive the clear.
            db.execSQL("DELETE FROM `plain_note`");
            db.execSQL("DELETE FROM `attachment`");
            db.execSQL("DELETE FROM `recording`");
            db.execSQL("DELETE FROM `tab_info`");
            db.execSQL("DELETE FROM `trash`");
            db.execSQL("DELETE FROM `tab_info_trash`");
            db.execSQL("DELETE FROM `password`");
            db.execSQL("DELETE FROM `sticky_note_config`");
            db.execSQL("DELETE FROM `note_list_config`");
            db.execSQL("DELETE FROM `imaginary_uuid`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            if (!supportsDeferForeignKeys) {
                db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // This sits in finally, so it runs even when a DELETE threw. In WAL mode a full
            // checkpoint writes logged pages into the main file, and the returned cursor is closed
            // at once because only the side effect matters.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside an open transaction, so it comes last, after endTransaction().
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<>(0);

        // These are the same ten tables that clearAllTables() clears.
        return new InvalidationTracker(this, shadowTablesMap, viewTables,
                "plain_note", "attachment", "recording",
                "tab_info", "trash", "tab_info_trash",
                "password", "sticky_note_config", "note_list_config",
                "imaginary_uuid");
    }

    @Override
    public BaseAttachmentDao attachmentDao() {
        // Double-checked creation: the unlocked read lets later calls return without locking, and
        // the second check inside synchronized(this) stops two threads that both saw null from
        // each building a DAO.
        if (_attachmentDao != null) {
            return _attachmentDao;
        } else {
            synchronized (this) {
                if (_attachmentDao == null) {
                    // The concrete classes differ from the declared types: AttachmentDaoImpl here,
                    // and PlainNoteDao, PasswordDaoImpl, RecordingDao2 and TabInfoDaoImpl in the
                    // getters below.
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

    @Override
    public BaseNoteDao getNoteDao() {
        return noteDao();
    }

    @Override
    public PasswordDao getPasswordDao() {
        return passwordDao();
    }

    @Override
    public TabInfoDao getTabInfoDao() {
        return tabInfoDao();
    }

    /**
     * RoomDatabase keeps its callbacks, its database handle and the tracker set-up protected. These
     * give the open-helper delegate, which lives outside this class, the access Room's own
     * generated delegate has as an inner class.
     */
    java.util.List<androidx.room.RoomDatabase.Callback> getCallbacks() {
        // Returns RoomDatabase's own callback list object, not a copy.
        return mCallbacks;
    }

    void setDatabase(androidx.sqlite.db.SupportSQLiteDatabase database) {
        mDatabase = database;
    }

    @Override
    protected void internalInitInvalidationTracker(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Overriding only to call super makes this method callable from other classes in this
        // package, because a protected member is visible throughout the package of the class that
        // declares it.
        super.internalInitInvalidationTracker(db);
    }
}
