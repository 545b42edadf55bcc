/*
 * Drives the reminder dialog from end to end under Robolectric. Each test inserts one note,
 * launches MainActivity and opens the dialog through openReminderDialog. It then picks spinner
 * items with positionOf and fills the nested picker dialogs, which dialogOf and find look up by
 * fragment tag. After OK is tapped, storedNote waits on NoteListViewModel2 until the single stored
 * note carries a reminder, and the test checks that note's reminder fields. storedNote needs the
 * list to hold exactly one note, which is why each test inserts only one.
 */
package com.melsavo.wenote.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.model.DayOfWeekBitwise;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.NoteListViewModel2;
import com.melsavo.wenote.model.PlainNote;
import com.milo.postNotes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.threeten.bp.DayOfWeek;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** Setting a reminder: the Notes screen's action mode opens the reminder dialog and its repeat dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ReminderDialogFragmentTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Test
    public void setsReminderForTomorrowAtNineAndSchedulesItsAlarm() {
        // The returned id is compared later with the request code of the reminder alarm's
        // PendingIntent.
        long id = TestSupport.insert(TestSupport.note("Dentist", "call"));
        MainActivity activity = TestSupport.launch();
        AlertDialog dialog = openReminderDialog(activity, "Dentist");

        Spinner dates = dialog.findViewById(R.id.date_spinner);
        // positionOf casts every item to ReminderDate, so the date spinner must hold only
        // ReminderDate items or the cast throws.
        dates.setSelection(positionOf(dates, item -> ((ReminderDate) item).getType() == ReminderDate.Type.Tomorrow));
        Spinner times = dialog.findViewById(R.id.time_spinner);
        // Choosing the Custom time item makes the dialog show a time picker fragment tagged
        // TIME_PICKER_DIALOG_FRAGMENT.
        times.setSelection(positionOf(times, item -> ((ReminderTime) item).getType() == ReminderTime.Type.Custom));
        // The picker fragment appears only after queued main-looper work runs. Without idling,
        // find returns null and getDialog throws a NullPointerException.
        TestSupport.idle(3);
        TimePickerDialog timePicker = (TimePickerDialog) dialogOf(activity, "TIME_PICKER_DIALOG_FRAGMENT");
        // The positive button delivers 9:00 back to the reminder dialog, which then holds tomorrow
        // at that time.
        timePicker.updateTime(9, 0);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Expected trigger is tomorrow at 09:00:00.000 in the default time zone. For example, run
        // on the 14th at 15:30 it is the 15th at 09:00. Seconds and milliseconds are zeroed
        // because the picker gives only hours and minutes.
        Calendar tomorrowAtNine = Calendar.getInstance();
        tomorrowAtNine.add(Calendar.DAY_OF_MONTH, 1);
        tomorrowAtNine.set(Calendar.HOUR_OF_DAY, 9);
        tomorrowAtNine.set(Calendar.MINUTE, 0);
        tomorrowAtNine.set(Calendar.SECOND, 0);
        tomorrowAtNine.set(Calendar.MILLISECOND, 0);
        long expected = tomorrowAtNine.getTimeInMillis();
        // Saving is asynchronous, so the test waits until the note shows a positive reminder
        // timestamp instead of reading at once.
        PlainNote stored = storedNote(note -> note.getReminderTimestamp() > 0);
        assertEquals(expected, stored.getReminderTimestamp());
        assertEquals(Repeat.NotRepeat, stored.getReminderRepeat());
        // For a reminder that does not repeat, the active timestamp equals the set timestamp.
        assertEquals(expected, stored.getReminderActiveTimestamp());

        // Only alarms whose PendingIntent targets AlarmBroadcastReceiver count, so alarms
        // scheduled by other components are ignored.
        List<Long> reminderAlarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(AlarmBroadcastReceiver.class.getName())) {
                reminderAlarms.add(alarm.getTriggerAtMs());
                assertEquals(id, shadowOf(alarm.operation).getRequestCode());
            }
        }
        // Exactly one receiver alarm at the expected time. A second schedule for the same note
        // would make this list two long.
        assertEquals(Collections.singletonList(expected), reminderAlarms);
    }

    @Test
    public void customRepeatStoresWeeklyOnChosenDaysUntilADate() {
        TestSupport.insert(TestSupport.note("Gym", ""));
        MainActivity activity = TestSupport.launch();
        AlertDialog dialog = openReminderDialog(activity, "Gym");

        Spinner repeats = dialog.findViewById(R.id.repeat_info_spinner);
        // The item carrying Repeat.None is the one that opens the custom repeat dialog, tagged
        // REPEAT_INFO_DIALOG_FRAGMENT.
        repeats.setSelection(positionOf(repeats, item -> ((RepeatInfo) item).repeat == Repeat.None));
        TestSupport.idle(3);
        AlertDialog repeatDialog = (AlertDialog) dialogOf(activity, "REPEAT_INFO_DIALOG_FRAGMENT");
        // Custom repeat is what the user asked for: the dialog opens with repeating switched on.
        assertTrue(((Switch) repeatDialog.findViewById(R.id.a_switch)).isChecked());
        Spinner repeat = repeatDialog.findViewById(R.id.repeat_spinner);
        // Weekly makes the day-of-week toggle buttons appear once the looper idles.
        repeat.setSelection(positionOf(repeat, item -> item == Repeat.Weekly));
        TestSupport.idle(3);
        // Toggles are matched by their shown text. Each one is clicked only when its state
        // differs, so exactly Mon and Wed end up checked whatever the defaults were.
        for (ToggleButton day : TestSupport.findAll(repeatDialog.getWindow().getDecorView(), ToggleButton.class)) {
            boolean wanted = day.getText().toString().equals("Mon") || day.getText().toString().equals("Wed");
            if (day.isChecked() != wanted) {
                day.performClick();
            }
        }
        Spinner end = repeatDialog.findViewById(R.id.end_spinner);
        // With End.Until selected, tapping the end text view opens a date picker tagged
        // DATE_PICKER_DIALOG_FRAGMENT.
        end.setSelection(positionOf(end, item -> item == End.Until));
        TestSupport.idle(3);
        repeatDialog.findViewById(R.id.end_text_view).performClick();
        TestSupport.idle(3);
        DatePickerDialog datePicker = (DatePickerDialog) dialogOf(activity, "DATE_PICKER_DIALOG_FRAGMENT");
        // The end date is 20 days from today; for example, from 25 March it is 14 April.
        Calendar until = Calendar.getInstance();
        until.add(Calendar.DAY_OF_MONTH, 20);
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so the value
        // passes straight through.
        datePicker.updateDate(until.get(Calendar.YEAR), until.get(Calendar.MONTH), until.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(3);
        repeatDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(3);
        // The repeat spinner's selected view shows the summary built from the confirmed choices.
        // The message argument prints that text if the check fails.
        String description = ((TextView) repeats.getSelectedView()).getText().toString();
        assertTrue(description, description.startsWith("Repeats weekly on Mon, Wed, until "));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        PlainNote stored = storedNote(note -> note.getReminderTimestamp() > 0);
        assertEquals(Repeat.Weekly, stored.getReminderRepeat());
        assertEquals(1, stored.getReminderRepeatFrequency());
        // The expected bit set is built from the empty set by turning on Monday and Wednesday.
        assertEquals(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE.on(DayOfWeek.MONDAY).on(DayOfWeek.WEDNESDAY),
                stored.getReminderDayOfWeekBitwise());
        // The stored end is the last millisecond of the chosen day, 23:59:59.999 local time.
        until.set(Calendar.HOUR_OF_DAY, 23);
        until.set(Calendar.MINUTE, 59);
        until.set(Calendar.SECOND, 59);
        until.set(Calendar.MILLISECOND, 999);
        assertEquals(until.getTimeInMillis(), stored.getReminderEndTimestamp());
    }

    /** Long-presses the note's card to start action mode and taps the reminder action. */
    private static AlertDialog openReminderDialog(MainActivity activity, String title) {
        View card = null;
        // The list fills in asynchronously, so each round idles once and scans every
        // RecyclerView's children for an exactly matching title. After 100 rounds without a match,
        // card stays null and the long click throws.
        for (int round = 0; round < 100 && card == null; round++) {
            TestSupport.idle(1);
            for (RecyclerView list : TestSupport.findAll(activity.getWindow().getDecorView(), RecyclerView.class)) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView text = list.getChildAt(i).findViewById(R.id.title_text_view);
                    if (text != null && title.contentEquals(text.getText())) {
                        card = list.getChildAt(i);
                    }
                }
            }
        }
        // The long click starts action mode, whose menu holds the reminder action clicked next.
        card.performLongClick();
        TestSupport.idle(3);
        activity.findViewById(R.id.action_reminder).performClick();
        TestSupport.idle(5);
        return (AlertDialog) dialogOf(activity, "REMINDER_DIALOG_FRAGMENT");
    }

    /**
     * Finds the DialogFragment by tag anywhere in the fragment tree and returns its Dialog. A
     * missing tag gives null, so the cast passes and getDialog throws.
     */
    private static Dialog dialogOf(MainActivity activity, String tag) {
        return ((DialogFragment) find(activity.getSupportFragmentManager(), tag)).getDialog();
    }

    /**
     * Depth-first: tries the manager's own tag lookup, then each attached fragment's child manager
     * in order, stopping at the first match. Returns null when no fragment at any depth has the
     * tag.
     */
    private static Fragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (int i = 0; found == null && i < manager.getFragments().size(); i++) {
            found = find(manager.getFragments().get(i).getChildFragmentManager(), tag);
        }
        return found;
    }

    /**
     * Returns the first position whose item satisfies the predicate, or fails the test when no
     * item does.
     */
    private static int positionOf(Spinner spinner, Predicate<Object> wanted) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (wanted.test(spinner.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError("no such item");
    }

    /**
     * Blocks in TestSupport.await until the observed list has exactly one note meeting the
     * condition, then returns that note. A second stored note would keep the wait from ever
     * succeeding.
     */
    private static PlainNote storedNote(Predicate<PlainNote> condition) {
        List<Note> notes = TestSupport.await(new NoteListViewModel2().getAllNotes(),
                list -> list.size() == 1 && condition.test(list.get(0).getPlainNote()));
        return notes.get(0).getPlainNote();
    }
}
