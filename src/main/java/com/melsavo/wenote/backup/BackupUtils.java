/*
 * Creates, exports, imports and restores note backups kept under a folder on external storage, and
 * decides when an automatic backup is due. Each backup is a row in the local backup database plus
 * a folder named by its id that holds a copy of the note database, while attachment and recording
 * files go into shared pool folders whose paths the copied databases are pointed at. The worker
 * methods all hold SyncWorker's lock, so they run one at a time with any other holder of it. Each
 * worker has an async wrapper that runs it on BackupSync's executor and raises and clears the view
 * model's progress flag around it. Results reach the UI as strings posted to a message LiveData,
 * plus the zip and backup posted by export.
 */
package com.melsavo.wenote.backup;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.UserDataDirectory;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.attachment.AttachmentUtils;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.Backup;
import com.melsavo.wenote.model.BackupViewModel;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.model.SearchStateViewModel;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.recording.RecordingUtils;
import com.melsavo.wenote.repository.AttachmentStore;
import com.melsavo.wenote.repository.BackupRepository;
import com.melsavo.wenote.repository.BackupSync;
import com.melsavo.wenote.repository.LocalBackupDatabaseRegistry;
import com.melsavo.wenote.repository.LocalBackupRoomDatabase;
import com.melsavo.wenote.repository.NamedDatabaseRegistry;
import com.melsavo.wenote.repository.NoteAttachments;
import com.melsavo.wenote.repository.NoteListQueries;
import com.melsavo.wenote.repository.NoteRepository;
import com.melsavo.wenote.repository.RecordingQuery;
import com.melsavo.wenote.repository.RecordingRepository;
import com.melsavo.wenote.repository.TabInfoItemKey;
import com.melsavo.wenote.repository.TabInfoRepository;
import com.melsavo.wenote.repository.WeNoteRoomDatabase;
import com.melsavo.wenote.sync.DriveSyncUtils;
import com.melsavo.wenote.sync.SyncWorker;
import com.melsavo.wenote.ui.ThemeUtils;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BackupUtils {
    /**
     * Root backup path, computed on the first successful call of getBackupRootPath and reused
     * after that; volatile so a value written on one executor thread is seen on others. It stays
     * null while the storage root or its canonical path can't be obtained, so each later call
     * tries again.
     */
    private static volatile String cachedBackupDirectory = null;

    /**
     * Decides whether an automatic backup would record anything new by comparing the live database
     * with the database of the first backup the backup DAO returns. It answers no when there are
     * no notes, yes when there is no backup yet, no while that backup is under 24 hours (86400000
     * ms) old, and otherwise yes as soon as notes, tab infos or the password differ. A
     * SQLiteException in any of these reads gives false.
     */
    public static boolean isBackupNeeded() {

        try {

            List<Note> currentNotes = WeNoteRoomDatabase.getInstance().getNoteDao().getNotes();
            if (currentNotes.isEmpty()) {
                return false;
            }

            List<TabInfo> currentTabInfos = WeNoteRoomDatabase.getInstance().getTabInfoDao().getTabInfos();
            Password currentPassword = WeNoteRoomDatabase.getInstance().getPasswordDao().getPassword();

            List<Backup> backups = LocalBackupRoomDatabase.getInstance().getBackupDao().getBackups();
            if (backups.isEmpty()) {
                return true;
            }

            Backup backup = backups.get(0);
            // Example: a backup taken 23 hours ago gives a difference of 82800000 ms, below the
            // limit, so nothing is compared even if notes have changed.
            if (System.currentTimeMillis() - backup.getTimestamp() < 86400000L) {
                return false;
            }

            String backupPath = getBackupPath(backup);

            List<Note> backupNotes = NamedDatabaseRegistry.INSTANCE.getDatabase(backupPath).getNoteDao().getNotes();
            List<TabInfo> backupTabInfos = NamedDatabaseRegistry.INSTANCE.getDatabase(backupPath).getTabInfoDao().getTabInfos();
            Password backupPassword = NamedDatabaseRegistry.INSTANCE.getDatabase(backupPath).getPasswordDao().getPassword();

            // Notes are compared pairwise in list order, so the same notes returned in a different
            // order count as a change.
            if (!notesEqual(currentNotes, backupNotes)) {
                return true;
            }

            if (!currentTabInfos.equals(backupTabInfos)) {
                return true;
            }

            // With no current password a backup is needed only if the backup has one; this branch
            // also keeps equals from being called on null.
            if (currentPassword == null) {
                return backupPassword != null;
            }

            return !currentPassword.equals(backupPassword);

        } catch (SQLiteException ex) {
            Log.e("Utils", "", ex);
            return false;
        }
    }

    /**
     * Sets the progress flag before queuing so the UI shows progress at once; the finally clears
     * it even if backupNow throws. Only the outcome is logged here, since user messages are posted
     * by backupNow itself.
     */
    static void backupNowAsync(BackupViewModel backupViewModel, Backup.Type type) {

        backupViewModel.getProgressLiveData().postValue(true);
        BackupSync.getExecutor().execute(() -> {
            try {
                boolean success = backupNow(backupViewModel, type);
                ObjectUtils.logEvent("Utils", "backupNowAsync", Boolean.toString(success));
            } finally {
                backupViewModel.getProgressLiveData().postValue(false);
            }
        });
    }

    /**
     * Same wrapper pattern, running exportBackup; the zip or a failure message reaches the UI
     * through the view model.
     */
    public static void exportBackupAsync(BackupViewModel backupViewModel, Backup backup) {

        backupViewModel.getProgressLiveData().postValue(true);
        BackupSync.getExecutor().execute(() -> {
            try {
                boolean success = exportBackup(backupViewModel, backup);
                ObjectUtils.logEvent("Utils", "exportNowAsync", Boolean.toString(success));
            } finally {
                backupViewModel.getProgressLiveData().postValue(false);
            }
        });
    }

    /**
     * Same wrapper pattern, running importBackup for the picked uri; a null uri is handled inside
     * importBackup rather than here.
     */
    public static void importBackupAsync(BackupViewModel backupViewModel, Uri uri) {

        backupViewModel.getProgressLiveData().postValue(true);
        BackupSync.getExecutor().execute(() -> {
            try {
                boolean success = importBackup(backupViewModel, uri);
                ObjectUtils.logEvent("Utils", "importNowAsync", Boolean.toString(success));
            } finally {
                backupViewModel.getProgressLiveData().postValue(false);
            }
        });
    }

    /**
     * Builds one zip holding a single-row local-backup database describing the backup, a copy of
     * the backup's note database, and every attachment and recording file it references, then
     * posts the zip with the backup to the export LiveData. All files are staged under the export
     * folder, which is wiped first so files left by an earlier export are not zipped again. The
     * backup needs a positive id, which every path helper checks.
     */
    private static boolean exportBackup(BackupViewModel backupViewModel, Backup backup) {
        synchronized (SyncWorker.getLock()) {

            if (!isBackupDirectoryAvailable()) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.export_failed));
                return false;
            }

            String exportDirectory = getExportDirectory();
            String exportFolder = getExportFolder(backup);

            String exportBackupPath = BackupDirectory.Export.get();
            String exportAttachmentPath = exportBackupPath + BackupDirectory.Attachment.directory + File.separator;
            String exportRecordingPath = exportBackupPath + BackupDirectory.Recording.directory + File.separator;
            String exportDatabasePath = exportBackupPath + BackupDirectory.Database.directory + File.separator;

            // All three calls target the export folder or a folder inside it, since
            // getExportDirectory returns BackupDirectory.Export.get() and getExportFolder extends
            // that path.
            ObjectUtils.deleteRecursivelyPath(exportDirectory, false);
            ObjectUtils.deleteRecursivelyPath(exportFolder, false);
            ObjectUtils.deleteRecursivelyPath(exportBackupPath, false);

            // Each required folder is created in turn; a failure here posts export_failed and
            // returns before the try, so the cleanup in its finally does not run for these cases.
            if (!ObjectUtils.ensureDirectoryPath(exportDirectory)) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.export_failed));
                return false;
            }
            if (!ObjectUtils.ensureDirectoryPath(exportFolder)) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.export_failed));
                return false;
            }
            if (!ObjectUtils.ensureDirectoryPath(exportAttachmentPath)) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.export_failed));
                return false;
            }
            if (!ObjectUtils.ensureDirectoryPath(exportRecordingPath)) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.export_failed));
                return false;
            }
            if (!ObjectUtils.ensureDirectoryPath(exportDatabasePath)) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.export_failed));
                return false;
            }

            String currentBackupPath = getLocalBackupExportPath();
            String backupPath = getBackupPath(backup);
            String exportDatabaseFilePath = getExportPath(backup);

            boolean success = false;

            try {

                // Writes this backup's row into a local-backup database at the export path;
                // importBackup later requires the database it extracts under that name to hold
                // exactly one row.
                BackupRepository.of(currentBackupPath).insertBackup(backup);

                List<ObjectUtils.ZipSource> zipSources = new ArrayList<>();
                File backupFile = new File(getLocalBackupExportPath());
                // The entry name matches the file name importBackup opens after extracting into
                // its import folder.
                ObjectUtils.ZipSource backupZipSource = ObjectUtils.ZipSource.create(backupFile, "local-backup");
                zipSources.add(backupZipSource);

                File exportDatabaseFile;

                BackupSync.copyBackupDatabase(backupPath, exportDatabaseFilePath);
                exportDatabaseFile = new File(exportDatabaseFilePath);
                // For id 7 the entry is Database.directory/7/7, the same layout getImportPath
                // reads back on import, so the original id survives inside the zip.
                ObjectUtils.ZipSource databaseZipSource = ObjectUtils.ZipSource.create(
                        exportDatabaseFile,
                        BackupDirectory.Database.directory + File.separator + backup.getId() + File.separator + backup.getId());
                zipSources.add(databaseZipSource);

                List<Attachment> attachments = NoteAttachments.of(backupPath).getAttachments();
                for (Attachment attachment : attachments) {
                    // Each file is staged under its stored name; isInsideFolder rejects a name
                    // whose canonical path falls outside the staging folder, and that or a failed
                    // copy ends the whole export.
                    File localFile = new File(exportAttachmentPath + attachment.getName());
                    if (!isInsideFolder(localFile, exportAttachmentPath) || !DriveSyncUtils.copyFile(new File(attachment.getPath()), localFile)) {
                        backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.export_failed));
                        return false;
                    }
                    ObjectUtils.ZipSource zipSource = ObjectUtils.ZipSource.create(localFile, BackupDirectory.Attachment.directory + File.separator + attachment.getName());
                    zipSources.add(zipSource);
                }

                List<Recording> recordings = RecordingQuery.of(backupPath).getRecordings();
                for (Recording recording : recordings) {
                    File recordingFile = new File(exportRecordingPath + recording.getName());
                    if (!isInsideFolder(recordingFile, exportRecordingPath) || !DriveSyncUtils.copyFile(new File(recording.getPath()), recordingFile)) {
                        backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.export_failed));
                        return false;
                    }
                    ObjectUtils.ZipSource zipSource = ObjectUtils.ZipSource.create(recordingFile, BackupDirectory.Recording.directory + File.separator + recording.getName());
                    zipSources.add(zipSource);
                }

                // The databases are closed before zipping so none of the zipped files is still
                // held open through the registries; on success the finally skips its own closes.
                LocalBackupDatabaseRegistry.INSTANCE.close(currentBackupPath);
                NamedDatabaseRegistry.INSTANCE.closeDatabase(backupPath);
                NamedDatabaseRegistry.INSTANCE.closeDatabase(exportDatabaseFilePath);

                File file = ObjectUtils.zipFiles(zipSources, getExportZipFile());
                if (file != null) {
                    backupViewModel.getExportLiveData().postValue(androidx.core.util.Pair.create(file, backup));
                } else {
                    backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.export_failed));
                }

                // success is set before returning so the finally sees the real outcome; a null zip
                // leaves it false and triggers the cleanup.
                success = (file != null);
                return success;

            } finally {

                // On success the zip file is kept inside the export directory.
                if (!success) {
                    LocalBackupDatabaseRegistry.INSTANCE.close(currentBackupPath);
                    NamedDatabaseRegistry.INSTANCE.closeDatabase(backupPath);
                    NamedDatabaseRegistry.INSTANCE.closeDatabase(exportDatabaseFilePath);
                    // Only failures after the try began reach this cleanup, which removes the
                    // whole export folder, including any partly written zip.
                    ObjectUtils.deleteFilePath(BackupDirectory.Export.get());
                }
            }
        }
    }

    /**
     * Adds each given note as a new note with freshly named copies of its attachment and recording
     * files, creates a custom tab for any label without one, then re-sorts each affected tab and
     * posts a summary. A note is still inserted when some of its files are skipped; it just does
     * not count toward successCount. An empty list gives zero successes and so restore_failed.
     */
    private static boolean restoreNotes(SearchStateViewModel searchStateViewModel, List<Note> notes) {
        synchronized (SyncWorker.getLock()) {

            if (!isBackupDirectoryAvailable()) {
                searchStateViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.restore_failed));
                return false;
            }

            if (!ObjectUtils.hasExternalStorage()) {
                searchStateViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.restore_failed));
                return false;
            }

            boolean archiveTabNeedsSort = false;
            boolean trashTabNeedsSort = false;
            boolean tabNeedsSort = false;

            int failedCount = 0;
            int successCount = 0;

            for (Note note : notes) {

                // Archived is checked before trashed, so a note that is both marks only the
                // archive tab for re-sorting.
                if (note.getPlainNote().isArchived()) {
                    archiveTabNeedsSort = true;
                } else if (note.getPlainNote().isTrashed()) {
                    trashTabNeedsSort = true;
                } else {
                    tabNeedsSort = true;
                }

                Note cNote = new Note();
                // cNote, not the caller's note, is what gets renamed, stamped and inserted below.
                BackupSync.copyNoteWithoutUuid(note, cNote);

                List<Attachment> attachments = cNote.getAttachments();
                List<Attachment> restoreAttachments = new ArrayList<>();
                String restoreAttachmentPath = UserDataDirectory.Attachment.get();
                if (!attachments.isEmpty()) {
                    ObjectUtils.ensureDirectoryPath(restoreAttachmentPath);
                }
                Set<String> usedAttachmentUuidSet = new HashSet<>();
                for (Attachment attachment : attachments) {
                    String attachmentPath = attachment.getPath();

                    // A file whose name has no extension is skipped and left out of the copy,
                    // which also stops the note counting as a success.
                    String extension = FilenameUtils.getExtension(attachment.getName());
                    if (ObjectUtils.isBlank(extension)) {
                        continue;
                    }

                    // Draws names of the form uuid.extension until one is neither in the
                    // attachment store nor already picked for this note; the outer while(true)
                    // runs once because of the break.
                    String uuid = "";
                    while (true) {
                        do {
                            uuid = ObjectUtils.newUuid();
                            uuid += ".";
                            uuid += extension;
                        } while (AttachmentStore.INSTANCE.exists(uuid) || usedAttachmentUuidSet.contains(uuid));

                        usedAttachmentUuidSet.add(uuid);
                        break;
                    }

                    String toPath = restoreAttachmentPath + uuid;
                    File toFile = new File(toPath);
                    File fromFile = new File(attachmentPath);
                    // A failed copy drops just this attachment instead of aborting the whole
                    // restore.
                    if (!DriveSyncUtils.copyFile(fromFile, toFile)) {
                        continue;
                    }
                    // Name and path are changed only after the copy succeeds, so every kept
                    // attachment refers to its new file.
                    attachment.setName(uuid);
                    attachment.setPath(toPath);
                    restoreAttachments.add(attachment);
                }
                cNote.setAttachments(restoreAttachments);

                List<Recording> recordings = cNote.getRecordings();
                List<Recording> restoreRecordings = new ArrayList<>();
                String restoreRecordingPath = UserDataDirectory.Recording.get();
                if (!recordings.isEmpty()) {
                    ObjectUtils.ensureDirectoryPath(restoreRecordingPath);
                }
                // The same set is reused for recordings after clearing, so recording names are
                // checked only against each other and the recording repository.
                usedAttachmentUuidSet.clear();
                for (Recording recording : recordings) {
                    String recordingPath = recording.getPath();

                    String extension = FilenameUtils.getExtension(recording.getName());
                    if (ObjectUtils.isBlank(extension)) {
                        continue;
                    }

                    String uuid = "";
                    while (true) {
                        do {
                            uuid = ObjectUtils.newUuid();
                            uuid += ".";
                            uuid += extension;
                        } while (RecordingRepository.INSTANCE.exists(uuid) || usedAttachmentUuidSet.contains(uuid));

                        usedAttachmentUuidSet.add(uuid);
                        break;
                    }

                    String toPath = restoreRecordingPath + uuid;
                    File toFile = new File(toPath);
                    File fromFile = new File(recordingPath);
                    if (!DriveSyncUtils.copyFile(fromFile, toFile)) {
                        continue;
                    }
                    recording.setName(uuid);
                    recording.setPath(toPath);
                    restoreRecordings.add(recording);
                }
                cNote.setRecordings(restoreRecordings);

                long now = System.currentTimeMillis();

                // updateTimestamps below sets this again, together with the trashed timestamp for
                // trashed notes.
                cNote.getPlainNote().setSyncedTimestamp(now);

                String label = cNote.getPlainNote().getLabel();
                // A non-blank label with no tab of that name gets a new custom tab, coloured one
                // step after the last colour in use.
                if (!ObjectUtils.isBlank(label) && !TabInfoRepository.INSTANCE.existsByName(label)) {

                    List<TabInfo> tabInfos = TabInfoRepository.INSTANCE.getTabInfos();

                    int lastColor = ObjectUtils.getLastColorIndex(tabInfos);
                    int color = 0;
                    if (!ThemeUtils.isColorUnset(lastColor)) {
                        // Example: with 12 colours and a last index of 11 the new tab gets (11 +
                        // 1) % 12 = 0; an unset last colour also starts at 0.
                        color = (lastColor + 1) % TabInfo.getColorsAttrsLength();
                    }

                    TabInfo tabInfo = TabInfo.newInstance(TabInfo.Type.Custom, label, color, 0, -1);
                    tabInfo.setSyncedTimestamp(now);

                    tabInfos.add(tabInfo);

                    // sortSettingsLast runs before updateTabInfoOrders so the order keys come from
                    // the sorted list, and the new tab is saved together with those keys.
                    ObjectUtils.sortSettingsLast(tabInfos);
                    List<TabInfoItemKey> tabInfoItemKeys = ObjectUtils.updateTabInfoOrders(tabInfos);
                    TabInfoRepository.INSTANCE.updateTabInfoWithItems(tabInfo, tabInfoItemKeys);
                }

                updateTimestamps(cNote);
                WeNoteRoomDatabase.getInstance().getNoteDao().insert(cNote);

                // Counts a success only when every attachment and recording was copied; a note
                // with 3 attachments of which 1 failed is inserted with 2 but counted as failed.
                if ((restoreAttachments.size() == attachments.size()) && (restoreRecordings.size() == recordings.size())) {
                    ++successCount;
                }
            }

            // Each flagged tab is re-sorted once after all inserts, using that tab's own sort
            // settings; an empty key list means there is nothing to apply.
            if (archiveTabNeedsSort) {
                List<TabInfoItemKey> tabInfoItemKeys = ObjectUtils.sortNotes(NoteRepository.INSTANCE.getArchivedNotesSync(), WeNoteOptions.INSTANCE.getArchiveSortInfo());
                if (!tabInfoItemKeys.isEmpty()) {
                    NoteRepository.INSTANCE.applyNoteOrders(tabInfoItemKeys);
                }
            }
            if (trashTabNeedsSort) {
                List<TabInfoItemKey> tabInfoItemKeys = ObjectUtils.sortNotes(NoteRepository.INSTANCE.getTrashedNotesSync(), WeNoteOptions.INSTANCE.getTrashSortInfo());
                if (!tabInfoItemKeys.isEmpty()) {
                    NoteRepository.INSTANCE.applyNoteOrders(tabInfoItemKeys);
                }
            }
            if (tabNeedsSort) {
                List<TabInfoItemKey> tabInfoItemKeys = ObjectUtils.sortNotes(NoteRepository.INSTANCE.getActiveNotesSync(), WeNoteOptions.INSTANCE.getBackupSortInfo());
                if (!tabInfoItemKeys.isEmpty()) {
                    NoteRepository.INSTANCE.applyNoteOrders(tabInfoItemKeys);
                }
            }

            // Example: 5 notes with 3 full successes gives failedCount 2 and the combined
            // template, while 5 of 5 gives the plain one. Zero successes falls through to
            // restore_failed even if notes were inserted.
            if (successCount > 0) {

                failedCount = notes.size() - successCount;
                String msg;
                if (failedCount > 0) {
                    msg = WeNoteApplication.getInstance().getResources().getQuantityString(R.plurals.restore_success_and_failed_template, successCount, successCount, failedCount);
                } else {
                    msg = WeNoteApplication.getInstance().getResources().getQuantityString(R.plurals.restore_template, successCount, successCount);
                }

                searchStateViewModel.getMessageLiveData().postValue(msg);
                return true;
            }

            searchStateViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.restore_failed));
            return false;
        }
    }

    /**
     * Imports a zip made by exportBackup as a new manual backup: the uri's content goes to a temp
     * file, is extracted into the import folder, and its single backup row is read. A new row gets
     * a fresh id, the imported count and size, and the current time; the backup database is copied
     * into that id's folder, missing pool files are added, and the copied database's paths are
     * pointed at the pools. All of it runs inside one transaction on the local backup database.
     */
    private static boolean importBackup(BackupViewModel backupViewModel, Uri uri) {

        synchronized (SyncWorker.getLock()) {

            if (uri == null) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_failed));
                return false;
            }

            // A uri with no extension is refused; the extension also becomes the temp file's
            // suffix.
            String extension = ObjectUtils.getFileExtension(uri);
            if (ObjectUtils.isBlank(extension)) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_failed));
                return false;
            }

            if (!isBackupDirectoryAvailable()) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_failed));
                return false;
            }

            String importFolder = BackupDirectory.Import.get();
            String importPath = getLocalBackupImportPath();
            String importAttachmentFolder = importFolder + BackupDirectory.Attachment.directory + File.separator;
            String importRecordingFolder = importFolder + BackupDirectory.Recording.directory + File.separator;

            String attachmentPath = BackupDirectory.Attachment.get();
            String recordingPath = BackupDirectory.Recording.get();
            String destinationBackupPath = BackupDirectory.Database.get();

            // Clears leftovers from an earlier import before extracting, so the rows and files
            // read below come only from this zip.
            ObjectUtils.deleteRecursivelyPath(importFolder, false);

            if (!ObjectUtils.ensureDirectoryPath(importFolder)) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_failed));
                return false;
            }

            if (!ObjectUtils.ensureDirectoryPath(attachmentPath)) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_failed));
                return false;
            }

            if (!ObjectUtils.ensureDirectoryPath(recordingPath)) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_failed));
                return false;
            }

            if (!ObjectUtils.ensureDirectoryPath(destinationBackupPath)) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_failed));
                return false;
            }

            LocalBackupRoomDatabase localBackupRoomDatabase = LocalBackupRoomDatabase.getInstance();

            boolean wasError = true;
            Backup backup = null;
            File file = null;

            try {

                // The transaction opens before any early return inside the try and the finally
                // always ends it; only the setTransactionSuccessful call near the end commits the
                // inserted row.
                localBackupRoomDatabase.beginTransaction();

                try {

                    file = File.createTempFile(ObjectUtils.getTempFilePrefix(), "." + extension);

                } catch (IOException ex) {
                    file = null;
                    ex.printStackTrace();
                    // Continue.
                }

                if (file != null) {
                    // deleteOnExit is a fallback, since the finally also deletes the temp file
                    // directly.
                    file.deleteOnExit();
                } else {
                    backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_failed));
                    return false;
                }

                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {

                    // Copies the uri's content in 8 KB chunks; an IOException here is only logged,
                    // and the extraction below then fails or succeeds on whatever was written.
                    inputStream = WeNoteApplication.getInstance().getContentResolver().openInputStream(uri);
                    fileOutputStream = new FileOutputStream(file);

                    byte[] buffer = new byte[8 * 1024];
                    int readPosition;
                    while ((readPosition = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, readPosition);
                    }

                } catch (IOException ex) {
                    Log.e("Utils", "", ex);

                } finally {
                    ObjectUtils.closeQuietly(fileOutputStream);
                    ObjectUtils.closeQuietly(inputStream);
                }

                if (!DriveSyncUtils.extractZipFile(file, importFolder)) {
                    backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_failed));
                    return false;
                }

                List<Backup> backups = BackupRepository.of(importPath).getBackups();
                // Any count other than exactly one backup row rejects the import.
                if (backups.size() != 1) {
                    backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_failed));
                    return false;
                }

                Backup importBackup = backups.get(0);
                // The imported row's id is not reused; the new row gets its id from the insert
                // below.
                backup = new Backup(Backup.Type.Manual, importBackup.getCount(), importBackup.getSize(), System.currentTimeMillis());

                long rowId = localBackupRoomDatabase.getBackupDao().insertBackup(backup);
                // The id is stored before the positivity check so the finally can tell whether a
                // backup folder may need removing; a non-positive id skips that removal.
                backup.setId(rowId);
                if (!ObjectUtils.isPositive(rowId)) {
                    backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_failed));
                    return false;
                }

                // Example: an imported backup with id 3 becoming row 12 copies the file at
                // getImportPath (ending in 3/3) to getBackupPath (ending in 12/12).
                String importDatabasePath = getImportPath(importBackup);
                String databaseDestinationPath = getBackupFolder(backup);
                String backupPath = getBackupPath(backup);

                // Wipes any folder already present for the new id so only the copied database sits
                // there.
                ObjectUtils.deleteRecursivelyPath(databaseDestinationPath, false);
                if (!ObjectUtils.ensureDirectoryPath(databaseDestinationPath)) {
                    backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_failed));
                    return false;
                }

                if (!DriveSyncUtils.copyFile(new File(importDatabasePath), new File(backupPath))) {
                    backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_failed));
                    return false;
                }

                File[] files = new File(importAttachmentFolder).listFiles();
                if (files != null) {
                    for (File file1 : files) {
                        File file2 = new File(attachmentPath + file1.getName());
                        // A file already in the pool under the same name is left as it is, since
                        // pooled files are shared by backups; only missing files are copied.
                        if (!file2.exists() && !DriveSyncUtils.copyFile(file1, file2)) {
                            backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_failed));
                            return false;
                        }
                    }
                }

                files = new File(importRecordingFolder).listFiles();
                if (files != null) {
                    for (File file1 : files) {
                        File file2 = new File(recordingPath + file1.getName());
                        if (!file2.exists() && !DriveSyncUtils.copyFile(file1, file2)) {
                            backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_failed));
                            return false;
                        }
                    }
                }

                // Passes the pool prefixes to the copied database's attachment and recording
                // entries, where the files were just placed.
                NoteAttachments.of(backupPath).updatePathsWithPrefix(BackupDirectory.Attachment.get());
                RecordingQuery.of(backupPath).updatePathsWithPrefix(BackupDirectory.Recording.get());

                localBackupRoomDatabase.setTransactionSuccessful();

                wasError = false;
                return true;

            } finally {

                // Runs on every exit: ends the transaction, deletes the temp file, closes the
                // extracted local-backup database and removes the import folder.
                localBackupRoomDatabase.endTransaction();

                if (file != null) {
                    file.delete();
                }

                LocalBackupDatabaseRegistry.INSTANCE.close(importPath);

                ObjectUtils.deleteFilePath(importFolder);

                // On failure the new backup's folder is removed once it has a positive id, and the
                // two cleanup helpers run over the shared pools.
                if (wasError) {

                    if (backup != null && ObjectUtils.isPositive(backup.getId())) {
                        String backupPathToDelete = getBackupFolder(backup);
                        String backupDatabasePathToRemove = getBackupPath(backup);
                        NamedDatabaseRegistry.INSTANCE.closeDatabase(backupDatabasePathToRemove);
                        ObjectUtils.deleteFilePath(backupPathToDelete);
                    }

                    AttachmentUtils.deleteOrphanBackupAttachments();
                    RecordingUtils.deleteUnbackedUpRecordings();

                } else {
                    backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.import_backup_success));
                }
            }
        }
    }

    /**
     * Same wrapper pattern, running restoreBackup; a successful restore also sets the
     * sync-required option.
     */
    static void restoreBackupAsync(BackupViewModel backupViewModel, Backup backup) {

        backupViewModel.getProgressLiveData().postValue(true);
        BackupSync.getExecutor().execute(() -> {
            try {
                boolean success = restoreBackup(backupViewModel, backup);
                if (success) {
                    WeNoteOptions.setSyncRequired(true);
                }
                ObjectUtils.logEvent("Utils", "restoreAsync", Boolean.toString(success));
            } finally {
                backupViewModel.getProgressLiveData().postValue(false);
            }
        });
    }

    /**
     * Returns the cached root, computing it on first use from the external storage directory's
     * canonical path; returns null without caching when that directory or its canonical path can't
     * be obtained.
     */
    public static String getBackupRootPath() {
        if (cachedBackupDirectory == null) {
            File file = Environment.getExternalStorageDirectory();
            if (file == null) {
                return null;
            }

            String rootPath = null;
            try {
                rootPath = file.getCanonicalPath();
            } catch (IOException ex) {
                Log.e("Utils", "", ex);
            }

            if (rootPath == null) {
                return null;
            }

            // For example, "/sdcard" becomes "/sdcard/com.melsavo.wenote/backup/". Every backup,
            // import and export path hangs off this value.
            cachedBackupDirectory = ObjectUtils.withTrailingSeparator(rootPath) + "com.melsavo.wenote" + File.separator + "backup" + File.separator;
        }

        return cachedBackupDirectory;
    }

    /**
     * Every worker checks this first, since all backup, import and export paths are built from the
     * root.
     */
    public static boolean isBackupDirectoryAvailable() {
        return getBackupRootPath() != null;
    }

    /**
     * True only when the file's canonical path lies inside the folder. The trailing separator
     * keeps a sibling folder such as att2 from matching base att, and canonical paths resolve
     * "..", so a stored name like ../x is rejected. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File file, String folder) {
        try {
            String base = new File(folder).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(ObjectUtils.withTrailingSeparator(base));
        } catch (IOException ex) {
            Log.e("Utils", "", ex);
            return false;
        }
    }

    /**
     * Stages the given backup's attachment and recording files into restore folders, then hands
     * the backup database path to BackupSync.restoreFromBackup. A staging failure posts
     * restore_failed and returns before restoreFromBackup runs. The staging folders are deleted in
     * the finally on every exit.
     */
    private static boolean restoreBackup(BackupViewModel backupViewModel, Backup backup) {
        synchronized (SyncWorker.getLock()) {

            String restoreAttachmentPath;
            String restoreRecordingPath;
            String backupPath;

            if (!isBackupDirectoryAvailable()) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.restore_failed));
                return false;
            }

            if (!ObjectUtils.hasExternalStorage()) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.restore_failed));
                return false;
            }

            try {

                restoreAttachmentPath = UserDataDirectory.RestoreAttachment.get();
                if (!ObjectUtils.ensureDirectoryPath(restoreAttachmentPath)) {
                    backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.restore_failed));
                    return false;
                }
                // The folder is made to exist before deleteRecursivelyPath runs on it, and a
                // failing delete aborts the restore.
                if (!ObjectUtils.deleteRecursivelyPath(restoreAttachmentPath, false)) {
                    backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.restore_failed));
                    return false;
                }
                backupPath = getBackupPath(backup);
                List<Attachment> attachments = NoteAttachments.of(backupPath).getAttachments();
                for (Attachment attachment : attachments) {
                    File restoreFile = new File(restoreAttachmentPath + attachment.getName());
                    File attachmentFile = new File(attachment.getPath());
                    // Same containment rule as export: a stored name resolving outside the staging
                    // folder, or a failed copy, aborts the restore.
                    if (!isInsideFolder(restoreFile, restoreAttachmentPath) || !DriveSyncUtils.copyFile(attachmentFile, restoreFile)) {
                        backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.restore_failed));
                        return false;
                    }
                }

                restoreRecordingPath = UserDataDirectory.RestoreRecording.get();
                if (!ObjectUtils.ensureDirectoryPath(restoreRecordingPath)) {
                    backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.restore_failed));
                    return false;
                }
                if (!ObjectUtils.deleteRecursivelyPath(restoreRecordingPath, false)) {
                    backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.restore_failed));
                    return false;
                }
                List<Recording> recordings = RecordingQuery.of(backupPath).getRecordings();
                for (Recording recording : recordings) {
                    File restoreFile = new File(restoreRecordingPath + recording.getName());
                    File recordingFile = new File(recording.getPath());
                    if (!isInsideFolder(restoreFile, restoreRecordingPath) || !DriveSyncUtils.copyFile(recordingFile, restoreFile)) {
                        backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.restore_failed));
                        return false;
                    }
                }

                BackupSync.restoreFromBackup(backupPath);

            } finally {
                // Deleting the staging folders here covers success, early returns and exceptions
                // alike; an exception from restoreFromBackup still propagates afterwards.
                ObjectUtils.deleteFilePath(UserDataDirectory.RestoreAttachment.get());
                ObjectUtils.deleteFilePath(UserDataDirectory.RestoreRecording.get());
            }

            backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.restore_success));
            return true;
        }
    }

    /**
     * Same wrapper pattern for restoring selected notes, reused by makeCopies; success sets the
     * sync-required option.
     */
    public static void restoreNotesAsync(SearchStateViewModel searchStateViewModel, List<Note> notes) {

        searchStateViewModel.getProgressLiveData().postValue(true);
        BackupSync.getExecutor().execute(() -> {
            try {
                boolean success = restoreNotes(searchStateViewModel, notes);
                if (success) {
                    WeNoteOptions.setSyncRequired(true);
                }
                ObjectUtils.logEvent("Utils", "restoreAsync", Boolean.toString(success));
            } finally {
                searchStateViewModel.getProgressLiveData().postValue(false);
            }
        });
    }

    /**
     * Copies of the given notes are added as new notes, the same way notes are restored from a
     * backup.
     */
    public static void makeCopies(SearchStateViewModel searchStateViewModel, List<Note> notes) {
        restoreNotesAsync(searchStateViewModel, notes);
    }

    /**
     * READ_EXTERNAL_STORAGE exists only from API 16, so earlier devices report it as granted.
     */
    public static boolean hasReadStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        } else {
            int result = ContextCompat.checkSelfPermission(WeNoteApplication.getInstance(), "android.permission.READ_EXTERNAL_STORAGE");
            return result == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean hasWriteStoragePermission() {
        int result = ContextCompat.checkSelfPermission(WeNoteApplication.getInstance(), "android.permission.WRITE_EXTERNAL_STORAGE");
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for write and read storage together; 15 is the request code the activity's
     * permission-result callback receives.
     */
    public static void requestStoragePermission(Activity activity) {

        ActivityCompat.requestPermissions(
                activity,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                15);
    }

    /**
     * Fragment variant; the result reaches the fragment's callback with the same request code.
     */
    public static void requestStoragePermission(Fragment fragment) {
        fragment.requestPermissions(
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                15);
    }

    /**
     * Takes a full backup: qualifying attachment and recording files are copied into the pools, a
     * row is inserted to obtain an id, the note database is written into that id's folder with
     * paths pointed at the pools, and the row is saved again with its note count and total size.
     * The row writes sit in a transaction on the local backup database that commits only when all
     * of this succeeds. On failure the outer finally removes the new folder and runs the pool
     * cleanup helpers.
     */
    public static boolean backupNow(BackupViewModel backupViewModel, Backup.Type type) {

        synchronized (SyncWorker.getLock()) {

            if (!isBackupDirectoryAvailable()) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.backup_failed));
                return false;
            }

            String attachmentPath = BackupDirectory.Attachment.get();
            String recordingPath = BackupDirectory.Recording.get();
            String databasePath = BackupDirectory.Database.get();

            if (!ObjectUtils.ensureDirectoryPath(attachmentPath)) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.backup_failed));
                return false;
            }

            if (!ObjectUtils.ensureDirectoryPath(recordingPath)) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.backup_failed));
                return false;
            }

            if (!ObjectUtils.ensureDirectoryPath(databasePath)) {
                backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.backup_failed));
                return false;
            }

            Backup backup = null;

            boolean wasError = true;

            try {

                // Sums the size of every pooled file this backup uses plus its database file;
                // images of 100 and 200 bytes, one 50-byte recording and a 1000-byte database give
                // 1350, counting files pooled by earlier backups too.
                long fileSize = 0L;

                String localAttachmentPath = UserDataDirectory.Attachment.get();
                File localAttachmentRoot = new File(localAttachmentPath);
                File[] files = localAttachmentRoot.listFiles();
                if (files != null) {
                    for (File file1 : files) {
                        // Only image files that isOrphanAttachment does not flag are backed up,
                        // and a file already in the pool is reused instead of copied again.
                        if (AttachmentUtils.isImageFileName(file1.getName()) && !AttachmentUtils.isOrphanAttachment(file1)) {
                            File backupFile = new File(attachmentPath + file1.getName());
                            if (!backupFile.exists()) {
                                if (!DriveSyncUtils.copyFile(file1, backupFile)) {
                                    backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.backup_failed));
                                    return false;
                                }
                            }
                            fileSize += backupFile.length();
                        }
                    }
                }

                String localRecordingPath = UserDataDirectory.Recording.get();
                File localRecordingRoot = new File(localRecordingPath);
                files = localRecordingRoot.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Same rule for recordings: only m4a files that isOrphan does not flag,
                        // reusing any pooled copy.
                        if (RecordingUtils.isM4a(file.getName()) && !RecordingUtils.isOrphan(file)) {
                            File backupFile = new File(recordingPath + file.getName());
                            if (!backupFile.exists()) {
                                if (!DriveSyncUtils.copyFile(file, backupFile)) {
                                    backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.backup_failed));
                                    return false;
                                }
                            }
                            fileSize += backupFile.length();
                        }
                    }
                }

                // Count and size start at zero and are filled in once the database has been
                // written.
                backup = new Backup(type, 0, 0L, System.currentTimeMillis());

                LocalBackupRoomDatabase localBackupDatabase = LocalBackupRoomDatabase.getInstance();
                localBackupDatabase.beginTransaction();
                try {

                    // This first insert exists to obtain the row id that names the backup's folder
                    // and database file.
                    long rowId = backupViewModel.insertBackup(backup);

                    if (ObjectUtils.isPositive(rowId)) {

                        backup.setId(rowId);

                        String backupFolder = getBackupFolder(backup);
                        // Wipes any folder already present for this id before writing into it.
                        ObjectUtils.deleteRecursivelyPath(backupFolder, false);
                        if (!ObjectUtils.ensureDirectoryPath(backupFolder)) {
                            backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.backup_failed));
                            return false;
                        }

                        String backupPath = getBackupPath(backup);

                        // BackupSync writes the backup database to this path; the two calls after
                        // it pass the pool prefixes to its attachment and recording entries.
                        BackupSync.writeBackupDatabase(backupPath, false);

                        NoteAttachments.of(backupPath).updatePathsWithPrefix(BackupDirectory.Attachment.get());
                        RecordingQuery.of(backupPath).updatePathsWithPrefix(BackupDirectory.Recording.get());

                        int count = NoteListQueries.forTable(backupPath).countNotes();
                        fileSize += new File(backupPath).length();

                        backup.setCount(count);
                        backup.setSize(fileSize);

                        // The same Backup, now with id, count and size set, is passed to
                        // insertBackup a second time before the commit is marked; wasError is
                        // cleared only after that.
                        backupViewModel.insertBackup(backup);

                        localBackupDatabase.setTransactionSuccessful();

                        wasError = false;

                    } else {
                        // A non-positive id leaves wasError true, so the cleanup runs and the
                        // method returns false below.
                        backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.backup_failed));
                    }
                } finally {
                    localBackupDatabase.endTransaction();
                }
            } finally {
                // Also runs after an early return or exception inside the try, so a partly written
                // backup folder is removed.
                if (wasError) {
                    if (backup != null && ObjectUtils.isPositive(backup.getId())) {

                        String backupFolder = getBackupFolder(backup);
                        String backupPath = getBackupPath(backup);

                        NamedDatabaseRegistry.INSTANCE.closeDatabase(backupPath);
                        ObjectUtils.deleteFilePath(backupFolder);
                    }

                    AttachmentUtils.deleteOrphanBackupAttachments();
                    RecordingUtils.deleteUnbackedUpRecordings();
                }
            }

            // Each handled failure already posted backup_failed, so this return adds no message.
            if (wasError) {
                return false;
            }

            backupViewModel.getMessageLiveData().postValue(WeNoteApplication.getInstance().getString(R.string.backup_success));
            return true;
        }
    }

    /**
     * Order-sensitive comparison: equal sizes and every pair at the same index equal by
     * equalsForBackup; two empty lists are equal.
     */
    public static boolean attachmentsEqual(List<Attachment> oAttachments, List<Attachment> nAttachments) {

        int length = oAttachments.size();
        if (length != nAttachments.size()) {
            return false;
        }

        for (int i = 0; i < length; ++i) {

            Attachment oAttachment = oAttachments.get(i);
            Attachment nAttachment = nAttachments.get(i);
            if (!oAttachment.equalsForBackup(nAttachment)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same order-sensitive rule as attachmentsEqual, applied to recordings.
     */
    public static boolean recordingsEqual(List<Recording> oRecordings, List<Recording> nRecordings) {

        int length = oRecordings.size();
        if (length != nRecordings.size()) {
            return false;
        }

        for (int i = 0; i < length; ++i) {

            Recording oRecording = oRecordings.get(i);
            Recording nRecording = nRecordings.get(i);
            if (!oRecording.equalsForBackup(nRecording)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same order-sensitive rule for notes, used by isBackupNeeded to spot changes since the last
     * backup.
     */
    private static boolean notesEqual(List<Note> oNotes, List<Note> nNotes) {

        int length = oNotes.size();
        if (length != nNotes.size()) {
            return false;
        }

        for (int i = 0; i < length; ++i) {

            Note oNote = oNotes.get(i);
            Note nNote = nNotes.get(i);
            if (!oNote.equalsForBackup(nNote)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Cancels by the tag scheduleBackupWork attaches, so every periodic request made there is
     * removed.
     */
    public static void cancelBackupWork() {
        WorkManager.getInstance().cancelAllWorkByTag("com.melsavo.wenote.backup.BackupWorker");
    }

    /**
     * Stamps the note as synced now, and also resets its trashed time to now when it is in the
     * trash.
     */
    public static void updateTimestamps(Note note) {

        long now = System.currentTimeMillis();

        PlainNote plainNote = note.getPlainNote();
        plainNote.setSyncedTimestamp(now);
        if (plainNote.isTrashed()) {
            plainNote.setTrashedTimestamp(now);
        }
    }

    /**
     * Example: id 7 gives Database.get() followed by "7" and a separator; ObjectUtils.check
     * rejects a backup without a positive id before any path is built.
     */
    public static String getBackupFolder(Backup backup) {
        long id = backup.getId();
        ObjectUtils.check(ObjectUtils.isPositive(id));
        return BackupDirectory.Database.get() + id + File.separator;
    }

    /**
     * Mirrors the backup folder under the import folder, with the Database directory name as an
     * extra level, matching the zip layout exportBackup writes.
     */
    private static String getImportFolder(Backup backup) {
        long id = backup.getId();
        ObjectUtils.check(ObjectUtils.isPositive(id));
        return BackupDirectory.Import.get() + BackupDirectory.Database.directory + File.separator + id + File.separator;
    }

    /**
     * Same layout under the export folder; exportBackup stages the copied database here.
     */
    private static String getExportFolder(Backup backup) {
        long id = backup.getId();
        ObjectUtils.check(ObjectUtils.isPositive(id));
        return BackupDirectory.Export.get() + BackupDirectory.Database.directory + File.separator + id + File.separator;
    }

    private static String getExportDirectory() {
        return BackupDirectory.Export.get();
    }

    private static String getImportDirectory() {
        return BackupDirectory.Import.get();
    }

    /**
     * The file name matches the zip entry exportBackup writes, so the extracted local-backup
     * database is found here.
     */
    private static String getLocalBackupImportPath() {
        return getImportDirectory() + "local-backup";
    }

    /**
     * Export-side location of the single-row local-backup database that exportBackup zips.
     */
    private static String getLocalBackupExportPath() {
        return getExportDirectory() + "local-backup";
    }

    /**
     * Fixed zip location inside the export folder, which exportBackup wipes at the start of each
     * export.
     */
    private static File getExportZipFile() {
        return new File(BackupDirectory.Export.get() + "wenote.zip");
    }

    /**
     * The database file sits in its own folder under the same id, so id 7 gives a path ending in
     * 7, a separator and 7.
     */
    public static String getBackupPath(Backup backup) {
        long id = backup.getId();
        ObjectUtils.check(ObjectUtils.isPositive(id));
        return getBackupFolder(backup) + id;
    }

    /**
     * Path of an extracted database, read by importBackup with the id it had when exported.
     */
    private static String getImportPath(Backup backup) {
        long id = backup.getId();
        ObjectUtils.check(ObjectUtils.isPositive(id));
        return getImportFolder(backup) + id;
    }

    /**
     * Destination of the database copy that exportBackup zips.
     */
    private static String getExportPath(Backup backup) {
        long id = backup.getId();
        ObjectUtils.check(ObjectUtils.isPositive(id));
        return getExportFolder(backup) + id;
    }

    /**
     * Always cancels existing work first, so calling this again replaces the schedule and turning
     * auto backup off leaves none. Requests repeat every 129600000 ms, which is 36 hours, and
     * carry the tag cancelBackupWork cancels by.
     */
    public static void scheduleBackupWork() {

        cancelBackupWork();
        if (!WeNoteOptions.isAutoBackup()) {
            return;
        }

        PeriodicWorkRequest backupRequest = new PeriodicWorkRequest.Builder(BackupWorker.class, 129600000L, TimeUnit.MILLISECONDS)
                .addTag("com.melsavo.wenote.backup.BackupWorker")
                .build();

        WorkManager.getInstance().enqueue(backupRequest);
    }
}
