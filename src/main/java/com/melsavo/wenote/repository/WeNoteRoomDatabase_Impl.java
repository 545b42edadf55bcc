/*
 * Builds the app's Room database. createOpenHelper wires a SupportSQLiteOpenHelper to the
 * open-helper delegate. createInvalidationTracker names the ten tables whose changes Room reports
 * to observers, and clearAllTables empties those same tables in one transaction. Each DAO is
 * created lazily on first request and cached in a volatile field, guarded by a lock on this
 * instance, so every caller of one getter shares one object.
 */
package com.melsavo.wenote.repository;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

public final class WeNoteRoomDatabase_Impl extends WeNoteRoomDatabase {
    /**
     * Each DAO field is volatile, so a reference written under the lock in its getter is seen
     * fully built by threads that read it without the lock.
     */
    private volatile AttachmentDao _attachmentDao;
    private volatile TabInfoDao _tabInfoDao;
    private volatile PlainNoteDao _plainNoteDao;
    private volatile PasswordDao _passwordDao;
    private volatile StickyNoteConfigDao _stickyNoteConfigDao;
    private volatile DefaultRecordingDao _trashDao;
    private volatile NoteListConfigDao _noteListConfigDao;
    private volatile ImaginaryUuidDao _imaginaryUuidDao;
    private volatile RecordingDao _recordingDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate receives this instance and 12. RoomOpenHelper wraps it as the open
        // callback, so creating and opening the file both pass through the delegate.
        final WeNoteRoomOpenHelperDelegate _openHelperDelegate=new WeNoteRoomOpenHelperDelegate(this,12);
        final SupportSQLiteOpenHelper.Configuration _sqLiteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, _openHelperDelegate, "60f1e13eee251bbb04389fc4a87e8bcf",
                        "778f1e31326f6b9e3ff7189ab06097ca"))
                .build();
        // The factory from the configuration, not a fixed implementation, creates the helper, so
        // whoever built the configuration chooses the SQLite backend.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqLiteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the database allows main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // foreign_keys cannot change inside a transaction, so below API 21, where
        // defer_foreign_keys is not used, it is switched off before the transaction begins.
        boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            // The transaction is begun through RoomDatabase rather than _db, so Room's
            // invalidation tracking sees these deletes and can tell observers of the cleared
            // tables after the commit.
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // The same tables as in createInvalidationTracker.
            _db.execSQL("DELETE FROM `plain_note`");
            _db.execSQL("DELETE FROM `attachment`");
            _db.execSQL("DELETE FROM `recording`");
            _db.execSQL("DELETE FROM `tab_info`");
            _db.execSQL("DELETE FROM `trash`");
            _db.execSQL("DELETE FROM `tab_info_trash`");
            _db.execSQL("DELETE FROM `password`");
            _db.execSQL("DELETE FROM `sticky_note_config`");
            _db.execSQL("DELETE FROM `note_list_config`");
            _db.execSQL("DELETE FROM `imaginary_uuid`");
            // Without this mark, endTransaction in the finally block rolls every delete back, for
            // example when one DELETE throws.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Restored in finally, so a failed clear does not leave foreign keys off for the
            // connection.
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // A full checkpoint copies the write-ahead log into the main database file before the
            // VACUUM below. The returned cursor is closed at once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller has one
            // open around this call. Otherwise it rebuilds the file to give back the freed space.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because no shadow tables or views are tracked. Only the ten named
        // tables notify observers.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "plain_note","attachment","recording","tab_info","trash","tab_info_trash",
                "password","sticky_note_config","note_list_config","imaginary_uuid");
    }

    /**
     * Double-checked locking: the unlocked read skips the lock once the DAO exists, and the second
     * check under the lock stops two threads from each building one. Every DAO getter in this
     * class follows this pattern on the same lock.
     */
    @Override
    public AttachmentDao attachmentDao() {
        if (_attachmentDao != null) {
            return _attachmentDao;
        } else {
            synchronized(this) {
                if(_attachmentDao == null) {
                    _attachmentDao = new AttachmentDao2(this);
                }
                return _attachmentDao;
            }
        }
    }

    @Override
    public TabInfoDao getTabInfoDao() {
        if (_tabInfoDao != null) {
            return _tabInfoDao;
        } else {
            synchronized(this) {
                if(_tabInfoDao == null) {
                    _tabInfoDao = new TabInfoDao2(this);
                }
                return _tabInfoDao;
            }
        }
    }

    @Override
    public PasswordDao getPasswordDao() {
        if (_passwordDao != null) {
            return _passwordDao;
        } else {
            synchronized(this) {
                if(_passwordDao == null) {
                    _passwordDao = new WeNotePasswordDaoImpl(this);
                }
                return _passwordDao;
            }
        }
    }

    @Override
    public PlainNoteDao getPlainNoteDao() {
        if (_plainNoteDao != null) {
            return _plainNoteDao;
        } else {
            synchronized(this) {
                if(_plainNoteDao == null) {
                    _plainNoteDao = new PlainNoteDaoImpl(this);
                }
                return _plainNoteDao;
            }
        }
    }

    @Override
    public ImaginaryUuidDao imaginaryUuidDao() {
        if (_imaginaryUuidDao != null) {
            return _imaginaryUuidDao;
        } else {
            synchronized(this) {
                if(_imaginaryUuidDao == null) {
                    _imaginaryUuidDao = new ImaginaryUuidDao2(this);
                }
                return _imaginaryUuidDao;
            }
        }
    }

    @Override
    public NoteListConfigDao noteListConfigDao() {
        if (_noteListConfigDao != null) {
            return _noteListConfigDao;
        } else {
            synchronized(this) {
                if(_noteListConfigDao == null) {
                    _noteListConfigDao = new NoteListConfigDao2(this);
                }
                return _noteListConfigDao;
            }
        }
    }

    @Override
    public StickyNoteConfigDao stickyNoteConfigDao() {
        if (_stickyNoteConfigDao != null) {
            return _stickyNoteConfigDao;
        } else {
            synchronized(this) {
                if(_stickyNoteConfigDao == null) {
                    _stickyNoteConfigDao = new StickyNoteConfigDao2(this);
                }
                return _stickyNoteConfigDao;
            }
        }
    }

    /**
     * Caches its DAO in _trashDao, with the same locking as the other getters.
     */
    public DefaultRecordingDao getDefaultRecordingDao() {
        if (_trashDao != null) {
            return _trashDao;
        } else {
            synchronized(this) {
                if(_trashDao == null) {
                    _trashDao = new DefaultRecordingDao2(this);
                }
                return _trashDao;
            }
        }
    }

    @Override
    public RecordingDao recordingDao() {
        if (_recordingDao != null) {
            return _recordingDao;
        } else {
            synchronized(this) {
                if(_recordingDao == null) {
                    _recordingDao = new RecordingDaoImpl(this);
                }
                return _recordingDao;
            }
        }
    }

    /**
     * noteDao, getNoteDao and getCountDao hand out the note DAO built by getPlainNoteDao,
     * tabInfoDao the one of getTabInfoDao and passwordDao the one of getPasswordDao.
     */
    @Override
    public BaseNoteDao noteDao() {
        return getPlainNoteDao();
    }

    @Override
    public BaseNoteDao getNoteDao() {
        return getPlainNoteDao();
    }

    @Override
    public BaseNoteDao getCountDao() {
        return getPlainNoteDao();
    }

    @Override
    public TabInfoDao tabInfoDao() {
        return getTabInfoDao();
    }

    @Override
    public PasswordDao passwordDao() {
        return getPasswordDao();
    }

    /**
     * RoomDatabase keeps its callbacks, its database handle and the tracker set-up protected. These
     * give the open-helper delegate, which lives outside this class, the access Room's own
     * generated delegate has as an inner class.
     */
    java.util.List<androidx.room.RoomDatabase.Callback> getCallbacks() {
        return mCallbacks;
    }

    void setDatabase(androidx.sqlite.db.SupportSQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * Re-declaring this protected method in this package lets other classes of the package call it
     * on this instance. The body only defers to RoomDatabase.
     */
    @Override
    protected void internalInitInvalidationTracker(androidx.sqlite.db.SupportSQLiteDatabase db) {
        super.internalInitInvalidationTracker(db);
    }
}
