/*
 * Reads the first row of a sticky_note_config query into one StickyNoteConfig, or returns null
 * when there is no row, closing the cursor on each run.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

import com.melsavo.wenote.model.StickyNoteConfig;

import java.util.concurrent.Callable;

/**
 * Loads at most one StickyNoteConfig. The query is kept for repeated call() runs and reaches
 * release() only in finalize.
 */
class LoadStickyNoteConfigCallable implements Callable<StickyNoteConfig> {
    /**
     * Used only for its database field.
     */
    final StickyNoteConfigDaoImpl dao;
    /**
     * Shared by every call(). Its binding is done where it is created, as getConfigByWidgetId
     * does, so call() runs it as given.
     */
    final RoomSQLiteQuery query;

    LoadStickyNoteConfigCallable(StickyNoteConfigDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    /**
     * Runs again on each invalidation of sticky_note_config when used as the LiveData compute
     * function in getConfigByWidgetId, so it leaves no state behind.
     */
    @Override
    public StickyNoteConfig call() {
        // This read has no beginTransaction()/setTransactionSuccessful()/endTransaction() pairing.
        // The cursor is closed in the finally whether or not a row exists.
        final Cursor cursor = DBUtil.query(dao.database, query, false);
        try {
            // The indexes are taken before moveToFirst(), so a missing column throws even when no
            // row comes back.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfAppWidgetId = CursorUtil.getColumnIndexOrThrow(cursor, "app_widget_id");
            final int _cursorIndexOfPlainNoteId = CursorUtil.getColumnIndexOrThrow(cursor, "plain_note_id");
            final int _cursorIndexOfShowTitleBar = CursorUtil.getColumnIndexOrThrow(cursor, "show_title_bar");
            final int _cursorIndexOfShowControlButton = CursorUtil.getColumnIndexOrThrow(cursor, "show_control_button");
            final int _cursorIndexOfShowAttachments = CursorUtil.getColumnIndexOrThrow(cursor, "show_attachments");
            final int _cursorIndexOfAlpha = CursorUtil.getColumnIndexOrThrow(cursor, "alpha");
            final StickyNoteConfig _result;
            // Only the first row is mapped; if the query returned two rows for the same widget id,
            // the second is ignored.
            if(cursor.moveToFirst()) {
                final StickyNoteConfig _tmpResult;
                final int _tmpAppWidgetId;
                _tmpAppWidgetId = cursor.getInt(_cursorIndexOfAppWidgetId);
                final long _tmpPlainNoteId;
                _tmpPlainNoteId = cursor.getLong(_cursorIndexOfPlainNoteId);
                final boolean _tmpShowTitleBar;
                final int _tmpShowTitleBarValue;
                _tmpShowTitleBarValue = cursor.getInt(_cursorIndexOfShowTitleBar);
                // The flag is stored as an integer and reads as true when non-zero: 1 gives true,
                // 0 gives false.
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
                // alpha is copied as a raw int with no range check here.
                _tmpAlpha = cursor.getInt(_cursorIndexOfAlpha);
                // id is not a constructor argument and is set afterwards from the id column.
                _tmpResult = new StickyNoteConfig(_tmpAppWidgetId, _tmpPlainNoteId, _tmpShowTitleBar, _tmpShowControlButton, _tmpShowAttachments, _tmpAlpha);
                final long _tmpId;
                _tmpId = cursor.getLong(_cursorIndexOfId);
                _tmpResult.setId(_tmpId);
                _result = _tmpResult;
            } else {
                // No matching row gives null, so the LiveData from getConfigByWidgetId can hold null.
                _result = null;
            }
            return _result;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void finalize() {
        // Returns the shared query to Room once this callable is collected. call() must not
        // release it, because later runs reuse it.
        query.release();
    }
}
