/*
 * Turns the rows of one prepared note query into Note objects, each holding a PlainNote built from
 * the row plus lists of attachments and recordings. call() makes two passes over a single cursor.
 * The first pass collects every non-null id into two LongSparseArray maps, and the maps then go to
 * the two fetch methods of PlainNoteDao. The second pass builds one Note per row and attaches the
 * lists found under that row's id. The PlainNoteDao supplies both the database handle and those
 * fetch methods, and the query object is shared across calls until finalize() releases it.
 */
package com.melsavo.wenote.repository;

import androidx.collection.LongSparseArray;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.PlainNoteTypes;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.model.ReminderTypeCodes;
import com.melsavo.wenote.model.RepeatCodes;
import com.melsavo.wenote.model.DayOfWeekBitwiseConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs one note query and returns every row as a Note with its attachments and recordings. All
 * reads happen between database.database.beginTransaction() and endTransaction(), and
 * setTransactionSuccessful() is reached only once the whole list is built.
 */
class NoteWithDetailsLoader implements Callable<List<Note>> {
    /**
     * The DAO whose database field gives the RoomDatabase used for the transaction and the cursor,
     * and whose two fetch methods receive the id maps.
     */
    final PlainNoteDao database;
    /**
     * The prepared statement run by every call(); nothing in this class binds arguments to it, so
     * it runs exactly as it was passed in.
     */
    final RoomSQLiteQuery query;

    /**
     * Both arguments are kept as given. The same query object is used by every call() and is
     * passed to release() only from finalize().
     */
    NoteWithDetailsLoader(PlainNoteDao plainNoteDao, RoomSQLiteQuery query) {
        // The constructor runs no query; the transaction starts only when call() does.
        database = plainNoteDao;
        this.query = query;
    }

