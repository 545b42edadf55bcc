/*
 * Holds a reusable statement that deletes every note_list_config row whose app_widget_id equals
 * the value the caller binds to parameter 1.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteNoteListConfigByWidgetQuery extends SharedSQLiteStatement {
	final NoteListConfigDao2 dao;

	DeleteNoteListConfigByWidgetQuery(NoteListConfigDao2 dao, RoomDatabase database) {
		super(database);
		this.dao = dao;
	}

	@Override
	public String createQuery() {
		return "DELETE FROM note_list_config WHERE app_widget_id = ?";
	}
}
