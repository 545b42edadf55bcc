/*
 * Supplies Room with the DELETE statement for one backup row. It binds that row's id to the single
 * parameter, so each delete matches on id alone.
 */
package com.melsavo.wenote.repository;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.Backup;

class BackupDeletionAdapter extends EntityDeletionOrUpdateAdapter<Backup> {
	final BackupDao2 dao;

	BackupDeletionAdapter(BackupDao2 dao, RoomDatabase database) {
		super(database);
		this.dao = dao;
	}

	@Override
	public String createQuery() {
		return "DELETE FROM `backup` WHERE `id` = ?";
	}

	@Override
	public void bind(SupportSQLiteStatement stmt, Backup value) {
		stmt.bindLong(1, value.getId());
	}
}
