/*
 * Implements sticky_note_config access. insert, delete and deleteByWidgetId write inside a
 * transaction. getAllConfigs and getConfigByWidgetId return LiveData that reruns a loader callable
 * whenever Room reports the table changed, and getAllConfigsNow reads synchronously on the
 * caller's thread. The database field is shared with those callables, which read it as
 * dao.database. Each write follows the same order: assertNotSuspendingTransaction,
 * beginTransaction, the write, setTransactionSuccessful, then endTransaction in a finally.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.melsavo.wenote.model.StickyNoteConfig;

import java.util.ArrayList;
import java.util.List;

public final class StickyNoteConfigDaoImpl extends StickyNoteConfigDao {
    /**
     * Package-visible so that the loader callables can open cursors on it.
     */
    final RoomDatabase database;

    /**
     * Supplies the INSERT used by insert(), which returns the new row id.
     */
    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    /**
     * Shared statement for deleteByWidgetId; each use must acquire it and release it once.
     */
    private final SharedSQLiteStatement deleteStatement;

    public StickyNoteConfigDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new StickyNoteConfigInsertAdapter(this, database);
        // delete() goes through this field.
        this.deleteAdapter = new StickyNoteConfigDeleteAdapter(this, database);
        this.deleteStatement = new DeleteStickyNoteConfigQuery(this, database);
    }

    @Override
    public long insert(final StickyNoteConfig stickyNoteConfig) {
        long _result;
        // assertNotSuspendingTransaction() comes before beginTransaction(), and endTransaction() in
        // the finally runs whether or not the insert throws. setTransactionSuccessful() is reached
        // only on success. delete and deleteByWidgetId use the same order.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // insertAndReturnId gives the row id of the inserted row, and that value is returned
            // only after setTransactionSuccessful().
            _result = this.insertionAdapter.insertAndReturnId(stickyNoteConfig);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(final StickyNoteConfig stickyNoteConfig) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle() returns the number of deleted rows, which is dropped here, so deleting a
            // config that matches no row is not an error.
            this.deleteAdapter.handle(stickyNoteConfig);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteByWidgetId(final int id) {
        database.assertNotSuspendingTransaction();
        // The statement is bound before beginTransaction() and handed back to deleteStatement after
        // endTransaction() in the finally, so it is returned on failure too.
        final SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
        _stmt.bindLong(1, id);
        database.beginTransaction();
        try {
            // A widget id with no rows deletes nothing and still commits.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            this.deleteStatement.release(_stmt);
        }
    }

    /**
     * Returns at once; the first list arrives when the LiveData becomes active.
     */
    @Override
    public LiveData<List<StickyNoteConfig>> getAllConfigs() {
        // The statement is owned by the callable, which runs release() on it only when collected,
        // so it is not released here.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sticky_note_config", 0);
        // The tracker reruns the callable whenever sticky_note_config is invalidated. false means
        // the callable is not wrapped in a transaction, which matches the loaders, since they open
        // none.
        return database.getInvalidationTracker().createLiveData(new String[]{"sticky_note_config"},false,new LoadStickyNoteConfigsCallable(this,_statement));
    }

    @Override
    public LiveData<StickyNoteConfig> getConfigByWidgetId(final int appWidgetId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sticky_note_config where app_widget_id = ?", 1);
        // Bound once here, and the same bound query serves every rerun of the LiveData, so a
        // different widget id needs a new call.
        _statement.bindLong(1, appWidgetId);
        return database.getInvalidationTracker().createLiveData(new String[]{"sticky_note_config"},false,new LoadStickyNoteConfigCallable(this,_statement));
    }

    /**
     * Runs synchronously on the caller's thread. With no callable to own the statement, it runs
     * release() on it itself once the cursor is closed.
     */
    @Override
    public List<StickyNoteConfig> getAllConfigsNow() {
        // A fresh query is acquired on each call, unlike the LiveData methods, whose query lives
        // as long as their callable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sticky_note_config", 0);
        database.assertNotSuspendingTransaction();
        // The cursor is read to the end before the finally closes it and releases the query.
        final Cursor cursor = androidx.room.util.DBUtil.query(database, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfAppWidgetId = CursorUtil.getColumnIndexOrThrow(cursor, "app_widget_id");
            final int _cursorIndexOfPlainNoteId = CursorUtil.getColumnIndexOrThrow(cursor, "plain_note_id");
            final int _cursorIndexOfShowTitleBar = CursorUtil.getColumnIndexOrThrow(cursor, "show_title_bar");
            final int _cursorIndexOfShowControlButton = CursorUtil.getColumnIndexOrThrow(cursor, "show_control_button");
            final int _cursorIndexOfShowAttachments = CursorUtil.getColumnIndexOrThrow(cursor, "show_attachments");
            final int _cursorIndexOfAlpha = CursorUtil.getColumnIndexOrThrow(cursor, "alpha");
            // An empty table gives an empty list.
            final List<StickyNoteConfig> _result = new ArrayList<StickyNoteConfig>(cursor.getCount());
            while(cursor.moveToNext()) {
                final StickyNoteConfig _item;
                final int _tmpAppWidgetId;
                _tmpAppWidgetId = cursor.getInt(_cursorIndexOfAppWidgetId);
                final long _tmpPlainNoteId;
                _tmpPlainNoteId = cursor.getLong(_cursorIndexOfPlainNoteId);
                final boolean _tmpShowTitleBar;
                final int _tmpShowTitleBarValue;
                _tmpShowTitleBarValue = cursor.getInt(_cursorIndexOfShowTitleBar);
                _tmpShowTitleBar = _tmpShowTitleBarValue != 0;
                final boolean _tmpShowControlButton;
                final int _tmpShowControlButtonValue;
                _tmpShowControlButtonValue = cursor.getInt(_cursorIndexOfShowControlButton);
                _tmpShowControlButton = _tmpShowControlButtonValue != 0;
                final boolean _tmpShowAttachments;
                final int _tmpShowAttachmentsValue;
                _tmpShowAttachmentsValue = cursor.getInt(_cursorIndexOfShowAttachments);
                _tmpShowAttachments = _tmpShowAttachmentsValue != 0;
                final int _tmpAlpha;
                _tmpAlpha = cursor.getInt(_cursorIndexOfAlpha);
                // As in the loader callables, id is set after construction from the id column.
                _item = new StickyNoteConfig(_tmpAppWidgetId, _tmpPlainNoteId, _tmpShowTitleBar, _tmpShowControlButton, _tmpShowAttachments, _tmpAlpha);
                final long _tmpId;
                _tmpId = cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            // Released after close(), on the normal and the exception path alike, so the acquired
            // query is given back.
            _statement.release();
        }
    }
}
