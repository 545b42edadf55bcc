package com.melsavo.wenote.model;

/**
 * Same code lookup as PlainNoteTypes, under the name the note loading callables use. Returns null
 * for a code that no PlainNote.Type has.
 */
public class NoteTypeCodes {
    public static PlainNote.Type getTypeByCode(int code) {
        return PlainNoteTypes.getTypeByCode(code);
    }
}
