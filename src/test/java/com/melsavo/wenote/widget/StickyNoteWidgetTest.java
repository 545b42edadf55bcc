/*
 * Runs the sticky note widget under Robolectric, always as widget id 9, and checks what the shadow
 * AppWidgetManager renders for it. Two tests place the widget through its configure screen and
 * pick the only note. The third stores configs directly, then starts and leaves the app. Each test
 * waits on the rendered view through widget(), which polls until a predicate built from text()
 * holds. The edit checks open the note in the editor, save a new body and wait for the widget to
 * show it. keepDefault and restoreDefault save the app-wide default sticky note config and put it
 * back after each test.
 */
package com.melsavo.wenote.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.StickyNoteConfig;
import com.melsavo.wenote.note.NewNoteChecklistLauncherFragmentActivity;
import com.melsavo.wenote.repository.StickyNoteConfigRepository;
import com.milo.postNotes.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The sticky note widget: its configure screen binds a picked note to the widget, which shows the
 * note's text; a tap opens the note, and the widget follows the edit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StickyNoteWidgetTest {
    /**
     * Shared by configure() and widget(), so the configure intent and the polled view always refer
     * to the same widget.
     */
    private static final int WIDGET_ID = 9;

    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Rule
    public ExternalResource process = TestSupport.processRule();

    private StickyNoteConfig savedDefault;

    @Before
    public void keepDefault() {
        savedDefault = WeNoteOptions.INSTANCE.getStickyNoteConfig();
    }

    @After
    public void restoreDefault() {
        WeNoteOptions.INSTANCE.setStickyNoteConfig(savedDefault);
    }

    @Test
    public void showsThePickedNoteAndFollowsItsEdit() {
        TestSupport.insert(TestSupport.note("Passport", "Number 123"));
        Activity configure = configure();
        pickNote(configure);
        // RESULT_OK is what tells a home screen that configuration succeeded and the widget should
        // stay placed.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        // The default style has a title bar, so the body is read from the view ids ending in _tb.
        View widget = widget("the note", view -> "Number 123".equals(text(view, R.id.body_text_view_tb)));
        assertEquals("Passport", text(widget, R.id.title_text_view_tb));

        // The click goes through the widget's click intent, and Robolectric records the activity
        // it starts instead of launching it.
        widget.findViewById(R.id.layout_with_title_bar).performClick();
        TestSupport.idle(3);
        Intent open = shadowOf((Application) TestSupport.context()).getNextStartedActivity();
        assertEquals(NewNoteChecklistLauncherFragmentActivity.class.getName(), open.getComponent().getClassName());
        // The activity is built from the recorded intent so it receives whatever extras the widget
        // put there.
        Activity launcher = Robolectric.buildActivity(NewNoteChecklistLauncherFragmentActivity.class, open).setup().get();
        TestSupport.idle(3);
        TestSupport.Editor editor = TestSupport.openEditor(launcher);
        EditText body = editor.activity.findViewById(R.id.body_edit_text);
        assertEquals("Number 123", body.getText().toString());
        body.requestFocus();
        body.setText("Number 456");
        TestSupport.idle(2);
        editor.save();

        // The widget must redraw from the saved note, so this waits again rather than reading the
        // view once.
        widget("the edit", view -> "Number 456".equals(text(view, R.id.body_text_view_tb)));
    }

    @Test
    public void styleWithoutTitleBarAndHalfTransparent() {
        TestSupport.insert(TestSupport.note("Passport", "Number 123"));
        Activity configure = configure();
        Toolbar toolbar = configure.findViewById(R.id.toolbar);
        // Opens the style dialog through the toolbar's settings item, as a user would.
        configure.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_settings));
        TestSupport.idle(3);
        // The dialog is reached through its fragment's tag, because onOptionsItemSelected returns
        // nothing to hold on to.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) ((FragmentActivity) configure).getSupportFragmentManager()
                .findFragmentByTag("STICKY_NOTE_STYLE_CONFIGURE_DIALOG_FRAGMENT")).getDialog();
        ((CheckBox) dialog.findViewById(R.id.show_title_bar_check_box)).setChecked(false);
        ((SeekBar) dialog.findViewById(R.id.transparency_seek_bar)).setProgress(128);
        // The label is checked before confirming, so a wrong percentage fails here and not only in
        // the alpha check below.
        assertEquals("50%", ((TextView) dialog.findViewById(R.id.transparency_text_view)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(2);
        // The note is picked only after the style is confirmed, so the widget is created with that
        // style.
        pickNote(configure);

        // Without the title bar, the body sits in the view ids that have no _tb suffix.
        View widget = widget("the note", view -> "Number 123".equals(text(view, R.id.body_text_view)));
        // The title bar layout is hidden, yet the title still shows in the plain title view.
        assertEquals(View.GONE, widget.findViewById(R.id.layout_with_title_bar).getVisibility());
        assertEquals("Passport", text(widget, R.id.title_text_view));
        // 50% transparent: alpha (100 - 50) * 255 / 100 = 127.
        assertEquals(127, ((ColorDrawable) widget.findViewById(R.id.layout).getBackground()).getAlpha());
    }

    @Test
    public void appStartDropsConfigsOfRemovedWidgetsAndLeavingTheAppShowsTheEdit() {
        long noteId = TestSupport.insert(TestSupport.note("Passport", "Number 123"));
        // Configured earlier: this widget is still placed, widget 12 was removed while the app was
        // not running.
        Context context = TestSupport.context();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Only widget 9 is bound, so the manager knows nothing of widget 12.
        shadowOf(manager).bindAppWidgetId(WIDGET_ID, new ComponentName(context, StickyNoteAppWidgetProvider.class));
        TestSupport.onWorker(() -> {
            // Both configs point at the same note, and only the widget id differs.
            StickyNoteConfigRepository.INSTANCE.insertConfig(new StickyNoteConfig(WIDGET_ID, noteId, true, true, true, 255));
            StickyNoteConfigRepository.INSTANCE.insertConfig(new StickyNoteConfig(12, noteId, true, true, true, 255));
            return null;
        });

        TestSupport.launchAndLeave();
        // The app start must drop the config of unbound widget 12, leaving one. The wait polls
        // because the drop does not finish within launchAndLeave.
        TestSupport.waitUntil("the removed widget's config dropped", () ->
                TestSupport.onWorker(StickyNoteConfigRepository.INSTANCE::getAllConfigs).size() == 1);
        assertEquals(WIDGET_ID, TestSupport.onWorker(StickyNoteConfigRepository.INSTANCE::getAllConfigs).get(0).getAppWidgetId());
        // The widget is drawn from its stored config alone, without any configure screen.
        widget("the note", view -> "Number 123".equals(text(view, R.id.body_text_view_tb)));

        // The launch intent starts MainActivity as the launcher would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        TestSupport.awaitCard(main.get(), "Passport").performClick();
        TestSupport.Editor editor = TestSupport.openEditor(main.get());
        EditText body = editor.activity.findViewById(R.id.body_edit_text);
        body.requestFocus();
        body.setText("Number 456");
        TestSupport.idle(2);
        editor.save();
        main.pause();
        // The process lifecycle reports the pause 700 ms after the last activity's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The new body is awaited only after the looper has run past the lifecycle delay.
        widget("the edit", view -> "Number 456".equals(text(view, R.id.body_text_view_tb)));
    }

    /** Places the widget as a home screen does: binds its id and starts its configure screen. */
    private static Activity configure() {
        Context context = TestSupport.context();
        // The id is bound before the activity starts, so the configure screen finds a real widget
        // for it.
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(WIDGET_ID,
                new ComponentName(context, StickyNoteAppWidgetProvider.class));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(context, StickyNoteAppWidgetConfigureFragmentActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        return Robolectric.buildActivity(StickyNoteAppWidgetConfigureFragmentActivity.class, intent).setup().get();
    }

    /**
     * Waits for the list to fill, clicks the first row, then waits until the configure screen
     * finishes. Each caller inserts exactly one note, so the first row is that note.
     */
    private static void pickNote(Activity configure) {
        RecyclerView notes = configure.findViewById(R.id.recycler_view);
        TestSupport.waitUntil("the note", () -> notes.getChildCount() > 0);
        notes.getChildAt(0).performClick();
        TestSupport.waitUntil("configured", configure::isFinishing);
    }

    /**
     * Polls until the manager has a view for widget 9 that satisfies the condition, then fetches
     * the view again and returns it. `what` is passed to waitUntil as the label of the wait.
     */
    private static View widget(String what, java.util.function.Predicate<View> condition) {
        AppWidgetManager manager = AppWidgetManager.getInstance(TestSupport.context());
        TestSupport.waitUntil(what, () -> shadowOf(manager).getViewFor(WIDGET_ID) != null
                && condition.test(shadowOf(manager).getViewFor(WIDGET_ID)));
        return shadowOf(manager).getViewFor(WIDGET_ID);
    }

    /**
     * The text of the widget's view, or null while the widget holds another layout (Robolectric
     * hands an update broadcast meant for one provider to all three, which draw in turn).
     */
    private static String text(View widget, int id) {
        TextView text = widget.findViewById(id);
        // A null here makes the callers' "Number ...".equals(...) false, so widget() keeps waiting
        // until the right layout is drawn.
        return text == null ? null : text.getText().toString();
    }
}
