/*
 * Holds a reusable statement that deletes tab_info_trash rows older than the bound cutoff. With
 * 1000 bound, a row at 999 goes, a row at 1000 stays, and NULL timestamps stay.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteOldTabInfoTrashQuery extends SharedSQLiteStatement {
	final TabInfoDao2 dao;

	DeleteOldTabInfoTrashQuery(TabInfoDao2 dao, RoomDatabase database) {
		super(database);
		this.dao = dao;
	}

	@Override
	public String createQuery() {
		return "DELETE FROM tab_info_trash WHERE synced_timestamp < ?";
	}
}
