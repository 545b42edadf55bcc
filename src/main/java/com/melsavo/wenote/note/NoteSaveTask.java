/*
 * A Runnable that saves one note. It stamps the note with the current time and merges it into a
 * fresh copy of the matching list (archived, trashed or active notes). It schedules the note's
 * reminder by that list's sort setting and sorts the list into tab-order keys. Then it stores the
 * note with those keys, passes the resulting timestamp to the view model and marks the app as
 * needing a sync.
 */
package com.melsavo.wenote.note;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.TimestampViewModel;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.repository.NoteRepository;
import com.melsavo.wenote.repository.TabInfoItemKey;

import java.util.List;

public class NoteSaveTask implements Runnable {
    private final TimestampViewModel callback;
    private final Note note;

    public NoteSaveTask(TimestampViewModel callback, Note note) {
        this.callback = callback;
        this.note = note;
    }

    @Override
    public void run() {
        // One timestamp is used both as the note's synced time and as the reference time for
        // scheduling its reminder.
        long syncedTimestamp = System.currentTimeMillis();
        PlainNote plainNote = note.getPlainNote();
        plainNote.setSyncedTimestamp(syncedTimestamp);

        List<TabInfoItemKey> newTabInfoItems;
        // Archived is tested first, so a note flagged both archived and trashed is saved with the
        // archived notes.
        if (plainNote.isArchived()) {
            List<Note> allNotes = NoteRepository.INSTANCE.getArchivedNotesSync();
            // The note is merged into the list before sorting, so the new tab order includes it at
            // its updated position.
            NoteListUpdater.upsertNote(allNotes, note);
            SortInfo sortInfo = WeNoteOptions.INSTANCE.getArchiveSortInfo();
            ReminderUtils.scheduleReminderBySort(note, syncedTimestamp, sortInfo);
            newTabInfoItems = ObjectUtils.sortNotes(allNotes, sortInfo);

        } else if (plainNote.isTrashed()) {
            List<Note> trashedNotes = NoteRepository.INSTANCE.getTrashedNotesSync();
            NoteListUpdater.upsertNote(trashedNotes, note);
            SortInfo sortInfo = WeNoteOptions.INSTANCE.getTrashSortInfo();
            ReminderUtils.scheduleReminderBySort(note, syncedTimestamp, sortInfo);
            newTabInfoItems = ObjectUtils.sortNotes(trashedNotes, sortInfo);

        } else {
            List<Note> notersNeedSync = NoteRepository.INSTANCE.getActiveNotesSync();
            NoteListUpdater.upsertNote(notersNeedSync, note);
            SortInfo sortInfo = WeNoteOptions.INSTANCE.getNotesSortInfo();
            ReminderUtils.scheduleReminderBySort(note, syncedTimestamp, sortInfo);
            newTabInfoItems = ObjectUtils.sortNotes(notersNeedSync, sortInfo);
        }

        // The note and the recomputed ordering are stored in one call, and the returned timestamp
        // is what the view model receives.
        long timestamp = NoteRepository.INSTANCE.insertNote(note, newTabInfoItems);
        callback.setTimestamp(timestamp);

        WeNoteOptions.setSyncRequired(true);
    }
}
