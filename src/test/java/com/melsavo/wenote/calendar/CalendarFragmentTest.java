/*
 * Robolectric tests drive the Calendar tab of MainActivity through real drawing and taps. Reminder
 * notes go into the test database before launch, the tab is selected, and the visible month view
 * is drawn into a bitmap so the pixels of colour index 7 can be counted inside one day's cell. The
 * same cell arithmetic gives the point that tapDay touches, which opens that day's dashboard
 * dialog. The first-day-of-week option lives in a shared singleton, so each test's starting value
 * is captured and restored afterwards.
 */
package com.melsavo.wenote.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.haibin.calendarview.CalendarView;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.NewGenericFragmentActivity;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.note.NewNoteChecklistLauncherFragmentActivity;
import com.melsavo.wenote.reminder.Reminder;
import com.melsavo.wenote.reminder.Repeat;
import com.melsavo.wenote.repository.WeNoteRoomDatabase;
import com.milo.postNotes.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import java.util.ArrayList;
import java.util.List;

/** The Calendar tab of the Notes screen: reminder days marked, a day's dashboard, a note made from a day. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class CalendarFragmentTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    /**
     * Captured when JUnit builds the instance for a test, so resetOptions puts back the value from
     * before this test changed it.
     */
    private final FirstDayOfWeek firstDayOfWeek = WeNoteOptions.INSTANCE.getFirstDayOfWeek();
    /**
     * Read once per test. Every day used here (10, 11, 12) exists in any month, so the tests work
     * on whichever month is current.
     */
    private final LocalDate today = LocalDate.now();

    @After
    public void resetOptions() {
        WeNoteOptions.INSTANCE.setFirstDayOfWeek(firstDayOfWeek);
    }

    @Test
    public void marksTheReminderDayAndItsDashboardListsAndOpensTheNote() {
        // Day 10 of this month at 09:00 local time, with colour index 7, so the month marks that
        // day and no other.
        long noteId = insertGreenReminder("Dentist", 10);
        MainActivity activity = TestSupport.launch();
        View month = openCalendarTab(activity);

        // Day 10 carries the mark and the unmarked day 11 has no pixel of that colour at all.
        assertTrue(markPixels(month, 10) > 0);
        assertEquals(0, markPixels(month, 11));

        // tapDay closes any open dashboard first. The rows are the title views of the notes listed
        // for day 10.
        List<TextView> rows = noteTitles(tapDay(month, 10));
        assertEquals(1, rows.size());
        assertEquals("Dentist", rows.get(0).getText().toString());
        // A tap on the note opens it in the editor.
        View card = rows.get(0);
        // Climbs from the title to the direct child of the RecyclerView, which is the row view
        // that the click is sent to.
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        // Pops the next intent started through the application, so each started activity is read
        // only once.
        Intent opened = shadowOf(WeNoteApplication.getInstance()).getNextStartedActivity();
        assertNotNull("a tap on the note opens nothing", opened);
        assertEquals(NewNoteChecklistLauncherFragmentActivity.class.getName(), opened.getComponent().getClassName());
        // The note travels as a parcelable under "INTENT_EXTRA_NOTE". Its id must equal the id
        // returned by the insert.
        assertEquals(noteId, ((Note) opened.getParcelableExtra("INTENT_EXTRA_NOTE")).getPlainNote().getId());

        // Day 11 has no reminder, so its dashboard lists no titles.
        assertTrue(noteTitles(tapDay(month, 11)).isEmpty());
    }

    @Test
    public void newNoteFromADayIsSavedWithThatDaysReminder() {
        MainActivity activity = TestSupport.launch();
        // No note is inserted, so the new note's reminder can come only from the tapped day 12.
        Dialog dashboard = tapDay(openCalendarTab(activity), 12);
        dashboard.findViewById(R.id.new_note_button).performClick();
        TestSupport.idle(3);

        // The launcher hands the note to the editor; its save button returns the note to the launcher.
        Intent launch = shadowOf(WeNoteApplication.getInstance()).getNextStartedActivity();
        // setup() takes the launcher to resumed. On start it opens the editor for a result, which
        // is read on the next line.
        Activity launcher = Robolectric.buildActivity(NewNoteChecklistLauncherFragmentActivity.class, launch).setup().get();
        ShadowActivity.IntentForResult edit = shadowOf(launcher).getNextStartedActivityForResult();
        NewGenericFragmentActivity editor = Robolectric.buildActivity(NewGenericFragmentActivity.class, edit.intent).setup().get();
        TestSupport.idle(3);
        ((EditText) editor.findViewById(R.id.body_edit_text)).setText("Buy a cake");
        editor.findViewById(R.id.confirm_image_button).performClick();
        // The editor's result is handed to the launcher by hand, because separately built
        // Robolectric activities do not pass results to each other. The launcher then saves the
        // note.
        shadowOf(launcher).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        List<Note> saved = new ArrayList<>();
        // The save completes later, so the database is polled. The list is cleared on each pass so
        // that a retry does not add the same notes twice.
        TestSupport.waitUntil("the saved note", () -> {
            saved.clear();
            saved.addAll(TestSupport.onWorker(() -> WeNoteRoomDatabase.getInstance().noteDao().getAllNotes()));
            return !saved.isEmpty();
        });
        PlainNote note = saved.get(0).getPlainNote();
        assertEquals("Buy a cake", note.getBody());
        assertEquals(Reminder.Type.DateTime, note.getReminderType());
        assertEquals(Repeat.NotRepeat, note.getReminderRepeat());
        // Only the date is compared, in the system zone, because the time of day given to the
        // reminder is not checked.
        assertEquals(today.withDayOfMonth(12),
                Instant.ofEpochMilli(note.getReminderTimestamp()).atZone(ZoneId.systemDefault()).toLocalDate());
    }

    @Test
    public void followsTheFirstDayOfWeekAndLunarOptions() {
        WeNoteOptions.INSTANCE.setFirstDayOfWeek(FirstDayOfWeek.Monday);
        // commit() writes the preference synchronously, before the activity that reads it is
        // launched.
        WeNoteApplication.getInstance().getPreferences().edit().putBoolean("SHOW_LUNAR_CALENDAR", true).commit();
        insertGreenReminder("Dentist", 10);
        MainActivity activity = TestSupport.launch();
        View month = openCalendarTab(activity);

        String[] weekdays = activity.getResources().getStringArray(R.array.calendar_custom_week);
        TextView firstColumn = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.ll_week)).getChildAt(0);
        // With Monday first, the first header column of ll_week must show entry 1 of
        // calendar_custom_week.
        assertEquals(weekdays[1], firstColumn.getText().toString());
        assertTrue(markPixels(month, 10) > 0);

        // The day's title is its date followed by the lunar date.
        Dialog dashboard = tapDay(month, 10);
        TextView title = dashboard.findViewById(R.id.alertTitle);
        // Midnight of day 10 in the system zone, formatted the same way the app formats short
        // dates.
        long day = today.withDayOfMonth(10).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        String date = ObjectUtils.formatShortDate(day);
        // The title must be the date, a no-break space (U+00A0), then one run of non-space
        // characters. The title itself is the failure message.
        assertTrue(title.getText().toString(), title.getText().toString().matches(date + "\u00A0\\S+"));
    }

    /**
     * Inserts a one-off DateTime reminder at 09:00 on the given day of this month and returns the
     * stored note's id.
     */
    private long insertGreenReminder(String title, int dayOfMonth) {
        Note note = TestSupport.note(title, "");
        PlainNote plainNote = note.getPlainNote();
        plainNote.setColorIndex(7);
        plainNote.setReminderType(Reminder.Type.DateTime);
        plainNote.setReminderRepeat(Repeat.NotRepeat);
        plainNote.setReminderTimestamp(
                today.withDayOfMonth(dayOfMonth).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        return TestSupport.insert(note);
    }

    /** Selects the Calendar tab and returns the month on screen once its days are drawn. */
    private static View openCalendarTab(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Matches the tab text to the calendar string ignoring case, and selects every tab
            // that matches.
            if (activity.getString(R.string.calendar).equalsIgnoreCase(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        // Lets the tab switch, the pager and the first drawing of the month settle.
        TestSupport.idle(10);
        CalendarView calendarView = activity.findViewById(R.id.calendar_view);
        // Month pages are looked up by a tag equal to their pager position, so the current item's
        // tag finds the month on screen.
        return calendarView.getMonthViewPager().findViewWithTag(calendarView.getMonthViewPager().getCurrentItem());
    }

    /** The cell of the day (of this month) in the grid, which starts on the first day of the week option. */
    private int cell(int dayOfMonth) {
        // Example: if the month starts on a day whose value is 3 and the first-day value is 1, the
        // offset is 2, so day 10 lands in cell 11 (row 1, column 4). With a first-day value of 7,
        // the offset is -4, floorMod makes it 3, and day 10 lands in cell 12.
        int offset = today.withDayOfMonth(1).getDayOfWeek().getValue()
                - WeNoteOptions.INSTANCE.getFirstDayOfWeek().dayOfWeek.getValue();
        // floorMod keeps the offset in 0..6, where % would give a negative value for a negative
        // offset.
        return Math.floorMod(offset, 7) + dayOfMonth - 1;
    }

    /** How many pixels of the day's cell show the green note's colour. */
    private int markPixels(View month, int dayOfMonth) {
        // Native graphics mode, set on the class, makes draw() paint real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888);
        month.draw(new Canvas(bitmap));
        Note note = new Note();
        note.getPlainNote().setColorIndex(7);
        // Takes the colour from a fresh note with the same index, so the count follows whatever
        // colour index 7 maps to.
        int green = note.getPlainNote().getSchemeColor();
        int width = month.getWidth() / 7;
        // Assumes a grid of 7 columns by 6 rows filling the whole month view.
        int height = month.getHeight() / 6;
        int left = cell(dayOfMonth) % 7 * width;
        int top = cell(dayOfMonth) / 7 * height;
        int count = 0;
        for (int x = left; x < left + width; x++) {
            for (int y = top; y < top + height; y++) {
                // Counts only exact colour matches, so blended edge pixels are not counted. One
                // exact pixel is enough for a mark.
                if (bitmap.getPixel(x, y) == green) {
                    count++;
                }
            }
        }
        return count;
    }

    private static List<TextView> noteTitles(Dialog dashboard) {
        // Keeps only the title_text_view of each listed note. When the day has no notes, the list
        // is empty.
        List<TextView> titles = TestSupport.findAll(dashboard.getWindow().getDecorView(), TextView.class);
        titles.removeIf(view -> view.getId() != R.id.title_text_view);
        return titles;
    }

    /** Taps the day's cell as a finger would and returns the day's dashboard. */
    private Dialog tapDay(View month, int dayOfMonth) {
        // Closes the last dashboard so that at most one is showing when the tap opens the next.
        Dialog shown = ShadowDialog.getLatestDialog();
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
        // Centre of the cell. For example, cell 11 is column 4, so x = 4.5 × width / 7.
        float x = (cell(dayOfMonth) % 7 + 0.5f) * month.getWidth() / 7;
        float y = (cell(dayOfMonth) / 7 + 0.5f) * month.getHeight() / 6;
        long now = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart form a tap rather than a long press.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle(5);
        return ShadowDialog.getLatestDialog();
    }
}
