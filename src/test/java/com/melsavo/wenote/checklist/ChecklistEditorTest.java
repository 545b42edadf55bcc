/*
 * Robolectric tests open the checklist editor from the Notes screen menu, edit its items through
 * their fields and buttons, save, and then check both the stored note and the screen. newChecklist
 * pastes text with newlines into the first item, which the editor splits into one item per line,
 * as the first assertions show. items and field read the BackspaceDetectableEditText views inside
 * the editor's RecyclerView in view order. TestSupport.Editor wraps the editor activity and its
 * save step, and storedNotes reads the database back.
 */
package com.melsavo.wenote.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.model.PlainNote;
import com.milo.postNotes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Writing a checklist in the editor from the Notes screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ChecklistEditorTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Test
    public void tickedItemGoesLastAndDeleteCheckedDropsIt() {
        MainActivity main = TestSupport.launch();
        // Pasting three lines gives three items, in the same order.
        TestSupport.Editor editor = newChecklist(main, "Milk\nEggs\nBread");
        assertEquals(List.of("Milk", "Eggs", "Bread"), items(editor));

        RecyclerView list = editor.activity.findViewById(R.id.recycler_view);
        // findContainingItemView turns the Milk field into its row, whose check button ticks that
        // item.
        list.findContainingItemView(field(editor, "Milk")).findViewById(R.id.check_image_button).performClick();
        TestSupport.idle(2);
        // A ticked item moves below the unticked ones.
        assertEquals(List.of("Eggs", "Bread", "Milk"), items(editor));
        editor.save();

        // Saving is asynchronous, so the test polls until exactly one note is stored.
        TestSupport.waitUntil("saved checklist", () -> TestSupport.storedNotes().size() == 1);
        PlainNote stored = TestSupport.storedNotes().get(0).getPlainNote();
        assertEquals(PlainNote.Type.Checklist, stored.getType());
        for (Checklist item : stored.getChecklists()) {
            // Each stored item is checked exactly when its text is Milk. The item text is the
            // failure message.
            assertEquals(item.getText(), item.getText().equals("Milk"), item.isChecked());
        }
        TextView card = TestSupport.findAll(main.getWindow().getDecorView(), TextView.class).stream()
                .filter(text -> text.getId() == R.id.body_text_view).findFirst().get();
        // (?s) lets . match newlines, so the card text must show Eggs, Bread and Milk in that
        // order, ending with Milk.
        assertTrue(card.getText().toString(), card.getText().toString().matches("(?s).*Eggs.*Bread.*Milk"));

        // Clicks the row of whichever RecyclerView holds the card, which reopens the note in the
        // editor.
        for (RecyclerView notes : TestSupport.findAll(main.getWindow().getDecorView(), RecyclerView.class)) {
            if (notes.findContainingItemView(card) != null) {
                notes.findContainingItemView(card).performClick();
            }
        }
        editor = TestSupport.openEditor(main);
        // With a ticked item present, turning checkboxes off asks first. Confirming converts the
        // note to text and drops the ticked items.
        TestSupport.menuItem(editor.activity, R.id.action_checkboxes);
        TestSupport.idle(2);
        DialogFragment dialog = (DialogFragment) editor.activity.getSupportFragmentManager()
                .findFragmentByTag("CONFIRM_DELETE_CHECKED_ITEM_DIALOG_FRAGMENT");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(2);
        editor.save();

        // The note count stays at one, so the wait is on the type changing to Text instead.
        TestSupport.waitUntil("saved note", () -> TestSupport.storedNotes().get(0).getPlainNote().getType() == PlainNote.Type.Text);
        stored = TestSupport.storedNotes().get(0).getPlainNote();
        assertEquals(PlainNote.Type.Text, stored.getType());
        // The remaining items are joined with a newline.
        assertEquals("Eggs\nBread", stored.getBody());
    }

    @Test
    public void draggingAnItemByItsHandleMovesIt() {
        MainActivity main = TestSupport.launch();
        TestSupport.Editor editor = newChecklist(main, "Milk\nEggs\nBread");
        RecyclerView list = editor.activity.findViewById(R.id.recycler_view);
        View row = list.findContainingItemView(field(editor, "Milk"));
        View handle = row.findViewById(R.id.drag_image_button);
        // x is the centre of the drag handle and y is the centre of the Milk row, both in the
        // list's coordinates.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten steps ending 2.2 row heights below the start, past two rows. The idle after each
            // step lets the list react to every move.
            float to = y + row.getHeight() * 2.2f * step / 10;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, to, 0));
            TestSupport.idle(1);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, y + row.getHeight() * 2.2f, 0));
        TestSupport.idle(3);
        // Milk is dropped after Bread, so it ends up last.
        assertEquals(List.of("Eggs", "Bread", "Milk"), items(editor));

        editor.save();
        TestSupport.waitUntil("saved checklist", () -> TestSupport.storedNotes().size() == 1);
        assertEquals("Eggs", TestSupport.storedNotes().get(0).getPlainNote().getChecklists().get(0).getText());
    }

    @Test
    public void untouchedNewChecklistIsDiscardedAfterSwitchingToTextAndBack() {
        MainActivity main = TestSupport.launch();
        TestSupport.menuItem(main, R.id.action_add_checklist);
        TestSupport.Editor editor = TestSupport.openEditor(main);
        // Toggling twice turns the new checklist into text and back into a checklist.
        for (int i = 0; i < 2; i++) {
            TestSupport.menuItem(editor.activity, R.id.action_checkboxes);
            TestSupport.idle(2);
        }
        // One empty item remains, so the note is still untouched.
        assertEquals(List.of(""), items(editor));
        editor.save();

        // An untouched new note is cancelled rather than saved, and nothing reaches the database.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor.activity).getResultCode());
        assertTrue(TestSupport.storedNotes().isEmpty());
    }

    /** Opens a new checklist from the Notes screen's menu and pastes the lines into its first item. */
    private static TestSupport.Editor newChecklist(MainActivity main, String lines) {
        TestSupport.menuItem(main, R.id.action_add_checklist);
        TestSupport.Editor editor = TestSupport.openEditor(main);
        BackspaceDetectableEditText first = TestSupport.findAll(
                editor.activity.findViewById(R.id.recycler_view), BackspaceDetectableEditText.class).get(0);
        first.requestFocus();
        first.setText(lines);
        TestSupport.idle(3);
        return editor;
    }

    /** The item texts shown, top to bottom. */
    private static List<String> items(TestSupport.Editor editor) {
        List<String> texts = new ArrayList<>();
        for (BackspaceDetectableEditText field : TestSupport.findAll(
                editor.activity.findViewById(R.id.recycler_view), BackspaceDetectableEditText.class)) {
            texts.add(field.getText().toString());
        }
        return texts;
    }

    private static View field(TestSupport.Editor editor, String text) {
        return TestSupport.findAll(editor.activity.findViewById(R.id.recycler_view), BackspaceDetectableEditText.class)
                .stream().filter(field -> text.contentEquals(field.getText())).findFirst().get();
    }
}
