/*
 * Checks the Room database behind the notes. One test opens it and reads its version and the
 * identity hash in room_master_table. Another writes notes through NoteRepository on a worker
 * thread, then reads and trashes them through NoteListViewModel2. The last builds a version 11
 * file with a plain SQLite open helper, adds a row, closes it, and lets WeNoteRoomDatabase open
 * and migrate it.
 */
package com.melsavo.wenote.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.NoteListViewModel2;
import com.melsavo.wenote.model.PlainNote;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** The note database: schema, storing notes, trash, and upgrades from an older version. */
@RunWith(RobolectricTestRunner.class)
public class NoteDatabaseTest {

    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Test
    public void opensAtLatestVersionWithValidSchema() {
        SupportSQLiteDatabase db = WeNoteRoomDatabase.getInstance().getOpenHelper().getWritableDatabase();
        // 12 is the version the database must report once Room has opened it; the migration test
        // expects the same.
        assertEquals(12, db.getVersion());
        try (Cursor c = db.query("SELECT identity_hash FROM room_master_table")) {
            assertTrue(c.moveToFirst());
            // Room compares this stored hash with its compiled schema when opening, so pinning it
            // here catches any schema change.
            assertEquals("60f1e13eee251bbb04389fc4a87e8bcf", c.getString(0));
        }
    }

    @Test
    public void storesNoteAndMovesItToTrash() {
        // Room refuses the main thread; the editor saves from a worker thread too.
        long keptId = TestSupport.onWorker(() -> NoteRepository.INSTANCE.insertNote(note("Groceries", "milk", "Home", 3, true), Collections.emptyList()));
        long trashedId = TestSupport.onWorker(() -> NoteRepository.INSTANCE.insertNote(note("Old", "stale", null, 0, false), Collections.emptyList()));

        NoteListViewModel2 viewModel = new NoteListViewModel2();
        // Waits until both inserts made on the worker are visible in the live list.
        List<Note> notes = TestSupport.await(viewModel.getAllNotes(), list -> list.size() == 2);
        // Looked up by id because the test does not depend on list order.
        PlainNote stored = find(notes, keptId).getPlainNote();
        assertEquals("Groceries", stored.getTitle());
        assertEquals("milk", stored.getBody());
        assertEquals("Home", stored.getLabel());
        assertEquals(3, stored.getColorIndex());
        assertTrue(stored.isPinned());

        // trash takes the ids and two timestamps, both the current time here.
        viewModel.trash(Collections.singletonList(trashedId), System.currentTimeMillis(), System.currentTimeMillis());

        // A trashed note must leave getAllNotes and appear in getTrashNotes, so both lists are
        // awaited.
        List<Note> trash = TestSupport.await(viewModel.getTrashNotes(), list -> list.size() == 1);
        assertEquals(trashedId, trash.get(0).getPlainNote().getId());
        assertTrue(trash.get(0).getPlainNote().isTrashed());
        notes = TestSupport.await(viewModel.getAllNotes(), list -> list.size() == 1);
        assertEquals(keptId, notes.get(0).getPlainNote().getId());
    }

    @Test
    public void upgradesVersion11DatabaseAndKeepsNotes() {
        Context context = RuntimeEnvironment.getApplication();
        // Version 11 is version 12 without the note list widget configs (Migration11To12).
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(context).name("wenote")
                        .callback(new SupportSQLiteOpenHelper.Callback(11) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                // Builds the version 12 tables with Room's generated delegate,
                                // then drops the widget config index and table to get the version
                                // 11 layout.
                                new WeNoteRoomOpenHelperDelegate(null, 12).createAllTables(db);
                                db.execSQL("DROP INDEX `index_note_list_config_app_widget_id`");
                                db.execSQL("DROP TABLE `note_list_config`");
                            }

                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        }).build());
        SupportSQLiteDatabase old = helper.getWritableDatabase();
        // One note titled Kept, with a value given for each listed column, to be found again after
        // the upgrade.
        old.execSQL("INSERT INTO plain_note (title, body, color_index, custom_color, locked, pinned, checked,"
                + " archived, trashed, `order`, reminder_timestamp, reminder_end_timestamp,"
                + " reminder_active_timestamp, reminder_last_timestamp, reminder_repeat_frequency,"
                + " created_timestamp, modified_timestamp, trashed_timestamp, synced_timestamp, uuid)"
                + " VALUES ('Kept', 'body', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 'u-1')");
        // Closing releases the file so Room can open it and run its migration.
        helper.close();

        SupportSQLiteDatabase db = WeNoteRoomDatabase.getInstance().getOpenHelper().getWritableDatabase();
        // Through Room the file now reports version 12, keeps the old row, and has
        // note_list_config again, empty.
        assertEquals(12, db.getVersion());
        try (Cursor c = db.query("SELECT title FROM plain_note")) {
            assertTrue(c.moveToFirst());
            assertEquals("Kept", c.getString(0));
        }
        try (Cursor c = db.query("SELECT COUNT(*) FROM note_list_config")) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }
    }

    /**
     * Builds a note with TestSupport.note and then sets label, colour index and pin; label may be
     * null.
     */
    static Note note(String title, String body, String label, int colorIndex, boolean pinned) {
        Note note = TestSupport.note(title, body);
        PlainNote plainNote = note.getPlainNote();
        plainNote.setLabel(label);
        plainNote.setColorIndex(colorIndex);
        plainNote.setPinned(pinned);
        return note;
    }

    /**
     * Linear search by id; fails the test when no note has that id.
     */
    static Note find(List<Note> notes, long id) {
        for (Note note : notes) {
            if (note.getPlainNote().getId() == id) {
                return note;
            }
        }
        throw new AssertionError("no note " + id);
    }
}
