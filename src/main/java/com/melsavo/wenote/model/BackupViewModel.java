package com.melsavo.wenote.model;

import a.g.i.d_2;

import androidx.lifecycle.LiveData;

import com.melsavo.wenote.SingleLiveEvent;
import com.melsavo.wenote.repository.BackupRepository2;

import java.io.File;
import java.util.List;

/**
 * inProgress, message and backupResult hold no value until something sets them.
 */
public class BackupViewModel extends androidx.lifecycle.J {

    private final androidx.lifecycle.w<Boolean> inProgress;
    private final SingleLiveEvent<String> message;
    private final androidx.lifecycle.w<d_2<File, Backup>> backupResult;
    private final LiveData<List<Backup>> backups;

    public BackupViewModel() {
        this.inProgress = new androidx.lifecycle.w<>();
        this.message = new SingleLiveEvent<>();
        this.backupResult = new androidx.lifecycle.w<>();

        BackupRepository2 backupRepository = BackupRepository2.INSTANCE;
        // Fetched once here, so every getBackups call returns this same instance.
        this.backups = backupRepository.getBackups();
    }

    public void saveBackup(Backup backup) {
        BackupRepository2 backupRepository = BackupRepository2.INSTANCE;
        backupRepository.saveBackupAsync(backup);
    }

    /**
     * Unlike the other mutators here, hands the repository's long result straight back to the
     * caller.
     */
    public long insertBackup(Backup backup) {
        BackupRepository2 backupRepository = BackupRepository2.INSTANCE;
        return backupRepository.addBackup(backup);
    }

    public void deleteAllBackups() {
        BackupRepository2 backupRepository = BackupRepository2.INSTANCE;
        backupRepository.cleanUpBackups();
    }

    public LiveData<List<Backup>> getBackups() {
        return backups;
    }

    public androidx.lifecycle.w<Boolean> getInProgress() {
        return inProgress;
    }

    public SingleLiveEvent<String> getMessage() {
        return message;
    }

    public androidx.lifecycle.w<d_2<File, Backup>> getBackupResult() {
        return backupResult;
    }
}
