/*
 * Runs a prepared notes query on the DAO's database and turns each result row into a Note that
 * holds a PlainNote plus attachment and recording lists. It makes two passes over one cursor
 * inside one transaction. The first pass adds every non-null note id as a key in two id-to-list
 * maps, and those maps are then handed to two DAO calls. The second pass builds the entities and
 * takes each note's lists from the maps by id. The callable owns the statement and releases it in
 * finalize.
 */
package com.melsavo.wenote.repository;

import androidx.collection.LongSparseArray;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

import com.melsavo.wenote.model.DayOfWeekBitwise;
import com.melsavo.wenote.model.DayOfWeekBitwiseConverter;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.PlainNoteTypes;
import com.melsavo.wenote.model.ReminderTypeCodes;
import com.melsavo.wenote.model.RepeatCodes;
import com.melsavo.wenote.reminder.Repeat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All working state (the cursor, maps and result list) is local to call(), so only the DAO and the
 * statement persist between calls.
 */
class LoadNotesCallable3 implements Callable<List<Note>> {
    /**
     * Supplies the database used for the transaction and the query, and is passed to the two
     * static DAO calls that receive the id maps.
     */
    final PlainNoteDaoImpl dao;
    /**
     * This class never binds arguments to the statement, so any bindings must already be set
     * before call() runs.
     */
    final RoomSQLiteQuery statement;

