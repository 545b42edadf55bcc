/*
 * Deletes one row of the backup table through Room's deletion adapter, matching the row by id
 * alone.
 */
package com.melsavo.wenote.repository;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.Backup;

class BackupDeleteAdapter extends EntityDeletionOrUpdateAdapter<Backup>
{
    BackupDeleteAdapter(BackupDaoImpl backupDao, RoomDatabase __db)
    {
        super(__db);
        this.backupDao = backupDao;
    }

    final BackupDaoImpl backupDao;


    @Override
    public String createQuery()
    {
        return "DELETE FROM `backup` WHERE `id` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, Backup object)
    {
        // The id fills the query's only placeholder, so any two Backup objects with the same id
        // delete the same row.
        stmt.bindLong(1, object.getId());
    }
}
