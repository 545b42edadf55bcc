package com.melsavo.wenote.repository;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.melsavo.wenote.model.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * The observed label, search and count queries of the default database's note DAO
 * (PlainNoteDaoImpl), which hands them on to this class. Each LiveData re-runs its query whenever
 * one of the tables it watches changes.
 */
final class NoteListDaoImpl {
    final RoomDatabase database;

    NoteListDaoImpl(final RoomDatabase __db) {
        this.database = __db;
    }

    /**
     * Dashboard notes with the given label.
     */
    LiveData<List<Note>> getAllLiveByName(final String label) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(PlainNoteDao.SQL_NOTES_BY_LABEL, 1);
        PlainNoteDao.bindNullableString(_statement, 1, label);
        return database.getInvalidationTracker().createLiveData(PlainNoteDao.NOTE_TABLES, true, new LoadAllNotesCallable(this, _statement));
    }

    /**
     * Notes whose search string matches the LIKE pattern.
     */
    LiveData<List<Note>> searchNotesLive(final String pattern) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(PlainNoteDao.SQL_SEARCH_NOTES, 1);
        PlainNoteDao.bindNullableString(_statement, 1, pattern);
        return database.getInvalidationTracker().createLiveData(PlainNoteDao.NOTE_TABLES, true, new LoadNotesCallable2(this, _statement));
    }

    /**
     * Number of dashboard notes with the given label.
     */
    LiveData<Integer> countLiveByName(final String label) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(PlainNoteDao.SQL_COUNT_BY_LABEL, 1);
        PlainNoteDao.bindNullableString(_statement, 1, label);
        return database.getInvalidationTracker().createLiveData(PlainNoteDao.PLAIN_NOTE_TABLE, false, new IntegerQueryCallable(this, _statement));
    }

    /**
     * Number of notes carrying the given uuid.
     */
    LiveData<Integer> countLiveByUuid(final String uuid) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(PlainNoteDao.SQL_COUNT_BY_UUID, 1);
        PlainNoteDao.bindNullableString(_statement, 1, uuid);
        return database.getInvalidationTracker().createLiveData(PlainNoteDao.PLAIN_NOTE_TABLE, false, new SecondIntegerQueryCallable(this, _statement));
    }

    LiveData<Integer> countAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(PlainNoteDao.SQL_COUNT_ALL, 0);
        return database.getInvalidationTracker().createLiveData(PlainNoteDao.PLAIN_NOTE_TABLE, false, new ThirdIntegerQueryCallable(this, _statement));
    }

    /**
     * Number of locked notes.
     */
    LiveData<Integer> countLockedLive() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(PlainNoteDao.SQL_COUNT_LOCKED, 0);
        return database.getInvalidationTracker().createLiveData(PlainNoteDao.PLAIN_NOTE_TABLE, false, new FourthIntegerQueryCallable(this, _statement));
    }

    /**
     * Fills the list stored under each note id with the attachments of that note.
     */
    void fetchRelationshipFileAttachment(final LongSparseArray<? extends ArrayList> _map) {
        PlainNoteDao.fetchAttachmentRelations(database, _map);
    }

    /**
     * Fills the list stored under each note id with the recordings of that note.
     */
    void fetchRelationshipRecording(final LongSparseArray<? extends ArrayList> _map) {
        PlainNoteDao.fetchRecordingRelations(database, _map);
    }
}
