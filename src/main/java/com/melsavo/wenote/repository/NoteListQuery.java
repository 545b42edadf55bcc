/*
 * Turns the rows of a Room query over plain_note into a list of Note objects, each holding an
 * optional PlainNote plus attachment and recording lists. call() works inside one database
 * transaction. A first pass over the cursor collects every non-null id into two LongSparseArray
 * maps of empty lists, and the DAO's loadAttachments and loadRecordings are handed those maps. A
 * second pass then builds one Note per row, taking its lists back out of the maps by id. The query
 * object is kept across calls and released only in finalize().
 */
package com.melsavo.wenote.repository;

import com.melsavo.wenote.model.DayOfWeekBitwiseConverter;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.PlainNoteTypes;
import com.melsavo.wenote.model.ReminderTypeCodes;
import com.melsavo.wenote.model.RepeatCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * As a Callable, the mapping runs on whatever thread the caller submits it to, and each call()
 * executes the query again from scratch.
 */
class NoteListQuery implements java.util.concurrent.Callable<List<Note>>
{
    /**
     * The DAO implementation that supplies the database and the two relation loaders; its database
     * field is read directly.
     */
    final PlainNoteDaoImpl _this;

    /**
     * A bound query whose result must contain all 29 plain_note columns looked up below, including
     * id.
     */
    final androidx.room.RoomSQLiteQuery query;

    NoteListQuery(final PlainNoteDaoImpl _this, androidx.room.RoomSQLiteQuery query)
    {
        this._this = _this;
        this.query = query;
    }

