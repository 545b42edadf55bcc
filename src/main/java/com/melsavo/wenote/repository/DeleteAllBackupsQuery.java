/*
 * Holds Room's shared, reusable DELETE statement that empties the backup table. It binds no
 * parameters, so callers only acquire and run it.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteAllBackupsQuery extends SharedSQLiteStatement {
	final BackupDao2 dao;

	DeleteAllBackupsQuery(BackupDao2 dao, RoomDatabase database) {
		super(database);
		this.dao = dao;
	}

	@Override
	public String createQuery() {
		return "DELETE FROM backup";
	}
}