    @Override
    public List<Note> call() {
        // The outer finally calls endTransaction() whether reading succeeds or throws.
        // setTransactionSuccessful() is reached only on the success path.
        database.database.beginTransaction();
        try {
            // Every column read below, in both passes, comes from this one cursor over the rows of
            // query; the attachments prefix on the local names is only a name.
            Cursor attachmentsCursor = DBUtil.query(database.database, query, true);
            try {
                // Indices are resolved by column name once, before any row is read, so the query
                // may return its columns in any order; a column the query lacks makes
                // getColumnIndexOrThrow throw before any row is read.
                int attachmentsNoteIdIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "id");
                int attachmentsLabelIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "label");
                int attachmentsTitleIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "title");
                int attachmentsBodyIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "body");
                int attachmentsTypeIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "type");
                int attachmentsColorIndexIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "color_index");
                int attachmentsCustomColorIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "custom_color");
                int attachmentsLockedIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "locked");
                int attachmentsPinnedIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "pinned");
                int attachmentsCheckedIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "checked");
                int attachmentsThemeIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "theme");
                int attachmentsArchivedIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "archived");
                int attachmentsTrashedIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "trashed");
                int attachmentsOrderIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "order");
                int attachmentsKeyIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "key");
                int attachmentsSearchedTerm =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "searched_string");
                int attachmentsReminderTypeIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "reminder_type");
                int attachmentsReminderTimestampIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "reminder_timestamp");
                int attachmentsReminderRepeatIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "reminder_repeat");
                int attachmentsReminderEndTimestampIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "reminder_end_timestamp");
                int attachmentsReminderActiveTimestampIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "reminder_active_timestamp");
                int attachmentsReminderLastTimestampIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "reminder_last_timestamp");
                int attachmentsReminderRepeatFrequency =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "reminder_repeat_frequency");
                int attachmentsReminderDayOfWeekBitwise =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "reminder_day_of_week_bitwise");
                int attachmentsCreatedTimestampIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "created_timestamp");
                int attachmentsModifiedTimestampIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "modified_timestamp");
                int attachmentsTrashedTimestampIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "trashed_timestamp");
                int attachmentsSyncedTimestampIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "synced_timestamp");
                int attachmentsUuidIndex =
                        CursorUtil.getColumnIndexOrThrow(attachmentsCursor, "uuid");

                // Both maps are keyed by note id. Each gets one list per distinct non-null id
                // before the fetch calls, so the fetch methods see every id present in the result.
                LongSparseArray<ArrayList<Attachment>> attachmentsMap = new LongSparseArray<>();
                LongSparseArray<ArrayList<Recording>> recordingsMap = new LongSparseArray<>();
                // First pass. For rows with ids 5, 5 and 7, each map ends up with keys 5 and 7;
                // the second 5 finds the list made for the first and adds nothing. A row whose id
                // is NULL adds no key.
                while (attachmentsCursor.moveToNext()) {
                    if (!attachmentsCursor.isNull(attachmentsNoteIdIndex)) {
                        // getLong is only called after isNull has confirmed a value, so a NULL id
                        // never becomes a key.
                        final long key = attachmentsCursor.getLong(attachmentsNoteIdIndex);
                        ArrayList<Attachment> tmpRelation = attachmentsMap.get(key);
                        if (tmpRelation == null) {
                            tmpRelation = new ArrayList<>();
                            attachmentsMap.put(key, tmpRelation);
                        }
                    }
                    // The recordings map is filled by the same rule from the same id column, so
                    // after this loop both maps have the same keys.
                    if (!attachmentsCursor.isNull(attachmentsNoteIdIndex)) {
                        final long key = attachmentsCursor.getLong(attachmentsNoteIdIndex);
                        ArrayList<Recording> tmpRelation = recordingsMap.get(key);
                        if (tmpRelation == null) {
                            tmpRelation = new ArrayList<>();
                            recordingsMap.put(key, tmpRelation);
                        }
                    }
                }
                // Rewinds to before the first row so the second loop's moveToNext() starts again
                // at row 0; without it the second loop would see no rows and the result would be
                // empty.
                attachmentsCursor.moveToPosition(-1);
                // The second pass reads lists back from these same map objects, so whatever the
                // two fetch calls leave in them is what each Note receives. Both calls run inside
                // the open transaction, before any Note is built.
                database.__fetchRelationshipattachmentAscomYoctoWenoteModelAttachment(attachmentsMap);
                database.__fetchRelationshiprecordingAscomYoctoWenoteModelRecording(recordingsMap);

                // Every row adds exactly one Note, so the list ends with getCount() entries and
                // this capacity fits exactly.
                ArrayList<Note> resultList = new ArrayList<>(attachmentsCursor.getCount());
                while (attachmentsCursor.moveToNext()) {
                    final PlainNote _plainNote;
                    // A row counts as empty only when all 29 columns are NULL; such a row still
                    // yields a Note, with a null PlainNote and empty lists. A row with even one
                    // non-null column takes the else branch.
                    if (attachmentsCursor.isNull(attachmentsNoteIdIndex) &&
                            attachmentsCursor.isNull(attachmentsLabelIndex) &&
                            attachmentsCursor.isNull(attachmentsTitleIndex) &&
                            attachmentsCursor.isNull(attachmentsBodyIndex) &&
                            attachmentsCursor.isNull(attachmentsTypeIndex) &&
                            attachmentsCursor.isNull(attachmentsColorIndexIndex) &&
                            attachmentsCursor.isNull(attachmentsCustomColorIndex) &&
                            attachmentsCursor.isNull(attachmentsLockedIndex) &&
                            attachmentsCursor.isNull(attachmentsPinnedIndex) &&
                            attachmentsCursor.isNull(attachmentsCheckedIndex) &&
                            attachmentsCursor.isNull(attachmentsThemeIndex) &&
                            attachmentsCursor.isNull(attachmentsArchivedIndex) &&
                            attachmentsCursor.isNull(attachmentsTrashedIndex) &&
                            attachmentsCursor.isNull(attachmentsOrderIndex) &&
                            attachmentsCursor.isNull(attachmentsKeyIndex) &&
                            attachmentsCursor.isNull(attachmentsSearchedTerm) &&
                            attachmentsCursor.isNull(attachmentsReminderTypeIndex) &&
                            attachmentsCursor.isNull(attachmentsReminderTimestampIndex) &&
                            attachmentsCursor.isNull(attachmentsReminderRepeatIndex) &&
                            attachmentsCursor.isNull(attachmentsReminderEndTimestampIndex) &&
                            attachmentsCursor.isNull(attachmentsReminderActiveTimestampIndex) &&
                            attachmentsCursor.isNull(attachmentsReminderLastTimestampIndex) &&
                            attachmentsCursor.isNull(attachmentsReminderRepeatFrequency) &&
                            attachmentsCursor.isNull(attachmentsReminderDayOfWeekBitwise) &&
                            attachmentsCursor.isNull(attachmentsCreatedTimestampIndex) &&
                            attachmentsCursor.isNull(attachmentsModifiedTimestampIndex) &&
                            attachmentsCursor.isNull(attachmentsTrashedTimestampIndex) &&
                            attachmentsCursor.isNull(attachmentsSyncedTimestampIndex) &&
                            attachmentsCursor.isNull(attachmentsUuidIndex)) {
                        // No setter runs and nothing is read from the row for this Note.
                        _plainNote = null;
                    } else {
                        // The uuid is read first because it goes into the PlainNote constructor;
                        // the remaining columns are copied through setters, each read with the
                        // type its setter takes.
                        final String _uuid = attachmentsCursor.getString(attachmentsUuidIndex);
                        _plainNote = new PlainNote(_uuid);
                        _plainNote.setId(attachmentsCursor.getLong(attachmentsNoteIdIndex));
                        _plainNote.setLabel(attachmentsCursor.getString(attachmentsLabelIndex));
                        _plainNote.setTitle(attachmentsCursor.getString(attachmentsTitleIndex));
                        _plainNote.setBody(attachmentsCursor.getString(attachmentsBodyIndex));
                        // getTypeByCode maps the stored integer code back to a type value;
                        // reminder type and reminder repeat below follow the same code-to-value
                        // pattern.
                        _plainNote.setType(PlainNoteTypes.getTypeByCode(attachmentsCursor.getInt(attachmentsTypeIndex)));
                        _plainNote.setColorIndex(attachmentsCursor.getInt(attachmentsColorIndexIndex));
                        _plainNote.setCustomColor(attachmentsCursor.getInt(attachmentsCustomColorIndex));
                        final int _tmpLocked;
                        _tmpLocked = attachmentsCursor.getInt(attachmentsLockedIndex);
                        // Stored integers become booleans by comparing with 0, so 0 reads as false
                        // and any other value, such as 1 or 2, reads as true; locked, pinned,
                        // checked, archived and trashed all follow this rule.
                        _plainNote.setLocked(_tmpLocked != 0);
                        final int _tmpPinned;
                        _tmpPinned = attachmentsCursor.getInt(attachmentsPinnedIndex);
                        _plainNote.setPinned(_tmpPinned != 0);
                        final int _tmpChecked;
                        _tmpChecked = attachmentsCursor.getInt(attachmentsCheckedIndex);
                        _plainNote.setChecked(_tmpChecked != 0);
                        _plainNote.setTheme(attachmentsCursor.getString(attachmentsThemeIndex));
                        final int _tmpArchived;
                        _tmpArchived = attachmentsCursor.getInt(attachmentsArchivedIndex);
                        _plainNote.setArchived(_tmpArchived != 0);
                        final int _tmpTrashed;
                        _tmpTrashed = attachmentsCursor.getInt(attachmentsTrashedIndex);
                        _plainNote.setTrashed(_tmpTrashed != 0);
                        _plainNote.setOrder(attachmentsCursor.getInt(attachmentsOrderIndex));
                        _plainNote.setKey(attachmentsCursor.getString(attachmentsKeyIndex));
                        _plainNote.setSearchedString(attachmentsCursor.getString(attachmentsSearchedTerm));
                        final int _tmpReminderType;
                        _tmpReminderType = attachmentsCursor.getInt(attachmentsReminderTypeIndex);
                        _plainNote.setReminderType(ReminderTypeCodes.reminderTypeFromCode(_tmpReminderType));
                        // Timestamps are read as longs and passed on unchanged; nothing here
                        // converts units.
                        _plainNote.setReminderTimestamp(attachmentsCursor.getLong(attachmentsReminderTimestampIndex));
                        final int _tmpReminderRepeat;
                        _tmpReminderRepeat = attachmentsCursor.getInt(attachmentsReminderRepeatIndex);
                        _plainNote.setReminderRepeat(RepeatCodes.repeatFromCode(_tmpReminderRepeat));
                        _plainNote.setReminderEndTimestamp(attachmentsCursor.getLong(attachmentsReminderEndTimestampIndex));
                        _plainNote.setReminderActiveTimestamp(attachmentsCursor.getLong(attachmentsReminderActiveTimestampIndex));
                        _plainNote.setReminderLastTimestamp(attachmentsCursor.getLong(attachmentsReminderLastTimestampIndex));
                        _plainNote.setReminderRepeatFrequency(attachmentsCursor.getInt(attachmentsReminderRepeatFrequency));
                        final int _tmpReminderDayOfWeekBitwise;
                        _tmpReminderDayOfWeekBitwise = attachmentsCursor.getInt(attachmentsReminderDayOfWeekBitwise);
                        // The raw int from reminder_day_of_week_bitwise goes through
                        // DayOfWeekBitwiseConverter before the setter, unlike
                        // reminder_repeat_frequency just above, which is stored as read.
                        _plainNote.setReminderDayOfWeekBitwise(DayOfWeekBitwiseConverter.createDayOfWeekBitwise(_tmpReminderDayOfWeekBitwise));
                        _plainNote.setCreatedTimestamp(attachmentsCursor.getLong(attachmentsCreatedTimestampIndex));
                        _plainNote.setModifiedTimestamp(attachmentsCursor.getLong(attachmentsModifiedTimestampIndex));
                        _plainNote.setTrashedTimestamp(attachmentsCursor.getLong(attachmentsTrashedTimestampIndex));
                        _plainNote.setSyncedTimestamp(attachmentsCursor.getLong(attachmentsSyncedTimestampIndex));
                    }
                    // A row with a NULL id never looks in the map and gets a fresh empty list.
                    // Rows that share an id get the very same list object from the map, so for two
                    // rows with id 5 both Notes hold one shared attachment list.
                    ArrayList<Attachment> _attachmentRelation = null;
                    if (!attachmentsCursor.isNull(attachmentsNoteIdIndex)) {
                        final long _tmpKey = attachmentsCursor.getLong(attachmentsNoteIdIndex);
                        _attachmentRelation = attachmentsMap.get(_tmpKey);
                    }
                    // A missing entry is replaced with an empty list, so setAttachments never
                    // receives null.
                    if (_attachmentRelation == null) {
                        _attachmentRelation = new ArrayList<>();
                    }
                    // Recordings are matched by the same id and under the same rules as
                    // attachments above.
                    ArrayList<Recording> _recordingRelation = null;
                    if (!attachmentsCursor.isNull(attachmentsNoteIdIndex)) {
                        final long _tmpRecordingKey = attachmentsCursor.getLong(attachmentsNoteIdIndex);
                        _recordingRelation = recordingsMap.get(_tmpRecordingKey);
                    }
                    // As above, setRecordings never receives null.
                    if (_recordingRelation == null) {
                        _recordingRelation = new ArrayList<>();
                    }
                    Note _item;
                    // The Note is built even when _plainNote is null, which keeps one result entry
                    // per cursor row.
                    _item = new Note();
                    _item.setPlainNote(_plainNote);
                    _item.setAttachments(_attachmentRelation);
                    _item.setRecordings(_recordingRelation);
                    resultList.add(_item);
                }
                // Any exception before this point skips setTransactionSuccessful() and goes
                // straight to the finally blocks.
                database.database.setTransactionSuccessful();
                // The return value is fixed here, but the inner finally still closes the cursor
                // and the outer one ends the transaction before the caller receives the list.
                return resultList;
            } finally {
                // The cursor is closed before the outer endTransaction() runs, on both success and
                // failure.
                attachmentsCursor.close();
            }
        } finally {
            database.database.endTransaction();
        }
    }

    /**
     * This depends on garbage collection, so query.release() may run late or never. The query stays
     * in use for every call() until then.
     */
    @Override
    protected void finalize() {
        query.release();
    }
}
