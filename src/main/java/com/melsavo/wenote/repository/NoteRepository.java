/*
 * Gives the app one entry point to the live Room database's note DAO. Reads either return Room
 * LiveData, which re-queries when the observed tables change, or a plain list fetched on the
 * calling thread; the Sync names mark the blocking reads. Each Async method wraps one DAO call, or
 * a short sequence of them, in a task on BackupSync's single-thread executor. Those writes run one
 * at a time in the order they were queued, and never overlap any other task on that executor.
 * Several methods are aliases that reach the same DAO call under another name.
 */
package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.note.NoteRef;
import com.melsavo.wenote.note.NoteRefAlt;
import com.melsavo.wenote.trash.TrashedNoteKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public enum NoteRepository
{
    INSTANCE;

    /**
     * Blocking. Returns whatever insertAfterApplying returns; insertNoteAsync discards that value.
     */
    public long insertNote(Note note, List<TabInfoItemKey> orderedTabItemKeys)
    {
        return WeNoteRoomDatabase.getInstance().noteDao().insertAfterApplying(note, orderedTabItemKeys);
    }

    public LiveData<List<Note>> getActiveNotes()
    {
        // Same DAO call as getAllNotesLive.
        return WeNoteRoomDatabase.getInstance().noteDao().getAllLive();
    }

    public LiveData<Integer> getNoteCountByTab(long tabId)
    {
        return WeNoteRoomDatabase.getInstance().noteDao().countLive(tabId);
    }

    public LiveData<List<Note>> getNotesByName(String name)
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getLiveByName(name);
    }

    public void saveReminderActiveTimestamp(long noteId, long newOrder, long newModifiedTimestamp)
    {
        WeNoteRoomDatabase.getInstance().noteDao().updateReminderActiveTimestamp(noteId, newOrder, newModifiedTimestamp);
    }

    /**
     * The lambda captures the caller's list references, so changes made to those lists before the
     * task runs are what gets written. Nothing is reported back to the caller.
     */
    public void clearRemindersAsync(
            List<Long> ids, List<TabInfoItemKey> orderedTabItemKeys, long updateTimestamp)
    {
        BackupSync.getExecutor().execute(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().clearAllReminders(ids, orderedTabItemKeys, updateTimestamp);
        });
    }

    public LiveData<List<Note>> getNotesInTrash()
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getArchivedLive();
    }

    public LiveData<List<Note>> searchNotes(String keyword)
    {
        // Same DAO call as searchAllNotesLive. The keyword is passed as given, with no wildcards
        // added.
        return WeNoteRoomDatabase.getInstance().noteDao().searchNotesLive(keyword);
    }

    public List<Note> getCalendarNotesSync(long timestamp)
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getNotesOf(timestamp);
    }

    public void saveReminderLastTimestamp(long noteId, long newOrder, long newModifiedTimestamp)
    {
        WeNoteRoomDatabase.getInstance().noteDao().updateReminderLastTimestamp(noteId, newOrder, newModifiedTimestamp);
    }

    /**
     * Calls insertNote inside the task, so the value it returns is lost.
     */
    public void insertNoteAsync(Note note, List<TabInfoItemKey> orderedTabItemKeys)
    {
        BackupSync.getExecutor().execute(() -> insertNote(note, orderedTabItemKeys));
    }

    public void updateNoteColorsAsync(List<Long> ids, int colorIndex, int customColor,
                                 List<TabInfoItemKey> orderedTabItemKeys, long updateTimestamp)
    {
        BackupSync.getExecutor().execute(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().updateAllColors(
                    ids, colorIndex, customColor, orderedTabItemKeys, updateTimestamp);
        });
    }

    public void trashNotesAsync(List<Long> ids, long trashedTimestamp, long updateTimestamp)
    {
        BackupSync.getExecutor().execute(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().trashAll(ids, trashedTimestamp, updateTimestamp);
        });
    }

    public void updateNotesLabelAsync(List<Long> ids, String label, long updateTimestamp)
    {
        BackupSync.getExecutor().execute(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().updateAllLabels(ids, label, updateTimestamp);
        });
    }

    public void saveNotesAsync(List<Note> notes, List<TabInfoItemKey> orderedTabItemKeys)
    {
        BackupSync.getExecutor().execute(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().updateAllReminderStates(notes, orderedTabItemKeys);
        });
    }

    public void updateNotesPinnedAsync(List<Long> ids, boolean pinned, long updateTimeStamp)
    {
        BackupSync.getExecutor().execute(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().updateAllPinnedState(ids, pinned, updateTimeStamp);
        });
    }

    public LiveData<List<Note>> getArchivedNotesLive()
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getArchivedNotesLive();
    }

    public LiveData<Note> getNoteById(long id)
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getNoteLive(id);
    }

    public LiveData<Integer> countNotesByLabel(String name)
    {
        // Same DAO call as getNoteCountLiveData.
        return WeNoteRoomDatabase.getInstance().noteDao().countLiveByName(name);
    }

    /**
     * Unarchiving and applying the orders are two DAO calls in one task. Because the executor has
     * one thread, no other queued task runs between them, although this method opens no
     * transaction around them.
     */
    public void undoArchiveAsync(List<NoteRef> noteRefs, List<TabInfoItemKey> orderedTabItemKeys,
                              long updateTimeStamp)
    {
        BackupSync.getExecutor().execute(() -> {
            BaseNoteDao pn = WeNoteRoomDatabase.getInstance().noteDao();
            pn.unarchiveAllWithPinned(noteRefs, updateTimeStamp);
            pn.applyAll(orderedTabItemKeys);
        });
    }

    public void updateNotesCheckedAsync(
            List<Long> ids, boolean checked, List<NoteReminder> unreminders, long syncedTimestamp)
    {
        BackupSync.getExecutor().execute(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().updateAllCheckedWithBodies(
                    ids, checked, unreminders, syncedTimestamp);
        });
    }

    public LiveData<Integer> countNotesByUuid(String uuid)
    {
        return WeNoteRoomDatabase.getInstance().noteDao().countLiveByUuid(uuid);
    }

    public List<Note> getArchivedNotesSync()
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getArchivedNotes();
    }

    public List<Note> getNotesWithUnendedReminderSync(long timestamp)
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getNotesWithUnendedReminder(timestamp);
    }

    /**
     * Row deletes and file deletes share one Room transaction. File.delete signals failure only by
     * returning false, so a file that can't be removed leaves the row deletes in place.
     */
    public void deleteNotesAndFiles(List<Note> notes)
    {
        WeNoteRoomDatabase.getInstance().runInTransaction(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().deleteNotesPermanently(notes);
            for (Note note : notes) {
                for (Attachment attachment : note.getAttachments()) {
                    File file = new File(attachment.getPath());
                    file.delete();
                }
                for (Recording recording : note.getRecordings()) {
                    File file = new File(recording.getPath());
                    file.delete();
                }
            }
        });
    }

    /**
     * Same two-step pattern as undoArchiveAsync; no other queued write runs between the two calls.
     */
    public void undoTrashAsync(
            List<NoteRefAlt> noteRefAlts, List<TabInfoItemKey> orderedTabItemKeys, long updateTimeStamp)
    {
        BackupSync.getExecutor().execute(() -> {
            BaseNoteDao pn = WeNoteRoomDatabase.getInstance().noteDao();
            pn.restoreAllFromTrashWithReminder(noteRefAlts, updateTimeStamp);
            pn.applyAll(orderedTabItemKeys);
        });
    }

    /**
     * Blocking variant; updateNotesLockedAsync queues this same call.
     */
    public void updateNotesLocked(
            List<Long> ids, boolean locked, List<NoteReminder> unreminders, long syncedTimestamp)
    {
        WeNoteRoomDatabase.getInstance().noteDao().updateAllLockedWithBodies(
                ids, locked, unreminders, syncedTimestamp);
    }

    public LiveData<Integer> countLockedNotesLive()
    {
        return WeNoteRoomDatabase.getInstance().noteDao().countLockedLive();
    }

    public List<Note> getNotesTrashedBeforeSync(long timestamp)
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getNotesTrashedBefore(timestamp);
    }

    public List<Note> getNotesByLabelSync(String label)
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getNotesByLabel(label);
    }

    /**
     * Runs deleteNotesAndFiles on the executor, so both the transaction and the file deletes
     * happen off the caller's thread.
     */
    public void deleteNotesAsync(List<Note> notes)
    {
        BackupSync.getExecutor().execute(() -> {
            deleteNotesAndFiles(notes);
        });
    }

    /**
     * Two calls in one task, as in undoArchiveAsync.
     */
    public void undoTrashToArchiveAsync(
            List<NoteRefAlt> noteRefAlts, List<TabInfoItemKey> orderedTabItemKeys, long updateTimeStamp)
    {
        BackupSync.getExecutor().execute(() -> {
            BaseNoteDao pn = WeNoteRoomDatabase.getInstance().noteDao();
            pn.restoreAllToArchiveWithReminder(noteRefAlts, updateTimeStamp);
            pn.applyAll(orderedTabItemKeys);
        });
    }

    public void updateNotesLockedAsync(
            List<Long> ids, boolean locked, List<NoteReminder> unreminders, long syncedTimestamp)
    {
        BackupSync.getExecutor().execute(() -> {
            updateNotesLocked(ids, locked, unreminders, syncedTimestamp);
        });
    }

    public List<Note> getLockedNotesSync()
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getLockedNotesForPassword();
    }

    /**
     * Blocking; applyNoteOrdersAsync queues this same call.
     */
    public void applyNoteOrders(List<TabInfoItemKey> orderedTabItemKeys)
    {
        WeNoteRoomDatabase.getInstance().noteDao().applyAll(orderedTabItemKeys);
    }

    public void archiveNotesAsync(List<Long> ids, long timestamp)
    {
        BackupSync.getExecutor().execute(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().archiveAll(ids, timestamp);
        });
    }

    /**
     * A blocking check on the caller's thread.
     */
    public boolean noteExists(long noteId)
    {
        return WeNoteRoomDatabase.getInstance().noteDao().existsById(noteId);
    }

    public LiveData<Integer> countAllNotesLive()
    {
        return WeNoteRoomDatabase.getInstance().noteDao().countAll();
    }

    public void applyNoteOrdersAsync(List<TabInfoItemKey> orderedTabItemKeys)
    {
        BackupSync.getExecutor().execute(() -> {
            applyNoteOrders(orderedTabItemKeys);
        });
    }

    public void saveTrashItemsAsync(List<TrashedNoteKey> keys, long updateTimeStamp)
    {
        BackupSync.getExecutor().execute(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().updateAllTrashed(keys, updateTimeStamp);
        });
    }

    public LiveData<List<Note>> getDashboardNotesLive()
    {
        // Same DAO call as getNotesLive.
        return WeNoteRoomDatabase.getInstance().noteDao().getAllLiveOrdered();
    }

    public void restoreNotesFromTrashAsync(List<Long> ids, long order)
    {
        BackupSync.getExecutor().execute(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().restoreAll(ids, order);
        });
    }

    public List<Note> getActiveNotesSync()
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getActiveNotes();
    }

    public void unarchiveAndPinNotesAsync(List<Long> ids, long order)
    {
        BackupSync.getExecutor().execute(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().unarchiveAndPinAll(ids, order);
        });
    }

    public List<Note> getRepeatingReminderNotesSync()
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getRepeatingReminderNotes();
    }

    public void unarchiveNotesAsync(List<Long> ids, long updateTimestamp)
    {
        BackupSync.getExecutor().execute(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().unarchiveAll(ids, updateTimestamp);
        });
    }

    /**
     * Room re-emits this list each time the observed tables change.
     */
    public LiveData<List<Note>> getTrashedNotesLive()
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getTrashedNotesLive();
    }

    public List<Note> getTrashedNotesSync()
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getTrashedNotes();
    }

    /**
     * Number of the notes the note list widget's All tab lists: neither archived nor trashed.
     */
    public LiveData<Integer> getAllNoteCountLiveData()
    {
        // Loads the full ordered note list only to take its size. Transformations.map runs only
        // while the result is observed, and it emits on every list change, even when the size
        // stays the same.
        return Transformations.map(getNotesLive(), List::size);
    }

    /**
     * Number of notes with a reminder at or after the given time, for the Calendar tab.
     */
    public LiveData<Integer> getCalendarNoteCountLiveData(long timestamp)
    {
        // Same countLive(long) DAO call as getNoteCountByTab; the argument is passed through
        // unchanged.
        return WeNoteRoomDatabase.getInstance().noteDao().countLive(timestamp);
    }

    /**
     * Number of notes labelled with the given tab name.
     */
    public LiveData<Integer> getNoteCountLiveData(String label)
    {
        return WeNoteRoomDatabase.getInstance().noteDao().countLiveByName(label);
    }

    /**
     * Every note outside the trash, archived ones included.
     */
    public LiveData<List<Note>> getAllNotesLive()
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getAllLive();
    }

    /**
     * The dashboard notes only: neither archived nor trashed.
     */
    public LiveData<List<Note>> getNotesLive()
    {
        return WeNoteRoomDatabase.getInstance().noteDao().getAllLiveOrdered();
    }

    /**
     * Notes whose search string matches the LIKE pattern, archived and trashed ones included.
     */
    public LiveData<List<Note>> searchAllNotesLive(String pattern)
    {
        return WeNoteRoomDatabase.getInstance().noteDao().searchNotesLive(pattern);
    }

    /**
     * Same search as searchAllNotesLive, with archived and trashed notes left out. A new list is
     * built on each emission.
     */
    public LiveData<List<Note>> searchNotesLive(String pattern)
    {
        // The filter runs inside Transformations.map, on the main thread, each time the search
        // re-emits.
        return Transformations.map(searchAllNotesLive(pattern), notes -> {
            List<Note> result = new ArrayList<>();
            for (Note note : notes) {
                // Only the plain note's two flags decide; a note that is either archived or
                // trashed is dropped.
                if (!note.getPlainNote().isArchived() && !note.getPlainNote().isTrashed()) {
                    result.add(note);
                }
            }
            return result;
        });
    }
}
