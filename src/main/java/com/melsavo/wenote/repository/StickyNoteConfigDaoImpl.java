package com.melsavo.wenote.repository;

import a.o.a.f_2;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.B;
import androidx.room.b.a_2;
import androidx.room.b_2;
import androidx.room.c_2;
import androidx.room.t;
import androidx.room.w;

import com.melsavo.wenote.model.StickyNoteConfig;

import java.util.ArrayList;
import java.util.List;

public final class StickyNoteConfigDaoImpl extends StickyNoteConfigDao {
    final t database;

    private final c_2 insertionAdapter;

    private final b_2 updateAdapter;

    private final B deleteStatement;

    public StickyNoteConfigDaoImpl(t database) {
        this.database = database;
        this.insertionAdapter = new StickyNoteConfigInsertAdapter(this, database);
        // delete() goes through this field, which holds a StickyNoteConfigDeleteAdapter.
        this.updateAdapter = new StickyNoteConfigDeleteAdapter(this, database);
        this.deleteStatement = new DeleteStickyNoteConfigQuery(this, database);
    }

    @Override
    public long insert(final StickyNoteConfig stickyNoteConfig) {
        long _result;
        // b() comes before c(), and g() in the finally runs whether or not the insert throws. o()
        // is reached only on success. delete and deleteById use the same order.
        database.b();
        database.c();
        try {
            _result = this.insertionAdapter.b(stickyNoteConfig);
            database.o();
            return _result;
        } finally {
            database.g();
        }
    }

    @Override
    public void delete(final StickyNoteConfig stickyNoteConfig) {
        database.b();
        database.c();
        try {
            this.updateAdapter.a(stickyNoteConfig);
            database.o();
        } finally {
            database.g();
        }
    }

    @Override
    public void deleteById(final int id) {
        database.b();
        // The statement is bound before c() and handed back to deleteStatement after g() in the
        // finally, so it is returned on failure too.
        final f_2 _stmt = this.deleteStatement.a();
        _stmt.a(1, id);
        database.c();
        try {
            _stmt.a();
            database.o();
        } finally {
            database.g();
            this.deleteStatement.a(_stmt);
        }
    }

    @Override
    public LiveData<List<StickyNoteConfig>> getAllConfigs() {
        // The statement is owned by the callable, which runs d() on it only when collected, so it
        // is not released here.
        final w _statement = w.a("SELECT * FROM sticky_note_config", 0);
        return database.i().a(new String[]{"sticky_note_config"},false,new LoadStickyNoteConfigsCallable(this,_statement));
    }

    @Override
    public LiveData<StickyNoteConfig> getConfigById(final int appWidgetId) {
        // appWidgetId fills the single placeholder. With no matching row the LiveData holds null.
        final w _statement = w.a("SELECT * FROM sticky_note_config where app_widget_id = ?", 1);
        _statement.a(1, appWidgetId);
        return database.i().a(new String[]{"sticky_note_config"},false,new LoadStickyNoteConfigCallable(this,_statement));
    }

    /**
     * Runs synchronously on the caller's thread. With no callable to own the statement, it runs
     * d() on it itself once the cursor is closed.
     */
    @Override
    public List<StickyNoteConfig> getAllConfigsNow() {
        final w _statement = w.a("SELECT * FROM sticky_note_config", 0);
        database.b();
        final Cursor cursor = androidx.room.b.b_2.a(database, _statement, false);
        try {
            final int _cursorIndexOfId = a_2.b(cursor, "id");
            final int _cursorIndexOfAppWidgetId = a_2.b(cursor, "app_widget_id");
            final int _cursorIndexOfPlainNoteId = a_2.b(cursor, "plain_note_id");
            final int _cursorIndexOfShowTitleBar = a_2.b(cursor, "show_title_bar");
            final int _cursorIndexOfShowControlButton = a_2.b(cursor, "show_control_button");
            final int _cursorIndexOfShowAttachments = a_2.b(cursor, "show_attachments");
            final int _cursorIndexOfAlpha = a_2.b(cursor, "alpha");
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
                _item = new StickyNoteConfig(_tmpAppWidgetId, _tmpPlainNoteId, _tmpShowTitleBar, _tmpShowControlButton, _tmpShowAttachments, _tmpAlpha);
                final long _tmpId;
                _tmpId = cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            _statement.d();
        }
    }
}
