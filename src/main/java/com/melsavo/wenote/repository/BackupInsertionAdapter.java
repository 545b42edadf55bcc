/*
 * Supplies Room with an INSERT OR REPLACE statement for the backup table and binds a Backup's six
 * fields to its parameters in column order.
 */
package com.melsavo.wenote.repository;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.Backup;
import com.melsavo.wenote.model.BackupTypeCodes;

class BackupInsertionAdapter extends EntityInsertionAdapter<Backup> {
	final BackupDaoImpl dao;

	BackupInsertionAdapter(BackupDaoImpl dao, RoomDatabase database) {
		super(database);
		this.dao = dao;
	}

	@Override
	public String createQuery() {
		// nullif turns an id of 0 into NULL, so 0 means no id is supplied. Under OR REPLACE, a row
		// that breaks a uniqueness constraint is replaced.
		return "INSERT OR REPLACE INTO `backup`(`id`,`type`,`count`,`size`,`timestamp`,`uuid`) VALUES (nullif(?, 0),?,?,?,?,?)";
	}

	@Override
	public void bind(SupportSQLiteStatement stmt, Backup value) {
		stmt.bindLong(1, value.getId());
		// The enum is stored as its BackupTypeCodes integer, not by name.
		stmt.bindLong(2, BackupTypeCodes.getCode(value.getType()));
		stmt.bindLong(3, value.getCount());
		stmt.bindLong(4, value.getSize());
		stmt.bindLong(5, value.getTimestamp());
		if (value.getUuid() == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, value.getUuid());
        }
	}
}
