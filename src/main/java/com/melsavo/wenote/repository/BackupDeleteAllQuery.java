/*
 * Holds one reusable compiled statement that empties the whole backup table when executed.
 */
package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class BackupDeleteAllQuery extends SharedSQLiteStatement
{
    BackupDeleteAllQuery(BackupDaoImpl backupDao, RoomDatabase __db)
    {
        super(__db);
        this.backupDao = backupDao;
    }

    final BackupDaoImpl backupDao;


    @Override
    public String createQuery()
    {
        // There is no WHERE clause and no placeholder, so nothing has to be bound before it runs.
        return "DELETE FROM backup";
    }
}
