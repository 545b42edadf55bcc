package com.melsavo.wenote.repository;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.model.Trash;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for plain_note and its attachment, recording and trash rows in the default database.
 * It runs the same SQL as PlainNoteDao, whose queries that answer once it shares, but writes
 * through its own generated statements and observes through its own callables. The observed
 * label, search and count queries are handed on to a NoteListDaoImpl.
 */
public final class PlainNoteDaoImpl extends PlainNoteDao {
    private final EntityInsertionAdapter<Recording> insertionAdapterOfRecording;
    private final EntityInsertionAdapter<Trash> insertionAdapterOfTrash;
    private final NoteListDaoImpl noteListDao;

    public PlainNoteDaoImpl(final RoomDatabase __db) {
        super(__db);
        // This DAO's own statements take the place of the ones PlainNoteDao set up.
        this.insertionAdapterOfPlainNote = new PlainNoteInsertAdapter2(this, __db);
        this.insertionAdapterOfAttachment = new AttachmentInsertionAdapter(this, __db);
        this.insertionAdapterOfRecording = new RecordingInsertAdapter(this, __db);
        this.insertionAdapterOfTrash = new TrashInsertionAdapter(this, __db);
        this.archiveStatement = new ArchivePlainNoteQuery(this, __db);
        this.unarchiveStatement = new PlainNoteUnarchiveUpdate(this, __db);
        this.unarchivePinnedStatement = new PlainNoteUnarchivePinUpdate(this, __db);
        this.archiveWithReminderStatement = new PlainNoteArchiveTrashUpdate(this, __db);
        this.trashStatement = new TrashNoteStatement(this, __db);
        this.restoreStatement = new PlainNoteTrashRestoreUpdate(this, __db);
        this.restoreWithReminderStatement = new PlainNoteRestoreWithReminderUpdate(this, __db);
        this.reminderStatement = new PlainNoteReminderUpdate(this, __db);
        this.clearReminderStatement = new PlainNoteReminderClearUpdate(this, __db);
        this.reminderActiveTimestampStatement = new UpdateReminderActiveStatement(this, __db);
        this.reminderLastTimestampStatement = new UpdateReminderLastTimestampStatement2(this, __db);
        this.orderStatement = new UpdatePlainNoteOrderStatement(this, __db);
        this.pinnedStatement = new UpdatePlainNotePinnedStatement(this, __db);
        this.checkedStatement = new PlainNoteCheckedUpdateStatement(this, __db);
        this.lockedStatement = new NoteLockedUpdateStatement(this, __db);
        this.colorStatement = new PlainNoteColorUpdate(this, __db);
        this.labelStatement = new UpdateLabelStatement(this, __db);
        this.renameLabelStatement = new RenameLabelStatement(this, __db);
        this.bodyStatement = new NoteBodyUpdateStatement(this, __db);
        this.deleteStatement = new PlainNoteDeleteQuery(this, __db);
        this.deleteTrashBeforeStatement = new TrashDeleteOlderQuery(this, __db);
        this.noteListDao = new NoteListDaoImpl(__db);
    }

    @Override
    public List<Long> insertRecordings(final List<Recording> recordings) {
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

    @Override
    public void insertTrash(final Trash trash) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapterOfTrash.insert(trash);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertTrashes(final List<Trash> trashes) {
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
     * Notes that are not in the trash.
     */
    @Override
    public LiveData<List<Note>> getAllLive() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_UNTRASHED_NOTES, 0);
        return database.getInvalidationTracker().createLiveData(NOTE_TABLES, true, new LoadNotesCallable(this, _statement));
    }

    /**
     * Dashboard notes in their order.
     */
    @Override
    public LiveData<List<Note>> getAllLiveOrdered() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_ACTIVE_NOTES_ORDERED, 0);
        return database.getInvalidationTracker().createLiveData(NOTE_TABLES, true, new LoadNotesCallable3(this, _statement));
    }

    @Override
    public LiveData<List<Note>> getArchivedLive() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_ARCHIVED_NOTES, 0);
        return database.getInvalidationTracker().createLiveData(NOTE_TABLES, true, new LoadNotesWithMediaCallable(this, _statement));
    }

    /**
     * The archived notes (the archive screen).
     */
    @Override
    public LiveData<List<Note>> getArchivedNotesLive() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_ARCHIVED_NOTES, 0);
        return database.getInvalidationTracker().createLiveData(NOTE_TABLES, true, new NoteListQuery(this, _statement));
    }

    /**
     * The trashed notes (the trash screen).
     */
    @Override
    public LiveData<List<Note>> getTrashedNotesLive() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_TRASHED_NOTES, 0);
        return database.getInvalidationTracker().createLiveData(NOTE_TABLES, true, new NoteWithRelationsCallable(this, _statement));
    }

    @Override
    public LiveData<List<Note>> getAllLiveByName(final String label) {
        return noteListDao.getAllLiveByName(label);
    }

    @Override
    public LiveData<List<Note>> searchNotesLive(final String pattern) {
        return noteListDao.searchNotesLive(pattern);
    }

    /**
     * The note with this id, or null once it is gone.
     */
    @Override
    public LiveData<Note> getNoteLive(final long id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_NOTE_BY_ID, 1);
        _statement.bindLong(1, id);
        return database.getInvalidationTracker().createLiveData(NOTE_TABLES, true, new SingleNoteQuery(this, _statement));
    }

    /**
     * Number of dashboard notes with a reminder due at or after the given time.
     */
    @Override
    public LiveData<Integer> countLive(final long timestamp) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_COUNT_CALENDAR, 1);
        _statement.bindLong(1, timestamp);
        return database.getInvalidationTracker().createLiveData(PLAIN_NOTE_TABLE, false, new FirstIntegerCallable(this, _statement));
    }

    @Override
    public LiveData<Integer> countLiveByName(final String label) {
        return noteListDao.countLiveByName(label);
    }

    @Override
    public LiveData<Integer> countLiveByUuid(final String uuid) {
        return noteListDao.countLiveByUuid(uuid);
    }

    @Override
    public LiveData<Integer> countAll() {
        return noteListDao.countAll();
    }

    @Override
    public LiveData<Integer> countLockedLive() {
        return noteListDao.countLockedLive();
    }

    /**
     * Fills the list stored under each note id with the attachments of that note.
     */
    void fetchRelationshipAttachments(final LongSparseArray<? extends ArrayList> _map) {
        fetchAttachmentRelations(database, _map);
    }

    /**
     * Fills the list stored under each note id with the recordings of that note.
     */
    void fetchRelationshipRecordings(final LongSparseArray<? extends ArrayList> _map) {
        fetchRecordingRelations(database, _map);
    }

    /**
     * Static form of the attachment fetch, called by LoadNotesCallable3.
     */
    static void access$1000(final PlainNoteDaoImpl dao, final LongSparseArray<? extends ArrayList> _map) {
        fetchAttachmentRelations(dao.database, _map);
    }

    /**
     * Static form of the recording fetch, called by LoadNotesCallable3.
     */
    static void access$2100(final PlainNoteDaoImpl dao, final LongSparseArray<? extends ArrayList> _map) {
        fetchRecordingRelations(dao.database, _map);
    }
}
