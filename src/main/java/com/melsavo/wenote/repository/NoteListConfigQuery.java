/*
 * Runs a prepared Room query and maps at most one row into a NoteListConfig, turning the stored
 * integer codes into the tab type, font type, text size, layout and sort info. Only the first row
 * is read and any further rows are ignored. An empty result gives null, so callers must handle a
 * missing config. The held query can be re-run by call() until finalization releases it.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.melsavo.wenote.Layout;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.font.FontType;
import com.melsavo.wenote.model.FontTypeCodes;
import com.melsavo.wenote.model.LayoutCodes;
import com.melsavo.wenote.model.NoteListConfig;
import com.melsavo.wenote.model.SortInfoCodes;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoTypeCodes;
import com.melsavo.wenote.model.TextSizeCodes;
import com.melsavo.wenote.ui.TextSize;

import java.util.concurrent.Callable;

class NoteListConfigQuery implements Callable<NoteListConfig> {
	final RoomSQLiteQuery statement;

	final NoteListConfigDao2 dao;

	NoteListConfigQuery(NoteListConfigDao2 dao, RoomSQLiteQuery statement) {
		this.dao = dao;
		this.statement = statement;
	}

	@Override
	public NoteListConfig call() {
		// The cursor is closed in finally, so it is freed even when decoding a column throws.
		final Cursor _cursor = DBUtil.query(dao.database, statement, false);
		try {
			// Indices are looked up by column name once, before the row is read. A SELECT that
			// lacks any of these columns throws IllegalArgumentException here.
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfAppWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_widget_id");
			final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
			final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
			final int _cursorIndexOfAlpha = CursorUtil.getColumnIndexOrThrow(_cursor, "alpha");
			final int _cursorIndexOfFontType = CursorUtil.getColumnIndexOrThrow(_cursor, "font_type");
			final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "text_size");
			final int _cursorIndexOfLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "layout");
			final int _cursorIndexOfListViewRow = CursorUtil.getColumnIndexOrThrow(_cursor, "list_view_row");
			final int _cursorIndexOfVisibleAttachmentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "visible_attachment_count");
			final int _cursorIndexOfSortInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_info");
			final NoteListConfig _result;
			// moveToFirst is false for an empty result, which leads to the null branch.
			if (_cursor.moveToFirst()) {
				final int _tmpAppWidgetId;
				_tmpAppWidgetId = _cursor.getInt(_cursorIndexOfAppWidgetId);
				final TabInfo.Type _tmpType;
				_tmpType = TabInfoTypeCodes.getTypeByCode(_cursor.getInt(_cursorIndexOfType));
				final String _tmpTitle;
				// The title comes from the column called name.
				_tmpTitle = _cursor.getString(_cursorIndexOfTitle);
				final int _tmpAlpha;
				_tmpAlpha = _cursor.getInt(_cursorIndexOfAlpha);
				final FontType _tmpFontType;
				_tmpFontType = FontTypeCodes.getFontType(_cursor.getInt(_cursorIndexOfFontType));
				final TextSize _tmpTextSize;
				_tmpTextSize = TextSizeCodes.getTextSizeByCode(_cursor.getInt(_cursorIndexOfTextSize));
				final Layout _tmpLayout;
				_tmpLayout = LayoutCodes.getLayout(_cursor.getInt(_cursorIndexOfLayout));
				final int _tmpListViewRow;
				_tmpListViewRow = _cursor.getInt(_cursorIndexOfListViewRow);
				final int _tmpVisibleAttachmentCount;
				_tmpVisibleAttachmentCount = _cursor.getInt(_cursorIndexOfVisibleAttachmentCount);
				final SortInfo _tmpSortInfo;
				_tmpSortInfo = SortInfoCodes.sortInfoFromCode(_cursor.getInt(_cursorIndexOfSortInfo));
				// The id is not a constructor argument, so it is read and applied with setId after
				// construction.
				_result = new NoteListConfig(_tmpAppWidgetId, _tmpType, _tmpTitle, _tmpAlpha, _tmpFontType, _tmpTextSize, _tmpLayout, _tmpListViewRow, _tmpVisibleAttachmentCount, _tmpSortInfo);
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_result.setId(_tmpId);
			} else {
				// Null signals that no row matched, not an error.
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
		}
	}

	/**
	 * The query is released only when this object is finalized, not after each call.
	 */
	@Override
	protected void finalize() {
		statement.release();
	}
}
