/*
 * Keeps notes, image attachments and audio recordings in step with a single zip backup in the
 * Drive appDataFolder of the signed-in Google account. A sync runs on one background thread under
 * the SyncWorker lock. It signs in silently, finds and downloads the newest remote backup,
 * extracts it, copies missing media into the live directories and imports it. It then exports the
 * local state, zips it with non-orphan media and uploads it over the found file or as a new one.
 * Progress, results and sign-in or authorization needs go to SyncViewModel live data, and
 * automatic syncs are WorkManager one-time requests under one tag.
 */
package com.melsavo.wenote.sync;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.UserDataDirectory;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.attachment.AttachmentUtils;
import com.melsavo.wenote.recording.RecordingUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DriveSyncUtils {

    /**
     * Runs every asynchronous sync one after another in submission order. This keeps the blocking
     * Tasks.await and network calls off the caller's thread.
     */
    private static final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();

    /**
     * Tag shared by scheduleSyncWork and cancelUniqueSyncWork, so cancelling by this tag removes
     * every sync request enqueued here.
     */
    private static final String ONE_TIME_SYNC_WORK_TAG = "com.melsavo.wenote.sync.SyncWorker";

    /**
     * Builds a fresh Drive client per sync, bound to the given account, with only the appdata
     * scope. Every call it makes is confined to the hidden application folder.
     */
    private static Drive createDriveService(GoogleSignInAccount acct) {

        Application application = WeNoteApplication.getInstance();

        // This scope must match the one requested in getGoogleSignInClient. If the user has not
        // granted it, Drive calls raise UserRecoverableAuthIOException, which findBackupFile
        // handles.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                application,
                Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));

        credential.setSelectedAccount(acct.getAccount());

        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = new JacksonFactory();

        // The Drive service here is the local replacement in stubs/localdrive (see README); the
        // system property "drive.rootUrl" can point the client at another port.
        Drive service = new Drive.Builder(httpTransport, jsonFactory, credential)
                .setApplicationName("WeNote")
                .setRootUrl(System.getProperty("drive.rootUrl", "http://127.0.0.1:8090/"))
                .build();

        return service;
    }

    /**
     * Returns the remote backup, or null when none exists. Null is ambiguous: callers must check
     * shouldStop, which is set to true only when the search itself failed.
     */
    private static File findBackupFile(
            Drive service,
            SyncViewModel syncViewModel,
            boolean isManualSync,
            AtomicBoolean shouldStop) {

        try {
            // The name filter uses getBackupFileName, the same name uploadBackupFile gives a new
            // file. Sorting by modifiedTime descending makes the first usable hit the most
            // recently modified copy when duplicates exist.
            Drive.Files.List request = service.files().list()
                    .setSpaces("appDataFolder")
                    .setQ("name = '" + getBackupFileName() + "'")
                    .setFields("nextPageToken, files(id, name, modifiedTime)")
                    .setOrderBy("modifiedTime desc")
                    .setPageSize(10);

            File backupFile = null;
            do {
                FileList fileList = request.execute();
                for (File file : fileList.getFiles()) {
                    // Skips entries without an id, because the download and update calls both
                    // address the file by id.
                    if (ObjectUtils.isBlank(file.getId())) {
                        continue;
                    }

                    backupFile = file;
                    break;
                }

                if (backupFile != null) {
                    break;
                }

                // Copies the next page token into the request. The loop ends when a file was taken
                // or the token is null or empty, so an empty folder ends after one request.
                request.setPageToken(fileList.getNextPageToken());
            } while (request.getPageToken() != null && request.getPageToken().length() > 0);

            return backupFile;
        } catch (UserRecoverableAuthIOException ex) {
            ObjectUtils.logEvent("searchFromGoogleDrive", "fatal", ex.getMessage());
            shouldStop.set(true);
            if (isManualSync) {
                syncViewModel.getAuthException().postValue(ex);
            } else {
                String message = WeNoteApplication.getInstance()
                        .getString(R.string.sync_with_google_drive_failed);
                syncViewModel.getMessage().postValue(message);
            }
            Log.e("Utils", "", ex);
        } catch (IOException | SecurityException ex) {
            ObjectUtils.logEvent("searchFromGoogleDrive", "fatal", ex.getMessage());
            shouldStop.set(true);
            String message = WeNoteApplication.getInstance()
                    .getString(R.string.sync_with_google_drive_failed);
            syncViewModel.getMessage().postValue(message);
            Log.e("Utils", "", ex);
        }

        return null;
    }

    /**
     * Downloads the file's content into a new temp zip and returns it, or null on any failure. The
     * caller deletes the file when it is done.
     */
    private static java.io.File downloadBackupFile(Drive service, File backupFile) {
        try {
            java.io.File downloadZip = java.io.File.createTempFile(ObjectUtils.getTempFilePrefix(), ".zip");
            FileOutputStream fos = null;
            try {
                // Marks the file for deletion at process exit as a fallback in case the caller's
                // own delete is never reached.
                downloadZip.deleteOnExit();
                fos = new FileOutputStream(downloadZip);
                service.files().get(backupFile.getId()).executeMediaAndDownloadTo(fos);
            } catch (IOException ex) {
                ObjectUtils.logEvent("downloadFromAppFolder", "fatal", ex.getMessage());
                Log.e("Utils", "", ex);
                // Nulling the reference makes the method return null after the finally block
                // closes the stream, so a partly written file is never handed back.
                downloadZip = null;
            } finally {
                ObjectUtils.closeQuietly(fos);
            }

            return downloadZip;
        } catch (Exception ex) {
            ObjectUtils.logEvent("downloadFromAppFolder", "fatal", ex.getMessage());
            Log.e("Utils", "", ex);
        }

        return null;
    }

    /**
     * Schedules a background sync only when auto-sync is on, a sync is marked required, and a
     * Google account is cached. Any previously queued sync work is always cancelled first, even
     * when nothing new is scheduled.
     */
    public static void autoSyncIfPossible() {

        cancelUniqueSyncWork();

        if (!WeNoteOptions.isAutoSyncToGoogleDrive()) {
            return;
        }

        if (!WeNoteOptions.isSyncRequired()) {
            return;
        }

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(WeNoteApplication.getInstance());
        if (account == null) {
            ObjectUtils.logEvent("autoSyncToGoogleDriveIfPossible", "lastSignedInAccount", "null");
            return;
        }

        ObjectUtils.logEvent("autoSyncToGoogleDriveIfPossible", "lastSignedInAccount", "true");

        long initialDelayInMs = 8000;
        long lastSyncTimestamp = WeNoteOptions.getLastSyncTimestamp();
        long startTimestamp = System.currentTimeMillis();
        // 1.5 × 3600 × 1000 = 5,400,000 ms, the same value used as the backoff delay in
        // scheduleSyncWork.
        final long SYNC_INTERVAL = (long) (1.5 * (long) 3600 * (long)1000); // 1.5h
        // With no recorded sync (timestamp 0), the delay stays at 8000 ms.
        if (lastSyncTimestamp > 0 && startTimestamp > 0) {
            // Ensure either at least "SYNC_INTERVAL" since the last sync,
            // Or at least "initialDelayInMs" in case the last sync is too long ago.
            long targetTimestamp = Math.max(lastSyncTimestamp + SYNC_INTERVAL, startTimestamp + initialDelayInMs);

            // At least "initialDelayInMs" delay.
            initialDelayInMs = targetTimestamp - startTimestamp;
        }
        ObjectUtils.logEvent("Utils", "syncWorkerIntialDelay", Long.toString(initialDelayInMs));

        scheduleSyncWork(initialDelayInMs, 0);
    }

    /**
     * Replaces any queued sync with one request that waits at least initialDelayInMs and then runs
     * SyncWorker once a network connection exists.
     */
    public static void scheduleSyncWork(long initialDelayInMs, int retryCount) {
        cancelUniqueSyncWork();

        // Passes retryCount to the worker under this key. It is set explicitly instead of relying
        // on WorkManager's own attempt count, because a new request here starts that count again.
        final Data.Builder dataBuilder = (new Data.Builder()).putInt("CUSTOM_RUN_ATTEMPT_COUNT_KEY", retryCount);

        final Data inputData = dataBuilder.build();
        final Constraints constraints = (new Constraints.Builder())
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        final OneTimeWorkRequest oneTimeWorkRequest = (new OneTimeWorkRequest.Builder(SyncWorker.class))
                .setConstraints(constraints)
                .setInitialDelay(initialDelayInMs, TimeUnit.MILLISECONDS)
                .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        5400000L,
                        TimeUnit.MILLISECONDS)
                .addTag(ONE_TIME_SYNC_WORK_TAG)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance().enqueue(oneTimeWorkRequest);
    }

    /**
     * Signs out first so the cached account is cleared. The forced manual run that follows then
     * reports a status-4 sign-in failure through getSignInRequired instead of as a message.
     */
    public static void signInThenSync(SyncViewModel syncViewModel) {
        syncViewModel.getSyncInProgress().postValue(Boolean.TRUE);
        getGoogleSignInClient().signOut().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DriveSyncUtils.silentSignInThenSyncAsync(
                        syncViewModel, true /*force*/, true /*manual*/);
            } else {
                // Reaches here when sign-out failed. Sync-in-progress is reset here, because no
                // async sync was started to reset it.
                String message = WeNoteApplication.getInstance().getString(
                        R.string.sync_with_google_drive_failed_template,
                        task.getException().getLocalizedMessage());
                syncViewModel.getMessage().postValue(message);
                syncViewModel.getSyncInProgress().postValue(Boolean.FALSE);
            }
        });
    }

    /**
     * Closes only the current zip entry and logs any error, so one bad entry does not abort the
     * caller's loop. A null stream is ignored.
     */
    private static void closeZipEntry(ZipInputStream zipInputStream) {
        if (zipInputStream != null) {
            try {
                zipInputStream.closeEntry();
            } catch (IOException ex) {
                Log.e("Utils", "", ex);
            }
        }
    }

    /**
     * Performs one full round trip: merge the remote backup into local data if one exists, then
     * upload the merged local state. It returns true only after a successful upload, and every
     * failure path posts a message and returns false.
     */
    private static boolean syncWithAccount(
            GoogleSignInAccount account,
            SyncViewModel syncViewModel,
            boolean isManualSync) {
        // Stops before any Drive call when external storage is unavailable, because the extract,
        // attachment and recording directories all depend on it.
        if (!ObjectUtils.hasExternalStorage()) {
            ObjectUtils.logEvent("sync", "fatal", "!isUserDataDirectoryReady()");
            String message = WeNoteApplication.getInstance()
                    .getString(R.string.sync_with_google_drive_failed);
            syncViewModel.getMessage().postValue(message);
            return false;
        }

        // Build a new authorized API client service.
        Drive driveService = createDriveService(account);

        java.io.File backupFile = null;
        java.io.File localZipFile = null;
        try {
            AtomicBoolean shouldStop = new AtomicBoolean(false);
            File file = findBackupFile(
                    driveService,
                    syncViewModel,
                    isManualSync,
                    shouldStop);
            // A search failure has already posted its message or auth exception, so this returns
            // without posting another.
            if (shouldStop.get()) {
                return false;
            }

            // Stays 0 when there is no remote backup, as on the first sync, so the size logs below
            // count only the upload.
            long downloadedBytes = 0;
            if (file != null) {
                localZipFile = downloadBackupFile(driveService, file);
                if (localZipFile == null) {
                    String message = WeNoteApplication.getInstance()
                            .getString(R.string.sync_with_google_drive_failed);
                    syncViewModel.getMessage().postValue(message);
                    return false;
                }
                downloadedBytes = localZipFile.length();

                // Empties the extract directory before unzipping so files from an earlier sync
                // cannot be imported again.
                ObjectUtils.deleteRecursivelyPath(UserDataDirectory.Extract.get(), false);
                if (!extractZipFile(localZipFile, UserDataDirectory.Extract.get())) {
                    String message = WeNoteApplication.getInstance()
                            .getString(R.string.sync_with_google_drive_failed);
                    syncViewModel.getMessage().postValue(message);
                    return false;
                }

                {
                    // This path mirrors the entry names createBackupZip writes, so it finds the
                    // attachments unpacked from the zip.
                    String extractX = UserDataDirectory.Extract.get() +
                            UserDataDirectory.Attachment.directory +
                            java.io.File.separator;
                    java.io.File[] attachmentFiles =
                            (new java.io.File(extractX)).listFiles();
                    if (attachmentFiles != null) {
                        // The destination directory is created only when the backup held an
                        // attachment folder.
                        if (!ObjectUtils.ensureDirectoryPath(UserDataDirectory.Attachment.get())) {
                            String message = WeNoteApplication.getInstance()
                                    .getString(R.string.sync_with_google_drive_failed);
                            syncViewModel.getMessage().postValue(message);
                            return false;
                        }

                        for (java.io.File file1 : attachmentFiles) {
                            if (AttachmentUtils.isImageFile(file1)) {
                                java.io.File dstFile = new java.io.File(
                                        UserDataDirectory.Attachment.get() + file1.getName());
                                // Existing local files are kept, not overwritten. Only files
                                // missing locally are copied.
                                if (dstFile.exists()) {
                                    continue;
                                }
                                boolean isCopied = copyFile(file1, dstFile);
                                if (!isCopied) {
                                    String message = WeNoteApplication.getInstance()
                                            .getString(R.string.sync_with_google_drive_failed);
                                    syncViewModel.getMessage().postValue(message);
                                    return false;
                                }
                                // The flag is set only when a file was actually copied. Incoming
                                // files may not be referenced by the imported notes.
                                WeNoteOptions.setShouldDeleteOrphanAttachments(true);
                            }
                        }
                    }
                }

                {
                    String extractX = UserDataDirectory.Extract.get() +
                            UserDataDirectory.Recording.directory +
                            java.io.File.separator;
                    java.io.File[] recordingFiles =
                            (new java.io.File(extractX)).listFiles();
                    // listFiles returns null when the backup had no recording folder, so this
                    // whole block is skipped.
                    if (recordingFiles != null) {
                        if (!ObjectUtils.ensureDirectoryPath(
                                UserDataDirectory.Recording.get())) {
                            String message = WeNoteApplication.getInstance()
                                    .getString(R.string.sync_with_google_drive_failed);
                            syncViewModel.getMessage().postValue(message);
                            return false;
                        }

                        for (java.io.File file1 : recordingFiles) {
                            if (RecordingUtils.isM4aFile(file1)) {
                                java.io.File dstFile = new java.io.File(
                                        UserDataDirectory.Recording.get() + file1.getName());
                                if (dstFile.exists()) {
                                    continue;
                                }
                                boolean isCopied = copyFile(file1, dstFile);
                                if (!isCopied) {
                                    String message = WeNoteApplication.getInstance()
                                            .getString(R.string.sync_with_google_drive_failed);
                                    syncViewModel.getMessage().postValue(message);
                                    return false;
                                }
                                WeNoteOptions.setShouldDeleteOrphanRecordings(true);
                            }
                        }
                    }
                }

                // Runs after the media copies so the imported notes can reference files already in
                // place.
                com.melsavo.wenote.repository.BackupSync.importExtractedBackup();
            }

            // Logs sizes as small or big around 50,000,000 bytes. These logs have no effect on the
            // sync.
            if (downloadedBytes < 50000000L) {
                ObjectUtils.logEvent("downloadedZipFilesize", "small", Long.toString(downloadedBytes));
            } else {
                ObjectUtils.logEvent("downloadedZipFilesize", "big", Long.toString(downloadedBytes));
            }

            // Regardless of whether there is an existing file on app folder, always upload.
            com.melsavo.wenote.repository.BackupSync.exportBackup();

            // This runs after exportBackup and before zipping.
            com.melsavo.wenote.repository.AttachmentStore.INSTANCE.updatePathsWithPrefix(
                    UserDataDirectory.Attachment.get());
            com.melsavo.wenote.repository.RecordingRepository.INSTANCE.updatePathsWithPrefix(
                    UserDataDirectory.Recording.get());
            // The zip packs the backup written by exportBackup and the live media. Paths were
            // updated just before this call.
            backupFile = createBackupZip();
            if (backupFile == null) {
                String message = WeNoteApplication.getInstance()
                        .getString(R.string.sync_with_google_drive_failed);
                syncViewModel.getMessage().postValue(message);
                return false;
            }

            long backupLength = backupFile.length();
            if (backupLength < 50000000L) {
                ObjectUtils.logEvent("zipFilesize", "small", Long.toString(backupLength));
            } else {
                ObjectUtils.logEvent("zipFilesize", "big", Long.toString(backupLength));
            }

            long totalSize = downloadedBytes + backupLength;
            if (totalSize < 50000000L) {
                ObjectUtils.logEvent("totalFilesize", "small", Long.toString(totalSize));
            } else {
                ObjectUtils.logEvent("totalFilesize", "big", Long.toString(totalSize));
            }

            // The file found earlier decides between updating it and creating a new one. A first
            // sync therefore creates the remote backup.
            if (!uploadBackupFile(driveService, file, backupFile)) {
                String message = WeNoteApplication.getInstance()
                        .getString(R.string.sync_with_google_drive_failed);
                syncViewModel.getMessage().postValue(message);
                return false;
            }

            // Marks the sync as done only after the upload succeeds. A failed run leaves
            // isSyncRequired true, so autoSyncIfPossible tries again.
            WeNoteOptions.setSyncRequired(false);
            WeNoteOptions.setLastSyncTimestamp(System.currentTimeMillis());

            String message = WeNoteApplication.getInstance()
                    .getString(R.string.sync_with_google_drive_success);
            syncViewModel.getMessage().postValue(message);
            return true;
        } catch (SQLiteException ex) {
            String message = WeNoteApplication.getInstance()
                    .getString(R.string.sync_with_google_drive_failed_template,
                            ex.getLocalizedMessage());
            syncViewModel.getMessage().postValue(message);
            Log.e("Utils", "", ex);
            ObjectUtils.logEvent("Utils", "sync", "fatal");
        } finally {
            // Runs on every exit path. It removes the extract directory, which also holds the
            // backup file createBackupZip reads, plus both temp zips.
            ObjectUtils.deleteFilePath(UserDataDirectory.Extract.get());
            if (backupFile != null) {
                backupFile.delete();
            }
            if (localZipFile != null) {
                localZipFile.delete();
            }
        }
        return false;
    }

    /**
     * Replaces the content of an existing Drive file or creates a new one, and returns false on
     * any IOException.
     */
    private static boolean uploadBackupFile(Drive service, File appDriveFile, java.io.File backupFile) {
        FileContent mediaContent = new FileContent("application/zip", backupFile);
        try {
            if (appDriveFile != null) {
                // Null metadata leaves the existing name and parent untouched, so the file stays
                // findable by findBackupFile.
                service.files().update(
                        appDriveFile.getId(),
                        null /*metadata*/,
                        mediaContent).execute();
            } else {
                // File's metadata.
                File metadata = new File();
                metadata.setName(getBackupFileName());
                // The appDataFolder parent places the new file in the same space findBackupFile
                // searches.
                List<String> parents = Collections.singletonList("appDataFolder");
                metadata.setParents(parents);
                metadata.setMimeType("application/zip");

                service.files().create(metadata, mediaContent).execute();
            }

            return true;
        } catch (IOException ex) {
            ObjectUtils.logEvent("uploadToAppFolder", "fatal", ex.getMessage());
            Log.e("Utils", "", ex);
        }

        return false;
    }

    /**
     * Holds the SyncWorker lock for the whole sign-in and sync. Any other code that locks on the
     * same object cannot run a sync at the same time.
     */
    static boolean syncSynchronized(
			SyncViewModel syncViewModel,
			AtomicBoolean shouldStop,
			boolean isForce,
			boolean isManualSync) {
        synchronized (SyncWorker.getLock()) {
            boolean success = silentSignInThenSync(syncViewModel, shouldStop, isForce, isManualSync);
            return success;
		}
	}

    /**
     * Copies src to dst in 1 KB chunks, creating or truncating dst. It returns false if opening,
     * reading or writing fails.
     */
    public static boolean copyFile(java.io.File src, java.io.File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException ex) {
            Log.e("Utils", "", ex);
        } finally {
            // Closes the output before the input. Both closes run even when the copy failed.
            ObjectUtils.closeQuietly(out);
            ObjectUtils.closeQuietly(in);
        }

        return false;
    }

    /**
     * Returns false if the zip cannot be opened. Otherwise extractZipStream takes ownership of the
     * stream and closes it.
     */
    public static boolean extractZipFile(java.io.File zipFile, String outputPath) {
        java.io.FileInputStream fis = null;
        try {
            fis = new FileInputStream(zipFile);
        } catch (java.io.FileNotFoundException ex) {
            ObjectUtils.logEvent("extractZipFile", "fatal", ex.getMessage());
            return false;
        }

        return extractZipStream(fis, outputPath);
    }

    /**
     * Compares canonical paths, which resolves "..", ".", and symbolic links. Example: directory
     * /d/ex and entry /d/ex/../x become /d/x, which is rejected.
     */
    private static boolean isWithinDirectory(java.io.File directory, java.io.File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(directoryPath)) {
            return true;
        }
        // The trailing separator stops a sibling such as /d/ex2/a from matching the prefix /d/ex.
        if (!directoryPath.endsWith(java.io.File.separator)) {
            directoryPath = directoryPath + java.io.File.separator;
        }
        return filePath.startsWith(directoryPath);
    }

    /**
     * Extracts every entry under outputPath and returns true only if the whole stream was read
     * without an IOException.
     */
    private static boolean extractZipStream(InputStream is, String outputPath) {
        boolean success = false;
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(is);

            ZipEntry ze;
            FileOutputStream fout = null;
            try {
                byte[] buffer = new byte[1024];
                int count;
                while ((ze = zis.getNextEntry()) != null) {
                    String entryPath;
                    // Adds a separator only when outputPath lacks one, so "a/" and "a" both give
                    // "a/<entry>".
                    if (outputPath.endsWith(java.io.File.separator)) {
                        entryPath = outputPath + ze.getName();
                    } else {
                        entryPath = outputPath + java.io.File.separator + ze.getName();
                    }

                    // Entries whose resolved path escapes outputPath, such as ones starting with
                    // "../", are logged and skipped. The rest of the archive is still extracted.
                    if (!isWithinDirectory(new java.io.File(outputPath), new java.io.File(entryPath))) {
                        ObjectUtils.logEvent("extractZipFile", "skip", ze.getName());
                        closeZipEntry(zis);
                        continue;
                    }

                    if (ze.isDirectory()) {
                        ObjectUtils.ensureDirectoryPath(entryPath);
                        closeZipEntry(zis);
                        continue;
                    }

                    java.io.File entry = new java.io.File(entryPath);
                    // Parent directories are created here, because archives need not contain
                    // explicit directory entries.
                    ObjectUtils.ensureDirectory(entry.getParentFile());
                    fout = null;
                    // Reads the first chunk before opening the output, so entries with no data
                    // create no file at all.
                    count = zis.read(buffer);
                    if(count > 0) {
                        fout = new FileOutputStream(entryPath);
                        do {
                            fout.write(buffer, 0, count);
                            count = zis.read(buffer);
                        } while (count >= 0);
                    }

                    ObjectUtils.closeQuietly(fout);
                    closeZipEntry(zis);
                    // Clearing the reference keeps the finally block from closing this stream a
                    // second time.
                    fout = null;
                }

                // Reached only after getNextEntry returns null, meaning every entry was processed.
                success = true;
            } catch (IOException ex) {
                ObjectUtils.logEvent("extractZipFile", "fatal", ex.getMessage());
                Log.e("Utils", "", ex);
            } finally {
                ObjectUtils.closeQuietly(fout);
                closeZipEntry(zis);
            }
            return success;
        } finally {
            ObjectUtils.closeQuietly(zis);
            ObjectUtils.closeQuietly(is);
        }
    }

    /**
     * Builds a new client on each call. It requests email and the Drive appdata scope used by
     * createDriveService, so one sign-in grants Drive access.
     */
    public static GoogleSignInClient getGoogleSignInClient() {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestIdToken("YOUR_CLIENT_ID.apps.googleusercontent.com");
        builder.requestEmail();
        builder.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"));
        GoogleSignInOptions options = builder.build();
        GoogleSignInClient client = GoogleSignIn.getClient(WeNoteApplication.getInstance(), options);
        return client;
    }

	/**
	 * Sync-in-progress is set true right away and reset in finally, even if the sync throws. The
	 * result is only logged, and the UI learns the outcome from posted messages.
	 */
	public static void silentSignInThenSyncAsync(
            SyncViewModel syncViewModel,
            boolean isForce,
            boolean isManualSync) {
		syncViewModel.getSyncInProgress().postValue(Boolean.TRUE);
		syncExecutor.execute(() -> {
			try {
				// A fresh flag per run. Its value is not read after the sync returns.
				AtomicBoolean shouldStop = new AtomicBoolean(false);
				boolean success = syncSynchronized(syncViewModel, shouldStop, isForce, isManualSync);
				ObjectUtils.logEvent("Utils", "slientSignInThenSyncAsync", Boolean.toString(success));
			} finally {
				syncViewModel.getSyncInProgress().postValue(Boolean.FALSE);
			}
		});
	}

    /**
     * Signs in silently, then syncs with that account. When sign-in fails it posts either
     * getSignInRequired or a failure message, and it returns false.
     */
    private static boolean silentSignInThenSync(
            SyncViewModel syncViewModel,
            AtomicBoolean shouldStop,
            boolean isForce,
            boolean isManualSync) {
        // Enforces that a forced sync must also be manual. Automatic syncs are never forced.
        ObjectUtils.check(!isManualSync && !isForce || isManualSync);

        shouldStop.set(false);
        GoogleSignInClient client = getGoogleSignInClient();
        Task<GoogleSignInAccount> signInTask = client.silentSignIn();
        // silentSignIn can complete immediately with a cached account. In that case there is no
        // need to wait.
        if (signInTask.isSuccessful()) {
            syncViewModel.getSignedIn().postValue(true);
            return syncWithAccount(signInTask.getResult(), syncViewModel, isManualSync);
        } else {
            try {
                // Blocks until sign-in finishes, which is why this runs on syncExecutor:
                // Tasks.await throws when called on the main thread. A failed task surfaces here
                // as ExecutionException with the ApiException as its cause.
                Tasks.await(signInTask);
                try {
                    GoogleSignInAccount signInAccount = signInTask.getResult(ApiException.class);
                    syncViewModel.getSignedIn().postValue(true);
                    return syncWithAccount(signInAccount, syncViewModel, isManualSync);
                } catch (ApiException ex) {
                    ObjectUtils.logEvent("silentSignInThenSync", "fatal1", ex.getMessage());
                    Log.e("Utils", "", ex);
                    // Status code 4 stops the run. When forced, only getSignInRequired is posted
                    // and no message, so the caller can start interactive sign-in.
                    if (ex.getStatusCode() == 4) {
                        shouldStop.set(true);
                        if (isForce) {
                            syncViewModel.getSignInRequired().postValue(true);
                            return false;
                        }
                    }

                    String message = WeNoteApplication.getInstance()
                            .getString(R.string.sync_with_google_drive_failed_template,
                                    ex.getLocalizedMessage());
                    syncViewModel.getMessage().postValue(message);
                    return false;
                }
            } catch (ExecutionException ex) {
                ObjectUtils.logEvent("silentSignInThenSync", "fatal2", ex.getMessage());
                Log.e("Utils", "", ex);
                // Same status-4 handling as the direct ApiException path, applied to the wrapped
                // cause.
                if (ex.getCause() instanceof ApiException
                        && (((ApiException) ex.getCause()).getStatusCode() == 4)) {
                    shouldStop.set(true);
                    if (isForce) {
                        syncViewModel.getSignInRequired().postValue(true);
                        return false;
                    }
                }
                String message = WeNoteApplication.getInstance()
                        .getString(R.string.sync_with_google_drive_failed_template,
                                ex.getLocalizedMessage());
                syncViewModel.getMessage().postValue(message);
            } catch (InterruptedException ex) {
                ObjectUtils.logEvent("silentSignInThenSync", "fatal3", ex.getMessage());
                Log.e("Utils", "", ex);
                String message = WeNoteApplication.getInstance()
                        .getString(R.string.sync_with_google_drive_failed_template,
                                ex.getLocalizedMessage());
                syncViewModel.getMessage().postValue(message);
            }

            return false;
        }
    }

    public static void cancelSync() {
        cancelUniqueSyncWork();
    }

    /**
     * The client MainActivity starts its sign-in intent from; the same as getGoogleSignInClient.
     */
    public static GoogleSignInClient getSignInClient() {
        return getGoogleSignInClient();
    }

    /**
     * MainActivity's entry point after a sign-in or authorization result.
     */
    public static void startSync(
            SyncViewModel syncViewModel,
            boolean isForce,
            boolean isManualSync) {
        silentSignInThenSyncAsync(syncViewModel, isForce, isManualSync);
    }

    /**
     * A sync the user asked for: forced and manual, so a missing sign-in is reported through
     * getSignInRequired() and the caller can start the sign-in flow.
     */
    public static void syncNow(SyncViewModel syncViewModel) {
        silentSignInThenSyncAsync(syncViewModel, true /*force*/, true /*manual*/);
    }

    /**
     * Creates the low-importance sync channel with no lights, vibration or sound, and returns its
     * id. Before Android O, channels do not exist and only the id is returned.
     */
    public static String ensureNotificationChannel() {
        String channelId = getSyncChannelId();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return channelId;
        }

        Application application = WeNoteApplication.getInstance();
        NotificationManager notificationManager =
                (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelName = application.getString(
                R.string.default_sync_notification_channel_name);
        String channelDescription = application.getString(
                R.string.default_sync_notification_channel_description);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel =
                new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setDescription(channelDescription);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setSound(null, null);
        // Calling this again for an existing channel id does not reset the importance the user
        // chose, so it can run before every notification.
        notificationManager.createNotificationChannel(notificationChannel);

        return channelId;
    }

    /**
     * The backup file is placed inside the extract directory. That directory is cleared before
     * extraction and deleted at the end of every sync, so this file lasts only within one sync.
     */
    public static String getBackupFilePath() {
        return UserDataDirectory.Extract.get() + "wenote-backup";
    }

    /**
     * On Android O and later it checks the sync channel. A channel not created yet counts as
     * enabled, and only IMPORTANCE_NONE, meaning blocked by the user, counts as disabled. Older
     * versions use the app-wide notification setting.
     */
    public static boolean isSyncNotificationEnabled() {
        Context ctx = WeNoteApplication.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm =
                    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel nc = nm.getNotificationChannel(getSyncChannelId());
            if (nc == null) {
                return true;
            }
            return (nc.getImportance() != NotificationManager.IMPORTANCE_NONE);
        } else {
            NotificationManagerCompat compat = NotificationManagerCompat.from(ctx);
            return compat.areNotificationsEnabled();
        }
    }

    /**
     * Cancelling by tag before each enqueue leaves at most the newest request created here
     * pending.
     */
    private static void cancelUniqueSyncWork() {
        WorkManager workManager = WorkManager.getInstance();
        workManager.cancelAllWorkByTag(ONE_TIME_SYNC_WORK_TAG);
    }

    private static String getSyncChannelId() {
        return WeNoteApplication.getInstance().getString(
            R.string.default_sync_notification_channel_id);
    }

    /**
     * Entry names are relative: the backup file at the root, and media under their directory
     * names. syncWithAccount expects this layout after extraction, so both must change together.
     */
    private static java.io.File createBackupZip() {
        java.io.File backupFile = new java.io.File(getBackupFilePath());

        List<ObjectUtils.ZipSource> zipSources = new ArrayList<>();
        zipSources.add(ObjectUtils.ZipSource.create(backupFile, backupFile.getName()));

        String attachmentDirectory = UserDataDirectory.Attachment.get();
        java.io.File[] attachmentFiles = (new java.io.File(attachmentDirectory)).listFiles();
        if (attachmentFiles != null) {
            for (java.io.File file : attachmentFiles) {
                // Only image files are packed, and orphaned attachments are left out, so they are
                // not uploaded.
                if (!com.melsavo.wenote.attachment.AttachmentUtils.isImageFileName(file.getName())) {
                    continue;
                }

                if (com.melsavo.wenote.attachment.AttachmentUtils.isOrphanAttachment(file)) {
                    continue;
                }

                zipSources.add(ObjectUtils.ZipSource.create(
                        file,
                        UserDataDirectory.Attachment.directory + java.io.File.separator + file.getName()));
            }
        }

        String recordingDirectory = UserDataDirectory.Recording.get();
        java.io.File[] recordingFiles = (new java.io.File(recordingDirectory)).listFiles();
        if (recordingFiles != null) {
            for (java.io.File recording : recordingFiles) {
                // The same filtering for recordings: only m4a files that are not orphans are
                // packed.
                if (!RecordingUtils.isM4a(recording.getName())) {
                    continue;
                }

                if (RecordingUtils.isOrphan(recording)) {
                    continue;
                }

                zipSources.add(
                        ObjectUtils.ZipSource.create(
                                recording,
                                UserDataDirectory.Recording.directory
                                        + java.io.File.separator + recording.getName()));
            }
        }

        return ObjectUtils.zipToTempFile(zipSources);
    }

    /**
     * One name serves both the Drive search and file creation. If it changes, findBackupFile
     * misses earlier uploads and a new remote file is created.
     */
    private static String getBackupFileName() {
        return ObjectUtils.getTempFilePrefix() + ".zip";
    }
}
