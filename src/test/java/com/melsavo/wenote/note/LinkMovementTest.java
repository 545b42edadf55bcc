/*
 * Types a bare web address into a new note's body and taps inside it. It then checks that the link
 * dialog offers Open first and that choosing it starts a view intent for the address with http
 * added.
 */
package com.melsavo.wenote.note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.milo.postNotes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A web address typed into a note becomes a link; tapping it offers to open it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LinkMovementTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Test
    public void tappedLinkOpensThroughTheLinkDialog() {
        MainActivity main = TestSupport.launch();
        TestSupport.menuItem(main, R.id.action_add_note);
        TestSupport.Editor editor = TestSupport.openEditor(main);
        EditText body = editor.activity.findViewById(R.id.body_edit_text);
        body.requestFocus();
        body.setText("see example.com");
        // Lets the new text be laid out and turned into a link before its position is measured.
        TestSupport.idle(2);

        Layout layout = body.getLayout();
        // "see " is 4 characters, so "example" starts at 4 and the tap aims at offset 6, inside
        // the link.
        int offset = body.getText().toString().indexOf("example") + 2;
        // Layout coordinates start inside the padding, so the padding is added; y is halfway down
        // the first line.
        float x = layout.getPrimaryHorizontal(offset) + body.getTotalPaddingLeft();
        float y = (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f + body.getTotalPaddingTop();
        long time = SystemClock.uptimeMillis();
        // A down and then an up at the same point 50 ms later make a tap that the link handling
        // acts on.
        body.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle(2);

        DialogFragment dialog = (DialogFragment) editor.activity.getSupportFragmentManager()
                .findFragmentByTag("LINK_ACTION_DIALOG_FRAGMENT");
        ListView actions = ((AlertDialog) dialog.getDialog()).getListView();
        assertEquals(editor.activity.getString(R.string.open), actions.getItemAtPosition(0));
        // The list item at position 0 is the Open action checked above.
        actions.performItemClick(actions.getChildAt(0), 0, 0);

        Intent view = shadowOf(editor.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com", view.getDataString());
    }
}
