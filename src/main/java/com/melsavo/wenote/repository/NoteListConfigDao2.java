/*
 * Reads and writes each widget's list settings through Room. The constructor builds four helper
 * objects over this DAO and database. insert goes through the insertion adapter. The delete and
 * update statements are acquired from shared holders, bound, and passed to
 * PlainNoteDao.executeUpdate. getById turns a row into a NoteListConfig by decoding each stored
 * int code through its Codes helper. The two observe methods return LiveData that the invalidation
 * tracker recomputes after note_list_config changes, running NoteListConfigQuery or
 * NoteListConfigListQuery. getById and existsByType run on the calling thread and release their
 * query on every exit.
 */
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

import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.model.FontTypeCodes;
import com.melsavo.wenote.model.LayoutCodes;
import com.melsavo.wenote.model.NoteListConfig;
import com.melsavo.wenote.model.SortInfoCodes;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoTypeCodes;
import com.melsavo.wenote.model.TextSizeCodes;

import java.util.List;

/**
 * Room DAO for note_list_config, the settings of each note list widget. The int ids taken by the
 * methods are app widget ids. Every write runs in its own transaction.
 */
public final class NoteListConfigDao2 extends NoteListConfigDao {
    /**
     * Shared by all methods; each blocking method asserts it is not inside a suspending
     * transaction before using it.
     */
    final RoomDatabase database;

    private final EntityInsertionAdapter<NoteListConfig> insertionAdapterOfNoteListConfig;
    // Deletes by row id; NoteListConfigDao deletes by widget id only, so nothing uses it yet.
    private final EntityDeletionOrUpdateAdapter<NoteListConfig> deletionAdapterOfNoteListConfig;
    /**
     * A SharedSQLiteStatement can hand out the same compiled statement on repeated calls instead
     * of compiling the SQL each time.
     */
    private final SharedSQLiteStatement deleteByWidgetIdStatement;
    private final SharedSQLiteStatement updateSortInfoStatement;

    /**
     * All helpers are built once per DAO instance and reused by every call on it.
     */
    public NoteListConfigDao2(final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapterOfNoteListConfig = new NoteListConfigInsertAdapter(this, __db);
        this.deletionAdapterOfNoteListConfig = new NoteListConfigDeletionAdapter(this, __db);
        this.deleteByWidgetIdStatement = new DeleteNoteListConfigByWidgetQuery(this, __db);
        this.updateSortInfoStatement = new UpdateNoteListConfigSortInfoQuery(this, __db);
    }

    /**
     * A config with the id of an existing row replaces it; an id of 0 adds a new row.
     */
    @Override
    public long insert(final NoteListConfig config) {
        // Room throws here when called from inside a suspending transaction, where this blocking
        // call is not allowed.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final long _result = insertionAdapterOfNoteListConfig.insertAndReturnId(config);
            // If insertAndReturnId throws, this line is skipped, and endTransaction in finally
            // rolls the insert back.
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteByWidgetId(final int appWidgetId) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteByWidgetIdStatement.acquire();
        // Placeholder 1 takes the widget id; the SQL itself is in
        // DeleteNoteListConfigByWidgetQuery.
        _stmt.bindLong(1, appWidgetId);
        PlainNoteDao.executeUpdate(database, deleteByWidgetIdStatement, _stmt);
    }

    /**
     * The sort info is stored as its SortInfoCodes code.
     */
    @Override
    public void updateSortInfo(final long appWidgetId, final SortInfo sortInfo) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateSortInfoStatement.acquire();
        // Placeholder 1 takes the sort code and placeholder 2 the widget id, so the SQL in
        // UpdateNoteListConfigSortInfoQuery must list them in that order.
        _stmt.bindLong(1, SortInfoCodes.sortInfoToCode(sortInfo));
        _stmt.bindLong(2, appWidgetId);
        PlainNoteDao.executeUpdate(database, updateSortInfoStatement, _stmt);
    }

    /**
     * The config of the widget, or null when it has none.
     */
    @Override
    public NoteListConfig getById(final int appWidgetId) {
        // The second argument is the number of ? placeholders; the statement is taken from Room's
        // pool and released in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM note_list_config WHERE app_widget_id = ?", 1);
        _statement.bindLong(1, appWidgetId);
        database.assertNotSuspendingTransaction();
        // The false flag tells Room not to copy the cursor into memory first.
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            // Each column index is looked up by name once, before any row is read; a missing
            // column throws IllegalArgumentException.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfAppWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_widget_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAlpha = CursorUtil.getColumnIndexOrThrow(_cursor, "alpha");
            final int _cursorIndexOfFontType = CursorUtil.getColumnIndexOrThrow(_cursor, "font_type");
            final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
            final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
            final int _cursorIndexOfListViewRow = CursorUtil.getColumnIndexOrThrow(_cursor, "list_view_row");
            final int _cursorIndexOfVisibleAttachmentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "visible_attachment_count");
            final int _cursorIndexOfSortInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_info");
            // No row for this widget id gives null. If more than one row matches, only the first
            // is read.
            if (!_cursor.moveToFirst()) {
                return null;
            }
            // Each int column is turned back into its type through the matching Codes helper, the
            // reverse of how the row was written.
            final NoteListConfig _result = new NoteListConfig(
                    _cursor.getInt(_cursorIndexOfAppWidgetId),
                    TabInfoTypeCodes.getTypeByCode(_cursor.getInt(_cursorIndexOfType)),
                    _cursor.getString(_cursorIndexOfName),
                    _cursor.getInt(_cursorIndexOfAlpha),
                    FontTypeCodes.getFontType(_cursor.getInt(_cursorIndexOfFontType)),
                    TextSizeCodes.getTextSizeByCode(_cursor.getInt(_cursorIndexOfTextSize)),
                    LayoutCodes.getLayout(_cursor.getInt(_cursorIndexOfLayout)),
                    _cursor.getInt(_cursorIndexOfListViewRow),
                    _cursor.getInt(_cursorIndexOfVisibleAttachmentCount),
                    SortInfoCodes.sortInfoFromCode(_cursor.getInt(_cursorIndexOfSortInfo)));
            // The constructor takes no id.
            _result.setId(_cursor.getLong(_cursorIndexOfId));
            return _result;
        } finally {
            // The cursor is closed and the statement returned to the pool on every path, including
            // the null return.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<NoteListConfig> observeById(final int appWidgetId) {
        // This statement is not released here, because the LiveData runs it again after each
        // change to the table.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM note_list_config WHERE app_widget_id = ?", 1);
        _statement.bindLong(1, appWidgetId);
        // The table array names the table whose changes rerun the query; false means the query is
        // not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"note_list_config"}, false, new NoteListConfigQuery(this, _statement));
    }

    @Override
    public LiveData<List<NoteListConfig>> observeAll() {
        // The 0 means this query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM note_list_config", 0);
        return database.getInvalidationTracker().createLiveData(new String[]{"note_list_config"}, false, new NoteListConfigListQuery(this, _statement));
    }

    /**
     * Whether any widget shows a list of this tab type.
     */
    @Override
    public boolean existsByType(final TabInfo.Type type) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM note_list_config WHERE type = ? LIMIT 1)", 1);
        // The type is bound as its TabInfoTypeCodes code, the same code getById decodes from the
        // type column.
        _statement.bindLong(1, TabInfoTypeCodes.getTypeCode(type));
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            // EXISTS returns one row holding 0 or 1; an empty cursor still gives false through
            // moveToFirst.
            return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
