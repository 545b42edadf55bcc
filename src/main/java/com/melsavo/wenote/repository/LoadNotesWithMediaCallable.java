/*
 * Executes a note query in a transaction and returns one Note per row, each carrying a PlainNote
 * and lists of attachments and recordings. The steps match LoadNotesCallable. One scan records
 * each non-null id in two LongSparseArray maps, and the dao's loadAttachments and loadRecordings
 * receive those maps. A second scan maps the columns and takes each row's lists from the maps by
 * id. Which rows come back depends only on the query it is given. The dao supplies the database,
 * and the query is released in finalize.
 */
package com.melsavo.wenote.repository;

import androidx.collection.LongSparseArray;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

import com.melsavo.wenote.model.DayOfWeekBitwiseCodes;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.NoteTypeCodes;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.ReminderRepeatCodes;
import com.melsavo.wenote.model.ReminderTypeCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Keeps nothing between runs: every call() starts with new maps and a new result list, so it may
 * be invoked repeatedly on one query.
 */
class LoadNotesWithMediaCallable implements Callable<List<Note>> {
    /**
     * Gives access to database and to loadAttachments and loadRecordings.
     */
    final PlainNoteDaoImpl dao;
    /**
     * Executed unchanged on each run; call() neither binds nor releases it.
     */
    final RoomSQLiteQuery query;

