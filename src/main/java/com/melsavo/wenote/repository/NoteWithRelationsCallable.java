/*
 * Runs a prepared Room query and turns each result row into a Note that holds an optional
 * PlainNote plus its attachment and recording lists. The work makes two passes over one cursor
 * inside a database transaction. The first pass collects each non-null id into two LongSparseArray
 * maps keyed by note id, and the DAO then loads the relations for those ids in bulk. The cursor is
 * then rewound, and the second pass builds each Note and looks up its lists by id. The query is
 * released only when this object is finalized, so repeated calls reuse the same query.
 */
package com.melsavo.wenote.repository;

import androidx.collection.LongSparseArray;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.melsavo.wenote.model.DayOfWeekBitwiseConverter;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.PlainNoteTypes;
import com.melsavo.wenote.model.ReminderTypeCodes;
import com.melsavo.wenote.model.RepeatCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class NoteWithRelationsCallable implements Callable<List<Note>> {
    /**
     * Supplies the database and the two bulk relation loaders that call() uses.
     */
    final PlainNoteDaoImpl dao;
    /**
     * Prepared query run on each call; nothing is bound to it in this class.
     */
    final RoomSQLiteQuery statement;

    NoteWithRelationsCallable(PlainNoteDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public List<Note> call() {
        // Every read below happens between beginTransaction() and endTransaction().
        // setTransactionSuccessful() is reached only after all rows are built.
        this.dao.database.beginTransaction();
        List<Note> notes;
        try {
            Cursor cursor = DBUtil.query(this.dao.database, this.statement, true);
            try {
                // Each column index is looked up before any row is read, so a query that lacks any
                // of these columns throws at once.
                int colId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int colLabel = CursorUtil.getColumnIndexOrThrow(cursor, "label");
                int colTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                int colBody = CursorUtil.getColumnIndexOrThrow(cursor, "body");
                int colType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                int colColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "color_index");
                int colCustomColor = CursorUtil.getColumnIndexOrThrow(cursor, "custom_color");
                int colLocked = CursorUtil.getColumnIndexOrThrow(cursor, "locked");
                int colPinned = CursorUtil.getColumnIndexOrThrow(cursor, "pinned");
                int colChecked = CursorUtil.getColumnIndexOrThrow(cursor, "checked");
                int colTheme = CursorUtil.getColumnIndexOrThrow(cursor, "theme");
                int colArchived = CursorUtil.getColumnIndexOrThrow(cursor, "archived");
                int colTrashed = CursorUtil.getColumnIndexOrThrow(cursor, "trashed");
                int colOrder = CursorUtil.getColumnIndexOrThrow(cursor, "order");
                int colKey = CursorUtil.getColumnIndexOrThrow(cursor, "key");
                int colSearchedString = CursorUtil.getColumnIndexOrThrow(cursor, "searched_string");
                int colReminderType = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_type");
                int colReminderTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_timestamp");
                int colReminderRepeat = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_repeat");
                int colReminderEndTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_end_timestamp");
                int colReminderActiveTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_active_timestamp");
                int colReminderLastTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_last_timestamp");
                int colReminderRepeatFrequency = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_repeat_frequency");
                int colReminderDayOfWeekBitwise = CursorUtil.getColumnIndexOrThrow(cursor, "reminder_day_of_week_bitwise");
                int colCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "created_timestamp");
                int colModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "modified_timestamp");
                int colTrashedTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "trashed_timestamp");
                int colSyncedTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "synced_timestamp");
                int colUuid = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                // Both maps are keyed by note id, and each holds one list per id; the DAO loaders
                // read these maps after the first pass.
                LongSparseArray attachmentsById = new LongSparseArray<>();
                LongSparseArray recordingsById = new LongSparseArray<>();

                // Collect the ids of all notes first, so that their attachments and recordings are loaded in one pass.
                while (cursor.moveToNext()) {
                    // A row with a null id gets no entry in either map, so it takes no part in
                    // relation loading.
                    if (!cursor.isNull(colId)) {
                        long id = cursor.getLong(colId);
                        // When an id appears on several rows, the existing list is kept, so those
                        // rows share one list rather than resetting it.
                        if ((ArrayList) attachmentsById.get(id) == null) {
                            attachmentsById.put(id, new ArrayList());
                        }
                    }
                    if (!cursor.isNull(colId)) {
                        long id = cursor.getLong(colId);
                        if ((ArrayList) recordingsById.get(id) == null) {
                            recordingsById.put(id, new ArrayList());
                        }
                    }
                }
                // Rewinds to before the first row so the second loop starts again at row 0;
                // without it, moveToNext would return false at once and the result would be empty.
                cursor.moveToPosition(-1);
                // Relations are loaded for every id gathered above, and the second pass reads the
                // lists back from these same maps.
                this.dao.fetchRelationshipAttachments(attachmentsById);
                this.dao.fetchRelationshipRecordings(recordingsById);
                // Sized to the row count: one Note is added per row, in cursor order.
                notes = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    PlainNote plainNote;
                    // A row without any plain note column yields no plain note.
                    if (cursor.isNull(colId) && cursor.isNull(colLabel) && cursor.isNull(colTitle) && cursor.isNull(colBody)
                            && cursor.isNull(colType) && cursor.isNull(colColorIndex) && cursor.isNull(colCustomColor)
                            && cursor.isNull(colLocked) && cursor.isNull(colPinned) && cursor.isNull(colChecked)
                            && cursor.isNull(colTheme) && cursor.isNull(colArchived) && cursor.isNull(colTrashed)
                            && cursor.isNull(colOrder) && cursor.isNull(colKey) && cursor.isNull(colSearchedString)
                            && cursor.isNull(colReminderType) && cursor.isNull(colReminderTimestamp)
                            && cursor.isNull(colReminderRepeat) && cursor.isNull(colReminderEndTimestamp)
                            && cursor.isNull(colReminderActiveTimestamp) && cursor.isNull(colReminderLastTimestamp)
                            && cursor.isNull(colReminderRepeatFrequency) && cursor.isNull(colReminderDayOfWeekBitwise)
                            && cursor.isNull(colCreatedTimestamp) && cursor.isNull(colModifiedTimestamp)
                            && cursor.isNull(colTrashedTimestamp) && cursor.isNull(colSyncedTimestamp)
                            && cursor.isNull(colUuid)) {
                        plainNote = null;
                    } else {
                        // PlainNote takes the uuid in its constructor; every other column is
                        // copied in through setters.
                        String uuid = cursor.getString(colUuid);
                        plainNote = new PlainNote(uuid);
                        plainNote.setId(cursor.getLong(colId));
                        plainNote.setLabel(cursor.getString(colLabel));
                        plainNote.setTitle(cursor.getString(colTitle));
                        plainNote.setBody(cursor.getString(colBody));
                        // Stored integer codes are turned back into model values through
                        // PlainNoteTypes here, and through ReminderTypeCodes and RepeatCodes
                        // below.
                        plainNote.setType(PlainNoteTypes.getTypeByCode(cursor.getInt(colType)));
                        plainNote.setColorIndex(cursor.getInt(colColorIndex));
                        plainNote.setCustomColor(cursor.getInt(colCustomColor));
                        // Flags are stored as integers, and any non-zero value reads as true: 1
                        // gives true, 0 gives false.
                        plainNote.setLocked(cursor.getInt(colLocked) != 0);
                        plainNote.setPinned(cursor.getInt(colPinned) != 0);
                        plainNote.setChecked(cursor.getInt(colChecked) != 0);
                        plainNote.setTheme(cursor.getString(colTheme));
                        plainNote.setArchived(cursor.getInt(colArchived) != 0);
                        plainNote.setTrashed(cursor.getInt(colTrashed) != 0);
                        plainNote.setOrder(cursor.getInt(colOrder));
                        plainNote.setKey(cursor.getString(colKey));
                        plainNote.setSearchedString(cursor.getString(colSearchedString));
                        plainNote.setReminderType(ReminderTypeCodes.reminderTypeFromCode(cursor.getInt(colReminderType)));
                        plainNote.setReminderTimestamp(cursor.getLong(colReminderTimestamp));
                        plainNote.setReminderRepeat(RepeatCodes.repeatFromCode(cursor.getInt(colReminderRepeat)));
                        plainNote.setReminderEndTimestamp(cursor.getLong(colReminderEndTimestamp));
                        plainNote.setReminderActiveTimestamp(cursor.getLong(colReminderActiveTimestamp));
                        plainNote.setReminderLastTimestamp(cursor.getLong(colReminderLastTimestamp));
                        plainNote.setReminderRepeatFrequency(cursor.getInt(colReminderRepeatFrequency));
                        // The set of reminder days is stored as a single integer and rebuilt
                        // through DayOfWeekBitwiseConverter.
                        plainNote.setReminderDayOfWeekBitwise(DayOfWeekBitwiseConverter.createDayOfWeekBitwise(cursor.getInt(colReminderDayOfWeekBitwise)));
                        plainNote.setCreatedTimestamp(cursor.getLong(colCreatedTimestamp));
                        plainNote.setModifiedTimestamp(cursor.getLong(colModifiedTimestamp));
                        plainNote.setTrashedTimestamp(cursor.getLong(colTrashedTimestamp));
                        plainNote.setSyncedTimestamp(cursor.getLong(colSyncedTimestamp));
                    }

                    // A null id and an id with no map entry both fall back to a new empty list, so
                    // a Note never carries null attachments.
                    ArrayList attachments;
                    if (!cursor.isNull(colId)) {
                        attachments = (ArrayList) attachmentsById.get(cursor.getLong(colId));
                    } else {
                        attachments = null;
                    }
                    if (attachments == null) {
                        attachments = new ArrayList<>();
                    }

                    // Same fallback as for attachments: recordings are never null on the built
                    // Note.
                    ArrayList recordings;
                    if (!cursor.isNull(colId)) {
                        recordings = (ArrayList) recordingsById.get(cursor.getLong(colId));
                    } else {
                        recordings = null;
                    }
                    if (recordings == null) {
                        recordings = new ArrayList<>();
                    }

                    // The Note is added even when plainNote is null, so the result always has
                    // exactly one entry per cursor row.
                    Note note = new Note();
                    note.setPlainNote(plainNote);
                    note.setAttachments(attachments);
                    note.setRecordings(recordings);
                    notes.add(note);
                }
                // Reached only after every row is built; if either loop throws, this is skipped
                // and endTransaction ends the transaction without marking it successful.
                this.dao.database.setTransactionSuccessful();
            } finally {
                // The cursor is closed before endTransaction, so its whole lifetime stays inside
                // the transaction.
                cursor.close();
            }
        } finally {
            this.dao.database.endTransaction();
        }
        return notes;
    }

    @Override
    protected void finalize() {
        this.statement.release();
    }
}
