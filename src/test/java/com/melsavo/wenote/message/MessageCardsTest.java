/*
 * Checks the sync card on the Notes screen and the trash card on the Trash screen, which show on a
 * relaunch after the app has been left once. Each test stores notes, launches and leaves, launches
 * again, and finds a card by its rendered text through card. Closing a card is expected to push
 * forward the option that times its next showing, by 30 days for the sync card and 15 for the
 * trash card.
 */
package com.melsavo.wenote.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.Note;
import com.milo.postNotes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The message cards at the top of the Notes and Trash lists: they appear once the app has been left,
 * and their close button hides them until the code's next time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MessageCardsTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Rule
    public ExternalResource process = TestSupport.processRule();

    @Test
    public void afterLeavingTheAppTheNotesAndTrashCardsShowUntilClosed() {
        TestSupport.insert(TestSupport.note("Shopping list", ""));
        Note trashed = TestSupport.note("Old receipt", "");
        trashed.getPlainNote().setTrashed(true);
        trashed.getPlainNote().setTrashedTimestamp(System.currentTimeMillis());
        TestSupport.insert(trashed);
        TestSupport.launchAndLeave();

        MainActivity activity = TestSupport.launch();
        TestSupport.waitUntil("sync card", () -> card(activity, R.string.tap_to_sync_to_avoid_data_loss) != null);
        // Taken before the close, so it bounds the stored time from below: the sync card's next
        // time must be at least now + 30 × 86,400,000 ms, that is now + 2,592,000,000 ms.
        long now = System.currentTimeMillis();
        card(activity, R.string.tap_to_sync_to_avoid_data_loss).findViewById(R.id.delete_image_button).performClick();
        TestSupport.waitUntil("sync card gone", () -> card(activity, R.string.tap_to_sync_to_avoid_data_loss) == null);
        assertTrue(WeNoteOptions.getSyncMessageNextTimestamp() >= now + 30 * DateUtils.DAY_IN_MILLIS);
        // The count goes to 1 after this first close.
        assertEquals(1, WeNoteOptions.getSyncMessageCount());

        TestSupport.navigate(activity, R.id.nav_trash);
        TestSupport.waitUntil("trash card", () -> card(activity, R.string.notes_will_be_deleted_after_n_days) != null);
        card(activity, R.string.notes_will_be_deleted_after_n_days).findViewById(R.id.delete_image_button).performClick();
        TestSupport.waitUntil("trash card gone", () -> card(activity, R.string.notes_will_be_deleted_after_n_days) == null);
        assertTrue(WeNoteOptions.getTrashMessageSectionNextShownTimestamp() >= now + 15 * DateUtils.DAY_IN_MILLIS);
        // Closing the card hides only the card; the trashed note is still listed.
        TestSupport.awaitCard(activity, "Old receipt");
    }

    @Test
    public void tappingTapHereInTheSyncCardStartsTheSignInBeforeTheSync() {
        TestSupport.insert(TestSupport.note("Shopping list", ""));
        TestSupport.launchAndLeave();
        MainActivity activity = TestSupport.launch();
        TestSupport.waitUntil("sync card", () -> card(activity, R.string.tap_to_sync_to_avoid_data_loss) != null);
        TextView text = card(activity, R.string.tap_to_sync_to_avoid_data_loss).findViewById(R.id.text_view);
        // Two pixels inside the padding lands on the start of the first line, where the test
        // expects the tap target.
        float x = text.getTotalPaddingLeft() + 2;
        float y = text.getTotalPaddingTop() + 2;
        long time = SystemClock.uptimeMillis();
        // A down and an up 50 ms later form a tap, and a link span acts on the up.
        text.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));

        TestSupport.waitUntil("sign-in", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The low 16 bits hold the code the requester chose, and the bits above can carry a
        // fragment's request index, so 3 is checked without them.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode & 0xffff);
    }

    /** The shown message card with this text, or null. */
    private static View card(Activity activity, int messageRes) {
        // The string resource holds markup while the card shows its rendered form, so the
        // comparison uses the plain text from fromHtml.
        String message = ObjectUtils.fromHtml(activity.getString(messageRes)).toString();
        for (TextView text : TestSupport.findAll(activity.getWindow().getDecorView(), TextView.class)) {
            // Only text views with the card's text_view id count, so other views showing the same
            // words are skipped.
            if (text.getId() == R.id.text_view && message.contentEquals(text.getText().toString())) {
                return (ViewGroup) text.getParent();
            }
        }
        return null;
    }
}