    @Override
    public List<Note> call()
    {
        // The note rows and both relation loads run in one transaction. It is marked successful
        // only once the result is fully built, so an exception ends it without that mark.
        _this.database.beginTransaction();

        try
        {
            // The cursor is closed in the inner finally, which runs before the outer finally ends
            // the transaction.
            android.database.Cursor cursor = androidx.room.util.DBUtil.query(_this.database, query, true);

            try
            {
                // getColumnIndexOrThrow throws when the result lacks the column, so a query
                // missing any of these fails before any row is read. Each local is tied to the
                // column in its string, not to its own name: for example, pinned holds the index
                // of order and thumbnailFilename holds that of uuid.
                int rawRelationTableKeys = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int _tmpStatementParams = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "label");
                int bindingArgsIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "title");
                int _itemCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "body");
                int _inputSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "type");
                int _i = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "color_index");
                int i = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "custom_color");
                int cnt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "locked");
                int relationTableRowCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "pinned");
                int endIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "checked");
                int i1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "theme");
                int id = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "archived");
                int locked = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "trashed");
                int pinned = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "order");
                int modifiedTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "key");
                int createdTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "searched_string");
                int trashedTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reminder_type");
                int reminderTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reminder_timestamp");
                int reminderEndTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reminder_repeat");
                int reminderType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reminder_end_timestamp");
                int reminderRepeat = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reminder_active_timestamp");
                int reminderLastTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reminder_last_timestamp");
                int reminderRepeatFrequency = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reminder_repeat_frequency");
                int reminderActiveTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reminder_day_of_week_bitwise");
                int syncedTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "created_timestamp");
                int tabId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "modified_timestamp");
                int followingTabId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "trashed_timestamp");
                int uuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "synced_timestamp");
                int thumbnailFilename = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "uuid");

                // Both maps are keyed by note id. Each value starts as an empty list, and whatever
                // list sits under that id after loading is what the row's Note receives.
                androidx.collection.LongSparseArray<ArrayList> _collectionAttachments = new androidx.collection.LongSparseArray<>();
                androidx.collection.LongSparseArray<ArrayList> _collectionRecordings = new androidx.collection.LongSparseArray<>();

                // The first pass only gathers keys. A row with a NULL id adds nothing, and a
                // repeated id reuses the list made for its first row, so rows sharing an id share
                // one list object.
                while (cursor.moveToNext())
                {
                    if (!cursor.isNull(rawRelationTableKeys))
                    {
                        final long inputParam = cursor.getLong(rawRelationTableKeys);
                        ArrayList _item = _collectionAttachments.get(inputParam);
                        if (_item == null)
                        {
                            _item = new ArrayList<>();
                            _collectionAttachments.put(inputParam, _item);
                        }
                    }

                    // Recordings follow the same keying rules as attachments, with a separate list
                    // per id.
                    if (!cursor.isNull(rawRelationTableKeys))
                    {
                        final long inputParam = cursor.getLong(rawRelationTableKeys);
                        ArrayList _item = _collectionRecordings.get(inputParam);
                        if (_item == null)
                        {
                            _item = new ArrayList<>();
                            _collectionRecordings.put(inputParam, _item);
                        }
                    }

                }

                // Rewinds to before the first row. Without this, the second moveToNext loop would
                // start past the end and the method would return an empty list.
                cursor.moveToPosition(-1);
                // The maps are handed over only after every key is present, so each loader
                // receives the full set of ids in one call.
                _this.loadAttachments(_collectionAttachments);
                _this.loadRecordings(_collectionRecordings);

                // Sized to the row count. One Note is added for every row, even a row with no
                // plain note, so the list length equals getCount().
                final List<Note> _result = new ArrayList<Note>(cursor.getCount());

                while (cursor.moveToNext())
                {
                    final PlainNote _tmpPlainNote;

                    // The embedded plain note is null when every one of its columns is null
                    boolean _tmpIsLocked = cursor.isNull(rawRelationTableKeys) && cursor.isNull(_tmpStatementParams) && cursor.isNull(bindingArgsIndex) && cursor.isNull(_itemCount) && cursor.isNull(_inputSize) && cursor.isNull(_i) && cursor.isNull(i) && cursor.isNull(cnt) && cursor.isNull(relationTableRowCount) && cursor.isNull(endIndex) && cursor.isNull(i1) && cursor.isNull(id) && cursor.isNull(locked) && cursor.isNull(pinned) && cursor.isNull(modifiedTimestamp) && cursor.isNull(createdTimestamp) && cursor.isNull(trashedTimestamp) && cursor.isNull(reminderTimestamp) && cursor.isNull(reminderEndTimestamp) && cursor.isNull(reminderType) && cursor.isNull(reminderRepeat) && cursor.isNull(reminderLastTimestamp) && cursor.isNull(reminderRepeatFrequency) && cursor.isNull(reminderActiveTimestamp) && cursor.isNull(syncedTimestamp) && cursor.isNull(tabId) && cursor.isNull(followingTabId) && cursor.isNull(uuid) && cursor.isNull(thumbnailFilename);

                    // For an all-null row the Note is still built below, with a null plain note
                    // and empty lists.
                    if (_tmpIsLocked)
                    {
                        _tmpPlainNote = null;
                    }
                    else
                    {
                        String _tmpUuid;
                        // The PlainNote is constructed from the uuid column's value, and every
                        // other field is set afterwards through setters.
                        _tmpUuid = cursor.getString(thumbnailFilename);

                        _tmpPlainNote = new PlainNote(_tmpUuid);
                        _tmpPlainNote.setId(cursor.getLong(rawRelationTableKeys));
                        _tmpPlainNote.setLabel(cursor.getString(_tmpStatementParams));
                        _tmpPlainNote.setTitle(cursor.getString(bindingArgsIndex));
                        _tmpPlainNote.setBody(cursor.getString(_itemCount));

                        final int _tmp;
                        // type is stored as an integer code and decoded by
                        // PlainNoteTypes.getTypeByCode, the reverse of getCode used on insert.
                        _tmp = cursor.getInt(_inputSize);

                        _tmpPlainNote.setType(PlainNoteTypes.getTypeByCode(_tmp));
                        _tmpPlainNote.setColorIndex(cursor.getInt(_i));
                        _tmpPlainNote.setCustomColor(cursor.getInt(i));

                        final boolean isLocked__tmpIsLocked;

                        final int _tmp_2;

                        // Flags are stored as integers and any nonzero value reads as true, so 1
                        // or 2 gives true and only 0 gives false. The same rule applies to pinned,
                        // checked, archived and trashed below.
                        _tmp_2 = cursor.getInt(cnt);

                        isLocked__tmpIsLocked = (_tmp_2 != 0);

                        _tmpPlainNote.setLocked(isLocked__tmpIsLocked);

                        final boolean isPinned__tmpIsPinned;

                        final int _tmp_3;

                        _tmp_3 = cursor.getInt(relationTableRowCount);

                        isPinned__tmpIsPinned = (_tmp_3 != 0);

                        _tmpPlainNote.setPinned(isPinned__tmpIsPinned);

                        final boolean isChecked__tmpIsChecked;

                        final int _tmp_4;

                        _tmp_4 = cursor.getInt(endIndex);

                        isChecked__tmpIsChecked = (_tmp_4 != 0);

                        _tmpPlainNote.setChecked(isChecked__tmpIsChecked);

                        _tmpPlainNote.setTheme(cursor.getString(i1));

                        final boolean isArchived__tmpIsArchived;

                        final int _tmp_5;

                        _tmp_5 = cursor.getInt(id);

                        isArchived__tmpIsArchived = (_tmp_5 != 0);

                        _tmpPlainNote.setArchived(isArchived__tmpIsArchived);

                        final boolean isTrashed__tmpIsTrashed;

                        final int _tmp_6;

                        _tmp_6 = cursor.getInt(locked);

                        isTrashed__tmpIsTrashed = (_tmp_6 != 0);

                        _tmpPlainNote.setTrashed(isTrashed__tmpIsTrashed);

                        _tmpPlainNote.setOrder(cursor.getInt(pinned));
                        _tmpPlainNote.setKey(cursor.getString(modifiedTimestamp));
                        _tmpPlainNote.setSearchedString(cursor.getString(createdTimestamp));

                        final int _tmp_7;

                        // reminder_type and reminder_repeat, read through the locals
                        // trashedTimestamp and reminderEndTimestamp, hold integer codes that
                        // ReminderTypeCodes and RepeatCodes decode.
                        _tmp_7 = cursor.getInt(trashedTimestamp);

                        _tmpPlainNote.setReminderType(ReminderTypeCodes.reminderTypeFromCode(_tmp_7));

                        _tmpPlainNote.setReminderTimestamp(cursor.getLong(reminderTimestamp));

                        final int _tmp_8;

                        _tmp_8 = cursor.getInt(reminderEndTimestamp);

                        _tmpPlainNote.setReminderRepeat(RepeatCodes.repeatFromCode(_tmp_8));

                        // These four values come from reminder_end_timestamp,
                        // reminder_active_timestamp, reminder_last_timestamp and
                        // reminder_repeat_frequency, in that order, whatever the local names say.
                        _tmpPlainNote.setReminderEndTimestamp(cursor.getLong(reminderType));
                        _tmpPlainNote.setReminderActiveTimestamp(cursor.getLong(reminderRepeat));
                        _tmpPlainNote.setReminderLastTimestamp(cursor.getLong(reminderLastTimestamp));
                        _tmpPlainNote.setReminderRepeatFrequency(cursor.getInt(reminderRepeatFrequency));

                        final int _tmp_9;

                        // reminder_day_of_week_bitwise holds an integer bitmask that
                        // DayOfWeekBitwiseConverter turns into an object; getBitwiseValue does the
                        // reverse on insert.
                        _tmp_9 = cursor.getInt(reminderActiveTimestamp);

                        _tmpPlainNote.setReminderDayOfWeekBitwise(DayOfWeekBitwiseConverter.createDayOfWeekBitwise(_tmp_9));

                        // These are the created, modified, trashed and synced timestamp columns,
                        // in that order.
                        _tmpPlainNote.setCreatedTimestamp(cursor.getLong(syncedTimestamp));
                        _tmpPlainNote.setModifiedTimestamp(cursor.getLong(tabId));
                        _tmpPlainNote.setTrashedTimestamp(cursor.getLong(followingTabId));
                        _tmpPlainNote.setSyncedTimestamp(cursor.getLong(uuid));
                    }

                    ArrayList _tmpAttachmentsCollection;
                    // A NULL id was never put in the map, so the lookup is skipped.
                    if (!cursor.isNull(rawRelationTableKeys))
                    {
                        final long _tmpKey = cursor.getLong(rawRelationTableKeys);
                        _tmpAttachmentsCollection = _collectionAttachments.get(_tmpKey);
                    }
                    else
                    {
                        _tmpAttachmentsCollection = null;
                    }

                    final ArrayList _tmpAttachmentsCollection_1;

                    // Falls back to a fresh empty list, so every Note receives a non-null
                    // attachments list, even for a NULL id or an id no longer in the map.
                    if(_tmpAttachmentsCollection == null)
                    {
                        _tmpAttachmentsCollection_1 = new ArrayList<>();
                    }
                    else
                    {
                        _tmpAttachmentsCollection_1 = _tmpAttachmentsCollection;
                    }

                    ArrayList _tmpRecordingsCollection;
                    // Recordings get the same id lookup and the same empty-list fallback as
                    // attachments.
                    if (!cursor.isNull(rawRelationTableKeys))
                    {
                        final long _tmpKey = cursor.getLong(rawRelationTableKeys);
                        _tmpRecordingsCollection = _collectionRecordings.get(_tmpKey);
                    }
                    else
                    {
                        _tmpRecordingsCollection = null;
                    }

                    final ArrayList _tmpRecordingsCollection_1;

                    if(_tmpRecordingsCollection == null)
                    {
                        _tmpRecordingsCollection_1 = new ArrayList<>();
                    }
                    else
                    {
                        _tmpRecordingsCollection_1 = _tmpRecordingsCollection;
                    }

                    final Note _item;

                    _item = new Note();
                    _item.setPlainNote(_tmpPlainNote);
                    _item.setAttachments(_tmpAttachmentsCollection_1);
                    _item.setRecordings(_tmpRecordingsCollection_1);

                    _result.add(_item);
                }

                // Reached only after every row has been mapped; if mapping throws, endTransaction
                // runs without this mark.
                _this.database.setTransactionSuccessful();

                return _result;
            }
            finally
            {
                cursor.close();
            }
        }
        finally
        {
            // Runs on every exit path, pairing with the beginTransaction at the start of call().
            _this.database.endTransaction();
        }
    }

    @Override
    protected void finalize()
    {
        // Releasing here rather than at the end of call() keeps the query and its bindings usable
        // for repeated calls. The query goes back to Room only when this object is garbage
        // collected.
        query.release();
    }
}
