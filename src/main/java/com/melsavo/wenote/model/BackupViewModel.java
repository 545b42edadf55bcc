/*
 * Holds backup screen state: a list of backups taken once from the BackupRepository2 singleton,
 * plus progress, one-shot message and result holders that this class creates but never writes
 * itself; whoever holds the returned references sets them. Delete, insert and clean-up calls go
 * straight to the same singleton.
 */
package com.melsavo.wenote.model;

import androidx.core.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melsavo.wenote.SingleLiveEvent;
import com.melsavo.wenote.repository.BackupRepository2;

import java.io.File;
import java.util.List;

public class BackupViewModel extends ViewModel {

    private final MutableLiveData<Boolean> inProgress;
    private final SingleLiveEvent<String> message;
    private final MutableLiveData<Pair<File, Backup>> backupResult;
    private final LiveData<List<Backup>> backups;

    public BackupViewModel() {
        this.inProgress = new MutableLiveData<>();
        this.message = new SingleLiveEvent<>();
        this.backupResult = new MutableLiveData<>();

        BackupRepository2 backupRepository = BackupRepository2.INSTANCE;
        // Fetched once, so every observer of this view model shares the same backup list LiveData
        // for its lifetime.
        this.backups = backupRepository.getBackups();
    }

    public void deleteBackup(Backup backup) {
        BackupRepository2 backupRepository = BackupRepository2.INSTANCE;
        backupRepository.deleteBackupAsync(backup);
    }

    public long insertBackup(Backup backup) {
        BackupRepository2 backupRepository = BackupRepository2.INSTANCE;
        // Unlike the delete calls, this hands back the long that the repository's addBackup
        // returns.
        return backupRepository.addBackup(backup);
    }

    public void deleteAllBackups() {
        BackupRepository2 backupRepository = BackupRepository2.INSTANCE;
        backupRepository.cleanUpBackups();
    }

    public LiveData<List<Backup>> getBackups() {
        return backups;
    }

    public MutableLiveData<Boolean> getInProgress() {
        return inProgress;
    }

    public SingleLiveEvent<String> getMessage() {
        return message;
    }

    public MutableLiveData<Pair<File, Backup>> getBackupResult() {
        return backupResult;
    }

    /**
     * This getter and the two after it return the same objects as getInProgress, getMessage and
     * getBackupResult, so a value set through either name reaches observers of both.
     */
    public MutableLiveData<Boolean> getProgressLiveData() {
        return inProgress;
    }

    public SingleLiveEvent<String> getMessageLiveData() {
        return message;
    }

    public MutableLiveData<Pair<File, Backup>> getExportLiveData() {
        return backupResult;
    }
}
