/*
 * Drives the Archive screen of MainActivity under Robolectric. Each test stores an archived note,
 * launches the app, opens the archive from the drawer and selects the note's card so that action
 * mode is showing. It then taps an action-mode item and polls both the list and the stored row
 * until they reflect the action. The undo cases tap the snackbar action and poll again until the
 * card is back and the row is archived once more. The last test shares a locked note, which first
 * brings up the pin setup dialog, and then checks the decrypted text in the chooser intent.
 */
package com.melsavo.wenote.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.password.LockSteps;
import com.melsavo.wenote.password.PasswordUtils;
import com.milo.postNotes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The action mode of the Archive screen: unarchive, unarchive and pin, delete, each with undo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ArchiveFragmentTest {
    /**
     * Every insert, read and launch below runs against the database this TestSupport rule provides
     * around each test.
     */
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    /**
     * Row id from openArchiveWithOneNote; stored() looks the note up by it, so it only means
     * something after that call.
     */
    private long id;
    private MainActivity activity;

    /**
     * Order matters: the note is stored as archived before launch so the archive list shows it,
     * and selecting its card starts the action mode that every actionModeItem call needs.
     */
    private void openArchiveWithOneNote() {
        Note note = TestSupport.note("Old receipt", "");
        note.getPlainNote().setArchived(true);
        id = TestSupport.insert(note);
        activity = TestSupport.launch();
        TestSupport.navigate(activity, R.id.nav_archive);
        TestSupport.select(activity, "Old receipt");
    }

    /**
     * Called inside each waitUntil condition, so every poll asks TestSupport for the note by id
     * again instead of keeping one copy.
     */
    private PlainNote stored() {
        return TestSupport.storedNote(id).getPlainNote();
    }

    @Test
    public void unarchiveAndItsUndoPutTheNoteBackInTheArchive() {
        openArchiveWithOneNote();

        // Both the card's removal and the stored flag are polled, because neither has to change
        // before the action's work has run.
        TestSupport.actionModeItem(activity, R.id.action_unarchive);
        TestSupport.waitUntil("card gone", () -> TestSupport.noteCard(activity, "Old receipt") == null);
        TestSupport.waitUntil("stored unarchived", () -> !stored().isArchived());

        // Undo comes from the snackbar the action leaves; the card must reappear in the archive
        // list and the row must be archived again.
        TestSupport.clickSnackbarAction(activity);
        TestSupport.awaitCard(activity, "Old receipt");
        TestSupport.waitUntil("stored archived", () -> stored().isArchived());
        // Undoing an unarchive must not leave the note flagged as trashed.
        assertFalse(stored().isTrashed());
    }

    @Test
    public void pinUnarchivesAsPinnedAndUndoArchivesAgain() {
        openArchiveWithOneNote();

        // This item both unarchives and pins, so both flags are checked in one condition.
        TestSupport.actionModeItem(activity, R.id.action_pin);
        TestSupport.waitUntil("stored pinned note", () -> !stored().isArchived() && stored().isPinned());

        TestSupport.clickSnackbarAction(activity);
        TestSupport.awaitCard(activity, "Old receipt");
        // Undo has to clear pinned as well as set archived again.
        TestSupport.waitUntil("stored archived", () -> stored().isArchived() && !stored().isPinned());
    }

    @Test
    public void deleteTrashesTheNoteAndUndoPutsItBackInTheArchive() {
        openArchiveWithOneNote();

        TestSupport.actionModeItem(activity, R.id.action_delete);
        TestSupport.waitUntil("card gone", () -> TestSupport.noteCard(activity, "Old receipt") == null);
        // Delete keeps the row: it is flagged trashed and no longer archived, and undo reverses
        // both flags.
        TestSupport.waitUntil("stored trashed", () -> stored().isTrashed() && !stored().isArchived());

        TestSupport.clickSnackbarAction(activity);
        TestSupport.awaitCard(activity, "Old receipt");
        TestSupport.waitUntil("stored archived", () -> stored().isArchived() && !stored().isTrashed());
    }

    @Test
    public void sharingALockedNoteBeforeAnyPinIsSetSharesItOnceThePinIsChosen() {
        // The body is stored encrypted, as for a locked note; the shared text at the end must be
        // the plain text.
        Note note = TestSupport.note("Old receipt", PasswordUtils.encrypt("paid in cash"));
        note.getPlainNote().setArchived(true);
        note.getPlainNote().setLocked(true);
        TestSupport.insert(note);
        activity = TestSupport.launch();
        TestSupport.navigate(activity, R.id.nav_archive);
        TestSupport.select(activity, "Old receipt");

        TestSupport.actionModeItem(activity, R.id.action_share);
        // Sharing a locked note with no pin chosen yet shows this setup dialog rather than the
        // chooser.
        DialogFragment setup = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SETUP_PASSWORD_DIALOG_FRAGMENT");
        View window = setup.getDialog().getWindow().getDecorView();
        // The dialog lists the password kinds as rows of text; the row whose label matches the pin
        // string is clicked through its parent view.
        for (TextView type : TestSupport.findAll(window.findViewById(R.id.recycler_view), TextView.class)) {
            if (activity.getString(R.string.pin).contentEquals(type.getText())) {
                ((View) type.getParent()).performClick();
            }
        }
        TestSupport.idle(2);
        // The same four digits are pressed twice, and Done then submits the entry.
        LockSteps.press(window.findViewById(R.id.setup_password_pincode), "1234" + "1234");
        window.findViewById(R.id.done_image_button).performClick();
        // These extra idle passes let the dialog close and the share continue before the started
        // activity is read.
        TestSupport.idle(5);

        // The chooser is started for a result, so it is read from the activity's queue of results
        // rather than from its plain started activities.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Old receipt", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("paid in cash", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
