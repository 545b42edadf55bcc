/*
 * Stores notes through abstract queries and builds multi-step operations on top of them. These
 * include inserting a note together with its attachments and recordings, applying one change to
 * many ids, and keeping the `order` column consistent. Several bulk methods first call applyAll
 * with a key list sorted by the caller. restoreAll, unarchiveAll and resetAllStates instead
 * re-read the affected notes, sort them with the matching WeNoteOptions sort info and write the
 * resulting orders back. On insert, the reminder fields are checked, and the alarm is scheduled
 * before and rescheduled after the database writes, both with one captured timestamp.
 */
package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.model.Trash;
import com.melsavo.wenote.note.NoteRef;
import com.melsavo.wenote.note.NoteRefAlt;
import com.melsavo.wenote.reminder.Reminder;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.reminder.Repeat;
import com.melsavo.wenote.trash.TrashedNoteKey;

import java.util.List;

public abstract class BaseNoteDao {
    public abstract int countByUuid(String str);

    public abstract LiveData<Integer> countLive(long j);

    public abstract LiveData<Integer> countLiveByName(String str);

    public abstract LiveData<Integer> countLiveByUuid(String str);

    public abstract int getCount();

    public abstract LiveData<Note> getNoteLive(long j);

    public abstract List<Note> getNotesOf(long j);

    public abstract List<Note> getLockedNotesForPassword();

    public abstract List<Note> getNotesTrashedBefore(long j);

    public abstract List<Note> getArchivedNotes();

    public abstract List<Note> getRepeatingReminderNotes();

    public abstract boolean hasAnyNote();

    public abstract boolean existsById(long j);

    public abstract LiveData<List<Note>> searchNotesLive(String str);

    public abstract List<Note> getNotesByLabel(String str);

    public abstract void restoreFromTrashById(long j, long j2);

    public abstract void archiveById(long j, long j2);

    public abstract LiveData<List<Note>> getAllLive();

    public abstract LiveData<Integer> countAll();

    public abstract List<Note> getAllNotes();

    public abstract LiveData<List<Note>> getAllLiveOrdered();

    public abstract List<Note> getNotesWithUnendedReminder(long j);

    public abstract void deleteTrashBefore(long j);

    public abstract List<Note> getActiveNotes();

    public abstract List<Note> getTrashedNotes();

    public abstract List<Trash> getTrashedEntries();

    public abstract void unarchiveById(long j, long j2);

    public abstract void updatePinned(long j, boolean z, long j2);

    public abstract LiveData<List<Note>> getArchivedLive();

    public abstract List<Note> getLockedNotes();

    public abstract void deleteById(long j);

    public abstract LiveData<Integer> countLockedLive();

    public abstract void renameLabel(String str, String str2, long j);

    public abstract void updateReminderActiveTimestamp(long j, long j2, long j3);

    public abstract LiveData<List<Note>> getArchivedNotesLive();

    public abstract void updateOrder(long j, int i);

    public abstract void updateReminderLastTimestamp(long j, long j2, long j3);

    public abstract LiveData<List<Note>> getTrashedNotesLive();

    public abstract void unarchiveWithPinnedById(long j, boolean z, long j2);

    public abstract void updateChecked(long j, boolean z, long j2);

    public abstract void updateLocked(long j, boolean z, long j2);

    public abstract LiveData<List<Note>> getAllLiveByName(String str);

    public abstract void updateBodyAndSearchedString(long j, String str, String str2);

    public abstract void insertTrash(Trash trash);

    public abstract void insertTrashes(List<Trash> list);

    public abstract void clearReminderById(long j, long j2);

    public abstract void trashById(long j, long j2, long j3);

    /**
     * Returns the new row id, which insert writes into the note and into every child row before
     * those rows are inserted.
     */
    public abstract long insertPlainNote(PlainNote plainNote);

    /**
     * insert pairs the returned ids with the list by position, so they must come back in input
     * order.
     */
    public abstract List<Long> insertAttachments(List<Attachment> list);

    public abstract List<Long> insertRecordings(List<Recording> list);

    public abstract void updateLabel(long j, String str, long j2);

    public abstract void updateColor(long j, int i, int i2, long j2);

    public abstract void updateReminderFull(long j, int i, int i2, long j2, long j3, long j4, long j5, int i3, int i4, long j6);

    public abstract void restoreFromTrashWithReminder(long j, boolean z, int i, int i2, long j2, long j3, long j4, long j5, int i3, long j6, long j7);

    public abstract void restoreToArchiveWithReminder(long j, boolean z, int i, int i2, long j2, long j3, long j4, long j5, int i3, int i4, long j6);

