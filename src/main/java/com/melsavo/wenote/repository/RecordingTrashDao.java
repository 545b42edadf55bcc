package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.model.Trash;

import java.util.List;

/**
 * The part of the named database's note DAO (PlainNoteDao) that writes recording and trash rows
 * and answers two of its note counts. Every insert runs in its own transaction.
 */
final class RecordingTrashDao {
    final RoomDatabase database;

    private final EntityInsertionAdapter<Recording> insertionAdapterOfRecording;
    private final EntityInsertionAdapter<Trash> insertionAdapterOfTrash;

    RecordingTrashDao(final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapterOfRecording = new RecordingInsertionAdapter(this, __db);
        this.insertionAdapterOfTrash = new TrashInsertionAdapter2(this, __db);
    }

    /**
     * The ids come back in the order of the list.
     */
    List<Long> insertRecordings(final List<Recording> recordings) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final List<Long> _result = insertionAdapterOfRecording.insertAndReturnIdsList(recordings);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * An entry with a uuid that is already in the trash replaces the old one.
     */
    void insertTrash(final Trash trash) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapterOfTrash.insert(trash);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    void insertTrashes(final List<Trash> trashes) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapterOfTrash.insert(trashes);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Number of dashboard notes with the given label.
     */
    LiveData<Integer> countLiveByName(final String label) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(PlainNoteDao.SQL_COUNT_BY_LABEL, 1);
        PlainNoteDao.bindNullableString(_statement, 1, label);
        return database.getInvalidationTracker().createLiveData(PlainNoteDao.PLAIN_NOTE_TABLE, false, new NullableIntegerQuery(this, _statement));
    }

    /**
     * Number of notes carrying the given uuid.
     */
    LiveData<Integer> countLiveByUuid(final String uuid) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(PlainNoteDao.SQL_COUNT_BY_UUID, 1);
        PlainNoteDao.bindNullableString(_statement, 1, uuid);
        return database.getInvalidationTracker().createLiveData(PlainNoteDao.PLAIN_NOTE_TABLE, false, new NullableIntegerQueryAlt(this, _statement));
    }
}
