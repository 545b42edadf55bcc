/*
 * Checks three flows under Robolectric on a fixed screen size, against the test database supplied
 * by the rule: text that another app sends with ACTION_SEND becomes a new note, sharing a stored
 * note from its editor builds an ACTION_SEND, and copying a note from the list's action mode
 * stores a duplicate. Each test inserts notes through TestSupport, launches the UI and acts on
 * views or menu items. It then reads back either the stored notes or the intent Robolectric
 * recorded instead of starting it. Stored counts are polled with waitUntil before they are read.
 */
package com.melsavo.wenote.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.NoteEditorTest;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.checklist.Checklist;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.milo.postNotes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** Text shared from another app, sharing a note, and making a copy of one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ShareNoteTest {
    /**
     * The rule supplies the database that each test inserts into and reads from; its setup and
     * teardown live in TestSupport.
     */
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Test
    public void sharedTextOpensANewNoteHoldingIt() {
        // setPackage limits resolution to this app, so the receiver found below is its own handler
        // for text/plain sends and not another installed app's.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Call Bob\nabout the car")
                .setPackage(TestSupport.context().getPackageName());
        // resolveActivity returns the component the manifest registers for this send, and the
        // intent is then addressed to it explicitly.
        ResolveInfo receiver = TestSupport.context().getPackageManager().resolveActivity(send, 0);
        send.setClassName(TestSupport.context(), receiver.activityInfo.name);
        // setup drives the launcher through create, start and resume with the resolved intent,
        // after which it has opened the editor.
        ActivityController<NewNoteChecklistLauncherFragmentActivity> launcher =
                Robolectric.buildActivity(NewNoteChecklistLauncherFragmentActivity.class, send).setup();

        TestSupport.Editor editor = TestSupport.openEditor(launcher.get());
        // The title takes only the first line of the shared text, while the body keeps both lines
        // and the newline between them.
        assertEquals("Call Bob", ((TextView) editor.activity.findViewById(R.id.title_edit_text)).getText().toString());
        assertEquals("Call Bob\nabout the car",
                ((TextView) editor.activity.findViewById(R.id.body_edit_text)).getText().toString());
        editor.save();

        // Waits until exactly one note is stored before reading it.
        TestSupport.waitUntil("saved note", () -> TestSupport.storedNotes().size() == 1);
        List<Note> stored = TestSupport.storedNotes();
        assertEquals("Call Bob\nabout the car", stored.get(0).getPlainNote().getBody());
        // Once it has handed the text to the editor, the launcher finishes itself.
        assertTrue(launcher.get().isFinishing());
    }

    /** From the app's start: opens the note titled so and shares it; returns the chooser's ACTION_SEND. */
    private static Intent shareFromEditor(String title) {
        MainActivity main = TestSupport.launch();
        NoteEditorTest.card(main, title).performClick();
        TestSupport.Editor editor = TestSupport.openEditor(main);

        TestSupport.menuItem(editor.activity, R.id.action_share);

        // The editor starts the chooser for a result, so the chooser is read from the for-result
        // queue; the ACTION_SEND under test is wrapped inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(editor.activity).getNextStartedActivityForResult().intent;
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareFromTheEditorSendsTitleAndBody() {
        TestSupport.insert(TestSupport.note("Groceries", "milk\neggs"));
        Intent send = shareFromEditor("Groceries");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Groceries", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("milk\neggs", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareOfAChecklistSendsTheItemTextsWithoutCheckMarks() {
        // The body is the text form that ObjectUtils gives two items, the second of them checked.
        Note note = TestSupport.note("Groceries", ObjectUtils.checklistsToTextOrNull(
                List.of(new Checklist(0, "milk", false), new Checklist(1, "eggs", true))));
        // With the Checklist type the body is read as items, and the shared text is expected as
        // the item texts one per line, with nothing showing that eggs is checked.
        note.getPlainNote().setType(PlainNote.Type.Checklist);
        TestSupport.insert(note);
        Intent send = shareFromEditor("Groceries");
        assertEquals("Groceries", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("milk\neggs", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void makeACopyAddsTheSameNoteAgain() {
        TestSupport.insert(TestSupport.note("Groceries", "milk\neggs"));
        MainActivity main = TestSupport.launch();
        // A long click starts the list's action mode, whose menu sits inside an
        // ActionBarContextView and not the toolbar.
        NoteEditorTest.card(main, "Groceries").performLongClick();
        TestSupport.idle(2);
        // Finds the context bar in the window, then the first ActionMenuView inside it; get()
        // fails the test if there is none.
        ActionMenuView actions = TestSupport.findAll(main.getWindow().getDecorView(), ActionBarContextView.class).stream()
                .flatMap(bar -> TestSupport.findAll(bar, ActionMenuView.class).stream()).findFirst().get();

        // performIdentifierAction returns true only if the item was found and handled.
        assertTrue(actions.getMenu().performIdentifierAction(R.id.action_make_a_copy, 0));

        // Two notes means the original and its copy; the loop checks that both match, not which
        // one is the copy.
        TestSupport.waitUntil("copy", () -> TestSupport.storedNotes().size() == 2);
        for (Note note : TestSupport.storedNotes()) {
            assertEquals("Groceries", note.getPlainNote().getTitle());
            assertEquals("milk\neggs", note.getPlainNote().getBody());
        }
    }
}