    LoadNotesWithMediaCallable(PlainNoteDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    /**
     * Returns a fresh list per run, in the order the cursor yields rows.
     */
    @Override
    public List<Note> call() {
        // beginTransaction() is matched by endTransaction() in the outer finally, which runs even
        // if mapping throws. setTransactionSuccessful() is reached only after all rows are read, so
        // any new exit must stay inside this pairing.
        dao.database.beginTransaction();
        try {
            // Opened inside the transaction begun above, so the two passes and the bulk loads
            // between them share that transaction.
            Cursor cursor = DBUtil.query(dao.database, query, true);
            try {
                // A column missing from the query's result makes getColumnIndexOrThrow throw
                // before any row is read, so the query must select all of these names, order and
                // key included.
                int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(cursor, "label");
                int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(cursor, "body");
                int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "color_index");
                int _cursorIndexOfCustomColor = CursorUtil.getColumnIndexOrThrow(cursor, "custom_color");
                int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(cursor, "locked");
                int _cursorIndexOfPinned = CursorUtil.getColumnIndexOrThrow(cursor, "pinned");
                int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(cursor, "checked");
                int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(cursor, "theme");
                int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(cursor, "archived");
                int _cursorIndexOfTrashed = CursorUtil.getColumnIndexOrThrow(cursor, "trashed");
                int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(cursor, "order");
                int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(cursor, "key");
                int _cursorIndexOfSearchedString = CursorUtil.getColumnIndexOrThrow(cursor, "searched_string");
                int _cursorIndexOfReminderType = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_type");
                int _cursorIndexOfReminderTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_timestamp");
                int _cursorIndexOfReminderRepeat = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_repeat");
                int _cursorIndexOfReminderEndTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_end_timestamp");
                int _cursorIndexOfReminderActiveTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_active_timestamp");
                int _cursorIndexOfReminderLastTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_last_timestamp");
                int _cursorIndexOfReminderRepeatFrequency = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_repeat_frequency");
                int _cursorIndexOfReminderDayOfWeekBitwise = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_day_of_week_bitwise");
                int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "created_timestamp");
                int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "modified_timestamp");
                int _cursorIndexOfTrashedTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "trashed_timestamp");
                int _cursorIndexOfSyncedTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "synced_timestamp");
                int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                // Keyed by note id. The list stored under an id is the very list the second pass
                // hands to that id's Note.
                LongSparseArray _collectionAttachments = new LongSparseArray<>();
                LongSparseArray _collectionRecordings = new LongSparseArray<>();
                // First pass: collect the note ids so attachments and recordings can be loaded in bulk.
                while (cursor.moveToNext()) {
                    // A null id is skipped here, so it never becomes a key.
                    if (!cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpKey = cursor.getLong(_cursorIndexOfId);
                        // The map is raw, so the value comes back as Object and is cast to
                        // ArrayList.
                        ArrayList _tmpAttachmentsCollection = (ArrayList) _collectionAttachments.get(_tmpKey);
                        // Only the first row with a given id creates a list. If id 12 appears
                        // twice, one list is made and both Notes share it.
                        if (null == _tmpAttachmentsCollection) {
                            _tmpAttachmentsCollection = new ArrayList();
                            _collectionAttachments.put(_tmpKey, _tmpAttachmentsCollection);
                        }
                    }
                    // Repeats the same check for the recordings map, which gets its own list per
                    // id.
                    if (!cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpRecordingsKey = cursor.getLong(_cursorIndexOfId);
                        ArrayList _tmpRecordingsCollection = (ArrayList) _collectionRecordings.get(_tmpRecordingsKey);
                        if (null == _tmpRecordingsCollection) {
                            _tmpRecordingsCollection = new ArrayList();
                            _collectionRecordings.put(_tmpRecordingsKey, _tmpRecordingsCollection);
                        }
                    }
                }
                // Rewinds to before row 0; without this, the second moveToNext() loop would find
                // the cursor already past the end and add nothing.
                cursor.moveToPosition(-1);
                // Called once the maps hold every id and before any Note is built. The lists are
                // read back out of the same maps afterwards.
                dao.loadAttachments(_collectionAttachments);
                dao.loadRecordings(_collectionRecordings);
                // Capacity equals the row count, and one Note is added per row with none skipped.
                List<Note> _result = new ArrayList<Note>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // Left null when every column of the row is null.
                    final PlainNote _item;
                    // A row whose columns are all null carries no plain note.
                    final boolean _tmpIsNull = cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfLabel) && cursor.isNull(_cursorIndexOfTitle) && cursor.isNull(_cursorIndexOfBody) && cursor.isNull(_cursorIndexOfType) && cursor.isNull(_cursorIndexOfColorIndex) && cursor.isNull(_cursorIndexOfCustomColor) && cursor.isNull(_cursorIndexOfLocked) && cursor.isNull(_cursorIndexOfPinned) && cursor.isNull(_cursorIndexOfChecked) && cursor.isNull(_cursorIndexOfTheme) && cursor.isNull(_cursorIndexOfArchived) && cursor.isNull(_cursorIndexOfTrashed) && cursor.isNull(_cursorIndexOfOrder) && cursor.isNull(_cursorIndexOfKey) && cursor.isNull(_cursorIndexOfSearchedString) && cursor.isNull(_cursorIndexOfReminderType) && cursor.isNull(_cursorIndexOfReminderTimestamp) && cursor.isNull(_cursorIndexOfReminderRepeat) && cursor.isNull(_cursorIndexOfReminderEndTimestamp) && cursor.isNull(_cursorIndexOfReminderActiveTimestamp) && cursor.isNull(_cursorIndexOfReminderLastTimestamp) && cursor.isNull(_cursorIndexOfReminderRepeatFrequency) && cursor.isNull(_cursorIndexOfReminderDayOfWeekBitwise) && cursor.isNull(_cursorIndexOfCreatedTimestamp) && cursor.isNull(_cursorIndexOfModifiedTimestamp) && cursor.isNull(_cursorIndexOfTrashedTimestamp) && cursor.isNull(_cursorIndexOfSyncedTimestamp) && cursor.isNull(_cursorIndexOfUuid);
                    // Such a row is not dropped: it becomes a Note with a null plain note and,
                    // since its id is null, empty lists.
                    if (_tmpIsNull) {
                        _item = null;
                    } else {
                        final String _tmpUuid;
                        _tmpUuid = cursor.getString(_cursorIndexOfUuid);
                        // Only the uuid goes through the constructor; all other columns use
                        // setters.
                        _item = new PlainNote(_tmpUuid);
                        final long _tmpId;
                        _tmpId = cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpLabel;
                        _tmpLabel = cursor.getString(_cursorIndexOfLabel);
                        _item.setLabel(_tmpLabel);
                        final String _tmpTitle;
                        _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                        _item.setTitle(_tmpTitle);
                        final String _tmpBody;
                        _tmpBody = cursor.getString(_cursorIndexOfBody);
                        _item.setBody(_tmpBody);
                        final int _tmpTypeCode;
                        _tmpTypeCode = cursor.getInt(_cursorIndexOfType);
                        // Decodes the stored integer back into a note type through NoteTypeCodes.
                        _item.setType(NoteTypeCodes.getTypeByCode(_tmpTypeCode));
                        final int _tmpColorIndex;
                        _tmpColorIndex = cursor.getInt(_cursorIndexOfColorIndex);
                        _item.setColorIndex(_tmpColorIndex);
                        final int _tmpCustomColor;
                        _tmpCustomColor = cursor.getInt(_cursorIndexOfCustomColor);
                        _item.setCustomColor(_tmpCustomColor);
                        final boolean _tmpLocked;
                        final int _tmpLockedValue;
                        _tmpLockedValue = cursor.getInt(_cursorIndexOfLocked);
                        // Any non-zero integer means true. For example, 0 gives false, and 1 or 5
                        // gives true.
                        _tmpLocked = _tmpLockedValue != 0;
                        _item.setLocked(_tmpLocked);
                        final boolean _tmpPinned;
                        final int _tmpPinnedValue;
                        _tmpPinnedValue = cursor.getInt(_cursorIndexOfPinned);
                        _tmpPinned = _tmpPinnedValue != 0;
                        _item.setPinned(_tmpPinned);
                        final boolean _tmpChecked;
                        final int _tmpCheckedValue;
                        _tmpCheckedValue = cursor.getInt(_cursorIndexOfChecked);
                        _tmpChecked = _tmpCheckedValue != 0;
                        _item.setChecked(_tmpChecked);
                        final String _tmpTheme;
                        _tmpTheme = cursor.getString(_cursorIndexOfTheme);
                        _item.setTheme(_tmpTheme);
                        final boolean _tmpArchived;
                        final int _tmpArchivedValue;
                        _tmpArchivedValue = cursor.getInt(_cursorIndexOfArchived);
                        _tmpArchived = _tmpArchivedValue != 0;
                        _item.setArchived(_tmpArchived);
                        final boolean _tmpTrashed;
                        final int _tmpTrashedValue;
                        _tmpTrashedValue = cursor.getInt(_cursorIndexOfTrashed);
                        _tmpTrashed = _tmpTrashedValue != 0;
                        _item.setTrashed(_tmpTrashed);
                        final int _tmpOrder;
                        _tmpOrder = cursor.getInt(_cursorIndexOfOrder);
                        _item.setOrder(_tmpOrder);
                        final String _tmpNoteKey;
                        _tmpNoteKey = cursor.getString(_cursorIndexOfKey);
                        _item.setKey(_tmpNoteKey);
                        final String _tmpSearchedString;
                        _tmpSearchedString = cursor.getString(_cursorIndexOfSearchedString);
                        _item.setSearchedString(_tmpSearchedString);
                        final int _tmpReminderTypeCode;
                        _tmpReminderTypeCode = cursor.getInt(_cursorIndexOfReminderType);
                        // Type and repeat are kept as integer codes and converted back through
                        // ReminderTypeCodes and ReminderRepeatCodes.
                        _item.setReminderType(ReminderTypeCodes.reminderTypeFromCode(_tmpReminderTypeCode));
                        final long _tmpReminderTimestamp;
                        _tmpReminderTimestamp = cursor.getLong(_cursorIndexOfReminderTimestamp);
                        _item.setReminderTimestamp(_tmpReminderTimestamp);
                        final int _tmpReminderRepeatCode;
                        _tmpReminderRepeatCode = cursor.getInt(_cursorIndexOfReminderRepeat);
                        _item.setReminderRepeat(ReminderRepeatCodes.repeatFromCode(_tmpReminderRepeatCode));
                        final long _tmpReminderEndTimestamp;
                        _tmpReminderEndTimestamp = cursor.getLong(_cursorIndexOfReminderEndTimestamp);
                        _item.setReminderEndTimestamp(_tmpReminderEndTimestamp);
                        final long _tmpReminderActiveTimestamp;
                        _tmpReminderActiveTimestamp = cursor.getLong(_cursorIndexOfReminderActiveTimestamp);
                        _item.setReminderActiveTimestamp(_tmpReminderActiveTimestamp);
                        final long _tmpReminderLastTimestamp;
                        _tmpReminderLastTimestamp = cursor.getLong(_cursorIndexOfReminderLastTimestamp);
                        _item.setReminderLastTimestamp(_tmpReminderLastTimestamp);
                        final int _tmpReminderRepeatFrequency;
                        _tmpReminderRepeatFrequency = cursor.getInt(_cursorIndexOfReminderRepeatFrequency);
                        _item.setReminderRepeatFrequency(_tmpReminderRepeatFrequency);
                        final int _tmpReminderDayOfWeekBitwiseValue;
                        _tmpReminderDayOfWeekBitwiseValue = cursor.getInt(_cursorIndexOfReminderDayOfWeekBitwise);
                        // The raw int from the column is converted by DayOfWeekBitwiseCodes before
                        // the setter sees it.
                        _item.setReminderDayOfWeekBitwise(DayOfWeekBitwiseCodes.createDayOfWeekBitwise(_tmpReminderDayOfWeekBitwiseValue));
                        final long _tmpCreatedTimestamp;
                        _tmpCreatedTimestamp = cursor.getLong(_cursorIndexOfCreatedTimestamp);
                        _item.setCreatedTimestamp(_tmpCreatedTimestamp);
                        final long _tmpModifiedTimestamp;
                        _tmpModifiedTimestamp = cursor.getLong(_cursorIndexOfModifiedTimestamp);
                        _item.setModifiedTimestamp(_tmpModifiedTimestamp);
                        final long _tmpTrashedTimestamp;
                        _tmpTrashedTimestamp = cursor.getLong(_cursorIndexOfTrashedTimestamp);
                        _item.setTrashedTimestamp(_tmpTrashedTimestamp);
                        final long _tmpSyncedTimestamp;
                        _tmpSyncedTimestamp = cursor.getLong(_cursorIndexOfSyncedTimestamp);
                        _item.setSyncedTimestamp(_tmpSyncedTimestamp);
                    }
                    // Ends up as a new empty list when the id is null or not in the map, so
                    // setAttachments never gets null.
                    ArrayList _tmpAttachments = null;
                    // Looks up the id of the row the cursor is still on.
                    if (!cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpAttachmentsLookupKey = cursor.getLong(_cursorIndexOfId);
                        _tmpAttachments = (ArrayList) _collectionAttachments.get(_tmpAttachmentsLookupKey);
                    }
                    if (_tmpAttachments == null) {
                        _tmpAttachments = new ArrayList<>();
                    }
                    // Same fallback for recordings: null is replaced by an empty list.
                    ArrayList _tmpRecordings = null;
                    if (!cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpRecordingsLookupKey = cursor.getLong(_cursorIndexOfId);
                        _tmpRecordings = (ArrayList) _collectionRecordings.get(_tmpRecordingsLookupKey);
                    }
                    if (_tmpRecordings == null) {
                        _tmpRecordings = new ArrayList<>();
                    }
                    final Note _tmpNote;
                    // One Note per row, wrapping a possibly null PlainNote and the two lists.
                    _tmpNote = new Note();
                    _tmpNote.setPlainNote(_item);
                    _tmpNote.setAttachments(_tmpAttachments);
                    _tmpNote.setRecordings(_tmpRecordings);
                    _result.add(_tmpNote);
                }
                // Reached only after every row is mapped. If anything throws earlier, the
                // transaction stays unmarked and endTransaction() rolls it back.
                dao.database.setTransactionSuccessful();
                // The result is fully built before the cursor is closed in the finally.
                return _result;
            } finally {
                // The cursor is closed before the outer finally runs endTransaction().
                cursor.close();
            }
        } finally {
            dao.database.endTransaction();
        }
    }

    /**
     * The query is reused across call() runs. release() reaches it only when this callable is
     * collected.
     */
    @Override
    protected void finalize() {
        query.release();
    }
}
