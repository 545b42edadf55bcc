/*
 * Supplies Room with an INSERT OR REPLACE statement for the trash table and binds a Trash's uuid
 * and synced timestamp to its two parameters.
 */
package com.melsavo.wenote.repository;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.Trash;

class TrashInsertionAdapter2 extends EntityInsertionAdapter<Trash> {
	final RecordingTrashDao dao;

	TrashInsertionAdapter2(RecordingTrashDao dao, RoomDatabase database) {
		super(database);
		this.dao = dao;
	}

	@Override
	public String createQuery() {
		// There is no nullif here: the uuid is bound as given, and a null uuid is bound as SQL
		// NULL.
		return "INSERT OR REPLACE INTO `trash`(`uuid`,`synced_timestamp`) VALUES (?,?)";
	}

	@Override
	public void bind(SupportSQLiteStatement stmt, Trash value) {
		if (value.getUuid() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.getUuid());
        }
		stmt.bindLong(2, value.getSyncedTimestamp());
	}
}
