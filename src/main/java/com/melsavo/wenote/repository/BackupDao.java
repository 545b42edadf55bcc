/*
 * Abstract DAO for Backup rows. getBackups forwards to getAll, and insertBackup and insertAndGetId
 * both forward to insert, so each of them gives the same result as the method it wraps.
 */
package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;

import com.melsavo.wenote.model.Backup;

import java.util.List;

public abstract class BackupDao {
    public abstract long insert(Backup Backup);

    public abstract void delete(Backup backup);

    public abstract void deleteAll();

    public abstract List<Backup> getAll();

    public abstract LiveData<List<Backup>> observeAll();

    public List<Backup> getBackups() {
        return getAll();
    }

    public long insertBackup(Backup backup) {
        return insert(backup);
    }

    public long insertAndGetId(Backup backup) {
        return insert(backup);
    }
}
