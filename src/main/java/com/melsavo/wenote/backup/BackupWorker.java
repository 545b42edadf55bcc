/*
 * Background WorkManager job that creates an automatic backup when auto backup is enabled and
 * BackupUtils reports that a backup is needed. It holds SyncWorker's lock for the whole run, so it
 * never overlaps other code synchronizing on that lock. Each early exit logs its reason.
 */
package com.melsavo.wenote.backup;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.Backup;
import com.melsavo.wenote.model.BackupViewModel;
import com.melsavo.wenote.sync.SyncWorker;

public class BackupWorker extends Worker {
    public BackupWorker(final Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Sharing SyncWorker's lock keeps a backup from being taken while a sync holding the same
        // lock is running.
        synchronized (SyncWorker.getLock()) {
            return runBackup();
        }
    }

    public ListenableWorker.Result runBackup() {
        // With auto backup off the job ends at once, still reported as success.
        if (WeNoteOptions.isAutoBackup() == false) {
            ObjectUtils.logEvent(BackupWorker.class.getName(), "backupNow", "isAutoBackup");
            return ListenableWorker.Result.success();
        }

        if (BackupUtils.isBackupNeeded() == false) {
            ObjectUtils.logEvent(BackupWorker.class.getName(), "backupNow", "isBackupRequired");
            return ListenableWorker.Result.success();
        }

        // The backup result is only logged. Every path returns ListenableWorker.Result.success().
        boolean result = BackupUtils.backupNow(new BackupViewModel(), Backup.Type.Auto);

        ObjectUtils.logEvent(BackupWorker.class.getName(), "backupNow", Boolean.toString(result));
        return ListenableWorker.Result.success();
    }
}
