/*
 * Note list screen model over the NoteRepository singleton. The dashboard notes LiveData is
 * fetched once and shared; reminder and per-label lists derive from it through
 * Transformations.map, which filters each emitted list again. Archived and trashed lists are
 * fetched on first request and then cached. Write methods hand ids, timestamps and label order
 * keys straight to the repository's async methods and return at once. A selected note is kept in a
 * plain field so screens sharing the model can read it.
 */
package com.melsavo.wenote.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.note.NoteRef;
import com.melsavo.wenote.note.NoteRefAlt;
import com.melsavo.wenote.repository.NoteReminder;
import com.melsavo.wenote.repository.NoteRepository;
import com.melsavo.wenote.repository.TabInfoItemKey;
import com.melsavo.wenote.trash.TrashedNoteKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every method that changes notes also sets the WeNoteOptions sync-required flag, except
 * updateOrders, which does not.
 */
public class NoteListViewModel2 extends ViewModel {

    /**
     * Source for every derived list here; fetched once in the constructor.
     */
    private final LiveData<List<Note>> allNotes;
    private final LiveData<List<Note>> reminderNotes;

    /**
     * Not LiveData: changing it notifies no one, so readers must call getSelectedNote.
     */
    private Note selectedNote;

    /**
     * Archived notes; null until getNotes first runs, then reused.
     */
    private LiveData<List<Note>> notes;

    /**
     * Only the dashboard list and its reminder filter are set up here; the archived and trashed
     * lists wait for their getters.
     */
    public NoteListViewModel2() {
        this.allNotes = NoteRepository.INSTANCE.getDashboardNotesLive();
        // Builds a new list on each emission of allNotes; for notes with reminder timestamps 0,
        // 1700 and 0 the result holds one note.
        this.reminderNotes = Transformations.map(this.allNotes, (List<Note> notes) -> {
            List<Note> reminderNotes = new ArrayList<>();
            for (Note note : notes) {
                // A timestamp of exactly 0 drops the note; any other value, negative included,
                // keeps it.
                if (note.getPlainNote().getReminderTimestamp() != 0)
                    reminderNotes.add(note);
            }
            return reminderNotes;
        });
    }

    /**
     * Trashed notes; null until getTrashNotes first runs.
     */
    private LiveData<List<Note>> trashNotes;

