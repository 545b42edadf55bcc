/*
 * Holds a Note in a final field, and is built only through the static of factory.
 */
package com.melsavo.wenote.note;

import com.melsavo.wenote.model.Note;

public class NoteRef {
    public final Note note;

    private NoteRef(Note note) {
        this.note = note;
    }

    public static NoteRef of(Note note) {
        NoteRef r = new NoteRef(note);
        return r;
    }
}
