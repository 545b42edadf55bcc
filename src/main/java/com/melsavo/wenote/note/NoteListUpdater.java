/*
 * Inserts or replaces a note in a list in place and returns the same list.
 */
package com.melsavo.wenote.note;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.Note;

import java.util.List;

public class NoteListUpdater {

    public static List<Note> upsertNote(List<Note> notes, Note note) {
        if (ObjectUtils.hasValidNoteId(note)) {
            int notesSize = notes.size();
            for (int i = 0; i < notesSize; ++i) {
                Note aNote = notes.get(i);
                // Notes are matched by id and only the first match is replaced. A note with a
                // valid id that no entry matches is not added at all.
                if (note.getPlainNote().getId() == aNote.getPlainNote().getId()) {
                    notes.set(i, note);
                    break;
                }
            }

        } else {
            notes.add(0, note);
        }

        return notes;
    }

}
