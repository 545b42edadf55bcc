/*
 * Tests reminder alarms with the clock held on Robolectric's SystemClock. Each test saves a note
 * whose reminder is due Monday at 09:00 and checks that saving sets its single alarm. It then
 * moves the clock and fires the alarm (fireAt), or drops all alarms as a reboot would (rebootOn)
 * and has them set again by the boot broadcast or by RepeatedReminderSchedulerWorker. Checks read
 * posted notifications from the shadow NotificationManager and alarms aimed at
 * AlarmBroadcastReceiver from the shadow AlarmManager. They also read the note's reminder
 * timestamps, which are awaited through NoteListViewModel2 because they change after the alarm is
 * handled.
 */
package com.melsavo.wenote.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.melsavo.wenote.NewGenericFragmentActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.model.DayOfWeekBitwise;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.NoteListViewModel2;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.note.NewNoteChecklistLauncherFragmentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.threeten.bp.DayOfWeek;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * A reminder's alarm fires, repeats and comes back after a boot. The reminder and repository code
 * is instrumented so that its clock is Robolectric's SystemClock: each alarm fires at its own time
 * (TestSupport, outside those packages, keeps the wall clock for its timeouts). Monday 7 January
 * 2030 09:00 is the reminder's time in every test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.melsavo.wenote.reminder", "com.melsavo.wenote.repository"})
