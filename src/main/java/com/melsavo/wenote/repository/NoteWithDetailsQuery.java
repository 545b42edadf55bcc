/*
 * Turns the rows of a prepared Room query into Note objects, each holding an optional PlainNote
 * and its attachment and recording lists. call runs in one transaction and reads the cursor twice:
 * the first pass gathers distinct note ids as keys of two LongSparseArray maps, the PlainNoteDao
 * fills those maps with related rows, and the second pass builds one Note per row and looks up its
 * lists by id. The query object stays held until finalization, which releases it.
 */
package com.melsavo.wenote.repository;

import androidx.collection.LongSparseArray;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.DayOfWeekBitwiseConverter;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.PlainNoteTypes;
import com.melsavo.wenote.model.RepeatCodes;
import com.melsavo.wenote.model.ReminderTypeCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class NoteWithDetailsQuery implements Callable<List<Note>> {
    /**
     * Every column name looked up in call must be in this query's result, or getColumnIndexOrThrow
     * throws before any row is read.
     */
    final RoomSQLiteQuery query;
    /**
     * Provides the Room database, via its database field, and the loaders that fill the relation
     * maps.
     */
    final PlainNoteDao database;

    @Override
    protected void finalize() {
        // Release happens only at finalization, so call may be invoked again on the same query
        // until then.
        this.query.release();
    }
    
    NoteWithDetailsQuery(final PlainNoteDao database, final RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }
    
    @Override
    public List<Note> call() {
        // One transaction covers both passes and the relation loads so they see the same data; a
        // write in between could otherwise give a note lists that do not match its row.
        this.database.database.beginTransaction();
        try {
            final Cursor cursor = DBUtil.query(this.database.database, this.query, true);
            try {
                // Column indexes are looked up by name once, so both loops only work with the
                // ints.
                final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                final int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
                final int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                final int bodyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "body");
                final int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                final int colorIndexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "color_index");
                final int customColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "custom_color");
                final int lockedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "locked");
                final int pinnedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pinned");
                final int checkedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "checked");
                final int themeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "theme");
                final int archivedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "archived");
                final int trashedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trashed");
                final int orderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "order");
                final int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "key");
                final int searchedStringIndex = CursorUtil.getColumnIndexOrThrow(cursor, "searched_string");
                final int reminderTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_type");
                final int reminderTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_timestamp");
                final int reminderRepeatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_repeat");
                final int reminderEndTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_end_timestamp");
                final int reminderActiveTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_active_timestamp");
                final int reminderLastTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_last_timestamp");
                final int reminderRepeatFrequencyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_repeat_frequency");
                final int reminderDayOfWeekBitwiseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_day_of_week_bitwise");
                final int createdTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created_timestamp");
                final int modifiedTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified_timestamp");
                final int trashedTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trashed_timestamp");
                final int syncedTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "synced_timestamp");
                final int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                // Keys are note ids; each value is an empty list that loadAttachments later fills
                // with that note's attachments.
                final LongSparseArray<ArrayList<Attachment>> attachmentsByNoteId = new LongSparseArray<ArrayList<Attachment>>();
                // Recording lists are raw ArrayList values, passed on without an element type.
                final LongSparseArray<ArrayList> recordingsByNoteId = new LongSparseArray<ArrayList>();
                // First pass: register an empty list per note id so the relations can be fetched in one go.
                while (cursor.moveToNext()) {
                    // A null id adds no key, so nothing is loaded for that row.
                    if (!cursor.isNull(idIndex)) {
                        final long noteId = cursor.getLong(idIndex);
                        // The existing-key check avoids duplicates: rows with ids 4, 4, 5 leave
                        // two keys, 4 and 5, each with a single list.
                        if (attachmentsByNoteId.get(noteId) == null) {
                            attachmentsByNoteId.put(noteId, new ArrayList<Attachment>());
                        }
                    }
                    if (!cursor.isNull(idIndex)) {
                        final long noteId = cursor.getLong(idIndex);
                        if (recordingsByNoteId.get(noteId) == null) {
                            recordingsByNoteId.put(noteId, new ArrayList());
                        }
                    }
                }
                // Moves back to before the first row; otherwise the second loop's first moveToNext
                // returns false and no Notes are built.
                cursor.moveToPosition(-1);
                // The loaders run after the first pass, so each is called once with the full set
                // of ids instead of once per row.
                this.database.loadAttachments(attachmentsByNoteId);
                this.database.loadRecordings(recordingsByNoteId);
                // The capacity is the row count, as every row adds exactly one Note, even when all
                // of its plain note columns are null.
                final ArrayList<Note> list = new ArrayList<Note>(cursor.getCount());
                while (cursor.moveToNext()) {
                    PlainNote plainNote;
                    // A row with every plain note column null has no plain note.
                    if (cursor.isNull(idIndex) && cursor.isNull(labelIndex) && cursor.isNull(titleIndex) && cursor.isNull(bodyIndex)
                            && cursor.isNull(typeIndex) && cursor.isNull(colorIndexIndex) && cursor.isNull(customColorIndex)
                            && cursor.isNull(lockedIndex) && cursor.isNull(pinnedIndex) && cursor.isNull(checkedIndex)
                            && cursor.isNull(themeIndex) && cursor.isNull(archivedIndex) && cursor.isNull(trashedIndex)
                            && cursor.isNull(orderIndex) && cursor.isNull(keyIndex) && cursor.isNull(searchedStringIndex)
                            && cursor.isNull(reminderTypeIndex) && cursor.isNull(reminderTimestampIndex)
                            && cursor.isNull(reminderRepeatIndex) && cursor.isNull(reminderEndTimestampIndex)
                            && cursor.isNull(reminderActiveTimestampIndex) && cursor.isNull(reminderLastTimestampIndex)
                            && cursor.isNull(reminderRepeatFrequencyIndex) && cursor.isNull(reminderDayOfWeekBitwiseIndex)
                            && cursor.isNull(createdTimestampIndex) && cursor.isNull(modifiedTimestampIndex)
                            && cursor.isNull(trashedTimestampIndex) && cursor.isNull(syncedTimestampIndex) && cursor.isNull(uuidIndex)) {
                        // That row still becomes a Note, with a null plain note and empty lists.
                        plainNote = null;
                    }
                    else {
                        // The uuid is passed to the constructor, and every other column is set
                        // afterwards.
                        final String uuid = cursor.getString(uuidIndex);
                        final PlainNote loadedNote = new PlainNote(uuid);
                        loadedNote.setId(cursor.getLong(idIndex));
                        loadedNote.setLabel(cursor.getString(labelIndex));
                        loadedNote.setTitle(cursor.getString(titleIndex));
                        loadedNote.setBody(cursor.getString(bodyIndex));
                        // Integer codes are mapped back to their types here, and likewise for
                        // reminder type, repeat and day-of-week bits below.
                        loadedNote.setType(PlainNoteTypes.getTypeByCode(cursor.getInt(typeIndex)));
                        loadedNote.setColorIndex(cursor.getInt(colorIndexIndex));
                        loadedNote.setCustomColor(cursor.getInt(customColorIndex));
                        // Flags are stored as integers, and any non-zero value reads as true: 1 or
                        // 2 give true, 0 gives false.
                        loadedNote.setLocked(cursor.getInt(lockedIndex) != 0);
                        loadedNote.setPinned(cursor.getInt(pinnedIndex) != 0);
                        loadedNote.setChecked(cursor.getInt(checkedIndex) != 0);
                        loadedNote.setTheme(cursor.getString(themeIndex));
                        loadedNote.setArchived(cursor.getInt(archivedIndex) != 0);
                        loadedNote.setTrashed(cursor.getInt(trashedIndex) != 0);
                        loadedNote.setOrder(cursor.getInt(orderIndex));
                        loadedNote.setKey(cursor.getString(keyIndex));
                        loadedNote.setSearchedString(cursor.getString(searchedStringIndex));
                        loadedNote.setReminderType(ReminderTypeCodes.reminderTypeFromCode(cursor.getInt(reminderTypeIndex)));
                        loadedNote.setReminderTimestamp(cursor.getLong(reminderTimestampIndex));
                        loadedNote.setReminderRepeat(RepeatCodes.repeatFromCode(cursor.getInt(reminderRepeatIndex)));
                        loadedNote.setReminderEndTimestamp(cursor.getLong(reminderEndTimestampIndex));
                        loadedNote.setReminderActiveTimestamp(cursor.getLong(reminderActiveTimestampIndex));
                        loadedNote.setReminderLastTimestamp(cursor.getLong(reminderLastTimestampIndex));
                        loadedNote.setReminderRepeatFrequency(cursor.getInt(reminderRepeatFrequencyIndex));
                        loadedNote.setReminderDayOfWeekBitwise(DayOfWeekBitwiseConverter.createDayOfWeekBitwise(cursor.getInt(reminderDayOfWeekBitwiseIndex)));
                        loadedNote.setCreatedTimestamp(cursor.getLong(createdTimestampIndex));
                        loadedNote.setModifiedTimestamp(cursor.getLong(modifiedTimestampIndex));
                        loadedNote.setTrashedTimestamp(cursor.getLong(trashedTimestampIndex));
                        loadedNote.setSyncedTimestamp(cursor.getLong(syncedTimestampIndex));
                        plainNote = loadedNote;
                    }
                    ArrayList<Attachment> storedAttachments;
                    // No lookup is possible for a null id, so such a row ends up with a fresh
                    // empty list.
                    if (cursor.isNull(idIndex)) {
                        storedAttachments = null;
                    }
                    else {
                        // Rows sharing an id receive the same list object, so two Notes for id 4
                        // share one attachment list.
                        storedAttachments = attachmentsByNoteId.get(cursor.getLong(idIndex));
                    }
                    ArrayList<Attachment> attachments = storedAttachments;
                    if (storedAttachments == null) {
                        // This fallback keeps every Note's attachment list non-null.
                        attachments = new ArrayList<Attachment>();
                    }
                    ArrayList storedRecordings;
                    if (cursor.isNull(idIndex)) {
                        storedRecordings = null;
                    }
                    else {
                        storedRecordings = recordingsByNoteId.get(cursor.getLong(idIndex));
                    }
                    ArrayList recordings = storedRecordings;
                    if (storedRecordings == null) {
                        // Recordings get the same fallback, so no Note ends up with a null
                        // recordings list.
                        recordings = new ArrayList();
                    }
                    final Note note = new Note();
                    note.setPlainNote(plainNote);
                    note.setAttachments(attachments);
                    note.setRecordings(recordings);
                    list.add(note);
                }
                // Set only once every row is built; an exception before this point makes
                // endTransaction roll back.
                this.database.database.setTransactionSuccessful();
                return list;
            }
            finally {
                // Closing here happens before the transaction ends, since this finally is nested
                // in the outer try.
                cursor.close();
            }
        }
        finally {
            // The transaction is ended on every path, including exceptions from the cursor or the
            // loaders.
            this.database.database.endTransaction();
        }
    }
}
