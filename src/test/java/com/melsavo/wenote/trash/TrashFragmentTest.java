/*
 * Drives the Trash screen through MainActivity under Robolectric. Each test seeds notes with
 * trashed, opens the screen with openTrash and answers confirmation dialogs with confirm. The
 * screen and the database change separately, so each step checks both the note cards on screen and
 * the stored notes: restore followed by undo, delete forever with the note's attachment and
 * recording files, and emptying the trash while a note that is not trashed stays.
 */
package com.melsavo.wenote.trash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Recording;
import com.milo.postNotes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

/** The Trash screen: restore with undo, delete forever, empty trash. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TrashFragmentTest {
    /**
     * JUnit applies a rule only through a public field, running it around each test method.
     */
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    /**
     * Builds an unsaved note that is already in the trash, with both the trashed flag and a
     * trashed timestamp of now set, so it counts as recently trashed.
     */
    static Note trashed(String title) {
        Note note = TestSupport.note(title, "");
        note.getPlainNote().setTrashed(true);
        note.getPlainNote().setTrashedTimestamp(System.currentTimeMillis());
        return note;
    }

    /**
     * Launches the main activity and switches it to the trash destination, after which callers
     * look up cards by title.
     */
    private static MainActivity openTrash() {
        MainActivity activity = TestSupport.launch();
        TestSupport.navigate(activity, R.id.nav_trash);
        return activity;
    }

    /**
     * Presses the positive button of the most recently shown dialog, so it must follow the action
     * that opened the confirmation. The cast fails if that dialog is not an androidx AlertDialog,
     * and the two idle rounds let the click's work start before the caller checks its effect.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(2);
    }

    @Test
    public void restoreBringsTheNoteBackAndUndoTrashesItAgain() {
        // The id is kept so that the stored row can be read back whatever the screen shows.
        long id = TestSupport.insert(trashed("Old receipt"));
        MainActivity activity = openTrash();

        // Restore is reached through the selection's action mode, so the card is selected first.
        TestSupport.select(activity, "Old receipt");
        TestSupport.actionModeItem(activity, R.id.action_restore);
        TestSupport.waitUntil("card gone", () -> TestSupport.noteCard(activity, "Old receipt") == null);
        // The card and the stored flag are awaited separately because the list and the database
        // update at different times.
        TestSupport.waitUntil("stored restored", () -> !TestSupport.storedNote(id).getPlainNote().isTrashed());

        // The snackbar's action is undo, which must put the note back in the trash: the card
        // reappears and the stored flag turns true again.
        TestSupport.clickSnackbarAction(activity);
        TestSupport.awaitCard(activity, "Old receipt");
        TestSupport.waitUntil("stored trashed", () -> TestSupport.storedNote(id).getPlainNote().isTrashed());

        // After the undo, the note must not appear in the regular notes list either.
        TestSupport.navigate(activity, R.id.nav_notes);
        TestSupport.idle(5);
        assertNull(TestSupport.noteCard(activity, "Old receipt"));
    }

    @Test
    public void deleteForeverRemovesTheNoteAndItsFiles() throws IOException {
        // Two real files are created so that their deletion can be checked on disk; createNewFile
        // returns false if a file already exists, which fails the assertion.
        File photo = new File(TestSupport.context().getFilesDir(), "photo.jpg");
        File voice = new File(TestSupport.context().getFilesDir(), "voice.m4a");
        assertTrue(photo.createNewFile() && voice.createNewFile());
        // The photo is linked as an image attachment and the voice file as a recording, both by
        // absolute path, so delete forever has to follow these paths to remove them.
        Note note = trashed("Old receipt");
        Attachment attachment = new Attachment();
        attachment.setPath(photo.getAbsolutePath());
        attachment.setName(photo.getName());
        attachment.setType(Attachment.Type.Image);
        note.getAttachments().add(attachment);
        Recording recording = new Recording();
        recording.setPath(voice.getAbsolutePath());
        recording.setName(voice.getName());
        note.getRecordings().add(recording);
        long id = TestSupport.insert(note);
        // A second trashed note that must survive, which shows that only the selected note is
        // deleted.
        long kept = TestSupport.insert(trashed("Passport number"));
        MainActivity activity = openTrash();

        TestSupport.select(activity, "Old receipt");
        TestSupport.actionModeItem(activity, R.id.action_delete_forever);
        confirm();

        // The file checks below do not wait, so both files must be deleted no later than the
        // stored note is.
        TestSupport.waitUntil("stored note gone", () -> TestSupport.storedNote(id) == null);
        assertFalse(photo.exists());
        assertFalse(voice.exists());
        TestSupport.waitUntil("card gone", () -> TestSupport.noteCard(activity, "Old receipt") == null);
        // The other trashed note must stay both on screen and in storage.
        assertNotNull(TestSupport.noteCard(activity, "Passport number"));
        assertNotNull(TestSupport.storedNote(kept));
    }

    @Test
    public void emptyTrashRemovesEveryTrashedNoteOnly() {
        long first = TestSupport.insert(trashed("Old receipt"));
        long second = TestSupport.insert(trashed("Passport number"));
        // This note is not trashed, so emptying the trash must leave it.
        long active = TestSupport.insert(TestSupport.note("Shopping list", ""));
        MainActivity activity = openTrash();
        // Waits for the trash list to load before the toolbar menu is read.
        TestSupport.awaitCard(activity, "Old receipt");

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_empty_trash).isVisible());
        // Triggers the menu item as a tap would, then idles so that the confirmation dialog exists
        // before confirm looks for it.
        menu.performIdentifierAction(R.id.action_empty_trash, 0);
        TestSupport.idle(2);
        confirm();

        TestSupport.waitUntil("trash emptied", () -> TestSupport.storedNote(first) == null
                && TestSupport.storedNote(second) == null);
        assertNotNull(TestSupport.storedNote(active));
        // The screen must also drop the emptied notes' cards, checked here through the second
        // card.
        TestSupport.waitUntil("cards gone", () -> TestSupport.noteCard(activity, "Passport number") == null);
    }
}
