/*
 * Turns the rows of one prepared note query into Note objects, each pairing a PlainNote with its
 * attachment and recording lists. call() opens a transaction, runs the query, and walks the cursor
 * twice. The first pass registers each distinct non-null id as a key with an empty list in two
 * sparse maps, and the owner DAO's fetchAttachments and fetchRecordings then receive those maps.
 * The second pass builds each PlainNote from the columns and looks up its two lists by id. The
 * owner supplies the database and both fetch methods, and the same query object is reused on every
 * call.
 */
package com.melsavo.wenote.repository;

import androidx.collection.LongSparseArray;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

import com.melsavo.wenote.model.DayOfWeekBitwiseConverter;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.PlainNoteTypes;
import com.melsavo.wenote.model.ReminderTypeCodes;
import com.melsavo.wenote.model.RepeatCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each call() reruns the stored query and returns a new list, so one instance can serve repeated
 * reads without keeping anything from an earlier call.
 */
class NoteDetailsQueryCallable implements Callable<List<Note>> {
    /**
     * Supplies the database for the transaction and cursor, and the two fetch methods that run
     * between the cursor passes.
     */
    final PlainNoteDao owner;
    /**
     * call() binds no arguments, so any placeholders must already be bound when the query is
     * passed in.
     */
    final RoomSQLiteQuery query;

    NoteDetailsQueryCallable(PlainNoteDao owner, RoomSQLiteQuery query) {
        this.owner = owner;
        this.query = query;
    }

    /**
     * The query's release() runs only on finalization and never in call(), so every call reuses the
     * same query.
     */
    @Override
    protected void finalize() {
        this.query.release();
    }

