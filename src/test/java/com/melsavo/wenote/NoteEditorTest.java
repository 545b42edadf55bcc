/*
 * Robolectric tests that drive the note editor as a user would. The Notes screen's add action or a
 * card click only requests the editor through startActivityForResult; TestSupport.openEditor then
 * builds that editor from the recorded intent. Editor.save taps the confirm button, takes the
 * editor through pause, stop and destroy, and hands its result back to the Notes screen. Stored
 * notes are read on a worker thread, and list rows are found by their title text.
 */
package com.melsavo.wenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melsavo.wenote.model.Note;
import com.milo.postNotes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Writing a text note in the editor from the Notes screen, and leaving it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NoteEditorTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Test
    public void typedNoteIsSavedListedAndReopenedWithItsText() {
        MainActivity main = TestSupport.launch();
        // Only records the request; the editor exists once openEditor runs.
        TestSupport.menuItem(main, R.id.action_add_note);
        TestSupport.Editor editor = TestSupport.openEditor(main);
        // The toolbar holds the title field and no app name beside it.
        for (TextView text : TestSupport.findAll(editor.activity.findViewById(R.id.toolbar), TextView.class)) {
            assertNotEquals(main.getString(R.string.app_name), text.getText().toString());
        }
        type(editor.activity, R.id.title_edit_text, "Groceries");
        type(editor.activity, R.id.body_edit_text, "milk\neggs");
        // The result reaches the Notes screen here, and the idle rounds let its list refresh.
        editor.save();

        // The write happens off the main thread, so the test polls instead of asserting at once.
        TestSupport.waitUntil("saved note", () -> TestSupport.storedNotes().size() == 1);
        List<Note> stored = TestSupport.storedNotes();
        assertEquals("Groceries", stored.get(0).getPlainNote().getTitle());
        assertEquals("milk\neggs", stored.get(0).getPlainNote().getBody());
        // noteRows waits until exactly one row shows.
        assertTrue(MainActivityTest.noteRows(main, 1).containsKey("Groceries"));

        // The click records a new request for the editor, which the next openEditor picks up.
        card(main, "Groceries").performClick();
        editor = TestSupport.openEditor(main);
        assertEquals("Groceries", text(editor.activity, R.id.title_edit_text));
        assertEquals("milk\neggs", text(editor.activity, R.id.body_edit_text));
    }

    @Test
    public void noteIsSavedWhenTheEditorGoesToTheBackgroundAndUpdatedOnLeaving() {
        MainActivity main = TestSupport.launch();
        TestSupport.menuItem(main, R.id.action_add_note);
        TestSupport.Editor editor = TestSupport.openEditor(main);
        type(editor.activity, R.id.body_edit_text, "milk");

        // A pause without a stop is enough to bring about the first save.
        editor.controller.pause();
        TestSupport.waitUntil("saved note", () -> TestSupport.storedNotes().size() == 1);
        editor.controller.resume();
        type(editor.activity, R.id.body_edit_text, "milk and eggs");
        editor.save();

        TestSupport.waitUntil("updated note", () -> "milk and eggs".equals(TestSupport.storedNotes().get(0).getPlainNote().getBody()));
        // Still one note, so the save on leaving updated the row written on pause instead of
        // inserting another one.
        assertEquals(1, TestSupport.storedNotes().size());
    }

    @Test
    public void blankNoteIsNotSaved() {
        MainActivity main = TestSupport.launch();
        TestSupport.menuItem(main, R.id.action_add_note);
        TestSupport.Editor editor = TestSupport.openEditor(main);
        // The body is only whitespace and newlines, and no title is typed.
        type(editor.activity, R.id.body_edit_text, "  \n ");
        editor.save();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor.activity).getResultCode());
        assertTrue(TestSupport.storedNotes().isEmpty());
    }

    @Test
    public void readOnlyNoteBecomesEditableOnDoubleTap() {
        // The file is the default shared preferences name, package name plus "_preferences", and
        // mode 0 is private; commit writes before launch, so the editor reads the flag when it
        // opens.
        TestSupport.context().getSharedPreferences(TestSupport.context().getPackageName() + "_preferences", 0)
                .edit().putBoolean("DOUBLE_TAP_TO_EDIT", true).commit();
        TestSupport.insert(TestSupport.note("Passport", "number 123"));
        MainActivity main = TestSupport.launch();
        card(main, "Passport").performClick();
        TestSupport.Editor editor = TestSupport.openEditor(main);
        Toolbar toolbar = editor.activity.findViewById(R.id.toolbar);
        View overlay = editor.activity.findViewById(R.id.content).findViewById(R.id.double_tap_to_edit_view);
        assertTrue(overlay.isShown());
        assertTrue(toolbar.getMenu().findItem(R.id.action_edit).isVisible());

        // Two clicks in a row act as the double tap.
        overlay.performClick();
        overlay.performClick();

        assertFalse(overlay.isShown());
        assertFalse(toolbar.getMenu().findItem(R.id.action_edit).isVisible());
    }

    /** Focuses the field and sets its text, as typing does. */
    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // Focus comes first so the field is the active one when its text changes.
        field.requestFocus();
        field.setText(text);
        // Lets work posted by the field's listeners run before the next step.
        TestSupport.idle(2);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The Notes screen's card showing this title, once it shows. */
    public static View card(Activity activity, String title) {
        // A one-element array, because the lambda cannot assign a local variable.
        View[] card = new View[1];
        TestSupport.waitUntil("card " + title, () -> {
            for (RecyclerView list : TestSupport.findAll(activity.getWindow().getDecorView(), RecyclerView.class)) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView text = list.getChildAt(i).findViewById(R.id.title_text_view);
                    // A row without a title view, such as a section header, gives null and is
                    // skipped.
                    if (text != null && text.isShown() && title.contentEquals(text.getText())) {
                        card[0] = list.getChildAt(i);
                        return true;
                    }
                }
            }
            return false;
        });
        // Never null here, since waitUntil throws when it times out.
        return card[0];
    }
}