public class ReminderAlarmTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    private final Context context = TestSupport.context();
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void mondayEarlyMorning() {
        // Monday 08:00, an hour before each reminder, so its time is still ahead when the note is
        // saved.
        SystemClock.setCurrentTimeMillis(at(7, 8));
    }

    @Test
    public void firingPostsNotificationAndMovesWeeklyReminderFromMondayToWednesday() {
        // Weekly, every week, on Monday and Wednesday, with an end of 0.
        long id = insertReminder("Dentist", Repeat.Weekly, 1,
                DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE.on(DayOfWeek.MONDAY).on(DayOfWeek.WEDNESDAY), 0);

        fireAt(at(7, 9));

        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Dentist", title(posted.get(0)));
        // From Monday 09:00, the next chosen day is Wednesday 9 January at 09:00.
        awaitActiveTimestamp(id, at(9, 9));
        // Exactly one reminder alarm remains: Monday's is gone and Wednesday's is set.
        assertEquals(Collections.singletonList(at(9, 9)), reminderAlarms());
    }

    @Test
    public void reminderEndingAfterTwoTimesStopsAfterTheSecond() {
        // Daily until Tuesday, as the repeat dialog stores "until" a date: the end of that day.
        long tuesdayEnd = LocalDate.of(2030, 1, 8).atTime(LocalTime.MAX).atZone(ZoneId.systemDefault())
                .toInstant().toEpochMilli();
        // Daily, ending at the last instant of Tuesday. Monday's firing moves it to Tuesday 09:00,
        // and Tuesday's firing would lead to Wednesday 09:00, past the end, so no alarm is left.
        long id = insertReminder("Pills", Repeat.Daily, 1, DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE, tuesdayEnd);

        fireAt(at(7, 9));
        awaitActiveTimestamp(id, at(8, 9));
        assertEquals(Collections.singletonList(at(8, 9)), reminderAlarms());

        fireAt(at(8, 9));
        assertEquals("Pills", title(notifications.getAllNotifications().get(0)));
        // After the last firing, the last timestamp is Tuesday 09:00 and the active timestamp is
        // not moved past it.
        PlainNote stamped = awaitNote(id, note -> note.getReminderLastTimestamp() == at(8, 9));
        assertEquals(at(8, 9), stamped.getReminderActiveTimestamp());
        assertTrue(reminderAlarms().isEmpty());
    }

    @Test
    public void pinnedNotificationOpensTheNoteOrIsDismissed() throws Exception {
        WeNoteApplication.getInstance().getPreferences().edit().putBoolean("PIN_TO_STATUS_BAR", true).commit();
        // A one-off reminder, with frequency 0.
        long id = insertReminder("Passport", Repeat.NotRepeat, 0, DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE, 0);

        fireAt(at(7, 9));

        // The notification is posted under the note id, cast to an int.
        Notification notification = notifications.getNotification((int) id);
        // Ongoing and no-clear flags keep the pinned notification from being swiped away.
        assertNotEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
        assertNotEquals(0, notification.flags & Notification.FLAG_NO_CLEAR);
        // The second action is Dismiss. Sending its intent removes the notification.
        assertEquals("Dismiss", notification.actions[1].title.toString());
        notification.actions[1].actionIntent.send();
        TestSupport.idle(3);
        assertTrue(notifications.getAllNotifications().isEmpty());

        // Open (also the tap on the notification) starts the launcher, which opens the note's editor.
        assertEquals(notification.contentIntent, notification.actions[0].actionIntent);
        // The content intent is also the first action's intent, so this covers both the tap and
        // Open.
        notification.contentIntent.send();
        // Robolectric records the started activity without creating it, so the launcher is built
        // from the intent.
        Intent launch = shadowOf(WeNoteApplication.getInstance()).getNextStartedActivity();
        assertEquals(NewNoteChecklistLauncherFragmentActivity.class.getName(), launch.getComponent().getClassName());
        NewNoteChecklistLauncherFragmentActivity launcher =
                Robolectric.buildActivity(NewNoteChecklistLauncherFragmentActivity.class, launch).setup().get();
        // The launcher starts the editor after some delay, so the test polls for it.
        TestSupport.waitUntil("the editor started", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NewGenericFragmentActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the whole note as a parcelable extra.
        Note opened = editor.getParcelableExtra("INTENT_EXTRA_NOTE");
        assertEquals("Passport", opened.getPlainNote().getTitle());
    }

    @Test
    public void bootCompletedSchedulesPendingRemindersAgain() {
        long id = insertReminder("Dentist", Repeat.Weekly, 1,
                DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE.on(DayOfWeek.MONDAY).on(DayOfWeek.WEDNESDAY), 0);
        // All alarms are dropped, and the clock is set to Tuesday at 10:00.
        rebootOn(8);
        // The process starts as Android starts it: its content providers first (WorkManager's).
        context.getContentResolver()
                .acquireContentProviderClient(context.getPackageName() + ".workmanager-init").close();

        // Delivered only after the provider above has been reached, so the receiver's work runs
        // with WorkManager set up.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Scheduling after the boot finishes later, so the alarms are polled.
        TestSupport.waitUntil("the alarm set again", () -> !reminderAlarms().isEmpty());
        // After Tuesday 10:00, the next reminder time is Wednesday at 09:00.
        assertEquals(Collections.singletonList(at(9, 9)), reminderAlarms());
        awaitActiveTimestamp(id, at(9, 9));
    }

    @Test
    public void dailySchedulerSetsMissedRepeatingRemindersAgain() throws Exception {
        long id = insertReminder("Dentist", Repeat.Weekly, 1,
                DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE.on(DayOfWeek.MONDAY).on(DayOfWeek.WEDNESDAY), 0);
        rebootOn(8);
        // No executors or runtime services: doWork is called directly below.
        RepeatedReminderSchedulerWorker worker = new RepeatedReminderSchedulerWorker(context,
                new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                        new WorkerParameters.RuntimeExtras(), 0, null, null, null, null, null));

        TestSupport.onWorker(worker::doWork);

        // The worker finds the same next time as the boot path does.
        assertEquals(Collections.singletonList(at(9, 9)), reminderAlarms());
        awaitActiveTimestamp(id, at(9, 9));
    }

    /** A time in the week of Monday 7 January 2030, in the device's zone. */
    private static long at(int dayOfMonth, int hour) {
        // Resolved in the device's default zone. For example, at(9, 9) is Wednesday 9 January 2030
        // at 09:00 local time.
        return LocalDate.of(2030, 1, dayOfMonth).atTime(hour, 0).atZone(ZoneId.systemDefault())
                .toInstant().toEpochMilli();
    }

    /** Saves a note with a reminder at Monday 09:00, as the note list saves it (which sets its alarm). */
    private long insertReminder(String title, Repeat repeat, int frequency, DayOfWeekBitwise days, long end) {
        Note note = TestSupport.note(title, "");
        // A date-and-time reminder due Monday at 09:00, with the given repeat, end, frequency and
        // days.
        ReminderUtils.applyReminder(note,
                Reminder.newInstance(Reminder.Type.DateTime, repeat, at(7, 9), end, frequency, days));
        long id = TestSupport.insert(note);
        // Saving must set exactly one reminder alarm, at Monday 09:00, before the test goes on.
        assertEquals(Collections.singletonList(at(7, 9)), reminderAlarms());
        return id;
    }

    /** The clock reaches the reminder's alarm, which goes off. */
    private void fireAt(long time) {
        // The clock moves first, so the receiver sees the alarm's own time as now.
        SystemClock.setCurrentTimeMillis(time);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms due at exactly this time fire. Any others stay pending.
            if (alarm.getTriggerAtMs() == time) {
                alarms.fireAlarm(alarm);
            }
        }
        TestSupport.idle(3);
    }

    /** A reboot drops every pending alarm; the device comes back on the given day at 10:00. */
    private void rebootOn(int dayOfMonth) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Cancelling through AlarmManager removes each alarm from the shadow's schedule.
            alarmManager.cancel(alarm.operation);
        }
        SystemClock.setCurrentTimeMillis(at(dayOfMonth, 10));
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private List<Long> reminderAlarms() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Alarms are kept only when their saved intent targets AlarmBroadcastReceiver. Alarms
            // that other components schedule are skipped.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(AlarmBroadcastReceiver.class.getName())) {
                times.add(alarm.getTriggerAtMs());
            }
        }
        return times;
    }

    private static void awaitActiveTimestamp(long id, long expected) {
        awaitNote(id, note -> note.getReminderActiveTimestamp() == expected);
    }

    private static PlainNote awaitNote(long id, Predicate<PlainNote> condition) {
        // Waits on the view model's note list until the note with this id meets the condition.
        List<Note> notes = TestSupport.await(new NoteListViewModel2().getAllNotes(), list -> list.stream().anyMatch(
                note -> note.getPlainNote().getId() == id && condition.test(note.getPlainNote())));
        return notes.stream().filter(note -> note.getPlainNote().getId() == id).findFirst().get().getPlainNote();
    }
}
