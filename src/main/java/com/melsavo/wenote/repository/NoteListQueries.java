package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;

import com.melsavo.wenote.model.Note;

import java.util.List;

/**
 * Note queries on one named database (a backup or sync copy). Wraps only the database name; every
 * method looks the database up again in NamedDatabaseRegistry.
 */
public class NoteListQueries {
    private final String databaseName;

    private NoteListQueries(String databaseName) {
        this.databaseName = databaseName;
    }

    /**
     * Each call returns a new wrapper; nothing is cached per name.
     */
    public static NoteListQueries forTable(String databaseName) {
        return new NoteListQueries(databaseName);
    }

    /**
     * Number of notes in the database, whatever their state. Blocks the caller.
     */
    public int countNotes() {
        return NamedDatabaseRegistry.INSTANCE.getDatabase(databaseName).noteDao().getCount();
    }

    /**
     * The notes that are not in the trash.
     */
    public LiveData<List<Note>> getNotesLive() {
        return NamedDatabaseRegistry.INSTANCE.getDatabase(databaseName).noteDao().getAllLive();
    }

    /**
     * The notes whose search string matches the LIKE pattern, e.g. "%milk%", trashed ones included.
     */
    public LiveData<List<Note>> searchNotesLive(String pattern) {
        return NamedDatabaseRegistry.INSTANCE.getDatabase(databaseName).noteDao().searchNotesLive(pattern);
    }
}
