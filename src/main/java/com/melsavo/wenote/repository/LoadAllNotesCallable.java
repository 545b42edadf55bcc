/*
 * Reads notes from a query inside one transaction and turns each cursor row into a Note holding a
 * PlainNote plus lists of attachments and recordings. call() makes two passes over the cursor. The
 * first pass gathers every non-null id into two LongSparseArray maps.
 * dao.fetchRelationshipFileAttachment and dao.fetchRelationshipRecording then receive those maps.
 * The second pass builds the notes and takes their lists from the same maps by id. The maps are
 * local to one call, so each run starts empty, and the fetch calls must sit between the two
 * passes.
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
 * Keeps the DAO whose database field supplies both the transaction and the cursor, and the query
 * that call() runs and finalize() releases.
 */
class LoadAllNotesCallable implements Callable<List<Note>> {
  final NoteListDaoImpl dao;
  final RoomSQLiteQuery query;

  LoadAllNotesCallable(NoteListDaoImpl dao, RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  /**
   * Returns one Note per cursor row in cursor order, so an empty result gives an empty list; rows
   * are never merged, even when two share an id.
   */
  @Override
  public List<Note> call() {
    // The whole read runs between dao.database.beginTransaction() and endTransaction().
    // setTransactionSuccessful() is reached only after every row has been mapped, while
    // endTransaction() runs on every exit, including a thrown exception.
    dao.database.beginTransaction();
    try {
      // The cursor is opened inside the outer try, so endTransaction() still runs if opening it
      // fails.
      final Cursor _cursor = DBUtil.query(dao.database, query, true);
      try {
        // Column positions are looked up by name once, before any row is read; a missing column
        // throws here, and the exception leaves through both finally blocks without
        // setTransactionSuccessful() being reached.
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
        // Both maps go from note id to a list; the lists are created empty here and read back by
        // id in the second pass.
        final LongSparseArray _collectionPaths = new LongSparseArray();
        final LongSparseArray _collectionRecordings = new LongSparseArray();
        // Collect the note ids whose attachments and recordings are fetched below.
        while (_cursor.moveToNext()) {
          // Rows with a null id add no key. A repeated id finds its list already present and
          // leaves it alone, so ids 3, 3 and 7 give keys 3 and 7 with one list each.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(_cursorIndexOfId);
            // The cast is needed because the maps are declared without type arguments.
            ArrayList _tmpPaths = (ArrayList) _collectionPaths.get(_tmpKey);
            if (_tmpPaths == null) {
              _tmpPaths = new ArrayList();
              _collectionPaths.put(_tmpKey, _tmpPaths);
            }
          }
          // The same id test is repeated for the recordings map, so both maps end up with the same
          // set of keys.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            ArrayList _tmpRecordings = (ArrayList) _collectionRecordings.get(_tmpKey_1);
            if (_tmpRecordings == null) {
              _tmpRecordings = new ArrayList();
              _collectionRecordings.put(_tmpKey_1, _tmpRecordings);
            }
          }
        }
        // After the first loop the cursor sits past the last row; moving it to -1 lets the second
        // loop's first moveToNext() land on row 0, and without it the second loop would build
        // nothing.
        _cursor.moveToPosition(-1);
        // Called once with every collected id, after the first pass and before the second, so each
        // note then needs only a single lookup; moving these calls below the second loop would
        // hand the notes their lists before the fetch calls have seen the maps.
        dao.fetchRelationshipFileAttachment(_collectionPaths);
        dao.fetchRelationshipRecording(_collectionRecordings);
        // getCount() only presizes the list, which still grows with each added item.
        final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final Note _item;
          final PlainNote _tmpPlainNote;
          // A row whose note columns are all null has no plain note.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfLabel) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfBody) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfColorIndex) && _cursor.isNull(_cursorIndexOfCustomColor) && _cursor.isNull(_cursorIndexOfLocked) && _cursor.isNull(_cursorIndexOfPinned) && _cursor.isNull(_cursorIndexOfChecked) && _cursor.isNull(_cursorIndexOfTheme) && _cursor.isNull(_cursorIndexOfArchived) && _cursor.isNull(_cursorIndexOfTrashed) && _cursor.isNull(_cursorIndexOfOrder) && _cursor.isNull(_cursorIndexOfKey) && _cursor.isNull(_cursorIndexOfSearchedString) && _cursor.isNull(_cursorIndexOfReminderType) && _cursor.isNull(_cursorIndexOfReminderTimestamp) && _cursor.isNull(_cursorIndexOfReminderRepeat) && _cursor.isNull(_cursorIndexOfReminderEndTimestamp) && _cursor.isNull(_cursorIndexOfReminderActiveTimestamp) && _cursor.isNull(_cursorIndexOfReminderLastTimestamp) && _cursor.isNull(_cursorIndexOfReminderRepeatFrequency) && _cursor.isNull(_cursorIndexOfReminderDayOfWeekBitwise) && _cursor.isNull(_cursorIndexOfCreatedTimestamp) && _cursor.isNull(_cursorIndexOfModifiedTimestamp) && _cursor.isNull(_cursorIndexOfTrashedTimestamp) && _cursor.isNull(_cursorIndexOfSyncedTimestamp) && _cursor.isNull(_cursorIndexOfUuid)) {
            // This branch runs only when every listed column is null; a single non-null column,
            // such as a title with no id, sends the row to the other branch.
            _tmpPlainNote = null;
          } else {
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            // The uuid is the one value passed to the constructor; every other column goes in
            // through a setter afterward.
            _tmpPlainNote = new PlainNote(_tmpUuid);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _tmpPlainNote.setId(_tmpId);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            _tmpPlainNote.setLabel(_tmpLabel);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _tmpPlainNote.setTitle(_tmpTitle);
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            _tmpPlainNote.setBody(_tmpBody);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfType);
            // The type column holds an integer code that PlainNoteTypes.getTypeByCode turns into
            // the type set on the note.
            _tmpPlainNote.setType(PlainNoteTypes.getTypeByCode(_tmp));
            final int _tmpColorIndex;
            _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
            _tmpPlainNote.setColorIndex(_tmpColorIndex);
            final int _tmpCustomColor;
            _tmpCustomColor = _cursor.getInt(_cursorIndexOfCustomColor);
            _tmpPlainNote.setCustomColor(_tmpCustomColor);
            final boolean _tmpLocked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
            // Boolean flags are stored as integers: 0 reads as false and any other value as true,
            // so 1 and 2 both give true.
            _tmpLocked = _tmp_1 != 0;
            _tmpPlainNote.setLocked(_tmpLocked);
            final boolean _tmpPinned;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPinned);
            _tmpPinned = _tmp_2 != 0;
            _tmpPlainNote.setPinned(_tmpPinned);
            final boolean _tmpChecked;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfChecked);
            _tmpChecked = _tmp_3 != 0;
            _tmpPlainNote.setChecked(_tmpChecked);
            final String _tmpTheme;
            _tmpTheme = _cursor.getString(_cursorIndexOfTheme);
            _tmpPlainNote.setTheme(_tmpTheme);
            final boolean _tmpArchived;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp_4 != 0;
            _tmpPlainNote.setArchived(_tmpArchived);
            final boolean _tmpTrashed;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfTrashed);
            _tmpTrashed = _tmp_5 != 0;
            _tmpPlainNote.setTrashed(_tmpTrashed);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            _tmpPlainNote.setOrder(_tmpOrder);
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            _tmpPlainNote.setKey(_tmpKey);
            final String _tmpSearchedString;
            _tmpSearchedString = _cursor.getString(_cursorIndexOfSearchedString);
            _tmpPlainNote.setSearchedString(_tmpSearchedString);
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfReminderType);
            // Reminder type and repeat are stored as integer codes and converted by
            // ReminderTypeCodes and RepeatCodes before being set.
            _tmpPlainNote.setReminderType(ReminderTypeCodes.reminderTypeFromCode(_tmp_6));
            final long _tmpReminderTimestamp;
            // Timestamps are read as longs and set as they are, with no unit conversion in this
            // code.
            _tmpReminderTimestamp = _cursor.getLong(_cursorIndexOfReminderTimestamp);
            _tmpPlainNote.setReminderTimestamp(_tmpReminderTimestamp);
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfReminderRepeat);
            _tmpPlainNote.setReminderRepeat(RepeatCodes.repeatFromCode(_tmp_7));
            final long _tmpReminderEndTimestamp;
            _tmpReminderEndTimestamp = _cursor.getLong(_cursorIndexOfReminderEndTimestamp);
            _tmpPlainNote.setReminderEndTimestamp(_tmpReminderEndTimestamp);
            final long _tmpReminderActiveTimestamp;
            _tmpReminderActiveTimestamp = _cursor.getLong(_cursorIndexOfReminderActiveTimestamp);
            _tmpPlainNote.setReminderActiveTimestamp(_tmpReminderActiveTimestamp);
            final long _tmpReminderLastTimestamp;
            _tmpReminderLastTimestamp = _cursor.getLong(_cursorIndexOfReminderLastTimestamp);
            _tmpPlainNote.setReminderLastTimestamp(_tmpReminderLastTimestamp);
            final int _tmpReminderRepeatFrequency;
            _tmpReminderRepeatFrequency = _cursor.getInt(_cursorIndexOfReminderRepeatFrequency);
            _tmpPlainNote.setReminderRepeatFrequency(_tmpReminderRepeatFrequency);
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfReminderDayOfWeekBitwise);
            // The day-of-week column is read as an int and handed to
            // DayOfWeekBitwiseConverter.createDayOfWeekBitwise before being set.
            _tmpPlainNote.setReminderDayOfWeekBitwise(DayOfWeekBitwiseConverter.createDayOfWeekBitwise(_tmp_8));
            final long _tmpCreatedTimestamp;
            _tmpCreatedTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
            _tmpPlainNote.setCreatedTimestamp(_tmpCreatedTimestamp);
            final long _tmpModifiedTimestamp;
            _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
            _tmpPlainNote.setModifiedTimestamp(_tmpModifiedTimestamp);
            final long _tmpTrashedTimestamp;
            _tmpTrashedTimestamp = _cursor.getLong(_cursorIndexOfTrashedTimestamp);
            _tmpPlainNote.setTrashedTimestamp(_tmpTrashedTimestamp);
            final long _tmpSyncedTimestamp;
            _tmpSyncedTimestamp = _cursor.getLong(_cursorIndexOfSyncedTimestamp);
            _tmpPlainNote.setSyncedTimestamp(_tmpSyncedTimestamp);
          }
          final ArrayList _tmpAttachmentsCollection;
          final long _tmpKey_1;
          // A null id skips the lookup, since the first pass put no key for it.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            _tmpAttachmentsCollection = (ArrayList) _collectionPaths.get(_tmpKey_1);
          } else {
            _tmpAttachmentsCollection = null;
          }
          ArrayList _tmpAttachmentsCollection_1 = _tmpAttachmentsCollection;
          // When the id is null or the map holds no list for it, a new empty list is used, so this
          // code never passes null to setAttachments().
          if(_tmpAttachmentsCollection_1 == null) {
             _tmpAttachmentsCollection_1 =new ArrayList();
          }
          final ArrayList _tmpRecordingsCollection;
          final long _tmpKey_2;
          if (!_cursor.isNull(_cursorIndexOfId)) {
            _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
            _tmpRecordingsCollection = (ArrayList) _collectionRecordings.get(_tmpKey_2);
          } else {
            _tmpRecordingsCollection = null;
          }
          ArrayList _tmpRecordingsCollection_1 = _tmpRecordingsCollection;
          // Same fallback for recordings. Two rows with the same id receive the same list object
          // from each map, so a change made through one note shows in the other.
          if(_tmpRecordingsCollection_1 == null) {
             _tmpRecordingsCollection_1 =new ArrayList();
          }
          // A Note is built for every row, including one whose plain note is null.
          _item = new Note();
          _item.setPlainNote(_tmpPlainNote);
          _item.setAttachments(_tmpAttachmentsCollection_1);
          _item.setRecordings(_tmpRecordingsCollection_1);
          _result.add(_item);
        }
        // Placed after the loop, so a failure on any row skips it while the finally blocks still
        // close the cursor and call endTransaction().
        dao.database.setTransactionSuccessful();
        return _result;
      } finally {
        // Closed before endTransaction() runs in the outer finally.
        _cursor.close();
      }
    } finally {
      dao.database.endTransaction();
    }
  }

  // Releases the query once this callable is collected.
  @Override
  protected void finalize() {
    query.release();
  }
}
