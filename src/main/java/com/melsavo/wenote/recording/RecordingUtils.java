/*
 * Static helpers for recording files. They copy the mic capture into a uniquely named file in the
 * recording directory and read its duration, build Recording models, and format durations. They
 * also delete files that the repository or the local backups no longer reference. Orphan cleanup
 * runs as delayed WorkManager work tagged with the worker class name, so scheduling and cancelling
 * act on the same requests.
 */
package com.melsavo.wenote.recording;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.Filename;
import com.melsavo.wenote.UserDataDirectory;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.backup.BackupDirectory;
import com.melsavo.wenote.backup.BackupUtils;
import com.melsavo.wenote.model.Backup;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.repository.LocalBackupRoomDatabase;
import com.melsavo.wenote.repository.RecordingQuery;
import com.melsavo.wenote.repository.RecordingRepository;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;

public class RecordingUtils {
    /**
     * File and duration in milliseconds, returned together by saveRecording.
     */
    public static class RecordingFile {
        public final File file;
        public final long length;

        private RecordingFile(File file, long length) {
            this.file = file;
            this.length = length;
        }

        public static RecordingFile create(File file, long length) {
            return new RecordingFile(file, length);
        }
    }

    /**
     * Returns null when the canonical path cannot be resolved; the size is the file's byte length
     * at the moment of the call.
     */
    public static Recording createRecording(File file, long length) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            Log.e("Utils", "", e);
            return null;
        }

        long size = file.length();

        Recording recording = new Recording();
        recording.setName(file.getName());
        recording.setPath(path);
        recording.setSize(size);
        recording.setLength(length);
        return recording;
    }

    /**
     * Copies the mic capture into the recording directory under a fresh UUID name that neither the
     * given list nor the repository uses yet. The mic file's extension is kept, or m4a when it has
     * none. The duration is then read from the copy's metadata. A missing or unparsable value
     * gives 0, and any length of 0 or less returns null with the copy left in the directory.
     */
    public static RecordingFile saveRecording(List<Recording> recordingList) {
        File micFile = getMicFile();
        String m4aDirectoryPath = UserDataDirectory.Recording.get();
        ObjectUtils.ensureDirectoryPath(m4aDirectoryPath);

        String extension = FilenameUtils.getExtension(micFile.getName());
        if (ObjectUtils.isBlank(extension)) {
            extension = "m4a";
        }

        String filename;
        do {
            String uuid = ObjectUtils.newUuid();
            filename = uuid + "." + extension;
        } while (hasName(recordingList, filename) || RecordingRepository.INSTANCE.exists(filename));

        File m4aFile = new File(m4aDirectoryPath, filename);
        ObjectUtils.copyFile(micFile, m4aFile);

        Uri uri = Uri.fromFile(m4aFile);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String durationString;
        try {
            mediaMetadataRetriever.setDataSource(WeNoteApplication.getInstance(), uri);
            durationString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                Log.e("Utils", "", e);
            }
        }

        long length = 0L;
        try {
            length = Long.parseLong(durationString);
        } catch (NumberFormatException e) {
            Log.e("Utils", "", e);
        }

        if (length <= 0) {
            return null;
        } else {
            return RecordingFile.create(m4aFile, length);
        }
    }

    /**
     * Drops the millisecond remainder and does not cap the minutes. Example: 125999 ms becomes 125
     * s, which prints as 2:05; 3600000 ms prints as 60:00.
     */
    public static String formatDuration(long length) {
        length = length / 1000;
        long seconds = length % 60;
        long minutes = length / 60;
        return String.format("%01d:%02d", minutes, seconds);
    }

    public static void cancelOrphanCleanup() {
        String tag = DeleteOrphanRecordingsWorker.class.getName();
        WorkManager.getInstance().cancelAllWorkByTag(tag);
    }

    public static boolean isOrphan(File file) {
        boolean exists = RecordingRepository.INSTANCE.exists(file.getName());
        return !exists;
    }

    public static boolean isM4a(String filename) {
        return "m4a".equalsIgnoreCase(FilenameUtils.getExtension(filename));
    }

    public static boolean containsRecording(List<Recording> recordingList, Recording recording) {
        return hasName(recordingList, recording.getName());
    }

    /**
     * Exact, case-sensitive match on the recording name.
     */
    private static boolean hasName(List<Recording> recordingList, String name) {
        for (Recording e : recordingList) {
            if (e.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Deletes each file in the backup recording directory whose name no local backup's recording
     * query finds. The backup list is fetched again for each file, and with no backups every file
     * there is deleted.
     */
    public static void deleteUnbackedUpRecordings() {
        String backupRecordingPath = BackupDirectory.Recording.get();

        File[] files = new File(backupRecordingPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (isNotInAnyBackup(file)) {
                    file.delete();
                }
            }
        }
    }

    public static boolean isM4aFile(File file) {
        return isM4a(file.getName());
    }

    /**
     * Deletes files in the recording directory with no repository entry. While a refresh is
     * pending or a note editor is open, files are skipped and the result is false. The result is
     * also false when the directory cannot be listed.
     */
    public static boolean deleteOrphanRecordings() {
        String userRecordingPath = UserDataDirectory.Recording.get();

        File[] files = new File(userRecordingPath).listFiles();
        boolean result = false;
        if (files != null) {
            int orphanCount = 0;
            result = true;
            for (File file : files) {
                // The check runs for each file, so a refresh or editor that starts midway stops
                // deletion for all files that remain.
                if (WeNoteOptions.isRefreshPending() || WeNoteOptions.isNoteEditorOpen()) {
                    result = false;
                    continue;
                }
                if (isOrphan(file)) {
                    file.delete();
                    ++orphanCount;
                }
            }

            ObjectUtils.logEvent("Utils", "deleteOrphanRecordings", Integer.toString(orphanCount));
        }

        return result;
    }

    private static boolean isNotInAnyBackup(File file) {
        List<Backup> backups = LocalBackupRoomDatabase.getInstance().getBackupDao().getBackups();
        for (Backup backup : backups) {
            RecordingQuery recordingQuery = RecordingQuery.of(BackupUtils.getBackupPath(backup));
            if (recordingQuery.exists(file.getName())) {
                return false;
            }
        }

        return true;
    }

    public static String getMicFilePath() {
        return UserDataDirectory.Mic.get() + Filename.Mic.filename;
    }

    /**
     * Does nothing while the option is off. Otherwise it replaces any queued request with one that
     * runs after a 4000 ms delay, so repeated calls keep pushing the cleanup back.
     */
    public static void scheduleOrphanCleanup() {
        if (!WeNoteOptions.isShouldDeleteOrphanRecordings()) {
            return;
        }

        cancelOrphanCleanup();

        OneTimeWorkRequest.Builder orphanRecordingsWorkerBuilder = new OneTimeWorkRequest.Builder(DeleteOrphanRecordingsWorker.class);
        OneTimeWorkRequest request = orphanRecordingsWorkerBuilder
                .setInitialDelay(4000, TimeUnit.MILLISECONDS)
                .addTag(DeleteOrphanRecordingsWorker.class.getName())
                .build();

        WorkManager workManager = WorkManager.getInstance();
        workManager.enqueue(request);
    }

    private static File getMicFile() {
        return new File(getMicFilePath());
    }
}
