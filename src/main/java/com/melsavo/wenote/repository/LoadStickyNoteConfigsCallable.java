/*
 * Reads every row of a sticky_note_config query into a list of StickyNoteConfig, in cursor order,
 * with no transaction and with the cursor closed after each run.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

import com.melsavo.wenote.model.StickyNoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps every row of the sticky_note_config query into a StickyNoteConfig. The query is kept for
 * repeated call() runs and is handed to release() only in finalize.
 */
class LoadStickyNoteConfigsCallable implements Callable<List<StickyNoteConfig>> {
    /**
     * Only its database field is used.
     */
    final StickyNoteConfigDaoImpl dao;
    /**
     * In its use by getAllConfigs, the query selects the whole table and has no arguments to bind.
     */
    final RoomSQLiteQuery query;

    LoadStickyNoteConfigsCallable(StickyNoteConfigDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    /**
     * Runs again each time sticky_note_config changes while the LiveData from getAllConfigs is
     * active.
     */
    @Override
    public List<StickyNoteConfig> call() {
        // Unlike the note loaders, this read has no
        // beginTransaction()/setTransactionSuccessful()/endTransaction() pairing around it. The
        // cursor is only closed in the finally.
        final Cursor cursor = DBUtil.query(dao.database, query, false);
        try {
            // Indexes are looked up once before the loop; a missing column throws before any row
            // is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfAppWidgetId = CursorUtil.getColumnIndexOrThrow(cursor, "app_widget_id");
            final int _cursorIndexOfPlainNoteId = CursorUtil.getColumnIndexOrThrow(cursor, "plain_note_id");
            final int _cursorIndexOfShowTitleBar = CursorUtil.getColumnIndexOrThrow(cursor, "show_title_bar");
            final int _cursorIndexOfShowControlButton = CursorUtil.getColumnIndexOrThrow(cursor, "show_control_button");
            final int _cursorIndexOfShowAttachments = CursorUtil.getColumnIndexOrThrow(cursor, "show_attachments");
            final int _cursorIndexOfAlpha = CursorUtil.getColumnIndexOrThrow(cursor, "alpha");
            // Capacity comes from getCount(). An empty table returns an empty list, not null.
            final List<StickyNoteConfig> _result = new ArrayList<StickyNoteConfig>(cursor.getCount());
            // Each row adds one config, with no rows skipped or merged, so duplicate widget ids
            // stay as separate entries.
            while (cursor.moveToNext()) {
                final StickyNoteConfig _item;
                final int _tmpAppWidgetId;
                _tmpAppWidgetId = cursor.getInt(_cursorIndexOfAppWidgetId);
                final long _tmpPlainNoteId;
                _tmpPlainNoteId = cursor.getLong(_cursorIndexOfPlainNoteId);
                final boolean _tmpShowTitleBar;
                final int _tmpShowTitleBarValue;
                _tmpShowTitleBarValue = cursor.getInt(_cursorIndexOfShowTitleBar);
                // Non-zero means true: 1 gives true, 0 gives false.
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
                // The constructor takes six column values. id is not among them and is set from
                // the id column just after.
                _item = new StickyNoteConfig(_tmpAppWidgetId, _tmpPlainNoteId, _tmpShowTitleBar, _tmpShowControlButton, _tmpShowAttachments, _tmpAlpha);
                final long _tmpId;
                _tmpId = cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void finalize() {
        // Releases the query only when this callable is collected, since every call() runs the
        // same one.
        query.release();
    }
}
