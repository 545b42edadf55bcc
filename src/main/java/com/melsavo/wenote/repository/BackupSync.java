/*
 * Moves note, tab, trash and password data between the live Room database and separately opened
 * named backup databases. syncWithBackup merges a backup file into the live data by uuid and
 * synced timestamp. restoreFromBackup replaces the live content with a backup's.
 * backupToNamedDatabase and copyBackupDatabase clear a named database and then fill it. Each of
 * these works inside one transaction on the database it writes and closes every named database it
 * opened in a finally block. The single-thread executor is also where NoteRepository queues its
 * writes, so work submitted to it runs one task at a time in submission order.
 */
package com.melsavo.wenote.repository;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.UserDataDirectory;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.backup.BackupUtils;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.ImaginaryUuid;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoTrash;
import com.melsavo.wenote.model.Trash;
import com.melsavo.wenote.reminder.Reminder;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.sync.DriveSyncUtils;
import com.melsavo.wenote.ui.ThemeUtils;
import com.melsavo.wenote.widget.WidgetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackupSync
{
    /**
     * There is one worker thread and nothing here shuts it down, so tasks queued from anywhere run
     * strictly one after another and two queued writes never overlap.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static Executor getExecutor()
    {
        return executor;
    }

    /**
     * Changes each note in place and returns the same list, so callers may ignore the result. A
     * note whose reminder type is None but whose last timestamp is non-zero gets that timestamp
     * set to 0, and one event is logged for each such note. Notes with any other reminder type are
     * left alone.
     */
    private static List<Note> fixReminderTimestamps(List<Note> notes)
    {
        for (Note note : notes) {
            if (note.getPlainNote().getReminderType() == Reminder.Type.None &&
                    note.getPlainNote().getReminderLastTimestamp() != 0) {
                ObjectUtils.logEvent("Utils", "backwardCompatibleFix", null);
                note.getPlainNote().setReminderLastTimestamp(0);
            }
        }
        return notes;
    }

    public static void backupToSyncDatabase()
    {
        backupToNamedDatabase(DriveSyncUtils.getBackupFilePath(), true);
    }

    /**
     * Replaces destination's content with a copy of source built by copyWithoutUuid, but keeps
     * destination's own plain note id. Attachments and recordings get id 0 and the kept id as
     * their parent, so inserting the note adds them as new rows under destination rather than
     * reusing source's row ids.
     */
    public static void copyNoteWithoutUuid(Note source, Note destination)
    {
        long id = destination.getPlainNote().getId();
        Note cNote = source.copyWithoutUuid();
        destination.setAttachments(cNote.getAttachments());
        destination.setRecordings(cNote.getRecordings());
        destination.setPlainNote(cNote.getPlainNote());
        // The id is set after setPlainNote because the copied plain note would otherwise carry
        // whatever id the copy holds.
        destination.getPlainNote().setId(id);

        for (Attachment attachment : destination.getAttachments()) {
            attachment.setId(0);
            attachment.setPlainNoteId(id);
        }

        for (Recording recording : destination.getRecordings()) {
            recording.setId(0);
            recording.setPlainNoteId(id);
        }
    }

    /**
     * Works like copyNoteWithoutUuid but uses copy(), so the uuid travels with the content.
     * syncWithBackup checks afterwards that the uuids still match, which keeps a merged note
     * paired with its backup counterpart.
     */
    private static void copyNote(Note source, Note destination)
    {
        long id = destination.getPlainNote().getId();
        Note cNote = source.copy();
        destination.setAttachments(cNote.getAttachments());
        destination.setRecordings(cNote.getRecordings());
        destination.setPlainNote(cNote.getPlainNote());
        destination.getPlainNote().setId(id);

        for (Attachment attachment : destination.getAttachments()) {
            attachment.setId(0);
            attachment.setPlainNoteId(id);
        }

        for (Recording recording : destination.getRecordings()) {
            recording.setId(0);
            recording.setPlainNoteId(id);
        }
    }

    public static String getLocalBackupPath()
    {
        // This is plain string concatenation, so the root path must already end in a separator for
        // the result to name an entry inside it.
        return BackupUtils.getBackupRootPath() + "local-backup";
    }

    /**
     * Copies the editable fields, including the synced timestamp. It leaves the uuid, type and
     * icon index alone, so destination keeps its identity, and the uuid checks made after each
     * call rely on that.
     */
    private static void copyTabInfo(TabInfo source, TabInfo destination)
    {
        destination.setName(source.getName());
        destination.setSyncedTimestamp(source.getSyncedTimestamp());
        destination.setColorIndex(source.getColorIndex());
        destination.setCustomColor(source.getCustomColor());
        destination.setOrder(source.getOrder());
        destination.setFocused(source.isFocused());
    }

    /**
     * Merges the sync backup file into the live database inside one live transaction. Tabs come
     * first: live tabs trashed on either side are deleted, other live tabs are updated from a
     * newer matching backup tab, and unmatched backup tabs are added. Notes follow the same
     * pattern by uuid. Then tabs are created for labels that have none, trash records are replaced
     * and pruned, and a missing password is filled in. The backup database is read inside the live
     * transaction but never written.
     */
    public static void syncWithBackup()
    {
        // Trash uuids from both sides are combined, so anything deleted on either side is removed
        // locally and never re-added from the backup.
        Set<String> trashSet = new HashSet<>();
        Set<String> tabsTrashSet = new HashSet<>();

        Set<String> tabNameSet = new HashSet<>();
        Set<String> newTabsToCreate = new HashSet<>();

        Map<String, Note> backupNoteMap = new HashMap<>();
        Map<String, TabInfo> backupTabUuidMap = new HashMap<>();
        // Backup tabs are indexed twice: by uuid, and by name as a fallback for live tabs whose
        // uuid the backup lacks. If two backup tabs share a name, the one read last wins.
        Map<String, TabInfo> backupTabNameMap = new HashMap<>();

        List<Note> notesToUpdate = new ArrayList<>();
        List<Note> notesToAdd = new ArrayList<>();
        List<Note> notesToDelete = new ArrayList<>();
        Set<String> liveRoomUuidSet = new HashSet<>();

        List<TabInfo> tabsToUpdate = new ArrayList<>();
        List<TabInfo> tabsToAdd = new ArrayList<>();
        List<TabInfo> tabsToDelete = new ArrayList<>();
        Set<String> liveRoomTabUuidSet = new HashSet<>();
        Set<String> liveRoomTabNameSet = new HashSet<>();

        WeNoteNamedRoomDatabase backupDatabase = WeNoteNamedRoomDatabase.newInstance(
                DriveSyncUtils.getBackupFilePath());

        WeNoteRoomDatabase roomDatabase = WeNoteRoomDatabase.getInstance();
        roomDatabase.beginTransaction();
        try {
            List<Trash> trashed = roomDatabase.noteDao().getTrashedEntries();
            for (Trash key : trashed) {
                trashSet.add(key.getUuid());
            }
            List<Trash> backupTrashed = backupDatabase.noteDao().getTrashedEntries();
            for (Trash key : backupTrashed) {
                trashSet.add(key.getUuid());
            }

            List<TabInfoTrash> tabsTrash = roomDatabase.tabInfoDao().getTabInfoTrashes();
            for (TabInfoTrash key : tabsTrash) {
                tabsTrashSet.add(key.getUuid());
            }
            List<TabInfoTrash> backupTabsTrash = backupDatabase.tabInfoDao().getTabInfoTrashes();
            for (TabInfoTrash key : backupTabsTrash) {
                tabsTrashSet.add(key.getUuid());
            }

            List<Note> backupNotes = backupDatabase.noteDao().getAllNotes();
            for (Note backupNote : backupNotes) {
                backupNoteMap.put(backupNote.getPlainNote().getUuid(), backupNote);
            }

            List<TabInfo> backupTabs = backupDatabase.tabInfoDao().getAllTabInfos();
            for (TabInfo backupTab : backupTabs) {
                backupTabUuidMap.put(backupTab.getUuid(), backupTab);
                backupTabNameMap.put(backupTab.getName(), backupTab);
            }

            List<TabInfo> tabs = roomDatabase.tabInfoDao().getAllTabInfos();
            for (TabInfo tab : tabs) {
                String uuid = tab.getUuid();
                String name = tab.getName();
                liveRoomTabUuidSet.add(uuid);
                if (tabsTrashSet.contains(uuid)) {
                    tabsToDelete.add(tab);
                } else {
                    // Example: a live tab "Work" has uuid A, and the backup holds "Work" with uuid
                    // B and a newer synced timestamp. The uuid lookup misses and the name lookup
                    // finds B, so B's fields are copied into A. B is then never added, because
                    // "Work" has entered liveRoomTabNameSet.
                    TabInfo backupTab = backupTabUuidMap.get(uuid);
                    if (backupTab == null) {
                        backupTab = backupTabNameMap.get(name);
                    }

                    // Only a strictly newer backup timestamp wins; on a tie the live tab stays
                    // unchanged.
                    if (backupTab != null &&
                            backupTab.getSyncedTimestamp() > tab.getSyncedTimestamp()) {
                        copyTabInfo(backupTab, tab);
                        ObjectUtils.check(tab.getUuid().equals(uuid));
                        tabsToUpdate.add(tab);
                    }

                    // The name is read after any copy, so it may be the backup's name. Blank names
                    // are never recorded.
                    if (!ObjectUtils.isBlank(tab.getName())) {
                        liveRoomTabNameSet.add(tab.getName());
                    }
                }
            }

            for (Map.Entry<String, TabInfo> entry : backupTabUuidMap.entrySet()) {
                TabInfo backupTab = entry.getValue();
                String uuid = backupTab.getUuid();
                String name = backupTab.getName();
                // A backup tab is added only if its uuid is unknown locally, it is not trashed on
                // either side, and its name doesn't clash with a live tab. Blank-named backup tabs
                // skip the name test.
                if (!liveRoomTabUuidSet.contains(uuid) && !tabsTrashSet.contains(uuid) &&
                        (ObjectUtils.isBlank(name) || !liveRoomTabNameSet.contains(name))) {
                    TabInfo newTab = new TabInfo(backupTab.getType(), backupTab.getName(),
                            backupTab.getColorIndex(), backupTab.getCustomColor(),
                            backupTab.getIconIndex(), backupTab.getUuid());
                    copyTabInfo(backupTab, newTab);
                    ObjectUtils.check(newTab.getUuid().equals(uuid));
                    ObjectUtils.check(backupTab.getUuid().equals(newTab.getUuid()));
                    tabsToAdd.add(newTab);
                }
            }
            // Deletes, updates and additions are all written after both passes, so neither pass
            // sees the other's changes. Updated tabs go through insertTabInfos just like new ones.
            roomDatabase.tabInfoDao().deleteTabInfos(tabsToDelete);
            roomDatabase.tabInfoDao().insertTabInfos(tabsToUpdate);
            roomDatabase.tabInfoDao().insertTabInfos(tabsToAdd);

            ObjectUtils.saveTabs(null, TabInfoRepository.INSTANCE.getTabInfos(), false);

            // The merge may leave a number of Settings tabs other than one; this only logs the
            // count and carries on.
            int settingsCount = roomDatabase.tabInfoDao().getTabInfosByType(TabInfo.Type.Settings.code).size();
            if (settingsCount != 1) {
                ObjectUtils.logEvent("Utils", "syncFromBackupDB", "fatal : " + settingsCount +
                        ", 1.59");
            }

            // Names are read again after the tab writes, so note labels are checked against the
            // merged tab list.
            tabs = roomDatabase.tabInfoDao().getAllTabInfos();
            for (TabInfo tab : tabs) {
                if (!ObjectUtils.isBlank(tab.getName())) {
                    tabNameSet.add(tab.getName());
                }
            }

            List<Note> notes = roomDatabase.noteDao().getAllNotes();
            for (Note note : notes) {
                String uuid = note.getPlainNote().getUuid();
                liveRoomUuidSet.add(uuid);
                if (trashSet.contains(uuid)) {
                    notesToDelete.add(note);
                } else {
                    Note backupNote = backupNoteMap.get(uuid);
                    // The same strictly-newer rule as for tabs applies. A note updated from the
                    // backup has its last and active reminder timestamps set to 0.
                    if (backupNote != null && backupNote.getPlainNote().getSyncedTimestamp() >
                            note.getPlainNote().getSyncedTimestamp()) {
                        copyNote(backupNote, note);
                        ObjectUtils.check(note.getPlainNote().getUuid().equals(uuid));
                        ObjectUtils.check(backupNote.getPlainNote().getUuid()
                                .equals(note.getPlainNote().getUuid()));
                        note.getPlainNote().setReminderLastTimestamp(0);
                        note.getPlainNote().setReminderActiveTimestamp(0);
                        String label = note.getPlainNote().getLabel();
                        if (!ObjectUtils.isBlank(label) && !tabNameSet.contains(label)) {
                            newTabsToCreate.add(label);
                        }
                        notesToUpdate.add(note);
                    } else {
                        // Labels are gathered from every kept live note, merged or not, so any
                        // non-blank label without a tab gets one below.
                        String label = note.getPlainNote().getLabel();
                        if (!ObjectUtils.isBlank(label) && !tabNameSet.contains(label)) {
                            newTabsToCreate.add(label);
                        }
                    }
                }
            }

            // A backup note that is absent locally and not trashed on either side becomes a new
            // note. copyNote keeps the backup's uuid, and the plain note id comes from new Note().
            for (Map.Entry<String, Note> entry : backupNoteMap.entrySet()) {
                Note backupNote = entry.getValue();
                String uuid = backupNote.getPlainNote().getUuid();
                if (!liveRoomUuidSet.contains(uuid) && !trashSet.contains(uuid)) {
                    Note newRoomNote = new Note();
                    copyNote(backupNote, newRoomNote);
                    ObjectUtils.check(newRoomNote.getPlainNote().getUuid().equals(uuid));
                    ObjectUtils.check(backupNote.getPlainNote().getUuid()
                            .equals(newRoomNote.getPlainNote().getUuid()));
                    newRoomNote.getPlainNote().setReminderLastTimestamp(0);
                    newRoomNote.getPlainNote().setReminderActiveTimestamp(0);
                    String label = newRoomNote.getPlainNote().getLabel();
                    if (!ObjectUtils.isBlank(label) && !tabNameSet.contains(label)) {
                        newTabsToCreate.add(label);
                    }
                    notesToAdd.add(newRoomNote);
                }
            }

            roomDatabase.noteDao().deleteNotesPermanently(notesToDelete);
            WeNoteOptions.setShouldDeleteOrphanAttachments(true);
            WeNoteOptions.setShouldDeleteOrphanRecordings(true);

            roomDatabase.noteDao().insertAll(notesToUpdate);
            roomDatabase.noteDao().insertAll(notesToAdd);

            // newTabsToCreate is a set, so each missing label is handled once. existsByName is
            // checked on every pass because each pass writes a tab through TabInfoRepository.
            for (String tabName : newTabsToCreate) {
                if (TabInfoRepository.INSTANCE.existsByName(tabName)) {
                    continue;
                }
                List<TabInfo> tabInfos = TabInfoRepository.INSTANCE.getTabInfos();
                int colorIndex;
                {
                    // The colour is the one after the last used index, wrapping around. For
                    // example, last index 4 with 5 colours gives (4 + 1) % 5 = 0. An unset last
                    // colour starts at 0.
                    int lastColorIndex = ObjectUtils.getLastColorIndex(tabInfos);
                    if (ThemeUtils.isColorUnset(lastColorIndex)) {
                        colorIndex = 0;
                    } else {
                        colorIndex = ++lastColorIndex % TabInfo.getColorsAttrsLength();
                    }
                }
                TabInfo tabInfo = TabInfo.newInstance(
                        TabInfo.Type.Custom,
                        tabName,
                        colorIndex,
                        0,
                        -1);

                tabInfo.setSyncedTimestamp(System.currentTimeMillis());
                tabInfos.add(tabInfo);
                // The Settings tab is sorted last before the orders are recomputed, and the new
                // tab and the new orders are written together.
                ObjectUtils.sortSettingsLast(tabInfos);
                List<TabInfoItemKey> updatedOrder = ObjectUtils.updateTabInfoOrders(tabInfos);
                TabInfoRepository.INSTANCE.updateTabInfoWithItems(tabInfo, updatedOrder);
            }

            // Alarms are cancelled using the live ids of the deleted notes, after the rows are
            // gone.
            for (Note note : notesToDelete) {
                ReminderUtils.cancelSystemAlarm(note.getPlainNote().getId());
            }

            roomDatabase.noteDao().resetAllStates();
            // The live tab trash is emptied and replaced by the backup's. The backup's note trash
            // entries are inserted as well.
            roomDatabase.tabInfoDao().deleteAllTabInfoTrashes();

            roomDatabase.noteDao().insertTrashEntries(backupDatabase.noteDao().getTrashedEntries());
            roomDatabase.tabInfoDao().insertTabInfoTrashes(backupDatabase.tabInfoDao().getTabInfoTrashes());

            {
                long now = System.currentTimeMillis();
                // 1000 × 60 × 60 × 24 × 30 × 3 = 7,776,000,000 ms, which is 90 days. The long
                // literal keeps the product from overflowing int. Trash records on both tables
                // older than that are then removed.
                long threeMonths = 1000L * 60 * 60 * 24 * 30 * 3;
                roomDatabase.noteDao().deleteTrashBefore(now - threeMonths);
                roomDatabase.tabInfoDao().deleteTabInfoTrashesBefore(now - threeMonths);
            }

            // The backup's password is used only when the live database has none and holds at
            // least one note; an existing live password is never replaced here.
            if (roomDatabase.passwordDao().getPassword() == null) {
                Password password = backupDatabase.passwordDao().getPassword();
                if (password != null && roomDatabase.noteDao().hasAnyNote()) {
                    roomDatabase.passwordDao().insertPassword(password);
                }
            }

            WidgetUtils.removeOrphanedStickyNoteConfigs();
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
            backupDatabase.close();
        }
    }

    /**
     * Replaces the live tabs, notes and password with the backup file's, inside one transaction on
     * the live database, then swaps in the restore attachment and recording directories. Restored
     * notes are built with copyWithoutUuid. Restored custom tabs get their uuid from
     * TabInfo.newInstance. Each of these uuids is recorded as an ImaginaryUuid row.
     */
    public static void restoreFromBackup(String backupFileName)
    {
        WeNoteNamedRoomDatabase backupDatabase = WeNoteNamedRoomDatabase.newInstance(backupFileName);
        WeNoteRoomDatabase roomDatabase = WeNoteRoomDatabase.getInstance();
        roomDatabase.beginTransaction();
        try {
            // The list is copied before this run records any new uuids, so the cleanup loop at the
            // end touches only rows left by earlier runs.
            List<ImaginaryUuid> imaginaryUuids = new ArrayList<>(
                    roomDatabase.imaginaryUuidDao().getImaginaryUuids());

            List<TabInfo> tabs = roomDatabase.tabInfoDao().getAllTabInfos();
            // Immutable-type tabs are deleted outright and rebuilt from the backup below with
            // their uuid. Every other tab goes through moveTabInfoToTrash.
            for (TabInfo tab : tabs) {
                if (tab.isImmutableType()) {
                    roomDatabase.tabInfoDao().deleteTabInfo(tab);
                } else {
                    TabInfoRepository.INSTANCE.moveTabInfoToTrash(tab);
                }
            }

            tabs = backupDatabase.tabInfoDao().getAllTabInfos();
            for (TabInfo tab : tabs) {
                TabInfo newTab;
                boolean shouldInsertNewUuid;
                // Immutable types keep the backup's uuid. Other types use the newInstance overload
                // without a uuid, and the uuid that overload gives is recorded.
                if (tab.isImmutableType()) {
                    newTab = TabInfo.newInstance(
                            tab.getType(),
                            tab.getName(),
                            tab.getColorIndex(),
                            tab.getCustomColor(),
                            tab.getIconIndex(),
                            tab.getUuid());
                    shouldInsertNewUuid = false;
                } else {
                    newTab = TabInfo.newInstance(
                            tab.getType(),
                            tab.getName(),
                            tab.getColorIndex(),
                            tab.getCustomColor(),
                            tab.getIconIndex());
                    shouldInsertNewUuid = true;
                }

                copyTabInfo(tab, newTab);
                if (shouldInsertNewUuid) {
                    roomDatabase.imaginaryUuidDao().insertImaginaryUuid(
                            new ImaginaryUuid(newTab.getUuid()));
                }
                // This is set after copyTabInfo, which would otherwise bring in the backup's
                // timestamp. Restored tabs therefore win a later syncWithBackup comparison against
                // any older copy.
                newTab.setSyncedTimestamp(System.currentTimeMillis());
                roomDatabase.tabInfoDao().insertTabInfo(newTab);
            }

            // Every live note is removed, and the alarms are cancelled afterwards using the old
            // ids.
            List<Note> notes = roomDatabase.noteDao().getAllNotes();
            roomDatabase.noteDao().deleteNotesPermanently(notes);
            WeNoteOptions.setShouldDeleteOrphanAttachments(true);
            WeNoteOptions.setShouldDeleteOrphanRecordings(true);

            for (Note note : notes) {
                ReminderUtils.cancelSystemAlarm(note.getPlainNote().getId());
            }

            notes = backupDatabase.noteDao().getAllNotes();

            // Each backup note becomes a new note. Its uuid is recorded, and BackupUtils adjusts
            // its timestamps before the insert.
            for (Note note : notes) {
                Note newNote = new Note();
                copyNoteWithoutUuid(note, newNote);
                roomDatabase.imaginaryUuidDao().insertImaginaryUuid(
                        new ImaginaryUuid(newNote.getPlainNote().getUuid()));
                BackupUtils.updateTimestamps(newNote);
                roomDatabase.noteDao().insert(newNote);
            }

            // For each uuid recorded before this run, the tab trash entry with that uuid is
            // deleted, and then the record itself is deleted.
            for (ImaginaryUuid imaginaryUuid : imaginaryUuids) {
                roomDatabase.tabInfoDao().deleteTabInfoTrashByUuid(imaginaryUuid.getUuid());
                roomDatabase.noteDao().countByUuid(imaginaryUuid.getUuid());
                roomDatabase.imaginaryUuidDao().deleteImaginaryUuid(imaginaryUuid);
            }

            // Stored paths are rewritten with the live directory prefix before the restore
            // directories are renamed into those locations below.
            AttachmentStore.INSTANCE.updatePathsWithPrefix(UserDataDirectory.Attachment.get());
            RecordingRepository.INSTANCE.updatePathsWithPrefix(UserDataDirectory.Recording.get());
            // The password follows the backup exactly: if the backup has none, the live one is
            // deleted.
            Password password = backupDatabase.passwordDao().getPassword();
            if (password == null) {
                roomDatabase.passwordDao().deletePassword();
            } else {
                roomDatabase.passwordDao().insertPassword(password);
            }

            ObjectUtils.deleteFilePath(UserDataDirectory.Attachment.get());
            new File(UserDataDirectory.RestoreAttachment.get())
                    .renameTo(new File(UserDataDirectory.Attachment.get()));
            ObjectUtils.deleteFilePath(UserDataDirectory.Recording.get());
            new File(UserDataDirectory.RestoreRecording.get())
                    .renameTo(new File(UserDataDirectory.Recording.get()));

            WidgetUtils.removeOrphanedStickyNoteConfigs();

            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
            backupDatabase.close();
        }
    }

    /**
     * Copies between two named databases. The destination is cleared, then filled with notes
     * (reminder timestamps fixed), tabs and the password. Trash records are not copied. Both
     * databases are closed in finally, including on failure.
     */
    public static void copyBackupDatabase(String sourceName, String destinationName)
    {
        WeNoteNamedRoomDatabase source = WeNoteNamedRoomDatabase.newInstance(sourceName);
        WeNoteNamedRoomDatabase destination = WeNoteNamedRoomDatabase.newInstance(destinationName);

        destination.beginTransaction();
        try {
            destination.clearAllTables();

            BaseNoteDao noteDao = destination.noteDao();
            List<Note> notes = source.noteDao().getAllNotes();
            fixReminderTimestamps(notes);
            noteDao.insertAll(notes);
            destination.tabInfoDao().insertTabInfos(source.tabInfoDao().getAllTabInfos());
            Password password = source.passwordDao().getPassword();
            if (password != null) {
                destination.passwordDao().insertPassword(password);
            }
            destination.setTransactionSuccessful();
        } finally {
            destination.endTransaction();
            destination.close();
            source.close();
        }
    }

    /**
     * Clears the named database first, so it ends up holding only the live data. Trash records are
     * copied only when includeDeletedNotes is true. Only the destination is closed; the live
     * database comes from getInstance.
     */
    public static void backupToNamedDatabase(String name, boolean includeDeletedNotes)
    {
        WeNoteRoomDatabase source = WeNoteRoomDatabase.getInstance();
        WeNoteNamedRoomDatabase destination = WeNoteNamedRoomDatabase.newInstance(name);

        destination.beginTransaction();
        try {
            destination.clearAllTables();

            BaseNoteDao noteDao = destination.noteDao();
            List<Note> notes = source.noteDao().getAllNotes();
            fixReminderTimestamps(notes);
            noteDao.insertAll(notes);
            if (includeDeletedNotes) {
                destination.noteDao().insertTrashEntries(source.noteDao().getTrashedEntries());
            }
            destination.tabInfoDao().insertTabInfos(source.tabInfoDao().getAllTabInfos());
            if (includeDeletedNotes) {
                destination.tabInfoDao().insertTabInfoTrashes(source.tabInfoDao().getTabInfoTrashes());
            }
            Password password = source.passwordDao().getPassword();
            if (password != null) {
                destination.passwordDao().insertPassword(password);
            }
            destination.setTransactionSuccessful();
        } finally {
            destination.endTransaction();
            destination.close();
        }
    }

    /**
     * Merges the extracted sync file into the local database; the name the Drive sync uses for
     * syncWithBackup.
     */
    public static void importExtractedBackup()
    {
        syncWithBackup();
    }

    /**
     * Writes the local state, trash records included, to the sync file before it is uploaded;
     * the name the Drive sync uses for backupToSyncDatabase.
     */
    public static void exportBackup()
    {
        backupToSyncDatabase();
    }

    /**
     * Fills the named backup database from the live one; the name the local backup uses for
     * backupToNamedDatabase.
     */
    public static void writeBackupDatabase(String name, boolean includeDeletedNotes)
    {
        backupToNamedDatabase(name, includeDeletedNotes);
    }
}
