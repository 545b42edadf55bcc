/*
 * Supplies Room with an INSERT OR REPLACE statement for the recording table and binds a
 * Recording's fields to its six parameters in column order.
 */
package com.melsavo.wenote.repository;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.Recording;

class RecordingInsertionAdapter extends EntityInsertionAdapter<Recording> {
	final RecordingTrashDao dao;

	RecordingInsertionAdapter(RecordingTrashDao dao, RoomDatabase database) {
		super(database);
		this.dao = dao;
	}

	@Override
	public String createQuery() {
		// nullif maps an id of 0 to NULL, so a recording with id 0 is inserted without an explicit
		// id.
		return "INSERT OR REPLACE INTO `recording`(`id`,`path`,`name`,`length`,`size`,`plain_note_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
	}

	@Override
	public void bind(SupportSQLiteStatement stmt, Recording value) {
		stmt.bindLong(1, value.getId());
		// Path and name may be null. A null is bound as SQL NULL rather than passed to bindString.
		if (value.getPath() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getPath());
        }
		if (value.getName() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.getName());
        }
		stmt.bindLong(4, value.getLength());
		stmt.bindLong(5, value.getSize());
		stmt.bindLong(6, value.getPlainNoteId());
	}
}
