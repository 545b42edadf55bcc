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
 * purgeLabels, which does not.
 */
public class NoteListViewModel2 extends ViewModel {

    private final LiveData<List<Note>> allNotes;
    private final LiveData<List<Note>> reminderNotes;

    /**
     * Plain field, not observable; null until setSelectedNote is called.
     */
    private Note selectedNote;

    private LiveData<List<Note>> notes;

    public NoteListViewModel2() {
        // reminderNotes and observeNotesByLabel both filter this source.
        this.allNotes = NoteRepository.INSTANCE.getDashboardNotesLive();
        // Keeps notes with a non-zero reminder timestamp, in source order, so zero counts as no
        // reminder. A new list is built on each emission.
        this.reminderNotes = Transformations.map(this.allNotes, (List<Note> notes) -> {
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
     * Single-id form of updateNotesReminder; both go through trashNotesAsync.
     */
    public void updateReminder(long id, long reminderTimestamp, long modifiedTimestamp) {
        List<Long> ids = new ArrayList<>();
        ids.add(id);

        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.trashNotesAsync(ids, reminderTimestamp, modifiedTimestamp);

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
        noteRepository.updateNoteColorsAsync(pinnedIds, passwordProtection, layout, labels, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public void updateNotesTimestamp(List<Long> ids, long timestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.archiveNotesAsync(ids, timestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public void updateNotesReminder(List<Long> ids, long reminderTimestamp, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.trashNotesAsync(ids, reminderTimestamp, modifiedTimestamp);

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
        noteRepository.clearRemindersAsync(ids, labels, modifiedTimestamp);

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
        return Transformations.map(this.allNotes, (List<Note> notesInput) -> {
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
        this.notes = noteRepository.getArchivedNotesLive();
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
        noteRepository.restoreNotesFromTrashAsync(ids, modifiedTimestamp);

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
        noteRepository.unarchiveAndPinNotesAsync(ids, modifiedTimestamp);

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
        return noteRepository.countAllNotesLive();
    }

    public void updateNotesDeleted(List<Long> ids, long modifiedTimestamp) {
        NoteRepository noteRepository = NoteRepository.INSTANCE;
        noteRepository.unarchiveNotesAsync(ids, modifiedTimestamp);

        WeNoteOptions.setSyncRequired(true);
    }

    public LiveData<List<Note>> getAllNotes() {
        return allNotes;
    }

    public LiveData<List<Note>> getReminderNotes() {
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
        return observeNotesByLabel(label);
    }

    public LiveData<Note> getNoteLiveData(long id) {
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

    /**
     * Writes each note's reminder fields, after applying the order keys.
     */
    public void updateReminders(List<Note> notes, List<TabInfoItemKey> orderKeys) {
        saveNotesWithLabels(notes, orderKeys);
    }

    /**
     * Same as updateReminders.
     */
    public void saveNotes(List<Note> notes, List<TabInfoItemKey> orderKeys) {
        saveNotesWithLabels(notes, orderKeys);
    }

    public void clearReminders(List<Long> ids, List<TabInfoItemKey> orderKeys, long syncedTimestamp) {
        updateNotesLabels(ids, orderKeys, syncedTimestamp);
    }

    /**
     * Id form used when clearing reminders; same as clearReminders.
     */
    public void saveNotesWithLabels(List<Long> ids, List<TabInfoItemKey> orderKeys, long syncedTimestamp) {
        clearReminders(ids, orderKeys, syncedTimestamp);
    }

    public void updateColor(List<Long> ids, int colorIndex, int customColor, List<TabInfoItemKey> orderKeys, long syncedTimestamp) {
        updateNoteStyle(ids, colorIndex, customColor, orderKeys, syncedTimestamp);
    }

    public void updateLabel(List<Long> ids, String label, long syncedTimestamp) {
        updateNotesLabel(ids, label, syncedTimestamp);
    }

    public void updatePinned(List<Long> ids, boolean pinned, long syncedTimestamp) {
        setNotesArchived(ids, pinned, syncedTimestamp);
    }

    /**
     * noteReminders carry the new body and searched string of the notes whose body changed.
     */
    public void updateChecked(List<Long> ids, boolean checked, List<NoteReminder> noteReminders, long syncedTimestamp) {
        setNotesArchivedWithLabels(ids, checked, noteReminders, syncedTimestamp);
    }

    /**
     * noteReminders carry the locked or unlocked body and searched string of the notes that
     * change.
     */
    public void updateLocked(List<Long> ids, boolean locked, List<NoteReminder> noteReminders, long syncedTimestamp) {
        setNotesPinnedWithLabels(ids, locked, noteReminders, syncedTimestamp);
    }

    /**
     * Writes the order keys only; like purgeLabels, this does not mark sync as required.
     */
    public void updateOrders(List<TabInfoItemKey> orderKeys) {
        purgeLabels(orderKeys);
    }

    public void archive(List<Long> ids, long syncedTimestamp) {
        updateNotesTimestamp(ids, syncedTimestamp);
    }

    public void trash(List<Long> ids, long trashedTimestamp, long syncedTimestamp) {
        updateNotesReminder(ids, trashedTimestamp, syncedTimestamp);
    }

    /**
     * Restores trashed notes by id, then the active notes are re-sorted.
     */
    public void restoreNotes(List<Long> ids, long syncedTimestamp) {
        updateNotesTrashed(ids, syncedTimestamp);
    }

    /**
     * Writes back the copies taken before archiving, with their pinned state.
     */
    public void undoArchive(List<NoteRef> noteRefs, List<TabInfoItemKey> orderKeys, long syncedTimestamp) {
        updateNotesLabelsWithTime(noteRefs, orderKeys, syncedTimestamp);
    }

    /**
     * Single-note form used by the trash list: puts the note back into the trash.
     */
    public void undoArchive(long id, long trashedTimestamp, long syncedTimestamp) {
        updateReminder(id, trashedTimestamp, syncedTimestamp);
    }

    /**
     * Writes back the copies taken before trashing, with their pinned state and reminders.
     */
    public void undoTrash(List<NoteRefAlt> noteRefs, List<TabInfoItemKey> orderKeys, long syncedTimestamp) {
        restoreNotes(noteRefs, orderKeys, syncedTimestamp);
    }

    /**
     * Puts restored notes back into the trash, each with its old trashed timestamp.
     */
    public void undoRestore(List<TrashedNoteKey> trashedNoteKeys, long syncedTimestamp) {
        moveNotesToTrash(trashedNoteKeys, syncedTimestamp);
    }
}
