/*
 * Reads and writes the plain_note table, and the attachment, recording and trash rows linked to
 * it, with hand-written SQL on one Room database. Each single-row update binds its arguments into
 * a shared prepared statement and runs it through executeUpdate, one transaction per call. List
 * reads go through queryNotes or readNotes: these map each plain_note row with PlainNoteColumns
 * and then fill in the attachments and recordings of all listed notes with one batched IN query
 * per table. Observed lists and counts are LiveData from Room's invalidation tracker. The helpers
 * release each query or statement in a finally block; the single-note LiveData query is the
 * exception and lives as long as its callable.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.core.util.Consumer;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.AttachmentTypeCodes;
import com.melsavo.wenote.model.DayOfWeekBitwiseCodes;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.NoteTypeCodes;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.model.ReminderRepeatCodes;
import com.melsavo.wenote.model.ReminderTypeCodes;
import com.melsavo.wenote.model.Trash;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for plain_note and the rows hanging off it (attachment, recording, trash), used by the
 * named database. PlainNoteDaoImpl, the DAO of the default database, extends it: it puts its own
 * statements into the statement fields and its own callables behind the LiveData queries, and
 * shares everything else.
 * <p>
 * Every write runs in its own transaction. Note lists are read inside a transaction too, because
 * the attachments and recordings of the notes are fetched with separate queries.
 */
public class PlainNoteDao extends BaseNoteDao {

    /**
     * Tables a LiveData list of notes watches: a change to any of them re-runs the query.
     */
    static final String[] NOTE_TABLES = {"attachment", "recording", "plain_note"};
    /**
     * Count queries read only plain_note, so their LiveData watches just that table; adding an
     * attachment or recording does not re-run them.
     */
    static final String[] PLAIN_NOTE_TABLE = {"plain_note"};

    // Dashboard notes: neither archived nor trashed.
    static final String SQL_ACTIVE_NOTES = "SELECT * FROM plain_note WHERE archived = 0 AND trashed = 0";
    /**
     * Same filter as SQL_ACTIVE_NOTES plus ORDER BY the backquoted `order` column; the backquotes
     * are needed because ORDER is an SQL keyword.
     */
    static final String SQL_ACTIVE_NOTES_ORDERED = "SELECT * FROM plain_note WHERE archived = 0 AND trashed = 0 ORDER BY `order` ASC";
    /**
     * A row that is both archived and trashed fails trashed = 0, so it shows only in the trash
     * list and not here.
     */
    static final String SQL_ARCHIVED_NOTES = "SELECT * FROM plain_note WHERE archived = 1 AND trashed = 0";
    /**
     * No archived filter: every trashed row matches, whatever its archived flag.
     */
    static final String SQL_TRASHED_NOTES = "SELECT * FROM plain_note WHERE trashed = 1";
    /**
     * Archived and dashboard notes together; getAllLive observes this query.
     */
    static final String SQL_UNTRASHED_NOTES = "SELECT * FROM plain_note WHERE trashed = 0";
    /**
     * Every row, trashed and archived included; only getAllNotes uses it.
     */
    static final String SQL_ALL_NOTES = "SELECT * FROM plain_note";
    /**
     * Binding a null label makes the test label = NULL, which SQL never treats as true, so a null
     * label matches no rows rather than unlabelled notes.
     */
    static final String SQL_NOTES_BY_LABEL = "SELECT * FROM plain_note WHERE archived = 0 AND trashed = 0 AND label = ?";
    // The argument is a LIKE pattern, e.g. "%milk%". Archived and trashed notes match too: the search
    // screens show them in their own sections.
    static final String SQL_SEARCH_NOTES = "SELECT * FROM plain_note WHERE searched_string LIKE ?";
    /**
     * getNoteLive turns an empty result for this query into a null note.
     */
    static final String SQL_NOTE_BY_ID = "SELECT * FROM plain_note WHERE id = ?";
    // Calendar notes: dashboard notes whose reminder is due at or after the given time.
    static final String SQL_CALENDAR_NOTES = "SELECT * FROM plain_note WHERE archived = 0 AND trashed = 0 AND reminder_active_timestamp >= ?";
    /**
     * Locked notes in every state, trashed and archived ones included.
     */
    static final String SQL_LOCKED_NOTES = "SELECT * FROM plain_note WHERE locked = 1";
    /**
     * Strict less-than: with a cutoff of 1000, a note with trashed_timestamp 999 matches and one
     * with 1000 does not.
     */
    static final String SQL_TRASHED_NOTES_BEFORE = "SELECT * FROM plain_note WHERE trashed = 1 AND trashed_timestamp < ?";
    /**
     * A cleared reminder has every column at 0 (see clearReminderStatement), so reminder_type != 0
     * picks notes that have a reminder and reminder_repeat != 0 those whose reminder repeats.
     * Archived notes are included.
     */
    static final String SQL_REPEATING_REMINDER_NOTES = "SELECT * FROM plain_note WHERE trashed = 0 AND reminder_type != 0 AND reminder_repeat != 0";
    // An end timestamp of 0 means the reminder has no end.
    static final String SQL_UNENDED_REMINDER_NOTES = "SELECT * FROM plain_note WHERE trashed = 0 AND reminder_type != 0 AND (reminder_end_timestamp = 0 OR reminder_end_timestamp >= ?)";

    /**
     * COUNT(*) always yields exactly one row, so queryInt's 0 for an empty result never applies to
     * this query.
     */
    static final String SQL_COUNT_ALL = "SELECT COUNT(*) FROM plain_note";
    /**
     * Same filter as SQL_CALENDAR_NOTES. With a bound time of 1000, a note whose
     * reminder_active_timestamp is 1500 is counted and one whose value is 0 is not.
     */
    static final String SQL_COUNT_CALENDAR = "SELECT COUNT(*) FROM plain_note WHERE archived = 0 AND trashed = 0 AND reminder_active_timestamp >= ?";
    /**
     * As with SQL_NOTES_BY_LABEL, a null label counts nothing, so the result is 0.
     */
    static final String SQL_COUNT_BY_LABEL = "SELECT COUNT(*) FROM plain_note WHERE archived = 0 AND trashed = 0 AND label = ?";
    /**
     * Counts rows in every state; a result above 1 means the uuid is carried by more than one row.
     */
    static final String SQL_COUNT_BY_UUID = "SELECT COUNT(*) FROM plain_note WHERE uuid = ?";
    /**
     * Trashed and archived locked notes are counted as well.
     */
    static final String SQL_COUNT_LOCKED = "SELECT COUNT(*) FROM plain_note WHERE locked = 1";

    /**
     * The database every statement, query and LiveData here is built on; it is final, so a
     * subclass can swap only the statement and adapter fields.
     */
    final RoomDatabase database;

    /**
     * Package-private and not final, so the default database's DAO can put its own adapter here;
     * insertPlainNote uses whatever adapter is set when it runs.
     */
    EntityInsertionAdapter<PlainNote> insertionAdapterOfPlainNote;
    /**
     * Only insertAttachments uses this adapter; recording inserts go through recordingTrashDao.
     */
    EntityInsertionAdapter<Attachment> insertionAdapterOfAttachment;