    /**
     * Not cached here: each call asks the repository again.
     */
    public LiveData<Note> observeNote(long id) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        return noteRepository.getNoteById(id);
    }

    /**
     * Passes the label to countNotesByLabel; the count LiveData is not cached here.
     */
    public LiveData<Integer> observeLabelCount(String label) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        return noteRepository.countNotesByLabel(label);
    }

    /**
     * Single-id form of trash; both go through trashNotesAsync.
     */
    public void trash(long id, long reminderTimestamp, long modifiedTimestamp) {
        // The single id becomes a one-element list; both timestamps pass through unchanged.
        List<Long> ids = new ArrayList<>();
        ids.add(id);

        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.trashNotesAsync(ids, reminderTimestamp, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public void saveNote(Note note) {
        // Delegates with an immutable empty label list, so no order keys go with a plain save.
        saveNoteWithLabels(note, Collections.emptyList());
    }

    public void saveNoteWithLabels(Note note, List<TabInfoItemKey> labels) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.insertNoteAsync(note, labels);

        // Set on the calling thread as soon as insertNoteAsync returns.
        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * The same colour values, label order keys and modified timestamp apply to every id in the
     * list.
     */
    public void updateColor(List<Long> ids, int colorIndex, int customColor, List<TabInfoItemKey> labels, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.updateNoteColorsAsync(ids, colorIndex, customColor, labels, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * The single timestamp applies to all ids.
     */
    public void archive(List<Long> ids, long timestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.archiveNotesAsync(ids, timestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * All ids share one reminder timestamp and one modified timestamp.
     */
    public void trash(List<Long> ids, long reminderTimestamp, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.trashNotesAsync(ids, reminderTimestamp, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * Every id is given the same label and modified timestamp.
     */
    public void updateLabel(List<Long> ids, String label, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.updateNotesLabelAsync(ids, label, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * Writes each note's reminder fields, after applying the order keys.
     */
    public void updateReminders(List<Note> notes, List<TabInfoItemKey> labels) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.saveNotesAsync(notes, labels);

        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * Takes ids rather than notes, with the label order keys to write alongside.
     */
    public void clearReminders(List<Long> ids, List<TabInfoItemKey> labels, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.clearRemindersAsync(ids, labels, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * One pinned value for all ids; for example, pinning ids [3, 7] sets both.
     */
    public void updatePinned(List<Long> ids, boolean pinned, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.updateNotesPinnedAsync(ids, pinned, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * noteReminders carry the new body and searched string of the notes whose body changed.
     */
    public void updateChecked(List<Long> ids, boolean checked, List<NoteReminder> noteReminders, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.updateNotesCheckedAsync(ids, checked, noteReminders, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public LiveData<List<Note>> observeNotesByLabel(String label) {
        // Each call builds a new mapped LiveData, so each caller gets its own filtered view of
        // allNotes. Notes whose label is null never match, and a null label argument throws when
        // the first list arrives, because equals is called on it.
        return Transformations.map(this.allNotes, (List<Note> notesInput) -> {
            List<Note> notes = new ArrayList<>();
            for (Note note : notesInput) {
                if (label.equals(note.getPlainNote().getLabel()))
                    notes.add(note);
            }
            return notes;
        });
    }

    public void deleteNote(Note note) {
        // Wrapped in a one-element list so single and bulk deletes share deleteNotes and its sync
        // flag.
        List<Note> notes = new ArrayList<>();
        notes.add(note);
        deleteNotes(notes);
    }

    public void deleteNotes(List<Note> notes) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.deleteNotesAsync(notes);

        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * Passes trash keys rather than note ids to saveTrashItemsAsync.
     */
    public void moveNotesToTrash(List<TrashedNoteKey> trashedNoteKeys, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.saveTrashItemsAsync(trashedNoteKeys, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * Writes back the copies taken before archiving, with their pinned state.
     */
    public void undoArchive(List<NoteRef> noteRefs, List<TabInfoItemKey> labels, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.undoArchiveAsync(noteRefs, labels, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * noteReminders carry the locked or unlocked body and searched string of the notes that
     * change.
     */
    public void updateLocked(List<Long> ids, boolean locked, List<NoteReminder> noteReminders, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.updateNotesLockedAsync(ids, locked, noteReminders, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public LiveData<List<Note>> getNotes() {
        // The first call fetches the archived notes LiveData and later calls return that same
        // object, so observers added at different times share one source.
        if (this.notes != null)
            return this.notes;

        NoteRepository noteRepository = NoteRepository.INSTANCE;
        this.notes = noteRepository.getArchivedNotesLive();
        return this.notes;
    }

    public void setSelectedNote(Note note) {
        // Keeps the reference it is given.
        this.selectedNote = note;
    }

    /**
     * Writes the order keys only; unlike the other writers, this does not mark sync as required.
     */
    public void updateOrders(List<TabInfoItemKey> labels) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.applyNoteOrdersAsync(labels);
    }

    /**
     * Restores trashed notes by id, then the active notes are re-sorted.
     */
    public void restoreNotes(List<Long> ids, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.restoreNotesFromTrashAsync(ids, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * Writes back the copies taken before trashing, with their pinned state and reminders.
     */
    public void undoTrash(List<NoteRefAlt> noteRefs, List<TabInfoItemKey> labels, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.undoTrashAsync(noteRefs, labels,modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public Note getSelectedNote() {
        return this.selectedNote;
    }

    /**
     * Unarchiving and pinning are a single repository call for the given ids.
     */
    public void unarchiveAndPin(List<Long> ids, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.unarchiveAndPinNotesAsync(ids, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * Same inputs as undoTrash, routed to undoTrashToArchiveAsync instead of undoTrashAsync.
     */
    public void undoTrashToArchive(List<NoteRefAlt> noteRefs, List<TabInfoItemKey> labels, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.undoTrashToArchiveAsync(noteRefs, labels, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * Not cached here: each call goes back to countAllNotesLive.
     */
    public LiveData<Integer> observeNoteCount() {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        return noteRepository.countAllNotesLive();
    }

    public void updateNotesDeleted(List<Long> ids, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        // Calls unarchiveNotesAsync with the ids and one shared modified timestamp.
        noteRepository.unarchiveNotesAsync(ids, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public LiveData<List<Note>> getAllNotes() {
        // Same object on every call; the reminder and label lists derive from it.
        return allNotes;
    }

    public LiveData<List<Note>> getReminderNotes() {
        // Created once in the constructor, so all observers share one filtered list.
        return reminderNotes;
    }

    /**
     * Same lazy caching as getNotes; the source is getTrashedNotesLive.
     */
    public LiveData<List<Note>> getTrashNotes() {
        if (this.trashNotes != null)
            return this.trashNotes;

        NoteRepository noteRepository = NoteRepository.INSTANCE;
        this.trashNotes = noteRepository.getTrashedNotesLive();
        return this.trashNotes;
    }

    /**
     * Same LiveData as getTrashNotes, under the name the trash list uses.
     */
    public LiveData<List<Note>> getNotesLiveData() {
        return getTrashNotes();
    }

    public LiveData<List<Note>> getNotes(String label) {
        // With a label this returns a fresh filtered view, while the no-argument getNotes returns
        // the cached archived notes.
        return observeNotesByLabel(label);
    }

    public LiveData<Note> getNoteLiveData(long id) {
        // Alias of observeNote; nothing is cached.
        return observeNote(id);
    }

    public LiveData<Integer> getNoteCountByTabName(String label) {
        return observeLabelCount(label);
    }

    /**
     * Writes the whole note, the same way as saveNote.
     */
    public void updateNote(Note note) {
        saveNote(note);
    }
}