    LoadNotesCallable3(PlainNoteDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public List<Note> call() {
        // Paired with endTransaction() in the outer finally, which runs whether the body returns or
        // throws. setTransactionSuccessful() is reached only after every row has been mapped, so an
        // exception while mapping skips it.
        dao.database.beginTransaction();
        try {
            // The same cursor is walked twice, so it must support repositioning. It is closed in
            // the inner finally, before the transaction ends.
            Cursor cursor = DBUtil.query( dao.database, statement, true);
            try {
                // Each lookup is by column name and throws if the column is absent, so the
                // statement must select all 29 columns listed here. A missing column fails the
                // whole call before any row is read.
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
                int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                int bodyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "body");
                int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                int colorIndexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "color_index");
                int customColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "custom_color");
                int lockedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "locked");
                int pinnedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pinned");
                int checkedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "checked");
                int themeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "theme");
                int archivedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "archived");
                int trashedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trashed");
                int orderInGroupIndex = CursorUtil.getColumnIndexOrThrow(cursor, "order");
                int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
                int searchedStringIndex = CursorUtil.getColumnIndexOrThrow(cursor, "searched_string");
                int reminderTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_type");
                int reminderTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_timestamp");
                int reminderRepeatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_repeat");
                int reminderEndTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_end_timestamp");
                int reminderActiveTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_active_timestamp");
                int reminderLastTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_last_timestamp");
                int reminderRepeatFrequencyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_repeat_frequency");
                int reminderDayOfWeekBitwiseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_day_of_week_bitwise");
                int createdTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created_timestamp");
                int modifiedTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified_timestamp");
                int trashedTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trashed_timestamp");
                int syncedTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "synced_timestamp");
                int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                // Both maps are keyed by note id. Each value starts as an empty list and is the
                // same object later attached to the Note, so a note ends up with whatever its list
                // holds after the DAO calls below.
                LongSparseArray<ArrayList> attachmentsByNoteId = new LongSparseArray<>();
                LongSparseArray<ArrayList> recordingsByNoteId = new LongSparseArray<>();
                // The first pass only registers ids, giving one empty list per distinct non-null
                // id in each map. A duplicate id reuses the existing list, so two rows with id 7
                // share one list object, and rows with a null id get no entry.
                while (cursor.moveToNext()) {
                    if (!cursor.isNull(idIndex)) {
                        long _tmpKey = cursor.getLong(idIndex);
                        ArrayList _tmpRelation = attachmentsByNoteId.get(_tmpKey);
                        if (_tmpRelation == null) {
                            _tmpRelation = new ArrayList<>();
                            attachmentsByNoteId.put(_tmpKey, _tmpRelation);
                        }
                    }
                    // Recordings get a separate map, so an attachment list and a recording list
                    // never share an object.
                    if (!cursor.isNull(idIndex)) {
                        long _tmpKey_1 = cursor.getLong(idIndex);
                        ArrayList _tmpRelation_1 = recordingsByNoteId.get(_tmpKey_1);
                        if (_tmpRelation_1 == null) {
                            _tmpRelation_1 = new ArrayList<>();
                            recordingsByNoteId.put(_tmpKey_1, _tmpRelation_1);
                        }
                    }
                }
                // Rewinds to before the first row so the second loop's moveToNext starts again at
                // row 0. The first loop left the cursor past the last row, so without this the
                // second loop would see no rows.
                cursor.moveToPosition(-1);
                // These run after every id is registered and before any Note is built, so each
                // note receives its lists as they stand after these calls. The maps hold only ids
                // from this result set.
                PlainNoteDaoImpl.access$1000(dao, attachmentsByNoteId);
                PlainNoteDaoImpl.access$2100(dao, recordingsByNoteId);
                // Sized to the row count because exactly one Note is added per row, including rows
                // whose entity is null.
                List<Note> _result = new ArrayList<Note>(cursor.getCount());
                while (cursor.moveToNext()) {
                    final PlainNote _entity;
                    // The entity is null only when all 29 columns are null at once. A row with
                    // even one non-null column, such as only a title, gets a full PlainNote with
                    // every field read.
                    if (!(cursor.isNull(idIndex) && cursor.isNull(labelIndex) && cursor.isNull(titleIndex) && cursor.isNull(bodyIndex) && cursor.isNull(typeIndex) && cursor.isNull(colorIndexIndex) && cursor.isNull(customColorIndex) && cursor.isNull(lockedIndex) && cursor.isNull(pinnedIndex) && cursor.isNull(checkedIndex) && cursor.isNull(themeIndex) && cursor.isNull(archivedIndex) && cursor.isNull(trashedIndex) && cursor.isNull(orderInGroupIndex) && cursor.isNull(keyIndex) && cursor.isNull(searchedStringIndex) && cursor.isNull(reminderTypeIndex) && cursor.isNull(reminderTimestampIndex) && cursor.isNull(reminderRepeatIndex) && cursor.isNull(reminderEndTimestampIndex) && cursor.isNull(reminderActiveTimestampIndex) && cursor.isNull(reminderLastTimestampIndex) && cursor.isNull(reminderRepeatFrequencyIndex) && cursor.isNull(reminderDayOfWeekBitwiseIndex) && cursor.isNull(createdTimestampIndex) && cursor.isNull(modifiedTimestampIndex) && cursor.isNull(trashedTimestampIndex) && cursor.isNull(syncedTimestampIndex) && cursor.isNull(uuidIndex))) {
                        final String _tmpUuid;
                        _tmpUuid = cursor.getString(uuidIndex);
                        // The uuid goes to the constructor, and every other field is set
                        // afterwards through setters in column order.
                        _entity = new PlainNote(_tmpUuid);
                        final long _tmpId;
                        _tmpId = cursor.getLong(idIndex);
                        _entity.setId(_tmpId);
                        final String _tmpLabel;
                        _tmpLabel = cursor.getString(labelIndex);
                        _entity.setLabel(_tmpLabel);
                        final String _tmpTitle;
                        _tmpTitle = cursor.getString(titleIndex);
                        _entity.setTitle(_tmpTitle);
                        final String _tmpBody;
                        _tmpBody = cursor.getString(bodyIndex);
                        _entity.setBody(_tmpBody);
                        final PlainNote.Type _tmpType;
                        final int _tmp;
                        _tmp = cursor.getInt(typeIndex);
                        // The integer codes in type, reminder_type, reminder_repeat and
                        // reminder_day_of_week_bitwise are converted to model values through the
                        // code helpers. The other columns are copied as read.
                        _tmpType = PlainNoteTypes.getTypeByCode(_tmp);
                        _entity.setType(_tmpType);
                        final int _tmpColorIndex;
                        _tmpColorIndex = cursor.getInt(colorIndexIndex);
                        _entity.setColorIndex(_tmpColorIndex);
                        final int _tmpCustomColor;
                        _tmpCustomColor = cursor.getInt(customColorIndex);
                        _entity.setCustomColor(_tmpCustomColor);
                        final boolean _tmpLocked;
                        final int _tmp_1;
                        _tmp_1 = cursor.getInt(lockedIndex);
                        // Booleans are stored as integers, and any non-zero value reads as true,
                        // so 2 gives true just as 1 does. The same rule covers pinned, checked,
                        // archived and trashed, unlike the 3-to-4 migration, which treats only 1
                        // as locked.
                        _tmpLocked = _tmp_1 != 0;
                        _entity.setLocked(_tmpLocked);
                        final boolean _tmpPinned;
                        final int _tmp_2;
                        _tmp_2 = cursor.getInt(pinnedIndex);
                        _tmpPinned = _tmp_2 != 0;
                        _entity.setPinned(_tmpPinned);
                        final boolean _tmpChecked;
                        final int _tmp_3;
                        _tmp_3 = cursor.getInt(checkedIndex);
                        _tmpChecked = _tmp_3 != 0;
                        _entity.setChecked(_tmpChecked);
                        final String _tmpTheme;
                        _tmpTheme = cursor.getString(themeIndex);
                        _entity.setTheme(_tmpTheme);
                        final boolean _tmpArchived;
                        final int _tmp_4;
                        _tmp_4 = cursor.getInt(archivedIndex);
                        _tmpArchived = _tmp_4 != 0;
                        _entity.setArchived(_tmpArchived);
                        final boolean _tmpTrashed;
                        final int _tmp_5;
                        _tmp_5 = cursor.getInt(trashedIndex);
                        _tmpTrashed = _tmp_5 != 0;
                        _entity.setTrashed(_tmpTrashed);
                        final int _tmpOrder;
                        _tmpOrder = cursor.getInt(orderInGroupIndex);
                        _entity.setOrder(_tmpOrder);
                        final String _tmpKey_2;
                        _tmpKey_2 = cursor.getString(keyIndex);
                        _entity.setKey(_tmpKey_2);
                        final String _tmpSearchedString;
                        _tmpSearchedString = cursor.getString(searchedStringIndex);
                        _entity.setSearchedString(_tmpSearchedString);
                        final int _tmp_6;
                        _tmp_6 = cursor.getInt(reminderTypeIndex);
                        _entity.setReminderType(ReminderTypeCodes.reminderTypeFromCode(_tmp_6));
                        final long _tmpReminderTimestamp;
                        _tmpReminderTimestamp = cursor.getLong(reminderTimestampIndex);
                        _entity.setReminderTimestamp(_tmpReminderTimestamp);
                        final Repeat _tmpReminderRepeat;
                        final int _tmp_7;
                        _tmp_7 = cursor.getInt(reminderRepeatIndex);
                        _tmpReminderRepeat = RepeatCodes.repeatFromCode(_tmp_7);
                        _entity.setReminderRepeat(_tmpReminderRepeat);
                        final long _tmpReminderEndTimestamp;
                        _tmpReminderEndTimestamp = cursor.getLong(reminderEndTimestampIndex);
                        _entity.setReminderEndTimestamp(_tmpReminderEndTimestamp);
                        final long _tmpReminderActiveTimestamp;
                        _tmpReminderActiveTimestamp = cursor.getLong(reminderActiveTimestampIndex);
                        _entity.setReminderActiveTimestamp(_tmpReminderActiveTimestamp);
                        final long _tmpReminderLastTimestamp;
                        _tmpReminderLastTimestamp = cursor.getLong(reminderLastTimestampIndex);
                        _entity.setReminderLastTimestamp(_tmpReminderLastTimestamp);
                        final int _tmpReminderRepeatFrequency;
                        _tmpReminderRepeatFrequency = cursor.getInt(reminderRepeatFrequencyIndex);
                        _entity.setReminderRepeatFrequency(_tmpReminderRepeatFrequency);
                        final DayOfWeekBitwise _tmpReminderDayOfWeekBitwise;
                        final int _tmp_8;
                        _tmp_8 = cursor.getInt(reminderDayOfWeekBitwiseIndex);
                        _tmpReminderDayOfWeekBitwise = DayOfWeekBitwiseConverter.createDayOfWeekBitwise(_tmp_8);
                        _entity.setReminderDayOfWeekBitwise(_tmpReminderDayOfWeekBitwise);
                        final long _tmpCreatedTimestamp;
                        _tmpCreatedTimestamp = cursor.getLong(createdTimestampIndex);
                        _entity.setCreatedTimestamp(_tmpCreatedTimestamp);
                        final long _tmpModifiedTimestamp;
                        _tmpModifiedTimestamp = cursor.getLong(modifiedTimestampIndex);
                        _entity.setModifiedTimestamp(_tmpModifiedTimestamp);
                        final long _tmpTrashedTimestamp;
                        _tmpTrashedTimestamp = cursor.getLong(trashedTimestampIndex);
                        _entity.setTrashedTimestamp(_tmpTrashedTimestamp);
                        final long _tmpSyncedTimestamp;
                        _tmpSyncedTimestamp = cursor.getLong(syncedTimestampIndex);
                        _entity.setSyncedTimestamp(_tmpSyncedTimestamp);
                    } else  {
                        // An all-null row still yields a Note below, holding a null PlainNote. Its
                        // id is null, so it gets fresh empty lists.
                        _entity = null;
                    }
                    final ArrayList _tmpAttachmentsCollection;
                    // The lists are looked up by id again rather than kept from the first pass. A
                    // null id yields null here, which is replaced below with a fresh empty list.
                    if (!cursor.isNull(idIndex)) {
                        final long _tmpKey_3;
                        _tmpKey_3 = cursor.getLong(idIndex);
                        _tmpAttachmentsCollection = attachmentsByNoteId.get(_tmpKey_3);
                    } else  {
                        _tmpAttachmentsCollection = null;
                    }
                    final ArrayList _tmpRecordingsCollection;
                    if (!cursor.isNull(idIndex)) {
                        final long _tmpKey_4;
                        _tmpKey_4 = cursor.getLong(idIndex);
                        _tmpRecordingsCollection = recordingsByNoteId.get(_tmpKey_4);
                    } else  {
                        _tmpRecordingsCollection = null;
                    }
                    final Note _item;
                    _item = new Note();
                    _item.setPlainNote(_entity);
                    // Falling back to a new empty list means a Note never gets a null attachments
                    // or recordings list, even when its id is null.
                    _item.setAttachments(_tmpAttachmentsCollection != null ? _tmpAttachmentsCollection : new ArrayList<>());
                    _item.setRecordings(_tmpRecordingsCollection != null ? _tmpRecordingsCollection : new ArrayList<>());
                    _result.add(_item);
                }
                dao.database.setTransactionSuccessful();
                return _result;
            } finally {
                // Closed before endTransaction in the outer finally, so the cursor is released on
                // both the success path and the exception path.
                cursor.close();
            }
        } finally {
            dao.database.endTransaction();
        }
    }

    /**
     * Releases the statement only when this callable is garbage collected, so the statement is not
     * released after each call and stays usable while the callable is reachable.
     */
    @Override
    protected void finalize() {
        statement.release();
    }
}