    // archived = 1, trashed = 0, pinned = 0: (synced_timestamp, id).
    SharedSQLiteStatement archiveStatement;
    // archived = 0: (synced_timestamp, id).
    SharedSQLiteStatement unarchiveStatement;
    // archived = 0, pinned = ?: (pinned, synced_timestamp, id).
    SharedSQLiteStatement unarchivePinnedStatement;
    // archived = 1 with the pinned and reminder values of a note: 11 arguments.
    SharedSQLiteStatement archiveWithReminderStatement;
    // trashed = 1, clears pin and reminder: (trashed_timestamp, synced_timestamp, id).
    SharedSQLiteStatement trashStatement;
    // trashed = 0: (synced_timestamp, id).
    SharedSQLiteStatement restoreStatement;
    // trashed = 0 with the pinned and reminder values of a note: 11 arguments.
    SharedSQLiteStatement restoreWithReminderStatement;
    // The eight reminder columns: 10 arguments.
    SharedSQLiteStatement reminderStatement;
    // Every reminder column back to 0: (synced_timestamp, id).
    SharedSQLiteStatement clearReminderStatement;
    /**
     * Bound as (reminder_active_timestamp, synced_timestamp, id), in that order.
     */
    SharedSQLiteStatement reminderActiveTimestampStatement;
    /**
     * Bound as (reminder_last_timestamp, synced_timestamp, id).
     */
    SharedSQLiteStatement reminderLastTimestampStatement;
    /**
     * Bound as (order, id) by updateOrder; unlike the other per-note updates it takes no synced
     * timestamp.
     */
    SharedSQLiteStatement orderStatement;
    /**
     * Bound as (pinned as 0 or 1, synced_timestamp, id).
     */
    SharedSQLiteStatement pinnedStatement;
    /**
     * Bound as (checked as 0 or 1, synced_timestamp, id).
     */
    SharedSQLiteStatement checkedStatement;
    /**
     * Bound as (locked as 0 or 1, synced_timestamp, id); the body column is not touched.
     */
    SharedSQLiteStatement lockedStatement;
    /**
     * Bound as (color index, custom color, synced_timestamp, id).
     */
    SharedSQLiteStatement colorStatement;
    /**
     * Bound as (label or NULL, synced_timestamp, id).
     */
    SharedSQLiteStatement labelStatement;
    /**
     * Bound as (new label, synced_timestamp, old label); it matches rows by label, not by id, so
     * one run can change many rows.
     */
    SharedSQLiteStatement renameLabelStatement;
    /**
     * Bound as (body, searched_string, id); this one leaves synced_timestamp as it was.
     */
    SharedSQLiteStatement bodyStatement;
    /**
     * Bound as (id).
     */
    SharedSQLiteStatement deleteStatement;
    /**
     * Bound as (cutoff); it works on the trash table, not on plain_note.
     */
    SharedSQLiteStatement deleteTrashBeforeStatement;

    /**
     * Recording and trash inserts and two of the counts live in their own small DAO.
     */
    private final RecordingTrashDao recordingTrashDao;

