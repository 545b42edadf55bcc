package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.Backup;
import com.melsavo.wenote.model.BackupTypeCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the backup table of a named local-backup database. Every write runs in its own
 * transaction; lists come newest first.
 */
public final class BackupDao2 extends BackupDao {
    private static final String SQL_ALL_BACKUPS = "SELECT * FROM backup ORDER BY \"id\" DESC";

    final RoomDatabase database;

    private final EntityInsertionAdapter<Backup> insertionAdapterOfBackup;
    private final EntityDeletionOrUpdateAdapter<Backup> deletionAdapterOfBackup;
    private final SharedSQLiteStatement deleteAllStatement;

    public BackupDao2(final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapterOfBackup = new BackupInsertionAdapter(this, __db);
        this.deletionAdapterOfBackup = new BackupDeletionAdapter(this, __db);
        this.deleteAllStatement = new DeleteAllBackupsQuery(this, __db);
    }

    /**
     * Returns the row id of the backup.
     */
    @Override
    public long insert(final Backup backup) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final long _result = insertionAdapterOfBackup.insertAndReturnId(backup);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes the row with the id of the backup.
     */
    @Override
    public void delete(final Backup backup) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deletionAdapterOfBackup.handle(backup);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public List<Backup> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_ALL_BACKUPS, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            return readBackups(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Re-runs the query whenever the backup table changes.
     */
    @Override
    public LiveData<List<Backup>> observeAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_ALL_BACKUPS, 0);
        return database.getInvalidationTracker().createLiveData(new String[]{"backup"}, false, new Callable<List<Backup>>() {
            @Override
            public List<Backup> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    return readBackups(_cursor);
                } finally {
                    _cursor.close();
                }
            }

            // The query serves every run of call(), so it is released only with the callable.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Maps every row to a Backup; the id is set after construction.
     */
    static List<Backup> readBackups(final Cursor _cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
        final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
        final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
        final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        final List<Backup> _result = new ArrayList<Backup>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            final Backup _item = new Backup(
                    BackupTypeCodes.getType(_cursor.getInt(_cursorIndexOfType)),
                    _cursor.getInt(_cursorIndexOfCount),
                    _cursor.getLong(_cursorIndexOfSize),
                    _cursor.getLong(_cursorIndexOfTimestamp),
                    _cursor.getString(_cursorIndexOfUuid));
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _result.add(_item);
        }
        return _result;
    }
}
