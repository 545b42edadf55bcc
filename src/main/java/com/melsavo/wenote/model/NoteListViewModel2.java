package com.melsavo.wenote.model;

import androidx.lifecycle.LiveData;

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
 * purgeLabels, which does not.
 */
public class NoteListViewModel2 extends androidx.lifecycle.J {

    private final LiveData<List<Note>> allNotes;
    private final LiveData<List<Note>> reminderNotes;

    /**
     * Plain field, not observable; null until setSelectedNote is called.
     */
    private Note selectedNote;

    private LiveData<List<Note>> notes;

    public NoteListViewModel2() {
        // reminderNotes and observeNotesByLabel both filter this source.
        this.allNotes = NoteRepository.INSTANCE.getArchivedNotes();
        // Keeps notes with a non-zero reminder timestamp, in source order, so zero counts as no
        // reminder. A new list is built on each emission.
        this.reminderNotes = androidx.lifecycle.I.a(this.allNotes, (List<Note> notes) -> {
            List<Note> reminderNotes = new ArrayList<>();
            for (Note note : notes) {
                if (note.getPlainNote().getReminderTimestamp() != 0)
                    reminderNotes.add(note);
            }
            return reminderNotes;
        });
    }

    /**
     * Null until the first getTrashNotes call.
     */
    private LiveData<List<Note>> trashNotes;

    /**
     * Not cached here; each call asks the repository again.
     */
    public LiveData<Note> observeNote(long id) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        return noteRepository.getNoteById(id);
    }

    public LiveData<Integer> observeLabelCount(String label) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        return noteRepository.countNotesByLabel(label);
    }

    /**
     * Single-id form of updateNotesReminder; both go through updateNotesTabAsync.
     */
    public void updateReminder(long id, long reminderTimestamp, long modifiedTimestamp) {
        List<Long> ids = new ArrayList<>();
        ids.add(id);

        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.updateNotesTabAsync(ids, reminderTimestamp, modifiedTimestamp);

        // Set only after the repository call returns, so a call that throws leaves the flag
        // unchanged.
        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * Same as saveNoteWithLabels with an empty, immutable label list.
     */
    public void saveNote(Note note) {
        saveNoteWithLabels(note, Collections.emptyList());
    }

    public void saveNoteWithLabels(Note note, List<TabInfoItemKey> labels) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.insertNoteAsync(note, labels);

        WeNoteOptions.setSyncRequired(true);
    }

    public void updateNoteStyle(List<Long> pinnedIds, int passwordProtection, int layout, List<TabInfoItemKey> labels, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.updateNotesOrder(pinnedIds, passwordProtection, layout, labels, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public void updateNotesTimestamp(List<Long> ids, long timestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.setNotesTab(ids, timestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public void updateNotesReminder(List<Long> ids, long reminderTimestamp, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.updateNotesTabAsync(ids, reminderTimestamp, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public void updateNotesLabel(List<Long> ids, String label, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.updateNotesLabelAsync(ids, label, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public void saveNotesWithLabels(List<Note> notes, List<TabInfoItemKey> labels) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.saveNotesAsync(notes, labels);

        WeNoteOptions.setSyncRequired(true);
    }

    public void updateNotesLabels(List<Long> ids, List<TabInfoItemKey> labels, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.updateNotesTabs(ids, labels, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public void setNotesArchived(List<Long> ids, boolean archived, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.updateNotesPinnedAsync(ids, archived, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public void setNotesArchivedWithLabels(List<Long> ids, boolean archived, List<NoteReminder> noteReminders, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.updateNoteFlagsAsync(ids, archived, noteReminders, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public LiveData<List<Note>> observeNotesByLabel(String label) {
        // Each call builds a new derived LiveData, so keep the result instead of calling again.
        // label must be non-null; a note with a null label never matches.
        return androidx.lifecycle.I.a(this.allNotes, (List<Note> notesInput) -> {
            List<Note> notes = new ArrayList<>();
            for (Note note : notesInput) {
                if (label.equals(note.getPlainNote().getLabel()))
                    notes.add(note);
            }
            return notes;
        });
    }

    /**
     * Wraps the note in a one-element list and takes the batch path, which also marks sync as
     * required.
     */
    public void deleteNote(Note note) {
        List<Note> notes = new ArrayList<>();
        notes.add(note);
        deleteNotes(notes);
    }

    public void deleteNotes(List<Note> notes) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.deleteNotesAsync(notes);

        WeNoteOptions.setSyncRequired(true);
    }

    public void moveNotesToTrash(List<TrashedNoteKey> trashedNoteKeys, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.saveTrashItemsAsync(trashedNoteKeys, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public void updateNotesLabelsWithTime(List<NoteRef> noteRefs, List<TabInfoItemKey> labels, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.saveListItems(noteRefs, labels, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public void setNotesPinnedWithLabels(List<Long> ids, boolean pinned, List<NoteReminder> noteReminders, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.updateNoteFlagsInTabs(ids, pinned, noteReminders, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * Created on the first call and cached; later calls return the same LiveData for this view
     * model's lifetime.
     */
    public LiveData<List<Note>> getNotes() {
        if (this.notes != null)
            return this.notes;

        NoteRepository noteRepository = NoteRepository.INSTANCE;
        this.notes = noteRepository.getAllNotes();
        return this.notes;
    }

    public void setSelectedNote(Note note) {
        this.selectedNote = note;
    }

    public void purgeLabels(List<TabInfoItemKey> labels) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.deleteTabsAsync(labels);
    }

    public void updateNotesTrashed(List<Long> ids, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.setNotesOrder(ids, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public void restoreNotes(List<NoteRefAlt> noteRefs, List<TabInfoItemKey> labels, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.saveCheckedListItems(noteRefs, labels,modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public Note getSelectedNote() {
        return this.selectedNote;
    }

    public void restoreNotesAt(List<Long> ids, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.setNotesTrashed(ids, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public void copyNotes(List<NoteRefAlt> noteRefs, List<TabInfoItemKey> labels, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.saveUncheckedListItems(noteRefs, labels, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    /**
     * Not cached, unlike getNotes; each call asks the repository again.
     */
    public LiveData<Integer> observeNoteCount() {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        return noteRepository.getTrashCount();
    }

    public void updateNotesDeleted(List<Long> ids, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.restoreNotesAsync(ids, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public LiveData<List<Note>> getAllNotes() {
        return allNotes;
    }

    public LiveData<List<Note>> getReminderNotes() {
        return reminderNotes;
    }

    /**
     * Same lazy caching as getNotes; the source is getNotesWithReminders.
     */
    public LiveData<List<Note>> getTrashNotes() {
        if (this.trashNotes != null)
            return this.trashNotes;

        NoteRepository noteRepository = NoteRepository.INSTANCE;
        this.trashNotes = noteRepository.getNotesWithReminders();
        return this.trashNotes;
    }
}