    /**
     * Returns the id of the new plain_note row. The order is fixed: reminder check, scheduling,
     * note row insert, stamping that id into every attachment and recording, inserting them, then
     * rescheduling. Children must be stamped before their own insert so their plain_note_id points
     * at the new row.
     */
    public long insert(Note note) {
        checkReminder(note);
        // Everything below reads and updates newNote, the result of note.copy(), and not the
        // argument itself.
        Note newNote = note.copy();
        // One timestamp is captured and passed to both scheduleNextReminder and rescheduleAlarm,
        // so both calls use the same now.
        long currentTimestamp = System.currentTimeMillis();
        // The returned value is kept and handed to rescheduleAlarm once all rows are written.
        long hasScheduledAlarm = ReminderUtils.scheduleNextReminder(newNote, currentTimestamp);
        PlainNote plainNote = newNote.getPlainNote();
        List<Attachment> attachments = newNote.getAttachments();
        List<Recording> recordings = newNote.getRecordings();
        long id = insertPlainNote(plainNote);
        newNote.getPlainNote().setId(id);
        for (Attachment o : attachments) {
            o.setPlainNoteId(id);
        }
        for (Recording o2 : recordings) {
            o2.setPlainNoteId(id);
        }
        List<Long> attachmentIds = insertAttachments(attachments);
        // Ids are written back by position: attachments [a, b] with returned ids [10, 11] give
        // a.id = 10 and b.id = 11.
        for (int i = 0; i < attachmentIds.size(); i++) {
            attachments.get(i).setId(attachmentIds.get(i).longValue());
        }
        List<Long> recordingIds = insertRecordings(recordings);
        // Recordings use the same positional pairing as attachments.
        for (int i2 = 0; i2 < recordingIds.size(); i2++) {
            recordings.get(i2).setId(recordingIds.get(i2).longValue());
        }
        ReminderUtils.rescheduleAlarm(newNote, hasScheduledAlarm, currentTimestamp);
        return id;
    }

    /**
     * Calls ObjectUtils.check(false) once for each reminder field that disagrees with the reminder
     * type. With type None, repeat must be Repeat.None and all four timestamps must be 0. Example:
     * type None with a reminder timestamp of 5000 gives exactly one check(false).
     */
    private void checkReminder(Note note) {
        PlainNote plainNote = note.getPlainNote();
        if (plainNote.getReminderType() == Reminder.Type.None) {
            if (plainNote.getReminderRepeat() != Repeat.None) {
                ObjectUtils.check(false);
            }
            if (plainNote.getReminderTimestamp() != 0) {
                ObjectUtils.check(false);
            }
            if (plainNote.getReminderEndTimestamp() != 0) {
                ObjectUtils.check(false);
            }
            if (plainNote.getReminderActiveTimestamp() != 0) {
                ObjectUtils.check(false);
            }
            if (plainNote.getReminderLastTimestamp() != 0) {
                ObjectUtils.check(false);
                return;
            }
            return;
        }
        // For a set reminder only repeat and the start timestamp are checked: repeat must not be
        // Repeat.None and the timestamp must be non-zero. The end, active and last timestamps are
        // not examined.
        if (plainNote.getReminderRepeat() == Repeat.None) {
            ObjectUtils.check(false);
        }
        if (plainNote.getReminderTimestamp() == 0) {
            ObjectUtils.check(false);
        }
    }

    /**
     * Each note goes through insert separately, so each gets its own reminder check, id and alarm
     * scheduling.
     */
    public void insertAll(List<Note> notes) {
        for (Note note : notes) {
            insert(note);
        }
    }

    /**
     * Writes the given orders first, then inserts the note and returns its new id.
     */
    public long insertAfterApplying(Note note, List<TabInfoItemKey> sortedNotes) {
        applyAll(sortedNotes);
        return insert(note);
    }

    /**
     * applyAll runs before the per-id colour updates, and all updates share currentTimestamp.
     */
    public void updateAllColors(List<Long> idsToUpdate, int colorIndex, int customColor, List<TabInfoItemKey> sortedNotes, long currentTimestamp) {
        applyAll(sortedNotes);
        for (Long longValue : idsToUpdate) {
            updateColor(longValue.longValue(), colorIndex, customColor, currentTimestamp);
        }
    }

    /**
     * Each note is unarchived with its own current pinned flag, and all notes share
     * currentTimestamp.
     */
    public void unarchiveAllWithPinned(List<NoteRef> noteRefs, long currentTimestamp) {
        for (NoteRef noteRef : noteRefs) {
            PlainNote plainNote = noteRef.note.getPlainNote();
            unarchiveWithPinnedById(plainNote.getId(), plainNote.isPinned(), currentTimestamp);
        }
    }

