/*
 * Holds a Note in a final field, and is built only through the static of factory.
 */
package com.melsavo.wenote.note;

import com.melsavo.wenote.model.Note;

public class NoteRefAlt {
    public final Note note;

    private NoteRefAlt(Note note) {
        this.note = note;
    }

    public static NoteRefAlt of(Note note) {
        NoteRefAlt r = new NoteRefAlt(note);
        return r;
    }
}