    @Override
    public List<Note> call() {
        // Matched by endTransaction() in the outer finally. setTransactionSuccessful() runs only
        // once all rows are mapped, so a failure part-way skips it while endTransaction() still
        // runs.
        owner.database.beginTransaction();
        try {
            // Opened after beginTransaction, so both cursor passes and the two relation fetches
            // run inside the same transaction.
            Cursor _cursor = DBUtil.query(owner.database, this.query, true);
            try {
                // Column positions are resolved by name once, before any row is read.
                // getColumnIndexOrThrow throws if a column is absent from the result, which ends
                // the call before setTransactionSuccessful.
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
                // Keyed by note id. After the first pass, each distinct non-null id maps to
                // exactly one empty list in each of the two maps.
                final LongSparseArray _collectionAttachments = new LongSparseArray<>();
                final LongSparseArray _collectionRecordings = new LongSparseArray<>();
                // Collect note ids so attachments and recordings can be fetched in bulk.
                while (_cursor.moveToNext()) {
                    // A NULL id adds no key. For ids 5, 7, 5, the map ends with keys 5 and 7, and
                    // because an existing list is kept on a repeat, both rows with id 5 later read
                    // the same list object.
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                        ArrayList _tmpRelation = (ArrayList) _collectionAttachments.get(_tmpKey);
                        if (_tmpRelation == null) {
                            _tmpRelation = new ArrayList();
                            _collectionAttachments.put(_tmpKey, _tmpRelation);
                        }
                    }
                    // Registers ids in the recordings map the same way, so both maps end the pass
                    // with identical key sets.
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
                        ArrayList _tmpRelation_1 = (ArrayList) _collectionRecordings.get(_tmpKey_1);
                        if (_tmpRelation_1 == null) {
                            _tmpRelation_1 = new ArrayList();
                            _collectionRecordings.put(_tmpKey_1, _tmpRelation_1);
                        }
                    }
                }
                // Rewinds to before the first row. Without this, the second loop's first
                // moveToNext would fail and the result would be empty.
                _cursor.moveToPosition(-1);
                // Runs once per call with all collected ids rather than once per row. The second
                // pass reads back whatever these calls leave in each id's list.
                owner.fetchAttachments(_collectionAttachments);
                owner.fetchRecordings(_collectionRecordings);
                // Sized to the row count, because every row adds exactly one Note, including a row
                // whose PlainNote is null.
                final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final PlainNote _item;
                    // Only a row in which every mapped column is NULL gives a null PlainNote. A
                    // single non-null column is enough for the object to be built.
                    if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfLabel) && 
                        _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfBody) && 
                        _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfColorIndex) && 
                        _cursor.isNull(_cursorIndexOfCustomColor) && 
                        _cursor.isNull(_cursorIndexOfLocked) && 
                        _cursor.isNull(_cursorIndexOfPinned) && _cursor.isNull(_cursorIndexOfChecked) && 
                        _cursor.isNull(_cursorIndexOfTheme) && _cursor.isNull(_cursorIndexOfArchived) && 
                        _cursor.isNull(_cursorIndexOfTrashed) && _cursor.isNull(_cursorIndexOfOrder) && 
                        _cursor.isNull(_cursorIndexOfKey) && 
                        _cursor.isNull(_cursorIndexOfSearchedString) && 
                        _cursor.isNull(_cursorIndexOfReminderType) && 
                        _cursor.isNull(_cursorIndexOfReminderTimestamp) && 
                        _cursor.isNull(_cursorIndexOfReminderRepeat) && 
                        _cursor.isNull(_cursorIndexOfReminderEndTimestamp) && 
                        _cursor.isNull(_cursorIndexOfReminderActiveTimestamp) && 
                        _cursor.isNull(_cursorIndexOfReminderLastTimestamp) && 
                        _cursor.isNull(_cursorIndexOfReminderRepeatFrequency) && 
                        _cursor.isNull(_cursorIndexOfReminderDayOfWeekBitwise) && 
                        _cursor.isNull(_cursorIndexOfCreatedTimestamp) && 
                        _cursor.isNull(_cursorIndexOfModifiedTimestamp) && 
                        _cursor.isNull(_cursorIndexOfTrashedTimestamp) && 
                        _cursor.isNull(_cursorIndexOfSyncedTimestamp) && 
                        _cursor.isNull(_cursorIndexOfUuid)
                            ) {
                        _item = null;
                    }
                    else {
                        final String _tmpUuid;
                        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        // The uuid goes through the constructor; every other column is applied
                        // afterwards through setters.
                        _item = new PlainNote(_tmpUuid);
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpLabel;
                        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                        _item.setLabel(_tmpLabel);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _item.setTitle(_tmpTitle);
                        final String _tmpBody;
                        _tmpBody = _cursor.getString(_cursorIndexOfBody);
                        _item.setBody(_tmpBody);
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfType);
                        // The type is stored as an integer code and converted back by
                        // PlainNoteTypes. The reminder type, repeat and day-of-week columns below
                        // are converted the same way by their own helpers.
                        _item.setType(PlainNoteTypes.getTypeByCode(_tmp));
                        final int _tmpColorIndex;
                        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
                        _item.setColorIndex(_tmpColorIndex);
                        final int _tmpCustomColor;
                        _tmpCustomColor = _cursor.getInt(_cursorIndexOfCustomColor);
                        _item.setCustomColor(_tmpCustomColor);
                        final boolean _tmpLocked;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
                        // Flags are stored as integers, and any nonzero value reads as true: 1 and
                        // 2 both give true, and only 0 gives false.
                        _tmpLocked = _tmp_1 != 0;
                        _item.setLocked(_tmpLocked);
                        final boolean _tmpPinned;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfPinned);
                        _tmpPinned = _tmp_2 != 0;
                        _item.setPinned(_tmpPinned);
                        final boolean _tmpChecked;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfChecked);
                        _tmpChecked = _tmp_3 != 0;
                        _item.setChecked(_tmpChecked);
                        final String _tmpTheme;
                        _tmpTheme = _cursor.getString(_cursorIndexOfTheme);
                        _item.setTheme(_tmpTheme);
                        final boolean _tmpArchived;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfArchived);
                        _tmpArchived = _tmp_4 != 0;
                        _item.setArchived(_tmpArchived);
                        final boolean _tmpTrashed;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfTrashed);
                        _tmpTrashed = _tmp_5 != 0;
                        _item.setTrashed(_tmpTrashed);
                        final int _tmpOrder;
                        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                        _item.setOrder(_tmpOrder);
                        final String _tmpKey;
                        _tmpKey = _cursor.getString(_cursorIndexOfKey);
                        _item.setKey(_tmpKey);
                        final String _tmpSearchedString;
                        _tmpSearchedString = _cursor.getString(_cursorIndexOfSearchedString);
                        _item.setSearchedString(_tmpSearchedString);
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfReminderType);
                        _item.setReminderType(ReminderTypeCodes.reminderTypeFromCode(_tmp_6));
                        final long _tmpReminderTimestamp;
                        _tmpReminderTimestamp = _cursor.getLong(_cursorIndexOfReminderTimestamp);
                        _item.setReminderTimestamp(_tmpReminderTimestamp);
                        final int _tmp_7;
                        _tmp_7 = _cursor.getInt(_cursorIndexOfReminderRepeat);
                        _item.setReminderRepeat(RepeatCodes.repeatFromCode(_tmp_7));
                        final long _tmpReminderEndTimestamp;
                        _tmpReminderEndTimestamp = _cursor.getLong(_cursorIndexOfReminderEndTimestamp);
                        _item.setReminderEndTimestamp(_tmpReminderEndTimestamp);
                        final long _tmpReminderActiveTimestamp;
                        _tmpReminderActiveTimestamp = _cursor.getLong(_cursorIndexOfReminderActiveTimestamp);
                        _item.setReminderActiveTimestamp(_tmpReminderActiveTimestamp);
                        final long _tmpReminderLastTimestamp;
                        _tmpReminderLastTimestamp = _cursor.getLong(_cursorIndexOfReminderLastTimestamp);
                        _item.setReminderLastTimestamp(_tmpReminderLastTimestamp);
                        final int _tmpReminderRepeatFrequency;
                        _tmpReminderRepeatFrequency = _cursor.getInt(_cursorIndexOfReminderRepeatFrequency);
                        _item.setReminderRepeatFrequency(_tmpReminderRepeatFrequency);
                        final int _tmp_8;
                        _tmp_8 = _cursor.getInt(_cursorIndexOfReminderDayOfWeekBitwise);
                        // The stored integer is passed whole to DayOfWeekBitwiseConverter, which
                        // builds the value the setter takes.
                        _item.setReminderDayOfWeekBitwise(DayOfWeekBitwiseConverter.createDayOfWeekBitwise(_tmp_8));
                        final long _tmpCreatedTimestamp;
                        _tmpCreatedTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
                        _item.setCreatedTimestamp(_tmpCreatedTimestamp);
                        final long _tmpModifiedTimestamp;
                        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
                        _item.setModifiedTimestamp(_tmpModifiedTimestamp);
                        final long _tmpTrashedTimestamp;
                        _tmpTrashedTimestamp = _cursor.getLong(_cursorIndexOfTrashedTimestamp);
                        _item.setTrashedTimestamp(_tmpTrashedTimestamp);
                        final long _tmpSyncedTimestamp;
                        _tmpSyncedTimestamp = _cursor.getLong(_cursorIndexOfSyncedTimestamp);
                        _item.setSyncedTimestamp(_tmpSyncedTimestamp);
                    }
                    // Looked up again by this row's id. A NULL id, or an id missing from the map,
                    // falls back to a fresh empty list, so a Note never receives a null list.
                    ArrayList _tmpAttachmentsCollection = null;
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
                        _tmpAttachmentsCollection = (ArrayList) _collectionAttachments.get(_tmpKey_1);
                    }
                    if (_tmpAttachmentsCollection == null) {
                        _tmpAttachmentsCollection = new ArrayList();
                    }
                    ArrayList _tmpRecordingsCollection = null;
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
                        _tmpRecordingsCollection = (ArrayList) _collectionRecordings.get(_tmpKey_2);
                    }
                    if (_tmpRecordingsCollection == null) {
                        _tmpRecordingsCollection = new ArrayList();
                    }
                    // Each Note takes the row's PlainNote, which may be null, together with the
                    // two lists.
                    final Note _tmpNote = new Note();
                    _tmpNote.setPlainNote(_item);
                    _tmpNote.setAttachments(_tmpAttachmentsCollection);
                    _tmpNote.setRecordings(_tmpRecordingsCollection);
                    // Rows are appended in cursor order, so the result keeps whatever ordering the
                    // query defines.
                    _result.add(_tmpNote);
                }
                // Only reached when every row mapped without error. Otherwise the finally blocks
                // close the cursor and call endTransaction() without it.
                owner.database.setTransactionSuccessful();
                return _result;
            } finally {
                // Runs before the outer finally, so the cursor is closed before endTransaction() is
                // called.
                _cursor.close();
            }
        } finally {
            // Runs whether call() returns or throws. When setTransactionSuccessful was skipped,
            // the transaction ends as a rollback.
            owner.database.endTransaction();
        }
    }
}
