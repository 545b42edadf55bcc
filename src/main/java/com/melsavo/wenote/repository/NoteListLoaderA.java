/*
 * Builds a list of Note objects from the rows of a note query, each holding a PlainNote together
 * with its attachment and recording lists. call() opens a transaction and runs the query once. It
 * walks the cursor to key one empty list per distinct note id and passes those keyed collections
 * to the DAO's loadAttachments and loadRecordings. It then rewinds the cursor and walks it again
 * to build each PlainNote and attach the lists for its id. The query object stays with the loader
 * for its whole life and is released only at finalization.
 */
package com.melsavo.wenote.repository;

import androidx.collection.LongSparseArray;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

import com.melsavo.wenote.model.PlainNoteTypes;
import com.melsavo.wenote.model.RepeatCodes;
import com.melsavo.wenote.model.ReminderTypeCodes;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.DayOfWeekBitwiseConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Because this is a Callable, any exception from call() reaches whoever invokes it. Each
 * invocation re-runs the query and returns a new list.
 */
class NoteListLoaderA implements Callable<List<Note>> {
    /**
     * Holds the SQL and its bound arguments. call() executes it and finalize() releases it.
     */
    final RoomSQLiteQuery query;
    /**
     * Supplies the database that call() reads inside a transaction, plus the two bulk loaders that
     * receive the id-keyed lists.
     */
    final PlainNoteDao repository;
    /**
     * The query is passed to query.release() only here, at finalization, and never inside call(),
     * so one loader can run call() more than once on the same query.
     */
    @Override
    protected void finalize() {
        query.release();
    }
    /**
     * Makes two passes over one cursor. The first registers a list per note id, then the related
     * rows are loaded into those lists, and the second pass builds the Notes. An exception
     * propagates after the finally blocks have closed the cursor, if one was opened, and run
     * database.endTransaction().
     */
    @Override
    public List<Note> call() {
        // Paired with database.endTransaction() in the outer finally, which runs on success and on
        // any exception.
        repository.database.beginTransaction();
        // The whole read sits inside this try, so the note rows and the related rows loaded by the
        // DAO are read within the same transaction.
        try {
            // Closed in the inner finally, so the cursor is always closed before
            // database.endTransaction() runs.
            final Cursor _cursor = DBUtil.query(repository.database, query, true);
            try {
                // Each index is resolved by name once, before any row is read.
                // getColumnIndexOrThrow throws IllegalArgumentException when the result lacks a
                // column, so the query must select every one of these 29 columns.
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
                final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
                final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "color_index");
                final int _cursorIndexOfCustomColor = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_color");
                final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
                final int _cursorIndexOfPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pinned");
                final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "checked");
                final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
                final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
                final int _cursorIndexOfTrashed = CursorUtil.getColumnIndexOrThrow(_cursor, "trashed");
                final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
                final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
                final int _cursorIndexOfSearchedString = CursorUtil.getColumnIndexOrThrow(_cursor, "searched_string");
                final int _cursorIndexOfReminderType = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_type");
                final int _cursorIndexOfReminderTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_timestamp");
                final int _cursorIndexOfReminderRepeat = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_repeat");
                final int _cursorIndexOfReminderEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_end_timestamp");
                final int _cursorIndexOfReminderActiveTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_active_timestamp");
                final int _cursorIndexOfReminderLastTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_last_timestamp");
                final int _cursorIndexOfReminderRepeatFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_repeat_frequency");
                final int _cursorIndexOfReminderDayOfWeekBitwise = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_day_of_week_bitwise");
                final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "created_timestamp");
                final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
                final int _cursorIndexOfTrashedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "trashed_timestamp");
                final int _cursorIndexOfSyncedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_timestamp");
                final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                // Each collection holds one list per note id. The first pass stores a list only
                // when get(_key) returns null, so a repeated id keeps sharing its first list.
                final LongSparseArray _collectionAttachment = new LongSparseArray<>();
                final LongSparseArray _collectionRecording = new LongSparseArray<>();
                // Pre-create the relation lists keyed by note id so they can be filled in bulk.
                while (_cursor.moveToNext()) {
                    // A row with a NULL id gets no entry in either collection. The second pass
                    // gives such a row fresh empty lists instead.
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _key;
                        _key = _cursor.getLong(_cursorIndexOfId);
                        // get returns null for an id not seen before, so the first row with a
                        // given id creates the list. For cursor ids 5, 7, 5, each collection ends
                        // with two keys, 5 and 7.
                        ArrayList _tmpAttachmentsCollection = (ArrayList) _collectionAttachment.get(_key);
                        if (_tmpAttachmentsCollection == null) {
                            _tmpAttachmentsCollection = new ArrayList();
                            _collectionAttachment.put(_key, _tmpAttachmentsCollection);
                        }
                    }
                    // Same rule and same id column as the attachment collection, so the two
                    // collections end with identical key sets.
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _key_1;
                        _key_1 = _cursor.getLong(_cursorIndexOfId);
                        ArrayList _tmpRecordingsCollection = (ArrayList) _collectionRecording.get(_key_1);
                        if (_tmpRecordingsCollection == null) {
                            _tmpRecordingsCollection = new ArrayList();
                            _collectionRecording.put(_key_1, _tmpRecordingsCollection);
                        }
                    }
                }
                // Rewinds to before the first row so the second moveToNext() loop starts from the
                // top. Without it, the loop would find no rows and call() would return an empty
                // list.
                _cursor.moveToPosition(-1);
                // Runs after every id has been keyed and before any list is read back. Each Note
                // therefore gets its lists exactly as these two calls leave them.
                repository.loadAttachments(_collectionAttachment);
                repository.loadRecordings(_collectionRecording);
                // Capacity is the row count. One Note is added per row, so repeated ids are not
                // merged and NULL-id rows are not dropped.
                final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
                // The second pass visits rows in the same order as the first, and the result keeps
                // the cursor's order.
                while (_cursor.moveToNext()) {
                    final PlainNote _tmpPlainNote_1;
                    // The PlainNote stays null only when all 29 columns are NULL. Such a row still
                    // yields a Note, with a null PlainNote and two empty lists. A single non-NULL
                    // column is enough to build a PlainNote, and its NULL columns are still read
                    // through the getters below.
                    if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfLabel) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfBody) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfColorIndex) && _cursor.isNull(_cursorIndexOfCustomColor) && _cursor.isNull(_cursorIndexOfLocked) && _cursor.isNull(_cursorIndexOfPinned) && _cursor.isNull(_cursorIndexOfChecked) && _cursor.isNull(_cursorIndexOfTheme) && _cursor.isNull(_cursorIndexOfArchived) && _cursor.isNull(_cursorIndexOfTrashed) && _cursor.isNull(_cursorIndexOfOrder) && _cursor.isNull(_cursorIndexOfKey) && _cursor.isNull(_cursorIndexOfSearchedString) && _cursor.isNull(_cursorIndexOfReminderType) && _cursor.isNull(_cursorIndexOfReminderTimestamp) && _cursor.isNull(_cursorIndexOfReminderRepeat) && _cursor.isNull(_cursorIndexOfReminderEndTimestamp) && _cursor.isNull(_cursorIndexOfReminderActiveTimestamp) && _cursor.isNull(_cursorIndexOfReminderLastTimestamp) && _cursor.isNull(_cursorIndexOfReminderRepeatFrequency) && _cursor.isNull(_cursorIndexOfReminderDayOfWeekBitwise) && _cursor.isNull(_cursorIndexOfCreatedTimestamp) && _cursor.isNull(_cursorIndexOfModifiedTimestamp) && _cursor.isNull(_cursorIndexOfTrashedTimestamp) && _cursor.isNull(_cursorIndexOfSyncedTimestamp) && _cursor.isNull(_cursorIndexOfUuid)) {
                        _tmpPlainNote_1 = null;
                    } else {
                        final String _tmpUuid_1;
                        // uuid is read first because PlainNote takes it in its constructor. Every
                        // other column is applied through a setter afterwards.
                        _tmpUuid_1 = _cursor.getString(_cursorIndexOfUuid);
                        _tmpPlainNote_1 = new PlainNote(_tmpUuid_1);
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _tmpPlainNote_1.setId(_tmpId);
                        final String _tmpLabel;
                        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                        _tmpPlainNote_1.setLabel(_tmpLabel);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _tmpPlainNote_1.setTitle(_tmpTitle);
                        final String _tmpBody;
                        _tmpBody = _cursor.getString(_cursorIndexOfBody);
                        _tmpPlainNote_1.setBody(_tmpBody);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        // The stored int code becomes a type through PlainNoteTypes.getTypeByCode,
                        // and that method decides how an unknown code is handled.
                        _tmpPlainNote_1.setType(PlainNoteTypes.getTypeByCode(_tmpType));
                        final int _tmpColorIndex;
                        // The colour index and custom colour are copied as raw ints, with no range
                        // check here.
                        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
                        _tmpPlainNote_1.setColorIndex(_tmpColorIndex);
                        final int _tmpCustomColor;
                        _tmpCustomColor = _cursor.getInt(_cursorIndexOfCustomColor);
                        _tmpPlainNote_1.setCustomColor(_tmpCustomColor);
                        final boolean _tmpLocked;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfLocked);
                        // Flags are stored as integers: 0 reads as false and any other value as
                        // true, so 1 and 2 both give true. Pinned, checked, archived and trashed
                        // follow the same rule.
                        _tmpLocked = _tmp != 0;
                        _tmpPlainNote_1.setLocked(_tmpLocked);
                        final boolean _tmpPinned;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfPinned);
                        _tmpPinned = _tmp_1 != 0;
                        _tmpPlainNote_1.setPinned(_tmpPinned);
                        final boolean _tmpChecked;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfChecked);
                        _tmpChecked = _tmp_2 != 0;
                        _tmpPlainNote_1.setChecked(_tmpChecked);
                        final String _tmpTheme;
                        _tmpTheme = _cursor.getString(_cursorIndexOfTheme);
                        _tmpPlainNote_1.setTheme(_tmpTheme);
                        final boolean _tmpArchived;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfArchived);
                        _tmpArchived = _tmp_3 != 0;
                        _tmpPlainNote_1.setArchived(_tmpArchived);
                        final boolean _tmpTrashed;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfTrashed);
                        _tmpTrashed = _tmp_4 != 0;
                        _tmpPlainNote_1.setTrashed(_tmpTrashed);
                        final int _tmpOrder;
                        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                        _tmpPlainNote_1.setOrder(_tmpOrder);
                        final String _tmpKey;
                        _tmpKey = _cursor.getString(_cursorIndexOfKey);
                        _tmpPlainNote_1.setKey(_tmpKey);
                        final String _tmpSearchedString;
                        _tmpSearchedString = _cursor.getString(_cursorIndexOfSearchedString);
                        _tmpPlainNote_1.setSearchedString(_tmpSearchedString);
                        final int _tmpReminderType;
                        _tmpReminderType = _cursor.getInt(_cursorIndexOfReminderType);
                        // Reminder type, repeat and the day-of-week set are stored as ints and
                        // converted by their model helpers. Repeat frequency and the timestamps
                        // are copied unchanged.
                        _tmpPlainNote_1.setReminderType(ReminderTypeCodes.reminderTypeFromCode(_tmpReminderType));
                        final long _tmpReminderTimestamp;
                        _tmpReminderTimestamp = _cursor.getLong(_cursorIndexOfReminderTimestamp);
                        _tmpPlainNote_1.setReminderTimestamp(_tmpReminderTimestamp);
                        final int _tmpReminderRepeat;
                        _tmpReminderRepeat = _cursor.getInt(_cursorIndexOfReminderRepeat);
                        _tmpPlainNote_1.setReminderRepeat(RepeatCodes.repeatFromCode(_tmpReminderRepeat));
                        final long _tmpReminderEndTimestamp;
                        _tmpReminderEndTimestamp = _cursor.getLong(_cursorIndexOfReminderEndTimestamp);
                        _tmpPlainNote_1.setReminderEndTimestamp(_tmpReminderEndTimestamp);
                        final long _tmpReminderActiveTimestamp;
                        _tmpReminderActiveTimestamp = _cursor.getLong(_cursorIndexOfReminderActiveTimestamp);
                        _tmpPlainNote_1.setReminderActiveTimestamp(_tmpReminderActiveTimestamp);
                        final long _tmpReminderLastTimestamp;
                        _tmpReminderLastTimestamp = _cursor.getLong(_cursorIndexOfReminderLastTimestamp);
                        _tmpPlainNote_1.setReminderLastTimestamp(_tmpReminderLastTimestamp);
                        final int _tmpReminderRepeatFrequency;
                        _tmpReminderRepeatFrequency = _cursor.getInt(_cursorIndexOfReminderRepeatFrequency);
                        _tmpPlainNote_1.setReminderRepeatFrequency(_tmpReminderRepeatFrequency);
                        final int _tmpReminderDayOfWeekBitwise;
                        _tmpReminderDayOfWeekBitwise = _cursor.getInt(_cursorIndexOfReminderDayOfWeekBitwise);
                        _tmpPlainNote_1.setReminderDayOfWeekBitwise(DayOfWeekBitwiseConverter.createDayOfWeekBitwise(_tmpReminderDayOfWeekBitwise));
                        final long _tmpCreatedTimestamp;
                        _tmpCreatedTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
                        _tmpPlainNote_1.setCreatedTimestamp(_tmpCreatedTimestamp);
                        final long _tmpModifiedTimestamp;
                        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
                        _tmpPlainNote_1.setModifiedTimestamp(_tmpModifiedTimestamp);
                        final long _tmpTrashedTimestamp;
                        _tmpTrashedTimestamp = _cursor.getLong(_cursorIndexOfTrashedTimestamp);
                        _tmpPlainNote_1.setTrashedTimestamp(_tmpTrashedTimestamp);
                        final long _tmpSyncedTimestamp;
                        _tmpSyncedTimestamp = _cursor.getLong(_cursorIndexOfSyncedTimestamp);
                        _tmpPlainNote_1.setSyncedTimestamp(_tmpSyncedTimestamp);
                    }
                    // Fetches the list the first pass made for this row's id. A NULL id, or an id
                    // with no entry, falls back to a new empty list, so setAttachments never
                    // receives null.
                    ArrayList _tmpAttachmentCollection = null;
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _key_2;
                        _key_2 = _cursor.getLong(_cursorIndexOfId);
                        // Rows that share an id get the same list object, so for ids 5, 7, 5 the
                        // first and third Notes hold one shared attachments list.
                        _tmpAttachmentCollection = (ArrayList) _collectionAttachment.get(_key_2);
                    }
                    if (_tmpAttachmentCollection == null) {
                        _tmpAttachmentCollection = new ArrayList();
                    }
                    // Recordings use the same lookup, sharing and empty-list fallback as
                    // attachments.
                    ArrayList _tmpRecordingCollection = null;
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _key_3;
                        _key_3 = _cursor.getLong(_cursorIndexOfId);
                        _tmpRecordingCollection = (ArrayList) _collectionRecording.get(_key_3);
                    }
                    if (_tmpRecordingCollection == null) {
                        _tmpRecordingCollection = new ArrayList();
                    }
                    // One Note per row, even when its PlainNote is null.
                    final Note _item;
                    _item = new Note();
                    _item.setPlainNote(_tmpPlainNote_1);
                    _item.setAttachments(_tmpAttachmentCollection);
                    _item.setRecordings(_tmpRecordingCollection);
                    _result.add(_item);
                }
                // Reached only after every row is built. An exception earlier skips this call,
                // while the close and database.endTransaction() in the finally blocks still run.
                repository.database.setTransactionSuccessful();
                // Returned after the transaction is marked successful, so endTransaction in the
                // outer finally ends it without a rollback.
                return _result;
            } finally {
                _cursor.close();
            }
        } finally {
            repository.database.endTransaction();
        }
    }

    /**
     * Only stores the DAO and the query. Nothing runs until call().
     */
    NoteListLoaderA(final PlainNoteDao repository, final RoomSQLiteQuery query) {
        this.repository = repository;
        this.query = query;
    }
}