    /**
     * Every id receives the same modifiedTimestamp and syncedTimestamp.
     */
    public void trashAll(List<Long> idsToUpdate, long modifiedTimestamp, long syncedTimestamp) {
        for (Long longValue : idsToUpdate) {
            trashById(longValue.longValue(), modifiedTimestamp, syncedTimestamp);
        }
    }

    public void updateAllLabels(List<Long> idsToUpdate, String label, long currentTimestamp) {
        for (Long longValue : idsToUpdate) {
            updateLabel(longValue.longValue(), label, currentTimestamp);
        }
    }

    /**
     * After the orders are applied, each note's full reminder state is written. Type and repeat
     * become their codes and the day-of-week set its bitwise value. The synced timestamp comes
     * from each note's own plain note, not from a shared value.
     */
    public void updateAllReminderStates(List<Note> notesToUpdate, List<TabInfoItemKey> sortedNotes) {
        applyAll(sortedNotes);
        for (Note noteToUpdate : notesToUpdate) {
            PlainNote plainNote = noteToUpdate.getPlainNote();
            updateReminderFull(plainNote.getId(), plainNote.getReminderType().code, plainNote.getReminderRepeat().code, plainNote.getReminderTimestamp(), plainNote.getReminderEndTimestamp(), plainNote.getReminderActiveTimestamp(), plainNote.getReminderLastTimestamp(), plainNote.getReminderRepeatFrequency(), plainNote.getReminderDayOfWeekBitwise().bitwise, plainNote.getSyncedTimestamp());
        }
    }

    /**
     * Orders are written first, then every id's reminder is cleared with the same
     * currentTimestamp.
     */
    public void clearAllReminders(List<Long> idsToUpdate, List<TabInfoItemKey> sortedNotes, long currentTimestamp) {
        applyAll(sortedNotes);
        for (Long longValue : idsToUpdate) {
            clearReminderById(longValue.longValue(), currentTimestamp);
        }
    }

    /**
     * newArchivedState is passed as the pinned value for every id.
     */
    public void updateAllPinnedState(List<Long> idsToUpdate, boolean newArchivedState, long currentTimestamp) {
        for (Long longValue : idsToUpdate) {
            updatePinned(longValue.longValue(), newArchivedState, currentTimestamp);
        }
    }

    /**
     * The two loops are independent. Every id first gets checked and syncedTimestamp. Then each
     * NoteReminder's body and searched string are written under its own id, so the two lists need
     * not match in length or order.
     */
    public void updateAllCheckedWithBodies(List<Long> plainNotesId, boolean checked, List<NoteReminder> noteReminders, long syncedTimestamp) {
        for (Long longValue : plainNotesId) {
            updateChecked(longValue.longValue(), checked, syncedTimestamp);
        }
        for (NoteReminder noteReminder : noteReminders) {
            updateBodyAndSearchedString(noteReminder.id, noteReminder.body, noteReminder.searchedString);
        }
    }

    /**
     * Restores each note to the archive with its pinned flag and full reminder state taken from
     * the in-memory note, all under currentTimestamp.
     */
    public void restoreAllToArchiveWithReminder(List<NoteRefAlt> notesToUpdate, long currentTimestamp) {
        for (NoteRefAlt toUpdate : notesToUpdate) {
            PlainNote plainNote = toUpdate.note.getPlainNote();
            restoreToArchiveWithReminder(plainNote.getId(), plainNote.isPinned(), plainNote.getReminderType().code, plainNote.getReminderRepeat().code, plainNote.getReminderTimestamp(), plainNote.getReminderEndTimestamp(), plainNote.getReminderActiveTimestamp(), plainNote.getReminderLastTimestamp(), plainNote.getReminderRepeatFrequency(), plainNote.getReminderDayOfWeekBitwise().bitwise, currentTimestamp);
        }
    }

    /**
     * Passes the same per-note values as restoreAllToArchiveWithReminder, but
     * restoreFromTrashWithReminder takes the day-of-week value as a long, hence the cast.
     */
    public void restoreAllFromTrashWithReminder(List<NoteRefAlt> notesToUpdate, long currentTimestamp) {
        for (NoteRefAlt toUpdate : notesToUpdate) {
            PlainNote plainNote = toUpdate.note.getPlainNote();
            restoreFromTrashWithReminder(plainNote.getId(), plainNote.isPinned(), plainNote.getReminderType().code, plainNote.getReminderRepeat().code, plainNote.getReminderTimestamp(), plainNote.getReminderEndTimestamp(), plainNote.getReminderActiveTimestamp(), plainNote.getReminderLastTimestamp(), plainNote.getReminderRepeatFrequency(), (long) plainNote.getReminderDayOfWeekBitwise().bitwise, currentTimestamp);
        }
    }

