/*
 * Places QuickAddAppWidgetProvider through Robolectric's shadow AppWidgetManager and taps its
 * buttons. The wide case sets a minimum width of 250 so the per-kind buttons appear, follows the
 * new note button into the editor and saves a body. The narrow case keeps the default options,
 * opens the quick add dialog in a translucent activity, checks its five choices in order and picks
 * the checklist. startNext turns each intent that a tap started into a running activity.
 */
package com.melsavo.wenote.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.note.NewNoteChecklistLauncherFragmentActivity;
import com.milo.postNotes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick add widget: wide, five buttons start a new note of their kind; narrow, one button opens
 * the quick add choices over the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class QuickAddWidgetTest {
    /**
     * JUnit applies a rule only through a public field.
     */
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Test
    public void newNoteButtonOpensTheEditorForANewTextNote() {
        AppWidgetManager manager = AppWidgetManager.getInstance(TestSupport.context());
        // createWidget binds a new id for the provider with the given layout and returns it; the
        // widget's views are then read through getViewFor.
        int id = shadowOf(manager).createWidget(QuickAddAppWidgetProvider.class, R.layout.quick_add_app_widget);
        // The home screen gives it four cells' width.
        Bundle options = new Bundle();
        // The minimum width option is in dp, and at 250 the widget takes its wide layout, in which
        // the single add button is gone.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        manager.updateAppWidgetOptions(id, options);
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.add_image_button).getVisibility());

        widget.findViewById(R.id.add_note_image_button).performClick();
        Activity launcher = startNext(NewNoteChecklistLauncherFragmentActivity.class);
        TestSupport.Editor editor = TestSupport.openEditor(launcher);
        // The editor's intent carries a text note with an id of 0, and its body field starts
        // empty.
        Note note = editor.activity.getIntent().getParcelableExtra("INTENT_EXTRA_NOTE");
        assertEquals(PlainNote.Type.Text, note.getPlainNote().getType());
        assertEquals(0, note.getPlainNote().getId());
        EditText body = editor.activity.findViewById(R.id.body_edit_text);
        assertEquals("", body.getText().toString());

        // Focuses the field before typing, as a user would, then idles so the edit is registered
        // before saving.
        body.requestFocus();
        body.setText("milk");
        TestSupport.idle(2);
        editor.save();
        TestSupport.waitUntil("the note saved", () -> TestSupport.storedNotes().stream()
                .anyMatch(saved -> "milk".equals(saved.getPlainNote().getBody())));
        // Saving must also close the launcher activity.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void narrowWidgetOffersTheQuickAddChoicesOverTheHomeScreen() {
        AppWidgetManager manager = AppWidgetManager.getInstance(TestSupport.context());
        int id = shadowOf(manager).createWidget(QuickAddAppWidgetProvider.class, R.layout.quick_add_app_widget);
        // With no width option set, the widget takes its narrow layout, in which the new note
        // button is gone.
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.add_note_image_button).getVisibility());

        widget.findViewById(R.id.add_image_button).performClick();
        FragmentActivity quickAdd = startNext(QuickAddLauncherFragmentActivity.class);
        // The launcher's theme must be translucent so that the dialog appears over the home
        // screen; the TypedArray is recycled after it is read.
        TypedArray window = quickAdd.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        assertTrue(window.getBoolean(0, false));
        window.recycle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) quickAdd.getSupportFragmentManager()
                .findFragmentByTag("QUICK_ADD_DIALOG_FRAGMENT")).getDialog();
        ListView choices = dialog.getListView();
        List<String> labels = new ArrayList<>();
        // Labels are read from the rows that are laid out, so all five rows must be on screen.
        for (int i = 0; i < choices.getChildCount(); i++) {
            labels.add(((TextView) choices.getChildAt(i).findViewById(R.id.text_view)).getText().toString());
        }
        Context context = TestSupport.context();
        assertEquals(List.of(context.getString(R.string.new_note), context.getString(R.string.new_checklist),
                context.getString(R.string.take_photo), context.getString(R.string.drawing),
                context.getString(R.string.recording)), labels);
        // Row 1 is the checklist choice: picking it finishes the launcher and starts an activity
        // whose note is a checklist.
        choices.performItemClick(choices.getChildAt(1), 1, choices.getItemIdAtPosition(1));
        TestSupport.idle(3);
        assertTrue(quickAdd.isFinishing());
        Intent open = shadowOf((Application) TestSupport.context()).getNextStartedActivity();
        Note note = open.getParcelableExtra("INTENT_EXTRA_NOTE");
        assertEquals(PlainNote.Type.Checklist, note.getPlainNote().getType());

        // Tapping the title opens the main app.
        widget.findViewById(R.id.title_text_view).performClick();
        startNext(MainActivity.class);
    }

    /** Starts the activity a widget tap asked for, as Android does. */
    private static <A extends Activity> A startNext(Class<A> type) {
        // Bound to Activity rather than FragmentActivity so it can also start
        // NewNoteChecklistLauncherFragmentActivity and MainActivity; otherwise it waits, checks
        // the class and builds the activity from the started intent as the NoteListWidgetTest
        // helper does.
        TestSupport.idle(3);
        Context context = TestSupport.context();
        Intent next = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, next).setup().get();
        TestSupport.idle(3);
        return activity;
    }
}
