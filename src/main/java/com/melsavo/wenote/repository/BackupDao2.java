package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;

/**
 * Room DAO for the backup table of a named local-backup database: the same table and queries as
 * the default local-backup database, so BackupDaoImpl serves it.
 */
public final class BackupDao2 extends BackupDaoImpl {
    public BackupDao2(final RoomDatabase __db) {
        super(__db);
    }
}