    /**
     * A SharedSQLiteStatement only holds its SQL until it is first acquired, when Room compiles
     * it, so building all of them here does no database work.
     */
    public PlainNoteDao(final RoomDatabase __db) {
        this.database = __db;
        // Each helper gets this DAO and the database; the SQL they run is set in those classes.
        this.insertionAdapterOfPlainNote = new PlainNoteInsertAdapter(this, __db);
        this.insertionAdapterOfAttachment = new AttachmentInsertionAdapter2(this, __db);
        this.archiveStatement = new ArchivePlainNoteStatement(this, __db);
        this.unarchiveStatement = new UnarchiveStatement(this, __db);
        this.unarchivePinnedStatement = new UnarchivePinStatement(this, __db);
        this.archiveWithReminderStatement = new ArchiveUpdateReminderStatement(this, __db);
        this.trashStatement = new NoteTrashUpdateStatement(this, __db);
        this.restoreStatement = new RestoreFromTrashStatement(this, __db);
        this.restoreWithReminderStatement = new RestoreWithReminderStatement(this, __db);
        this.reminderStatement = new UpdateReminderStatement(this, __db);
        this.clearReminderStatement = new ClearReminderStatement(this, __db);
        this.orderStatement = new NoteOrderUpdateQuery(this, __db);
        this.pinnedStatement = new NotePinUpdateQuery(this, __db);
        this.checkedStatement = new PlainNoteCheckedUpdate(this, __db);
        this.lockedStatement = new PlainNoteLockedUpdate(this, __db);
        this.colorStatement = new UpdateColorStatement(this, __db);
        // The statements below have no generated class in this family.
        this.reminderActiveTimestampStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder order is (reminder_active_timestamp, synced_timestamp, id), matching
                // the binds in updateReminderActiveTimestamp.
                return "UPDATE plain_note SET reminder_active_timestamp = ?, synced_timestamp = ? WHERE id = ?";
            }
        };
        this.reminderLastTimestampStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Same shape as the statement above, for the time the reminder last went off.
                return "UPDATE plain_note SET reminder_last_timestamp = ?, synced_timestamp = ? WHERE id = ?";
            }
        };
        this.labelStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder 1 may be bound to NULL through bindNullableString.
                return "UPDATE plain_note SET label = ?, synced_timestamp = ? WHERE id = ?";
            }
        };
        this.renameLabelStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The new label comes first and the old one last; updateLabel's statement has the
                // same SET part but matches by id.
                return "UPDATE plain_note SET label = ?, synced_timestamp = ? WHERE label = ?";
            }
        };
        this.bodyStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Only body and searched_string change; the row's synced_timestamp is left alone.
                return "UPDATE plain_note SET body = ?, searched_string = ? WHERE id = ?";
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes by id only; executeUpdate reports 0 rows for an id that is gone.
                return "DELETE FROM plain_note WHERE id = ?";
            }
        };
        this.deleteTrashBeforeStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Strict less-than: with a cutoff of 5000, an entry synced at 4999 is dropped and
                // one synced at 5000 stays.
                return "DELETE FROM trash WHERE synced_timestamp < ?";
            }
        };
        // Shares this DAO's database, so its writes fire the same invalidation tracker that this
        // DAO's LiveData watch.
        this.recordingTrashDao = new RecordingTrashDao(__db);
    }

    // ---------------------------------------------------------------------------------------
    // Inserts
    // ---------------------------------------------------------------------------------------

    @Override
    public long insertPlainNote(final PlainNote plainNote) {
        // Room's check that this blocking call is not made from inside a coroutine transaction on
        // a thread that does not own it.
        database.assertNotSuspendingTransaction();
        // The transaction makes the insert atomic; if insertAndReturnId throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back.
        database.beginTransaction();
        try {
            // The result is the rowid Room reports for the new plain_note row.
            final long _result = insertionAdapterOfPlainNote.insertAndReturnId(plainNote);
            database.setTransactionSuccessful();
            // Returning inside try still runs the finally, so the transaction has ended before the
            // caller sees the id.
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The ids come back in the order of the list.
     */
    @Override
    public List<Long> insertAttachments(final List<Attachment> attachments) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // One transaction covers the whole list: if any row fails, none of them stay. An empty
            // list gives an empty result.
            final List<Long> _result = insertionAdapterOfAttachment.insertAndReturnIdsList(attachments);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<Long> insertRecordings(final List<Recording> recordings) {
        // The list of ids recordingTrashDao returns is passed on unchanged.
        return recordingTrashDao.insertRecordings(recordings);
    }

    @Override
    public void insertTrash(final Trash trash) {
        recordingTrashDao.insertTrash(trash);
    }

    @Override
    public void insertTrashes(final List<Trash> trashes) {
        // Both trash inserts are handed to recordingTrashDao; this class keeps no trash adapter of
        // its own.
        recordingTrashDao.insertTrashes(trashes);
    }

    // ---------------------------------------------------------------------------------------
    // Updates and deletes
    // ---------------------------------------------------------------------------------------

    /**
     * Runs an acquired statement in its own transaction and hands it back to its owner, whether
     * the update succeeds or throws. Returns the number of rows changed.
     */
    static int executeUpdate(final RoomDatabase database, final SharedSQLiteStatement statement, final SupportSQLiteStatement _stmt) {
        // The caller must have acquired _stmt from statement and bound every argument; from here
        // this method owns it until it is released.
        database.beginTransaction();
        try {
            // executeUpdateDelete returns the rows changed, 0 when no row matches; a missing row
            // raises no error.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; on an exception it
            // rolls back, and the exception still reaches the caller.
            database.endTransaction();
            // Released after the transaction ends and in finally, so the next acquire can reuse
            // the one compiled statement even after a failure; otherwise later acquires would have
            // to compile a new one each time.
            statement.release(_stmt);
        }
    }

    /**
     * A null value is bound as SQL NULL.
     */
    static void bindNullableString(final SupportSQLiteProgram _stmt, final int index, final String value) {
        // Android's bindString rejects a null value, so null goes to bindNull instead.
        if (value == null) {
            _stmt.bindNull(index);
        } else {
            _stmt.bindString(index, value);
        }
    }

    /**
     * Restores a trashed note to the list it came from.
     */
    @Override
    public void restoreFromTrashById(final long id, final long syncedTimestamp) {
        // The thread check comes before acquire, so a call it rejects never holds the shared
        // statement.
        database.assertNotSuspendingTransaction();
        // acquire hands out the one statement every caller shares; executeUpdate gives it back.
        final SupportSQLiteStatement _stmt = restoreStatement.acquire();
        // Indexes follow the placeholders of restoreStatement: 1 synced_timestamp, 2 id.
        _stmt.bindLong(1, syncedTimestamp);
        _stmt.bindLong(2, id);
        executeUpdate(database, restoreStatement, _stmt);
    }

    /**
     * Archives the note; archiving also unpins it.
     */
    @Override
    public void archiveById(final long id, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = archiveStatement.acquire();
        // The bind order (synced_timestamp, id) must match the SQL of archiveStatement; swapped
        // values would target the row whose id equals the timestamp.
        _stmt.bindLong(1, syncedTimestamp);
        _stmt.bindLong(2, id);
        executeUpdate(database, archiveStatement, _stmt);
    }

    /**
     * Takes the note out of the archive.
     */
    @Override
    public void unarchiveById(final long id, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = unarchiveStatement.acquire();
        _stmt.bindLong(1, syncedTimestamp);
        _stmt.bindLong(2, id);
        // executeUpdate's row count is dropped here: unarchiving an id that does not exist does
        // nothing and reports nothing.
        executeUpdate(database, unarchiveStatement, _stmt);
    }

    /**
     * Resets every reminder column of the note to 0.
     */
    @Override
    public void clearReminderById(final long id, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        // Clearing also sets reminder_active_timestamp to 0, which keeps the note out of
        // SQL_CALENDAR_NOTES for any positive time.
        final SupportSQLiteStatement _stmt = clearReminderStatement.acquire();
        _stmt.bindLong(1, syncedTimestamp);
        _stmt.bindLong(2, id);
        executeUpdate(database, clearReminderStatement, _stmt);
    }

    /**
     * Moves the note to the trash at trashedTimestamp; this also unarchives and unpins it and
     * clears its reminder.
     */
    @Override
    public void trashById(final long id, final long trashedTimestamp, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = trashStatement.acquire();
        // trashed_timestamp comes first here; getNotesTrashedBefore later compares against this
        // value.
        _stmt.bindLong(1, trashedTimestamp);
        _stmt.bindLong(2, syncedTimestamp);
        _stmt.bindLong(3, id);
        executeUpdate(database, trashStatement, _stmt);
    }

    /**
     * Writes the next reminder time of the note.
     */
    @Override
    public void updateReminderActiveTimestamp(final long id, final long reminderActiveTimestamp, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = reminderActiveTimestampStatement.acquire();
        _stmt.bindLong(1, reminderActiveTimestamp);
        _stmt.bindLong(2, syncedTimestamp);
        // As in every per-note update here, the id takes the last placeholder.
        _stmt.bindLong(3, id);
        executeUpdate(database, reminderActiveTimestampStatement, _stmt);
    }

    /**
     * Writes the time the reminder of the note last went off.
     */
    @Override
    public void updateReminderLastTimestamp(final long id, final long reminderLastTimestamp, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = reminderLastTimestampStatement.acquire();
        _stmt.bindLong(1, reminderLastTimestamp);
        // The synced timestamp is written together with the reminder time in the same statement.
        _stmt.bindLong(2, syncedTimestamp);
        _stmt.bindLong(3, id);
        executeUpdate(database, reminderLastTimestampStatement, _stmt);
    }

    /**
     * Writes the position of the note in its list.
     */
    @Override
    public void updateOrder(final long id, final int order) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = orderStatement.acquire();
        // The int order is widened to long for binding; no synced timestamp is bound, so
        // reordering alone leaves synced_timestamp unchanged.
        _stmt.bindLong(1, order);
        _stmt.bindLong(2, id);
        executeUpdate(database, orderStatement, _stmt);
    }

    /**
     * Pins or unpins the note where it is.
     */
    @Override
    public void updatePinned(final long id, final boolean pinned, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = pinnedStatement.acquire();
        // Booleans are stored as 0 or 1; PlainNoteColumns.read turns any nonzero value back into
        // true.
        _stmt.bindLong(1, pinned ? 1 : 0);
        _stmt.bindLong(2, syncedTimestamp);
        _stmt.bindLong(3, id);
        executeUpdate(database, pinnedStatement, _stmt);
    }

    /**
     * Takes the note out of the archive with the given pinned state (undo of an archive).
     */
    @Override
    public void unarchiveWithPinnedById(final long id, final boolean pinned, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = unarchivePinnedStatement.acquire();
        // Writes the pinned flag back in the same statement that clears archived, so the note
        // reappears already pinned or unpinned.
        _stmt.bindLong(1, pinned ? 1 : 0);
        _stmt.bindLong(2, syncedTimestamp);
        _stmt.bindLong(3, id);
        executeUpdate(database, unarchivePinnedStatement, _stmt);
    }

    /**
     * Sets the checked (done) flag of the note.
     */
    @Override
    public void updateChecked(final long id, final boolean checked, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = checkedStatement.acquire();
        _stmt.bindLong(1, checked ? 1 : 0);
        _stmt.bindLong(2, syncedTimestamp);
        _stmt.bindLong(3, id);
        executeUpdate(database, checkedStatement, _stmt);
    }

    /**
     * Sets the locked flag of the note. The body itself is rewritten through updateBodyAndSearchedString.
     */
    @Override
    public void updateLocked(final long id, final boolean locked, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = lockedStatement.acquire();
        // Only the flag column changes; a locked note whose body must change needs the separate
        // body update as well.
        _stmt.bindLong(1, locked ? 1 : 0);
        _stmt.bindLong(2, syncedTimestamp);
        _stmt.bindLong(3, id);
        executeUpdate(database, lockedStatement, _stmt);
    }

    /**
     * Writes the color of the note: a palette index and a custom color.
     */
    @Override
    public void updateColor(final long id, final int colorIndex, final int customColor, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = colorStatement.acquire();
        // Both color values are written on every call, so the caller must pass the current value
        // of the one it is not changing.
        _stmt.bindLong(1, colorIndex);
        _stmt.bindLong(2, customColor);
        _stmt.bindLong(3, syncedTimestamp);
        _stmt.bindLong(4, id);
        executeUpdate(database, colorStatement, _stmt);
    }

    @Override
    public void updateLabel(final long id, final String label, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = labelStatement.acquire();
        // A null label is stored as SQL NULL, and such a note then never matches
        // SQL_NOTES_BY_LABEL.
        bindNullableString(_stmt, 1, label);
        _stmt.bindLong(2, syncedTimestamp);
        _stmt.bindLong(3, id);
        executeUpdate(database, labelStatement, _stmt);
    }

    /**
     * Moves every note labelled oldLabel to newLabel, e.g. when a tab is renamed.
     */
    @Override
    public void renameLabel(final String newLabel, final String oldLabel, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = renameLabelStatement.acquire();
        // Slots follow the SQL: 1 new label, 2 synced_timestamp, 3 old label. A null oldLabel
        // matches no row, so nothing changes; a null newLabel clears the label of every matched
        // note.
        bindNullableString(_stmt, 1, newLabel);
        _stmt.bindLong(2, syncedTimestamp);
        bindNullableString(_stmt, 3, oldLabel);
        executeUpdate(database, renameLabelStatement, _stmt);
    }

    /**
     * Writes a new body and the search string that goes with it.
     */
    @Override
    public void updateBodyAndSearchedString(final long id, final String body, final String searchedString) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = bodyStatement.acquire();
        // Both strings may be null. The search string is stored as given; nothing here derives it
        // from the body, so searchNotesLive matches on whatever the caller passes.
        bindNullableString(_stmt, 1, body);
        bindNullableString(_stmt, 2, searchedString);
        _stmt.bindLong(3, id);
        executeUpdate(database, bodyStatement, _stmt);
    }

    /**
     * Writes the eight reminder columns of the note.
     */
    @Override
    public void updateReminderFull(final long id, final int reminderType, final int reminderRepeat,
                                   final long reminderTimestamp, final long reminderEndTimestamp,
                                   final long reminderActiveTimestamp, final long reminderLastTimestamp,
                                   final int reminderRepeatFrequency, final int reminderDayOfWeekBitwise,
                                   final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = reminderStatement.acquire();
        // The type and repeat arrive as int codes; PlainNoteColumns.read maps them back through
        // ReminderTypeCodes and ReminderRepeatCodes.
        _stmt.bindLong(1, reminderType);
        _stmt.bindLong(2, reminderRepeat);
        _stmt.bindLong(3, reminderTimestamp);
        _stmt.bindLong(4, reminderEndTimestamp);
        _stmt.bindLong(5, reminderActiveTimestamp);
        _stmt.bindLong(6, reminderLastTimestamp);
        // Frequency and the day bitmask are stored as plain ints next to the timestamps.
        _stmt.bindLong(7, reminderRepeatFrequency);
        _stmt.bindLong(8, reminderDayOfWeekBitwise);
        _stmt.bindLong(9, syncedTimestamp);
        // Ten placeholders with the id last; the order here must match the SQL of
        // reminderStatement.
        _stmt.bindLong(10, id);
        executeUpdate(database, reminderStatement, _stmt);
    }

    /**
     * Takes the note out of the trash and puts back the pinned state and reminder it had before
     * (undo of a trash from the dashboard). The archived flag is left as it is.
     */
    @Override
    public void restoreFromTrashWithReminder(final long id, final boolean pinned, final int reminderType,
                                    final int reminderRepeat, final long reminderTimestamp,
                                    final long reminderEndTimestamp, final long reminderActiveTimestamp,
                                    final long reminderLastTimestamp, final int reminderRepeatFrequency,
                                    final long reminderDayOfWeekBitwise, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = restoreWithReminderStatement.acquire();
        // The shared binder fills all eleven slots in the order both restore-with-reminder
        // statements expect.
        bindPinnedAndReminder(_stmt, id, pinned, reminderType, reminderRepeat, reminderTimestamp,
                reminderEndTimestamp, reminderActiveTimestamp, reminderLastTimestamp,
                reminderRepeatFrequency, reminderDayOfWeekBitwise, syncedTimestamp);
        // Runs in its own transaction and releases the statement even if the update throws.
        executeUpdate(database, restoreWithReminderStatement, _stmt);
    }

    /**
     * Puts the note back into the archive with the pinned state and reminder it had before (undo
     * of a trash from the archive).
     */
    @Override
    public void restoreToArchiveWithReminder(final long id, final boolean pinned, final int reminderType,
                                                 final int reminderRepeat, final long reminderTimestamp,
                                                 final long reminderEndTimestamp, final long reminderActiveTimestamp,
                                                 final long reminderLastTimestamp, final int reminderRepeatFrequency,
                                                 final int reminderDayOfWeekBitwise, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        // Bound exactly like the restore-from-trash case; only the statement differs.
        final SupportSQLiteStatement _stmt = archiveWithReminderStatement.acquire();
        bindPinnedAndReminder(_stmt, id, pinned, reminderType, reminderRepeat, reminderTimestamp,
                reminderEndTimestamp, reminderActiveTimestamp, reminderLastTimestamp,
                reminderRepeatFrequency, reminderDayOfWeekBitwise, syncedTimestamp);
        executeUpdate(database, archiveWithReminderStatement, _stmt);
    }

    /**
     * Binds the eleven arguments shared by the two restore-with-reminder statements: 1 pinned,
     * 2 to 9 the reminder columns, 10 synced_timestamp, 11 id.
     */
    private static void bindPinnedAndReminder(final SupportSQLiteStatement _stmt, final long id,
                                              final boolean pinned, final int reminderType,
                                              final int reminderRepeat, final long reminderTimestamp,
                                              final long reminderEndTimestamp, final long reminderActiveTimestamp,
                                              final long reminderLastTimestamp, final int reminderRepeatFrequency,
                                              final long reminderDayOfWeekBitwise, final long syncedTimestamp) {
        _stmt.bindLong(1, pinned ? 1 : 0);
        // Int arguments widen to long for bindLong without changing their value.
        _stmt.bindLong(2, reminderType);
        _stmt.bindLong(3, reminderRepeat);
        _stmt.bindLong(4, reminderTimestamp);
        _stmt.bindLong(5, reminderEndTimestamp);
        _stmt.bindLong(6, reminderActiveTimestamp);
        _stmt.bindLong(7, reminderLastTimestamp);
        _stmt.bindLong(8, reminderRepeatFrequency);
        // reminderDayOfWeekBitwise is a long here; the int passed from
        // restoreToArchiveWithReminder widens without change.
        _stmt.bindLong(9, reminderDayOfWeekBitwise);
        _stmt.bindLong(10, syncedTimestamp);
        // Slot 11, the last one, is always the row id.
        _stmt.bindLong(11, id);
    }

    /**
     * Deletes the note row; its attachment and recording rows go with it (ON DELETE CASCADE).
     */
    @Override
    public void deleteById(final long id) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        // Only the plain_note row is deleted directly; no attachment or recording statement runs
        // here.
        _stmt.bindLong(1, id);
        executeUpdate(database, deleteStatement, _stmt);
    }

    /**
     * Drops trash entries synced before the given time.
     */
    @Override
    public void deleteTrashBefore(final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteTrashBeforeStatement.acquire();
        // Strict less-than in the SQL: a cutoff of 5000 drops an entry synced at 4999 and keeps
        // one synced at 5000.
        _stmt.bindLong(1, syncedTimestamp);
        executeUpdate(database, deleteTrashBeforeStatement, _stmt);
    }

    // ---------------------------------------------------------------------------------------
    // Queries that answer once
    // ---------------------------------------------------------------------------------------

    @Override
    public List<Note> getAllNotes() {
        // Each note comes with its attachments and recordings, read in the same transaction.
        return queryNotes(RoomSQLiteQuery.acquire(SQL_ALL_NOTES, 0));
    }

    @Override
    public List<Note> getActiveNotes() {
        // No ORDER BY, so the rows come in whatever order SQLite returns; getAllLiveOrdered is the
        // sorted variant.
        return queryNotes(RoomSQLiteQuery.acquire(SQL_ACTIVE_NOTES, 0));
    }

    /**
     * The archived notes.
     */
    @Override
    public List<Note> getArchivedNotes() {
        // Archived notes that are also trashed are left out by the SQL.
        return queryNotes(RoomSQLiteQuery.acquire(SQL_ARCHIVED_NOTES, 0));
    }

    /**
     * The trashed notes.
     */
    @Override
    public List<Note> getTrashedNotes() {
        // Includes trashed notes that still carry archived = 1.
        return queryNotes(RoomSQLiteQuery.acquire(SQL_TRASHED_NOTES, 0));
    }

    /**
     * The locked notes: deleteLockedNotes, its only caller, deletes them when the lock is cleared.
     */
    @Override
    public List<Note> getLockedNotes() {
        // Locked notes in the trash and archive are returned too.
        return queryNotes(RoomSQLiteQuery.acquire(SQL_LOCKED_NOTES, 0));
    }

    /**
     * The locked notes.
     */
    @Override
    public List<Note> getLockedNotesForPassword() {
        // Runs the same SQL as getLockedNotes and returns the same rows.
        return queryNotes(RoomSQLiteQuery.acquire(SQL_LOCKED_NOTES, 0));
    }

    /**
     * Notes that went to the trash before the given time.
     */
    @Override
    public List<Note> getNotesTrashedBefore(final long trashedTimestamp) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_TRASHED_NOTES_BEFORE, 1);
        // The cutoff is compared with a strict less-than in SQL_TRASHED_NOTES_BEFORE.
        _statement.bindLong(1, trashedTimestamp);
        return queryNotes(_statement);
    }

    /**
     * Untrashed notes with a repeating reminder.
     */
    @Override
    public List<Note> getRepeatingReminderNotes() {
        // Archived notes with a repeating reminder are included; only trashed ones are excluded.
        return queryNotes(RoomSQLiteQuery.acquire(SQL_REPEATING_REMINDER_NOTES, 0));
    }

    /**
     * Untrashed notes with a reminder that has not ended by the given time, e.g. to recompute
     * their next reminder time after a reboot.
     */
    @Override
    public List<Note> getNotesWithUnendedReminder(final long timestamp) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_UNENDED_REMINDER_NOTES, 1);
        // A reminder whose end equals this time still counts as not ended, because the SQL uses
        // >=.
        _statement.bindLong(1, timestamp);
        return queryNotes(_statement);
    }

    /**
     * Dashboard notes with a reminder due at or after the given time (the calendar list).
     */
    @Override
    public List<Note> getNotesOf(final long timestamp) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_CALENDAR_NOTES, 1);
        // Notes without a reminder have reminder_active_timestamp 0 and drop out for any positive
        // time.
        _statement.bindLong(1, timestamp);
        return queryNotes(_statement);
    }

    /**
     * Dashboard notes with the given label.
     */
    @Override
    public List<Note> getNotesByLabel(final String label) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_NOTES_BY_LABEL, 1);
        // A null label binds NULL and returns an empty list.
        bindNullableString(_statement, 1, label);
        return queryNotes(_statement);
    }

    @Override
    public List<Trash> getTrashedEntries() {
        // Only uuid and synced_timestamp are mapped into each Trash, and no relations are fetched,
        // so unlike readNotes this opens no transaction.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM trash", 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfSyncedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_timestamp");
            // Sized from the row count so the list does not grow while it fills.
            final List<Trash> _result = new ArrayList<Trash>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // getString returns null for a NULL uuid, and that null goes into the Trash as is.
                final String _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                final long _tmpSyncedTimestamp = _cursor.getLong(_cursorIndexOfSyncedTimestamp);
                _result.add(new Trash(_tmpUuid, _tmpSyncedTimestamp));
            }
            return _result;
        } finally {
            // Closed and released in finally, so the query goes back to Room's pool even if a
            // column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getCount() {
        // Counts every row, trashed and archived ones included.
        return queryInt(RoomSQLiteQuery.acquire(SQL_COUNT_ALL, 0));
    }

    /**
     * Number of notes carrying the given uuid.
     */
    @Override
    public int countByUuid(final String uuid) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_COUNT_BY_UUID, 1);
        bindNullableString(_statement, 1, uuid);
        // The uuid may be null, which binds NULL and always counts 0.
        return queryInt(_statement);
    }

    @Override
    public boolean hasAnyNote() {
        // EXISTS yields 1 or 0 and stops at the first row it finds, so it reads less than COUNT(*)
        // on a large table.
        return queryInt(RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM plain_note LIMIT 1)", 0)) != 0;
    }

    /**
     * Whether a note with this id exists.
     */
    @Override
    public boolean existsById(final long id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM plain_note WHERE id = ? LIMIT 1)", 1);
        _statement.bindLong(1, id);
        // Gives false for any id with no row, including ids already deleted.
        return queryInt(_statement) != 0;
    }

    /**
     * Reads the int in the first column of the first row, or 0 for an empty result, and releases
     * the query.
     */
    final int queryInt(final RoomSQLiteQuery _statement) {
        // Same coroutine-transaction check as the writes; the query is still released in finally
        // if this throws inside the try.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            // moveToFirst is false for an empty result, which then returns 0; a NULL first column
            // also reads as 0 through getInt.
            if (_cursor.moveToFirst()) {
                return _cursor.getInt(0);
            }
            return 0;
        } finally {
            _cursor.close();
            // Release runs after close and in finally, so it also happens when the read returns
            // early or throws.
            _statement.release();
        }
    }

    /**
     * Reads the notes of the query with their attachments and recordings, then releases the
     * query.
     */
    final List<Note> queryNotes(final RoomSQLiteQuery _statement) {
        database.assertNotSuspendingTransaction();
        try {
            // readNotes leaves the query unreleased so getNoteLive can run it again; this wrapper
            // is the one-shot form and releases it after one run.
            return readNotes(_statement);
        } finally {
            _statement.release();
        }
    }

    /**
     * Maps every row of the query to a Note. The note rows are read first, then the attachments
     * and recordings of all of them with one query each, all in one transaction so the three
     * reads see the same data. The query is not released here.
     */
    final List<Note> readNotes(final RoomSQLiteQuery _statement) {
        // One transaction for the three reads; if anything throws, setTransactionSuccessful is
        // skipped and endTransaction rolls it back, which for a pure read only ends it.
        database.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(database, _statement, true);
            try {
                // Column positions are looked up once per cursor; every query passed here selects
                // all plain_note columns with SELECT *, or the constructor would throw.
                final PlainNoteColumns _columns = new PlainNoteColumns(_cursor);
                // Keyed by note id; each value is the very list that ends up inside the Note.
                final LongSparseArray<ArrayList<Attachment>> _collectionAttachments = new LongSparseArray<ArrayList<Attachment>>();
                final LongSparseArray<ArrayList<Recording>> _collectionRecordings = new LongSparseArray<ArrayList<Recording>>();
                // E.g. rows with ids 7 and 9 give keys {7: [], 9: []}; if only note 9 has two
                // attachments, the fetch fills the list under 9 and note 7 keeps its empty list.
                while (_cursor.moveToNext()) {
                    final long _tmpKey = _cursor.getLong(_columns.id);
                    // A note with no attachments still gets an empty list, never null; two rows
                    // with the same id would share one list.
                    if (_collectionAttachments.get(_tmpKey) == null) {
                        _collectionAttachments.put(_tmpKey, new ArrayList<Attachment>());
                    }
                    if (_collectionRecordings.get(_tmpKey) == null) {
                        _collectionRecordings.put(_tmpKey, new ArrayList<Recording>());
                    }
                }
                // Back to before the first row for the mapping pass.
                _cursor.moveToPosition(-1);
                // Called inside the open transaction; matching attachment rows are appended to the
                // lists created above.
                fetchAttachmentRelations(database, _collectionAttachments);
                fetchRecordingRelations(database, _collectionRecordings);
                // Sized from the cursor's row count, one Note per row.
                final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    // Looked up by the same id as in the first pass, so each Note gets exactly the
                    // list filled for it.
                    final long _tmpKey = _cursor.getLong(_columns.id);
                    final Note _item = new Note();
                    // Maps the row at the cursor's current position with the indexes found once
                    // above.
                    _item.setPlainNote(_columns.read(_cursor));
                    _item.setAttachments(_collectionAttachments.get(_tmpKey));
                    _item.setRecordings(_collectionRecordings.get(_tmpKey));
                    _result.add(_item);
                }
                // Marked successful only after every row is mapped, so a failure part way leaves
                // nothing half read.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                // The inner finally closes the cursor before the outer one ends the transaction.
                _cursor.close();
            }
        } finally {
            // Runs whether or not the mapping succeeded; the query itself stays open for the
            // caller to release.
            database.endTransaction();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Observed queries
    // ---------------------------------------------------------------------------------------

    /**
     * Notes that are not in the trash.
     */
    @Override
    public LiveData<List<Note>> getAllLive() {
        // The query is acquired once here and reused by every re-run of the callable; true asks
        // Room to run it inside a transaction.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_UNTRASHED_NOTES, 0);
        // NOTE_TABLES makes the list re-run on attachment or recording changes, not only on
        // plain_note changes.
        return database.getInvalidationTracker().createLiveData(NOTE_TABLES, true, new NoteDetailsQueryCallable(this, _statement));
    }

    /**
     * Dashboard notes in their order.
     */
    @Override
    public LiveData<List<Note>> getAllLiveOrdered() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_ACTIVE_NOTES_ORDERED, 0);
        // Ordered by the `order` column that updateOrder writes.
        return database.getInvalidationTracker().createLiveData(NOTE_TABLES, true, new NoteListQueryCallable(this, _statement));
    }

    @Override
    public LiveData<List<Note>> getArchivedLive() {
        // Same SQL as getArchivedNotesLive; only the callable differs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_ARCHIVED_NOTES, 0);
        return database.getInvalidationTracker().createLiveData(NOTE_TABLES, true, new NoteListLoaderA(this, _statement));
    }

    /**
     * The archived notes (the archive screen).
     */
    @Override
    public LiveData<List<Note>> getArchivedNotesLive() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_ARCHIVED_NOTES, 0);
        return database.getInvalidationTracker().createLiveData(NOTE_TABLES, true, new NoteListLoaderB(this, _statement));
    }

    /**
     * The trashed notes (the trash screen).
     */
    @Override
    public LiveData<List<Note>> getTrashedNotesLive() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_TRASHED_NOTES, 0);
        // Re-runs when a note enters or leaves the trash, since both change plain_note.
        return database.getInvalidationTracker().createLiveData(NOTE_TABLES, true, new NoteListQuery2(this, _statement));
    }

    /**
     * Dashboard notes with the given label.
     */
    @Override
    public LiveData<List<Note>> getAllLiveByName(final String label) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_NOTES_BY_LABEL, 1);
        // A null label binds NULL, so the LiveData emits an empty list.
        bindNullableString(_statement, 1, label);
        return database.getInvalidationTracker().createLiveData(NOTE_TABLES, true, new NoteWithDetailsQuery(this, _statement));
    }

    /**
     * Notes whose search string matches the LIKE pattern.
     */
    @Override
    public LiveData<List<Note>> searchNotesLive(final String pattern) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_SEARCH_NOTES, 1);
        // The pattern is bound as given: LIKE treats % and _ in it as wildcards, and SQLite's LIKE
        // ignores case for ASCII letters, so "%Milk%" also finds "milk".
        bindNullableString(_statement, 1, pattern);
        return database.getInvalidationTracker().createLiveData(NOTE_TABLES, true, new NoteWithDetailsLoader(this, _statement));
    }

    /**
     * The note with this id, or null once it is gone.
     */
    @Override
    public LiveData<Note> getNoteLive(final long id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_NOTE_BY_ID, 1);
        _statement.bindLong(1, id);
        // An inline callable so call() can use readNotes directly and keep the query for later
        // runs.
        return database.getInvalidationTracker().createLiveData(NOTE_TABLES, true, new Callable<Note>() {
            @Override
            public Note call() {
                // readNotes rather than queryNotes, because the query must stay usable for the
                // next change; queryNotes would release it after the first run.
                final List<Note> _notes = readNotes(_statement);
                // An id with no row gives an empty list, so observers receive null, e.g. after
                // deleteById on that note.
                return _notes.isEmpty() ? null : _notes.get(0);
            }

            // The query serves every run of call(), so it is released only with the callable.
            @Override
            protected void finalize() {
                // Hands the query back to Room's pool once the callable is garbage collected.
                _statement.release();
            }
        });
    }

    /**
     * Number of dashboard notes with a reminder due at or after the given time.
     */
    @Override
    public LiveData<Integer> countLive(final long timestamp) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_COUNT_CALENDAR, 1);
        _statement.bindLong(1, timestamp);
        // false: a count reads a single table, so Room runs it without a transaction.
        return database.getInvalidationTracker().createLiveData(PLAIN_NOTE_TABLE, false, new OptionalIntFetch(this, _statement));
    }

    @Override
    public LiveData<Integer> countAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_COUNT_ALL, 0);
        // Watches plain_note only, like the other counts.
        return database.getInvalidationTracker().createLiveData(PLAIN_NOTE_TABLE, false, new OptionalIntLookup(this, _statement));
    }

    /**
     * Number of locked notes.
     */
    @Override
    public LiveData<Integer> countLockedLive() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_COUNT_LOCKED, 0);
        // Emits again whenever plain_note changes, whether or not a locked flag changed.
        return database.getInvalidationTracker().createLiveData(PLAIN_NOTE_TABLE, false, new OptionalIntQuery(this, _statement));
    }

    /**
     * Number of dashboard notes with the given label.
     */
    @Override
    public LiveData<Integer> countLiveByName(final String label) {
        // The label and uuid counts are served by recordingTrashDao, not by a callable of this
        // class.
        return recordingTrashDao.countLiveByName(label);
    }

    @Override
    public LiveData<Integer> countLiveByUuid(final String uuid) {
        // A null uuid binds NULL and counts 0, as in countByUuid.
        return recordingTrashDao.countLiveByUuid(uuid);
    }

    // ---------------------------------------------------------------------------------------
    // Relations: the attachments and recordings of a set of notes
    // ---------------------------------------------------------------------------------------

    /**
     * Fills the list stored under each note id with the attachments of that note. Only ids that
     * are keys of the map are queried, and a row is added only to a list that exists.
     */
    void __fetchRelationshipattachmentAscomYoctoWenoteModelAttachment(final LongSparseArray<? extends ArrayList> _map) {
        // Passes this DAO's database to the static fetcher, as fetchAttachments and
        // loadAttachments do.
        fetchAttachmentRelations(database, _map);
    }

    void __fetchRelationshiprecordingAscomYoctoWenoteModelRecording(final LongSparseArray<? extends ArrayList> _map) {
        // Same as loadRecordings and fetchRecordings: all three pass this DAO's database to
        // fetchRecordingRelations.
        fetchRecordingRelations(database, _map);
    }

    void loadAttachments(final LongSparseArray<? extends ArrayList> _map) {
        // The static fetcher does the work; these instance forms only supply the database.
        fetchAttachmentRelations(database, _map);
    }

    void loadRecordings(final LongSparseArray<? extends ArrayList> _map) {
        fetchRecordingRelations(database, _map);
    }

    void fetchAttachments(final LongSparseArray<? extends ArrayList> _map) {
        fetchAttachmentRelations(database, _map);
    }

    void fetchRecordings(final LongSparseArray<? extends ArrayList> _map) {
        fetchRecordingRelations(database, _map);
    }

    /**
     * Hands the map on in chunks of the bind-argument limit, in key order.
     */
    private static void forEachChunk(final LongSparseArray<? extends ArrayList> _map, final Consumer<LongSparseArray<ArrayList>> chunkConsumer) {
        // RoomDatabase.MAX_BIND_PARAMETER_CNT is 999, SQLite's default limit of bound arguments,
        // so each chunk fits in one IN list.
        LongSparseArray<ArrayList> _tmpInnerMap = new LongSparseArray<ArrayList>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
        final int _limit = _map.size();
        for (int _mapIndex = 0; _mapIndex < _limit; _mapIndex++) {
            // Values are the caller's own lists, not copies, so rows added through a chunk land in
            // the caller's map.
            _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
            // A map of 2100 keys is handed on as chunks of 999, 999 and 102.
            if (_tmpInnerMap.size() == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                chunkConsumer.accept(_tmpInnerMap);
                // A new map after each hand-off, so a consumer may keep the chunk it was given.
                _tmpInnerMap = new LongSparseArray<ArrayList>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            }
        }
        // The remainder, if any; a size that is an exact multiple of the limit leaves nothing
        // here.
        if (_tmpInnerMap.size() > 0) {
            chunkConsumer.accept(_tmpInnerMap);
        }
    }

    /**
     * A map bigger than the bind-argument limit is queried in chunks of that size.
     */
    static void fetchAttachmentRelations(final RoomDatabase __db, final LongSparseArray<? extends ArrayList> _map) {
        // Returning early skips a query that could match nothing.
        if (_map.isEmpty()) {
            return;
        }
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Each chunk holds at most 999 keys, so the recursive call takes the single-query path
            // and does not split again.
            forEachChunk(_map, chunk -> fetchAttachmentRelations(__db, chunk));
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The column list is fixed text, so the column lookups below match it by name.
        _stringBuilder.append("SELECT `id`,`path`,`name`,`width`,`height`,`size`,`type`,`mime_type`,`plain_note_id` FROM `attachment` WHERE `plain_note_id` IN (");
        final int _inputSize = _map.size();
        // One placeholder per key, comma separated; e.g. 3 keys give "?,?,?".
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
        for (int i = 0; i < _inputSize; i++) {
            // Bind indexes are 1-based while keyAt is 0-based, hence i + 1.
            _stmt.bindLong(i + 1, _map.keyAt(i));
        }
        // Runs in whatever transaction the caller holds; readNotes calls it inside its own.
        final Cursor _cursor = DBUtil.query(__db, _stmt, false);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "plain_note_id");
            // -1 means the cursor has no plain_note_id column; nothing is added then, and the
            // finally still closes and releases.
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            while (_cursor.moveToNext()) {
                // A row without a note id cannot be placed in any list.
                if (_cursor.isNull(_itemKeyIndex)) {
                    continue;
                }
                final ArrayList _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
                // Only lists the caller created are filled; an id missing from the map is skipped.
                if (_tmpRelation == null) {
                    continue;
                }
                final Attachment _item = new Attachment();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setPath(_cursor.getString(_cursorIndexOfPath));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setWidth(_cursor.getInt(_cursorIndexOfWidth));
                _item.setHeight(_cursor.getInt(_cursorIndexOfHeight));
                _item.setSize(_cursor.getLong(_cursorIndexOfSize));
                // The type is stored as an int code and mapped back through AttachmentTypeCodes.
                _item.setType(AttachmentTypeCodes.getType(_cursor.getInt(_cursorIndexOfType)));
                _item.setMimeType(_cursor.getString(_cursorIndexOfMimeType));
                // The note id comes from the same column used for the lookup above.
                _item.setPlainNoteId(_cursor.getLong(_itemKeyIndex));
                _tmpRelation.add(_item);
            }
        } finally {
            _cursor.close();
            // Released in finally, also on the early return above.
            _stmt.release();
        }
    }

    /**
     * Same steps as fetchAttachmentRelations, on the recording table with its own column list.
     */
    static void fetchRecordingRelations(final RoomDatabase __db, final LongSparseArray<? extends ArrayList> _map) {
        if (_map.isEmpty()) {
            return;
        }
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            forEachChunk(_map, chunk -> fetchRecordingRelations(__db, chunk));
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `id`,`path`,`name`,`length`,`size`,`plain_note_id` FROM `recording` WHERE `plain_note_id` IN (");
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        // The placeholder count passed to acquire must equal the number of keys bound below.
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
        for (int i = 0; i < _inputSize; i++) {
            _stmt.bindLong(i + 1, _map.keyAt(i));
        }
        final Cursor _cursor = DBUtil.query(__db, _stmt, false);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "plain_note_id");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            while (_cursor.moveToNext()) {
                if (_cursor.isNull(_itemKeyIndex)) {
                    continue;
                }
                final ArrayList _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
                // As with attachments, rows for ids the caller did not ask for are skipped.
                if (_tmpRelation == null) {
                    continue;
                }
                final Recording _item = new Recording();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setPath(_cursor.getString(_cursorIndexOfPath));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                // Length and size are both read as long.
                _item.setLength(_cursor.getLong(_cursorIndexOfLength));
                _item.setSize(_cursor.getLong(_cursorIndexOfSize));
                _item.setPlainNoteId(_cursor.getLong(_itemKeyIndex));
                _tmpRelation.add(_item);
            }
        } finally {
            _cursor.close();
            _stmt.release();
        }
    }

    /**
     * Column positions of a plain_note row, looked up by name once per cursor, and the mapping of
     * one row to a PlainNote. Enum columns hold int codes.
     */
    static final class PlainNoteColumns {
        /**
         * Each field is a column position in the cursor the object was built from, valid only for
         * cursors with the same column layout.
         */
        final int id;
        final int label;
        final int title;
        final int body;
        final int type;
        final int colorIndex;
        final int customColor;
        final int locked;
        final int pinned;
        final int checked;
        final int theme;
        final int archived;
        final int trashed;
        final int order;
        final int key;
        final int searchedString;
        final int reminderType;
        final int reminderTimestamp;
        final int reminderRepeat;
        final int reminderEndTimestamp;
        final int reminderActiveTimestamp;
        final int reminderLastTimestamp;
        final int reminderRepeatFrequency;
        final int reminderDayOfWeekBitwise;
        final int createdTimestamp;
        final int modifiedTimestamp;
        final int trashedTimestamp;
        final int syncedTimestamp;
        final int uuid;

        /**
         * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
         * cursor lacking any of these 29 columns fails here before any row is read.
         */
        PlainNoteColumns(final Cursor _cursor) {
            id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            label = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            title = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            body = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            type = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            colorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "color_index");
            customColor = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_color");
            locked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
            pinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pinned");
            checked = CursorUtil.getColumnIndexOrThrow(_cursor, "checked");
            theme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
            archived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
            trashed = CursorUtil.getColumnIndexOrThrow(_cursor, "trashed");
            // "order" is looked up by its plain name; backquotes are needed only inside SQL text.
            order = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            key = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
            searchedString = CursorUtil.getColumnIndexOrThrow(_cursor, "searched_string");
            reminderType = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_type");
            reminderTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_timestamp");
            reminderRepeat = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_repeat");
            reminderEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_end_timestamp");
            reminderActiveTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_active_timestamp");
            reminderLastTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_last_timestamp");
            reminderRepeatFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_repeat_frequency");
            reminderDayOfWeekBitwise = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_day_of_week_bitwise");
            createdTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "created_timestamp");
            modifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_timestamp");
            trashedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "trashed_timestamp");
            syncedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_timestamp");
            uuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        }

        /**
         * The uuid goes through the constructor; every other column is set afterwards. Flag
         * columns read any nonzero value as true.
         */
        PlainNote read(final Cursor _cursor) {
            // getString returns null for a NULL column, so a row with a NULL uuid passes null to
            // the constructor.
            final PlainNote _item = new PlainNote(_cursor.getString(uuid));
            _item.setId(_cursor.getLong(id));
            _item.setLabel(_cursor.getString(label));
            _item.setTitle(_cursor.getString(title));
            _item.setBody(_cursor.getString(body));
            // The note type is stored as an int code and mapped back through NoteTypeCodes.
            _item.setType(NoteTypeCodes.getTypeByCode(_cursor.getInt(type)));
            _item.setColorIndex(_cursor.getInt(colorIndex));
            _item.setCustomColor(_cursor.getInt(customColor));
            // A stored 1 reads as locked, 0 as unlocked; any other nonzero value also reads as
            // locked.
            _item.setLocked(_cursor.getInt(locked) != 0);
            _item.setPinned(_cursor.getInt(pinned) != 0);
            _item.setChecked(_cursor.getInt(checked) != 0);
            // The theme is read as text, unlike the int color columns above.
            _item.setTheme(_cursor.getString(theme));
            _item.setArchived(_cursor.getInt(archived) != 0);
            _item.setTrashed(_cursor.getInt(trashed) != 0);
            _item.setOrder(_cursor.getInt(order));
            _item.setKey(_cursor.getString(key));
            _item.setSearchedString(_cursor.getString(searchedString));
            // Reminder type and repeat are int codes mapped back through their code classes, the
            // reverse of the binds in updateReminderFull.
            _item.setReminderType(ReminderTypeCodes.reminderTypeFromCode(_cursor.getInt(reminderType)));
            _item.setReminderTimestamp(_cursor.getLong(reminderTimestamp));
            _item.setReminderRepeat(ReminderRepeatCodes.repeatFromCode(_cursor.getInt(reminderRepeat)));
            _item.setReminderEndTimestamp(_cursor.getLong(reminderEndTimestamp));
            _item.setReminderActiveTimestamp(_cursor.getLong(reminderActiveTimestamp));
            _item.setReminderLastTimestamp(_cursor.getLong(reminderLastTimestamp));
            _item.setReminderRepeatFrequency(_cursor.getInt(reminderRepeatFrequency));
            // The day bits are stored as one int and wrapped by DayOfWeekBitwiseCodes.
            _item.setReminderDayOfWeekBitwise(DayOfWeekBitwiseCodes.createDayOfWeekBitwise(_cursor.getInt(reminderDayOfWeekBitwise)));
            _item.setCreatedTimestamp(_cursor.getLong(createdTimestamp));
            _item.setModifiedTimestamp(_cursor.getLong(modifiedTimestamp));
            _item.setTrashedTimestamp(_cursor.getLong(trashedTimestamp));
            _item.setSyncedTimestamp(_cursor.getLong(syncedTimestamp));
            // Attachments and recordings are not part of this row; readNotes adds them to the
            // Note.
            return _item;
        }
    }
}
