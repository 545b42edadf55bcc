package com.melsavo.wenote.repository;

/**
 * A new body for one note together with the search string built from it. Callers build one for
 * each note whose body changes when it is locked, unlocked or re-sorted, and the DAO writes both
 * values to the row with that id.
 */
public class NoteReminder {
    public final long id;
    public final String body;
    public final String searchedString;

    private NoteReminder(long id, String body, String searchedString) {
        this.id = id;
        this.body = body;
        this.searchedString = searchedString;
    }

    public static NoteReminder create(long id, String body, String searchedString) {
        return new NoteReminder(id, body, searchedString);
    }
}