    /**
     * Mirrors updateAllCheckedWithBodies: the locked flag for every id first, then the body
     * rewrites.
     */
    public void updateAllLockedWithBodies(List<Long> plainNotesId, boolean locked, List<NoteReminder> noteReminders, long syncTimestamp) {
        for (Long longValue : plainNotesId) {
            updateLocked(longValue.longValue(), locked, syncTimestamp);
        }
        for (NoteReminder noteReminder : noteReminders) {
            updateBodyAndSearchedString(noteReminder.id, noteReminder.body, noteReminder.searchedString);
        }
    }

    /**
     * Each key's trashedTimestamp is passed as the second argument of trashById, and
     * currentTimestamp as the third.
     */
    public void updateAllTrashed(List<TrashedNoteKey> trashedNoteKeys, long currentTimestamp) {
        for (TrashedNoteKey trashedNoteKey : trashedNoteKeys) {
            trashById(trashedNoteKey.id, trashedNoteKey.trashedTimestamp, currentTimestamp);
        }
    }

    /**
     * Each note's row is deleted and a Trash entry carrying its uuid is inserted. The uuid is read
     * from the in-memory note, so it is still available after the row is gone. An empty list does
     * nothing.
     */
    public void deleteNotesPermanently(List<Note> notesToDelete) {
        for (Note note : notesToDelete) {
            deleteById(note.getPlainNote().getId());
            insertTrash(new Trash(note.getPlainNote().getUuid()));
        }
    }

    /**
     * The locked notes are read once, before any delete (clearing the lock deletes them).
     */
    public void deleteLockedNotes() {
        deleteNotesPermanently(getLockedNotes());
    }

    public void archiveAll(List<Long> plainNoteIds, long timestamp) {
        for (Long longValue : plainNoteIds) {
            archiveById(longValue.longValue(), timestamp);
        }
    }

    /**
     * Makes one updateOrder call per key, in list order, with the key's order as the value. An
     * empty list does nothing.
     */
    public void applyAll(List<TabInfoItemKey> sortedNotes) {
        for (TabInfoItemKey note : sortedNotes) {
            updateOrder(note.id, note.order);
        }
    }

    /**
     * Restored notes rejoin the active list, so after the loop every active note is re-read,
     * sorted with the notes sort info and given a new order. Example: restoring one note next to
     * three active ones rewrites the orders of all four.
     */
    public void restoreAll(List<Long> idsToRestore, long currentTimestamp) {
        for (Long longValue : idsToRestore) {
            restoreFromTrashById(longValue.longValue(), currentTimestamp);
        }
        applyAll(ObjectUtils.sortNotes(getActiveNotes(), WeNoteOptions.INSTANCE.getNotesSortInfo()));
    }

    /**
     * Works like restoreAll but unarchives the ids before re-sorting the active notes.
     */
    public void unarchiveAll(List<Long> idsToArchive, long currentTimestamp) {
        for (Long longValue : idsToArchive) {
            unarchiveById(longValue.longValue(), currentTimestamp);
        }
        applyAll(ObjectUtils.sortNotes(getActiveNotes(), WeNoteOptions.INSTANCE.getNotesSortInfo()));
    }

    /**
     * unarchiveAll finishes, including its re-sort, before updateAllPinnedState runs.
     */
    public void unarchiveAndPinAll(List<Long> idsToTrash, long currentTimestamp) {
        unarchiveAll(idsToTrash, currentTimestamp);
        updateAllPinnedState(idsToTrash, true, currentTimestamp);
    }

    /**
     * Active, archived and trashed notes are each sorted with their own sort info and renumbered
     * separately.
     */
    public void resetAllStates() {
        applyAll(ObjectUtils.sortNotes(getActiveNotes(), WeNoteOptions.INSTANCE.getNotesSortInfo()));
        applyAll(ObjectUtils.sortNotes(getArchivedNotes(), WeNoteOptions.INSTANCE.getArchiveSortInfo()));
        applyAll(ObjectUtils.sortNotes(getTrashedNotes(), WeNoteOptions.INSTANCE.getTrashSortInfo()));
    }

    public LiveData<List<Note>> getLiveByName(String name) {
        return getAllLiveByName(name);
    }

    public List<Note> getNotes() {
        return getAllNotes();
    }

    public int count() {
        return getCount();
    }

    /**
     * Writes the given trash entries, so the uuids they carry count as deleted here too.
     */
    public void insertTrashEntries(List<Trash> trashes) {
        insertTrashes(trashes);
    }
}
