/*
 * Holds a reusable statement that deletes the tab_info_trash rows whose uuid equals the string
 * bound to parameter 1. A bound NULL matches nothing.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteTabInfoTrashByUuidQuery extends SharedSQLiteStatement {
	final TabInfoDao2 dao;

	DeleteTabInfoTrashByUuidQuery(TabInfoDao2 dao, RoomDatabase database) {
		super(database);
		this.dao = dao;
	}

	@Override
	public String createQuery() {
		return "DELETE FROM tab_info_trash WHERE uuid = ?";
	}
}
