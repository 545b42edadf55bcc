/*
 * Locks a note from the list's action mode and unlocks it, once with a PIN and once with a
 * pattern. After locking, the stored note is flagged locked and its body no longer holds the plain
 * text, which getPlainBody still yields, and the card does not show it. A wrong PIN or pattern
 * keeps the unlock dialog open and changes nothing. The right one closes the dialog: a PIN entered
 * from the action mode unlocks the note in place, and a pattern entered after tapping the card
 * opens the editor on it.
 */
package com.melsavo.wenote.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.NewGenericFragmentActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.milo.postNotes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Locking a note from the note list's action mode, and unlocking it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NoteLockTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Test
    public void pincodeLocksTheBodyAndOnlyThatPinUnlocksIt() {
        TestSupport.insert(TestSupport.note("Diary", "secret words"));
        MainActivity activity = TestSupport.launch();

        LockSteps.lockFromList(activity, "Diary");
        View setup = LockSteps.chooseType(activity, activity.getString(R.string.pin));
        // The PIN is typed twice in one run of presses, once to set it and once to confirm it.
        LockSteps.press(setup.findViewById(R.id.setup_password_pincode), "1234" + "1234");
        setup.findViewById(R.id.done_image_button).performClick();
        TestSupport.idle(5);

        PlainNote stored = LockSteps.storedNotes().get(0).getPlainNote();
        assertTrue(stored.isLocked());
        // The stored body serves as the failure message, so a failing run shows what was stored.
        assertFalse(stored.getBody(), stored.getBody().contains("secret words"));
        assertEquals("secret words", stored.getPlainBody());
        assertFalse(LockSteps.shows(LockSteps.row(activity, "Diary"), "secret words"));

        // Lock on a note that is already locked asks for the PIN instead of starting setup.
        LockSteps.lockFromList(activity, "Diary");
        PincodeDialogFragment unlock = (PincodeDialogFragment) LockSteps.dialog(activity, "INPUT_PASSWORD_PINCODE_DIALOG_FRAGMENT");
        // A wrong PIN: the dialog stays open, the card stays hidden and the stored note stays
        // locked.
        LockSteps.press(LockSteps.window(unlock), "1111");
        assertTrue(unlock.getDialog().isShowing());
        assertFalse(LockSteps.shows(LockSteps.row(activity, "Diary"), "secret words"));
        assertTrue(LockSteps.storedNotes().get(0).getPlainNote().isLocked());

        LockSteps.press(LockSteps.window(unlock), "1234");
        // After the right PIN the card shows the body first, and the stored note is unlocked
        // afterwards, so both are polled.
        TestSupport.waitUntil("the body on the card", () -> LockSteps.shows(LockSteps.row(activity, "Diary"), "secret words"));
        assertNull(unlock.getDialog());
        TestSupport.waitUntil("the unlocked note stored", () -> !LockSteps.storedNotes().get(0).getPlainNote().isLocked());
        assertEquals("secret words", LockSteps.storedNotes().get(0).getPlainNote().getBody());
    }

    @Test
    public void patternDrawnOnTheDialogOpensANoteLockedWithIt() {
        TestSupport.insert(TestSupport.note("Diary", "secret words"));
        MainActivity activity = TestSupport.launch();

        // An L: down the left column, then one step right.
        LockSteps.lockFromList(activity, "Diary");
        View setup = LockSteps.chooseType(activity, "Pattern");
        LockSteps.draw(setup.findViewById(R.id.pattern_lock_view), 0, 3, 6, 7);
        // The same strokes are drawn a second time to confirm the pattern.
        LockSteps.draw(setup.findViewById(R.id.pattern_lock_view), 0, 3, 6, 7);
        setup.findViewById(R.id.done_image_button).performClick();
        TestSupport.idle(5);
        assertTrue(LockSteps.storedNotes().get(0).getPlainNote().isLocked());

        // Tapping the card of a locked note asks for the pattern instead of opening the editor.
        LockSteps.row(activity, "Diary").performClick();
        TestSupport.idle(5);
        PatternUnlockDialogFragment unlock = (PatternUnlockDialogFragment) LockSteps.dialog(activity, "INPUT_PASSWORD_PATTERN_DIALOG_FRAGMENT");
        View patternView = LockSteps.window(unlock).findViewById(R.id.pattern_lock_view);
        // A wrong pattern, the top row and then down the right column, keeps the dialog open and
        // starts no activity.
        LockSteps.draw(patternView, 0, 1, 2, 5);
        assertTrue(unlock.getDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        LockSteps.draw(patternView, 0, 3, 6, 7);
        TestSupport.idle(3);
        assertNull(unlock.getDialog());
        // The right pattern starts NewGenericFragmentActivity with the note parcelled under
        // INTENT_EXTRA_NOTE, whose plain body is the original text.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(NewGenericFragmentActivity.class.getName(), editor.getComponent().getClassName());
        Note opened = editor.getParcelableExtra("INTENT_EXTRA_NOTE");
        assertEquals("secret words", opened.getPlainNote().getPlainBody());
    }
}
