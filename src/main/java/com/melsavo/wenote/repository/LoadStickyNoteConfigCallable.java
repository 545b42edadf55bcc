package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.b.a_2;
import androidx.room.b.b_2;
import androidx.room.w;

import com.melsavo.wenote.model.StickyNoteConfig;

import java.util.concurrent.Callable;

/**
 * Loads at most one StickyNoteConfig. The query is kept for repeated call() runs and reaches d()
 * only in finalize.
 */
class LoadStickyNoteConfigCallable implements Callable<StickyNoteConfig> {
    final StickyNoteConfigDaoImpl dao;
    final w query;

    LoadStickyNoteConfigCallable(StickyNoteConfigDaoImpl dao, w query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public StickyNoteConfig call() {
        // This read has no c()/o()/g() pairing. The cursor is closed in the finally whether or not
        // a row exists.
        final Cursor cursor = b_2.a(dao.database, query, false);
        try {
            final int _cursorIndexOfId = a_2.b(cursor, "id");
            final int _cursorIndexOfAppWidgetId = a_2.b(cursor, "app_widget_id");
            final int _cursorIndexOfPlainNoteId = a_2.b(cursor, "plain_note_id");
            final int _cursorIndexOfShowTitleBar = a_2.b(cursor, "show_title_bar");
            final int _cursorIndexOfShowControlButton = a_2.b(cursor, "show_control_button");
            final int _cursorIndexOfShowAttachments = a_2.b(cursor, "show_attachments");
            final int _cursorIndexOfAlpha = a_2.b(cursor, "alpha");
            final StickyNoteConfig _result;
            // Only the first row is read. Any further rows for the same app widget id are ignored.
            if(cursor.moveToFirst()) {
                final StickyNoteConfig _tmpResult;
                final int _tmpAppWidgetId;
                _tmpAppWidgetId = cursor.getInt(_cursorIndexOfAppWidgetId);
                final long _tmpPlainNoteId;
                _tmpPlainNoteId = cursor.getLong(_cursorIndexOfPlainNoteId);
                final boolean _tmpShowTitleBar;
                final int _tmpShowTitleBarValue;
                _tmpShowTitleBarValue = cursor.getInt(_cursorIndexOfShowTitleBar);
                // Nonzero reads as true and only 0 gives false, here and for the other show flags.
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
                _tmpResult = new StickyNoteConfig(_tmpAppWidgetId, _tmpPlainNoteId, _tmpShowTitleBar, _tmpShowControlButton, _tmpShowAttachments, _tmpAlpha);
                final long _tmpId;
                // The id is not a constructor argument, so it is set afterwards.
                _tmpId = cursor.getLong(_cursorIndexOfId);
                _tmpResult.setId(_tmpId);
                _result = _tmpResult;
            } else {
                // No matching row gives null, so the LiveData from getConfigById can hold null.
                _result = null;
            }
            return _result;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void finalize() {
        query.d();
    }
}
