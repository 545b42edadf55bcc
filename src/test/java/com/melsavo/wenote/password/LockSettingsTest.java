/*
 * Exercises the lock entries on the Settings screen against a stored password. Changing the
 * password first asks for the old one, and clearing the lock deletes the password and only the
 * locked notes. Clicking the secret unlock entry after the _VERSION row has been tapped twenty
 * times unlocks the locked notes. LockSteps supplies the shared steps: saving a password, opening
 * Settings from the drawer, clicking a preference by its title and finding dialog fragments by
 * tag. Results are checked by reading the password and the notes back from the database on a
 * worker thread.
 */
package com.melsavo.wenote.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.preference.SettingsFragment;
import com.milo.postNotes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The lock rows of Settings: change the password, clear the lock, the hidden secret unlock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LockSettingsTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Test
    public void changingThePasswordAsksForTheOldOneFirst() {
        // A Text password is stored, so that Set up lock must verify it before anything changes.
        LockSteps.savePassword(Password.Type.Text, "abcd");
        SettingsFragment settings = LockSteps.openSettings(TestSupport.launch());

        LockSteps.clickPreference(settings, "Set up lock");
        DialogFragment old = LockSteps.dialog(settings.requireActivity(), "INPUT_PASSWORD_TEXT_DIALOG_FRAGMENT");
        EditText oldField = LockSteps.window(old).findViewById(R.id.password_edit_text);
        // A wrong value leaves the dialog showing; the right one below dismisses it, after which
        // getDialog returns null.
        oldField.setText("abc");
        TestSupport.idle(2);
        assertTrue(old.getDialog().isShowing());
        oldField.setText("abcd");
        TestSupport.idle(5);
        assertNull(old.getDialog());

        // The setup dialog then offers the lock types; Password is chosen and the same value goes
        // into both fields.
        View setup = LockSteps.chooseType(settings.requireActivity(), "Password");
        ((EditText) setup.findViewById(R.id.password_edit_text)).setText("wxyz");
        ((EditText) setup.findViewById(R.id.confirm_password_edit_text)).setText("wxyz");
        setup.findViewById(R.id.done_image_button).performClick();
        TestSupport.idle(5);

        // The new password replaces the old one with the same Text type.
        Password stored = LockSteps.storedPassword();
        assertEquals(Password.Type.Text, stored.getType());
        assertEquals("wxyz", stored.getPlainValue());
    }

    @Test
    public void clearingTheLockDeletesThePasswordAndTheLockedNotesOnly() {
        // One locked note, one plain note and one trashed plain note, under a PIN.
        LockSteps.savePassword(Password.Type.Pin, "1234");
        insertLocked("Diary", "secret words");
        TestSupport.insert(TestSupport.note("Shopping", "milk"));
        Note trashed = TestSupport.note("Old list", "eggs");
        trashed.getPlainNote().setTrashed(true);
        TestSupport.insert(trashed);
        SettingsFragment settings = LockSteps.openSettings(TestSupport.launch());

        LockSteps.clickPreference(settings, settings.getString(R.string.clear_lock_title));
        AlertDialog dialog = confirmation(settings, "CONFIRM_CLEAR_PASSWORD_DIALOG_FRAGMENT");
        // The message is the plural form for a count of 1, the single locked note; the trashed
        // note is not locked and is not counted.
        assertEquals(settings.getResources().getQuantityString(R.plurals.clear_lock_message_template, 1, 1), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the password deleted", () -> LockSteps.storedPassword() == null);

        // Only the locked note is deleted; the plain and trashed notes remain, in the order
        // getAllNotes returns them.
        assertEquals(List.of("Shopping", "Old list"), titles(LockSteps.storedNotes()));
    }

    @Test
    public void secretUnlockUnlocksEveryLockedNote() {
        LockSteps.savePassword(Password.Type.Pin, "1234");
        insertLocked("Diary", "secret words");
        SettingsFragment settings = LockSteps.openSettings(TestSupport.launch());

        // Twenty clicks on the _VERSION row, then idling, come before the secret unlock row is
        // clicked.
        for (int tap = 0; tap < 20; tap++) {
            settings.findPreference("_VERSION").performClick();
        }
        TestSupport.idle(3);
        LockSteps.clickPreference(settings, settings.getString(R.string.secret_unlock_notes_title));
        confirmation(settings, "CONFIRM_SECRET_UNLOCK_NOTES_DIALOG_FRAGMENT")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the first stored note is no longer locked.
        TestSupport.waitUntil("the note unlocked", () -> !LockSteps.storedNotes().get(0).getPlainNote().isLocked());

        assertEquals("secret words", LockSteps.storedNotes().get(0).getPlainNote().getBody());
        // The body is stored as plain text again, and the entry is hidden afterwards.
        assertFalse(settings.findPreference("_SECRET_UNLOCK_NOTES").isVisible());
    }

    private static void insertLocked(String title, String body) {
        // The body is stored in the form PasswordUtils.lockBody gives and the locked flag is set,
        // matching what the assertions expect of a locked note.
        Note note = TestSupport.note(title, PasswordUtils.lockBody(body));
        note.getPlainNote().setLocked(true);
        TestSupport.insert(note);
    }

    private static AlertDialog confirmation(SettingsFragment settings, String tag) {
        // Returns the AlertDialog of the dialog fragment with this tag, searched through the
        // activity and its fragments.
        return (AlertDialog) LockSteps.dialog(settings.requireActivity(), tag).getDialog();
    }

    private static List<String> titles(List<Note> notes) {
        List<String> titles = new ArrayList<>();
        for (Note note : notes) {
            titles.add(note.getPlainNote().getTitle());
        }
        return titles;
    }
}
