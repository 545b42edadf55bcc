/*
 * Holds a reusable statement that sets sort_info on every note_list_config row of one widget.
 * Callers bind the sort code to parameter 1 and the app_widget_id to parameter 2.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class UpdateNoteListConfigSortInfoQuery extends SharedSQLiteStatement {
	final NoteListConfigDao2 dao;

	UpdateNoteListConfigSortInfoQuery(NoteListConfigDao2 dao, RoomDatabase database) {
		super(database);
		this.dao = dao;
	}

	@Override
	public String createQuery() {
		return "UPDATE note_list_config SET sort_info = ? WHERE app_widget_id = ?";
	}
}
