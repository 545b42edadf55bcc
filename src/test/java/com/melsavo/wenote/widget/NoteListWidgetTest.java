/*
 * Exercises the note list widget without a real home screen. configure binds WIDGET_ID through the
 * shadow AppWidgetManager and taps a tab row in the configure activity, widget waits for the views
 * applied to that id, and rowTitles builds the list rows through the widget's RemoteViewsService
 * factory. After a widget button is tapped, startNext launches the activity the tap asked for and
 * chooseFromList picks a row in that activity's dialog. The @Before and @After pair saves and
 * restores the shared note list template and clears purchases, so one test's state does not carry
 * into the next.
 */
package com.melsavo.wenote.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.billing.BillingUtils;
import com.melsavo.wenote.billing.Shop;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.NoteListConfig;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.reminder.Reminder;
import com.melsavo.wenote.reminder.Repeat;
import com.melsavo.wenote.repository.NoteListConfigRepository;
import com.milo.postNotes.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The note list widget, placed on the home screen: the host binds it and starts its configure
 * screen, whose tab choice is stored per widget; the widget then shows that tab's notes, through
 * its title bar buttons opens sort and quick add, and while the paid feature is locked shows the
 * shop instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NoteListWidgetTest {
    /**
     * The single widget id that every test binds and queries; the stored config is kept and
     * deleted under this id.
     */
    private static final int WIDGET_ID = 7;

    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    /**
     * The WeNoteOptions note list template as read before each test, written back after it.
     */
    private NoteListConfig savedTemplate;

    @Before
    public void keepTemplate() {
        savedTemplate = WeNoteOptions.INSTANCE.getNoteListConfig();
    }

    @After
    public void restore() {
        // Clearing purchases locks the paid note list feature again for the next test.
        BillingUtils.updatePurchases(Collections.emptyList());
        WeNoteOptions.INSTANCE.setNoteListConfig(savedTemplate);
    }

    @Test
    public void configuredForWorkStoresItAndListsTheWorkNotes() {
        // Two Work notes and one Home note, so the list must filter by label.
        TestSupport.insert(labelled("Report", "Work"));
        TestSupport.insert(labelled("Budget", "Work"));
        TestSupport.insert(labelled("Garden", "Home"));
        buyNoteList();

        Activity configure = configure("Work");
        // The configure activity must finish with RESULT_OK and store a Custom tab config named
        // after the label.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        NoteListConfig config = storedConfig();
        assertEquals(TabInfo.Type.Custom, config.getType());
        assertEquals("Work", config.getName());
        // Waits until the list itself is shown, not merely until some view exists for the widget.
        View widget = widget("the list", view -> shows(view, android.R.id.list));
        assertEquals("Work", ((TextView) widget.findViewById(R.id.title_text_view)).getText().toString());
        List<String> titles = rowTitles();
        // Sorted here because only the set of titles is checked in this test, not their order.
        Collections.sort(titles);
        assertEquals(List.of("Budget", "Report"), titles);

        // Removing the widget must also delete its stored config.
        removeWidget();
        TestSupport.waitUntil("config deleted", () -> storedConfig() == null);
    }

    @Test
    public void lockedWidgetShowsTheShopUntilNoteListIsBought() {
        // The only note is archived, so the All tab has nothing to list once the widget is
        // unlocked.
        Note archived = TestSupport.note("Old receipt", "");
        archived.getPlainNote().setArchived(true);
        TestSupport.insert(archived);

        Context context = TestSupport.context();
        // No purchase is recorded at this point, so the widget is configured while locked.
        configure(context.getString(R.string.all));
        View widget = widget("the shop", view -> shows(view, R.id.shop_linear_layout));
        assertFalse(shows(widget, android.R.id.list));
        widget.findViewById(R.id.shop_button).performClick();
        FragmentActivity shop = startNext(ShopLauncherFragmentActivity.class);
        // The shop launcher hosts the shop dialog under this tag.
        DialogFragment shopDialog = (DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("SHOP_DIALOG_FRAGMENT");
        assertNotNull(shopDialog);

        // Buying while the shop is open and then cancelling its dialog must close the launcher and
        // unlock the widget.
        buyNoteList();
        shopDialog.getDialog().cancel();
        TestSupport.idle(3);
        assertTrue(shop.isFinishing());
        // The All list holds no archived note, so the widget says so instead of showing an empty list.
        widget = widget("the empty text", view -> shows(view, R.id.empty_text_view));
        assertEquals(context.getString(R.string.no_note_found_template, context.getString(R.string.all)),
                ((TextView) widget.findViewById(R.id.empty_text_view)).getText().toString());
    }

    @Test
    public void sortButtonSortsTheListAndAddButtonAddsToTheLabel() {
        // The notes are inserted out of alphabetical order so that the sort choice changes the row
        // order.
        TestSupport.insert(labelled("Zeta", "Work"));
        TestSupport.insert(labelled("Alpha", "Work"));
        TestSupport.insert(labelled("Mid", "Work"));
        buyNoteList();
        configure("Work");
        View widget = widget("the list", view -> shows(view, android.R.id.list));

        widget.findViewById(R.id.sort_image_button).performClick();
        FragmentActivity sort = startNext(SortLauncherFragmentActivity.class);
        // Picking position 2 of the sort dialog must store SortInfo.Alphabet in this widget's
        // config and close the launcher.
        chooseFromList(sort, "SORT_INFO_DIALOG_FRAGMENT", 2);
        TestSupport.waitUntil("sort stored", () -> storedConfig().getSortInfo() == SortInfo.Alphabet);
        TestSupport.waitUntil("sort launcher closed", sort::isFinishing);
        // Unlike the first test, the rows are compared in the factory's own order.
        assertEquals(List.of("Alpha", "Mid", "Zeta"), rowTitles());

        // Quick add from a Work widget must open the editor with a new note already labelled Work.
        widget.findViewById(R.id.add_image_button).performClick();
        FragmentActivity quickAdd = startNext(QuickAddLauncherFragmentActivity.class);
        // Row 0 of the quick add dialog starts an activity whose intent carries the note as
        // INTENT_EXTRA_NOTE.
        chooseFromList(quickAdd, "QUICK_ADD_DIALOG_FRAGMENT", 0);
        Intent launch = shadowOf((Application) TestSupport.context()).getNextStartedActivity();
        Note note = launch.getParcelableExtra("INTENT_EXTRA_NOTE");
        assertEquals("Work", note.getPlainNote().getLabel());
    }

    @Test
    public void reminderWidgetIsRefreshedAfterMidnightWhileItExists() throws Exception {
        // Configuring the Reminder tab must both select reminder sorting and schedule the
        // refresher alarm that repeats daily.
        buyNoteList();
        configure(TestSupport.context().getString(R.string.reminder));
        assertEquals(SortInfo.Reminder, storedConfig().getSortInfo());
        widget("the empty text", view -> shows(view, R.id.empty_text_view));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) TestSupport.context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = refresher(alarms);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // One minute past the coming midnight.
        assertEquals(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + 60000,
                alarm.triggerAtTime);

        // A one-off date-time reminder a day ahead, added after the widget already shows its empty
        // text; the list is then awaited once the refresher alarm fires.
        Note reminded = TestSupport.note("Dentist", "");
        long tomorrow = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
        reminded.getPlainNote().setReminderType(Reminder.Type.DateTime);
        reminded.getPlainNote().setReminderRepeat(Repeat.NotRepeat);
        reminded.getPlainNote().setReminderTimestamp(tomorrow);
        reminded.getPlainNote().setReminderActiveTimestamp(tomorrow);
        TestSupport.insert(reminded);
        alarms.fireAlarm(alarm);
        widget("the list", view -> shows(view, android.R.id.list));

        // Without a reminder widget the next alarm cancels the refresher (its pending intent, as
        // Android drops an alarm whose pending intent is cancelled).
        removeWidget();
        TestSupport.waitUntil("config deleted", () -> storedConfig() == null);
        // Fires the refresher once more with no reminder widget left; the wait accepts either the
        // alarm being gone or its pending intent being cancelled.
        alarms.fireAlarm(refresher(alarms));
        TestSupport.waitUntil("alarm cancelled", () -> refresher(alarms) == null
                || shadowOf(refresher(alarms).operation).isCanceled());
    }

    /** The midnight refresher's alarm (the note's reminder has one too). */
    private static ShadowAlarmManager.ScheduledAlarm refresher(ShadowAlarmManager alarms) {
        // Identifies the refresher by the receiver class in the saved intent of each alarm's
        // PendingIntent, and returns null once no such alarm is scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(NoteListAppWidgetsRefresherBroadcastReceiver.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Records the note list purchase as the billing client's verified purchases are recorded. */
    private static void buyNoteList() {
        try {
            // The purchase JSON holds only productId, set to the note list SKU. Purchase's
            // constructor parses the JSON and can throw JSONException, which is rethrown as an
            // AssertionError so that callers need no throws clause.
            BillingUtils.updatePurchases(Collections.singletonList(
                    new Purchase("{\"productId\":\"" + Shop.NoteList.sku + "\"}", "signature")));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Places the widget as a home screen does: binds its id and runs its configure screen. */
    private static Activity configure(String tab) {
        Context context = TestSupport.context();
        // A host binds the id to the provider before it starts the configure activity.
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(WIDGET_ID,
                new ComponentName(context, NoteListAppWidgetProvider.class));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(context, NoteListAppWidgetConfigureFragmentActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        // setup takes the activity through create, start and resume, so its tab rows are laid out
        // before one is tapped.
        Activity activity = Robolectric.buildActivity(NoteListAppWidgetConfigureFragmentActivity.class, intent).setup().get();
        // The tab's row holds its title.
        ((View) TestSupport.shownText(activity, tab).getParent()).performClick();
        // The configure activity finishes once a tab is picked, and callers then read its result
        // code.
        TestSupport.waitUntil("configured", activity::isFinishing);
        return activity;
    }

    /** The home screen's broadcast when the user removes the widget. */
    private static void removeWidget() {
        Context context = TestSupport.context();
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(context, NoteListAppWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID));
    }

    private static View widget(String what, java.util.function.Predicate<View> condition) {
        AppWidgetManager manager = AppWidgetManager.getInstance(TestSupport.context());
        // The shadow's view for the id is read anew on each check, so the wait lasts until an
        // update both exists and satisfies the condition.
        TestSupport.waitUntil(what, () -> shadowOf(manager).getViewFor(WIDGET_ID) != null
                && condition.test(shadowOf(manager).getViewFor(WIDGET_ID)));
        // The view is read again after the wait because a later update may have replaced the view
        // that passed the check.
        return shadowOf(manager).getViewFor(WIDGET_ID);
    }

    /** Whether the view is shown in the widget (it is in no window, so isShown does not tell). */
    private static boolean shows(View widget, int id) {
        // Walks from the view with the id up through its parents to the widget root, and any
        // ancestor that is not VISIBLE hides it. A missing id, or a walk that never reaches the
        // widget, returns false.
        for (View view = widget.findViewById(id); view != null; view = (View) view.getParent()) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (view == widget) {
                return true;
            }
        }
        return false;
    }

    private static NoteListConfig storedConfig() {
        // Read off the main thread via onWorker; the result is null once the config for WIDGET_ID
        // has been deleted.
        return TestSupport.onWorker(() -> NoteListConfigRepository.INSTANCE.getConfigByWidgetId(WIDGET_ID));
    }

    /** The titles of the rows the widget's list service builds, in their order. */
    private static List<String> rowTitles() {
        Context context = TestSupport.context();
        // The same widget id extra goes on the service's intent and into onGetViewFactory, so the
        // factory builds the rows for this widget.
        Intent intent = new Intent(context, NoteListAppWidgetRemoteViewsService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(
                NoteListAppWidgetRemoteViewsService.class, intent).create().get().onGetViewFactory(intent);
        // onCreate comes before onDataSetChanged, the order in which a host calls them.
        factory.onCreate();
        // The host calls it on a binder thread; Room refuses the main one.
        TestSupport.onWorker(() -> {
            factory.onDataSetChanged();
            return null;
        });
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Each row's RemoteViews is applied with a new FrameLayout as its parent so that its
            // title text can be read.
            View row = factory.getViewAt(i).apply(context, new FrameLayout(context));
            titles.add(((TextView) row.findViewById(R.id.title_text_view)).getText().toString());
        }
        return titles;
    }

    /** Starts the activity a widget tap asked for, as Android does. */
    private static <A extends FragmentActivity> A startNext(Class<A> type) {
        // Idles so the tap's PendingIntent has started its activity, asserts that the started
        // intent names the expected class, and then builds that activity from the same intent so
        // it sees the tap's extras.
        TestSupport.idle(3);
        Intent next = shadowOf((Application) TestSupport.context()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, next).setup().get();
        TestSupport.idle(3);
        return activity;
    }

    private static void chooseFromList(FragmentActivity activity, String tag, int position) {
        // The tag finds the DialogFragment that the launcher shows. The click passes the row view,
        // its position and its id as a tap would, so the row at that position must already be laid
        // out.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        TestSupport.idle(3);
    }

    /**
     * An unsaved note with only a title and a label set.
     */
    private static Note labelled(String title, String label) {
        Note note = TestSupport.note(title, "");
        note.getPlainNote().setLabel(label);
        return note;
    }
}
