/*
 * Repository over the local backup index: it lists, adds and deletes Backup rows and removes the
 * matching backup files. Each deletion runs inside one Room transaction that first deletes rows,
 * then closes named databases for the affected path, then deletes folders on disk. The Async and
 * cleanUp entry points hand this work to BackupSync's executor instead of running it on the
 * caller's thread.
 */
package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.attachment.AttachmentUtils;
import com.melsavo.wenote.backup.BackupDirectory;
import com.melsavo.wenote.backup.BackupUtils;
import com.melsavo.wenote.model.Backup;
import com.melsavo.wenote.recording.RecordingUtils;

import java.util.List;

public enum BackupRepository2 {
    INSTANCE;

    private void cleanUpBackupsNow() {
        LocalBackupRoomDatabase.getInstance().runInTransaction(() -> {
            LocalBackupRoomDatabase.getInstance().getBackupDao().deleteAll();
            // Named databases are closed before their directories are deleted below, so no open
            // handle is left pointing at a removed file.
            NamedDatabaseRegistry.INSTANCE.closeAll();

            ObjectUtils.deleteFilePath(BackupDirectory.Database.get());
            ObjectUtils.deleteFilePath(BackupDirectory.Attachment.get());
            ObjectUtils.deleteFilePath(BackupDirectory.Recording.get());
        });
    }

    public void cleanUpBackups() {
        BackupSync.getExecutor().execute(this::cleanUpBackupsNow);
    }

    public void deleteBackup(Backup backup) {
        LocalBackupRoomDatabase.getInstance().runInTransaction(() -> {
            LocalBackupRoomDatabase.getInstance().getBackupDao().delete(backup);

            String backupDatabasePath = BackupUtils.getBackupPath(backup);
            NamedDatabaseRegistry.INSTANCE.closeDatabase(backupDatabasePath);
            ObjectUtils.deleteFilePath(BackupUtils.getBackupFolder(backup));

            AttachmentUtils.deleteOrphanBackupAttachments();
            RecordingUtils.deleteUnbackedUpRecordings();
        });
    }

    public LiveData<List<Backup>> getBackups() {
        return LocalBackupRoomDatabase.getInstance().getBackupDao().observeAll();
    }

    public void deleteBackupAsync(Backup backup) {
        BackupSync.getExecutor().execute(() -> deleteBackup(backup));
    }

    public long addBackup(Backup backup) {
        return LocalBackupRoomDatabase.getInstance().getBackupDao().insertAndGetId(backup);
    }
}
