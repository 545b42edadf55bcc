/*
 * Holds a key and, on every call, looks up the backup database registered under it in
 * LocalBackupDatabaseRegistry, then inserts a Backup through its DAO or lists all backups.
 */
package com.melsavo.wenote.repository;

import com.melsavo.wenote.model.Backup;

import java.util.List;

public class BackupRepository
{
    private BackupRepository(String key)
    {
        this.key = key;
    }

    public static BackupRepository of(String key)
    {
        return new BackupRepository(key);
    }

    public long insertBackup(Backup backup)
    {
        return LocalBackupDatabaseRegistry.INSTANCE.get(key).getBackupDao().insert(backup);
    }

    public List<Backup> getBackups()
    {
        return LocalBackupDatabaseRegistry.INSTANCE.get(key).getBackupDao().getAll();
    }

    private final String key;
}
