/*
 * Runs one prepared note query and builds a list of Note objects, each carrying a PlainNote plus
 * its attachments and recordings. Within a single transaction, call() reads the cursor twice. The
 * first pass only collects distinct non-null ids into two sparse maps, each id holding an empty
 * list. Those maps are handed to the owner DAO's fetchAttachments and fetchRecordings, and the
 * second pass maps each row's columns and picks up its two lists by id. The owner provides the
 * database and the fetch methods, and the stored query is reused across calls.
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
 * A fresh result list is built on every call(), and no state carries over between calls except the
 * stored query itself.
 */
class NoteListQueryCallable implements Callable<List<Note>> {
    /**
     * Provides the database used for the transaction and the query, and the fetch methods invoked
     * after the id-collecting pass.
     */
    final PlainNoteDao owner;
    /**
     * No arguments are bound inside call(), so the query must arrive with its placeholders, if
     * any, already bound.
     */
    final RoomSQLiteQuery query;

    NoteListQueryCallable(PlainNoteDao owner, RoomSQLiteQuery query) {
        this.owner = owner;
        this.query = query;
    }

    /**
     * release() is called on the query only here, never inside call(), so repeated calls reuse the
     * same query object until this callable is collected.
     */
    @Override
    protected void finalize() {
        this.query.release();
    }

    @Override
    public List<Note> call() {
        // Paired with endTransaction() in the outer finally. setTransactionSuccessful() is reached
        // only after every row has been mapped, so an exception while reading skips it but still
        // reaches endTransaction().
        owner.database.beginTransaction();
        try {
            // Queried only after the transaction has begun, so the reads, both relation fetches
            // and the mapping pass all share one transaction.
            Cursor _cursor = DBUtil.query(owner.database, this.query, true);
            try {
                // Each column index is found by name once, up front. A column missing from the
                // result makes getColumnIndexOrThrow throw, and the transaction then ends without
                // being marked successful.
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
                // Both maps go from note id to a list. After the first loop, they hold one empty
                // list for each distinct non-null id.
                final LongSparseArray _collectionAttachments = new LongSparseArray<>();
                final LongSparseArray _collectionRecordings = new LongSparseArray<>();
                // Collect note ids so attachments and recordings can be fetched in bulk.
                while (_cursor.moveToNext()) {
                    // Rows with a NULL id are skipped here. With ids 3, 3, 8, the first row
                    // creates the list for 3, and the second finds it and leaves it in place,
                    // giving two keys in total.
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                        ArrayList _tmpRelation = (ArrayList) _collectionAttachments.get(_tmpKey);
                        if (_tmpRelation == null) {
                            _tmpRelation = new ArrayList();
                            _collectionAttachments.put(_tmpKey, _tmpRelation);
                        }
                    }
                    // Mirrors the block above for recordings, so both maps end up with the same
                    // set of keys.
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
                        ArrayList _tmpRelation_1 = (ArrayList) _collectionRecordings.get(_tmpKey_1);
                        if (_tmpRelation_1 == null) {
                            _tmpRelation_1 = new ArrayList();
                            _collectionRecordings.put(_tmpKey_1, _tmpRelation_1);
                        }
                    }
                }
                // Puts the cursor back before its first row so the mapping loop starts at row 0.
                // Otherwise moveToNext would return false at once and no Notes would be built.
                _cursor.moveToPosition(-1);
                // Called once with every collected id, not per row. Whatever these calls place in
                // each list is what the matching Note receives below.
                owner.fetchAttachments(_collectionAttachments);
                owner.fetchRecordings(_collectionRecordings);
                // Initial capacity equals the row count, since each row, even one whose PlainNote
                // is null, contributes exactly one Note.
                final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final PlainNote _item;
                    // A null PlainNote results only when all of these columns are NULL in the row.
                    // If any one holds a value, the else branch builds the object.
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
                        // The PlainNote is constructed with the uuid, and the remaining columns
                        // are then set one by one.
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
                        // Stored as an integer code and turned back into a type by PlainNoteTypes.
                        // Reminder type, repeat and day of week are decoded the same way by their
                        // own helpers further down.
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
                        // Integer flags become booleans by comparing with zero: 0 gives false, and
                        // any other value, such as 1 or 5, gives true.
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
                        // The whole stored integer goes to DayOfWeekBitwiseConverter, which
                        // produces the value the setter expects.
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
                    // The lists are fetched again by id. A NULL id or an unknown key yields a new
                    // empty list instead, so neither setter is given null.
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
                    // The Note holds the PlainNote, possibly null for an all-NULL row, plus the
                    // two lists.
                    final Note _tmpNote = new Note();
                    _tmpNote.setPlainNote(_item);
                    _tmpNote.setAttachments(_tmpAttachmentsCollection);
                    _tmpNote.setRecordings(_tmpRecordingsCollection);
                    // Notes are added in cursor order, so the list follows the query's own
                    // ordering.
                    _result.add(_tmpNote);
                }
                // Reached only after all rows are mapped. On an exception, the finally blocks
                // still close the cursor and call endTransaction().
                owner.database.setTransactionSuccessful();
                return _result;
            } finally {
                // This inner finally runs before the outer one, so the cursor is always closed
                // before endTransaction() is called.
                _cursor.close();
            }
        } finally {
            // Always runs. If setTransactionSuccessful was not reached, ending the transaction
            // rolls it back.
            owner.database.endTransaction();
        }
    }
}
