/*
 * Reminder logic for notes: it works out when a reminder next fires and which days it falls on,
 * arms and cancels exact system alarms for it, and builds its description text.
 * computeNextOccurrence and getOccurrencesBetween do the date arithmetic in the system zone. They
 * step from the first occurrence by whole multiples of the repeat frequency through
 * computePeriodOffset or advanceWeeks. For weekly reminders with chosen days, they scan the days
 * before and after a start date in the user's week layout, using tables the static initializer
 * builds once for three week starts. Scheduling runs through scheduleNextReminder, which stores
 * the next occurrence as the note's active timestamp, then rescheduleAlarm, which cancels the
 * note's alarm and installs a new one keyed by the note id and carrying the note as JSON. Other
 * helpers enqueue a daily WorkManager job, create the notification channel, and check the reminder
 * sound against a lazily cached default.
 */
package com.melsavo.wenote.reminder;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.AlarmManagerCompat;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.calendar.FirstDayOfWeek;
import com.melsavo.wenote.model.DayOfWeekBitwise;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.preference.RingtonePreferenceDialog;
import com.melsavo.wenote.repository.NoteRepository;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.chrono.ChronoZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.TemporalAdjusters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class ReminderUtils {

    /**
     * Maps each of the seven DayOfWeek values to its short-name string resource; getDayName
     * unboxes the lookup, so every day must be present, which the static block ensures.
     */
    private static final Map<DayOfWeek, Integer> weekdayStringIds = new HashMap<>();
    /**
     * For each week start built in the static block, maps a weekday to the weekdays that precede
     * it within that week, in week order. Example for a Monday start: WEDNESDAY maps to [MONDAY,
     * TUESDAY].
     */
    private static final Map<FirstDayOfWeek, Map<DayOfWeek, List<DayOfWeek>>> daysBeforeByWeekStart = new HashMap<>();
    /**
     * Same layout as daysBeforeByWeekStart but holding the weekdays that follow. For a Monday
     * start, WEDNESDAY maps to [THURSDAY, FRIDAY, SATURDAY, SUNDAY], and the last day of the week
     * maps to an empty list.
     */
    private static final Map<FirstDayOfWeek, Map<DayOfWeek, List<DayOfWeek>>> daysAfterByWeekStart = new HashMap<>();

    /**
     * Cache for getDefaultRingtone; null until the first call resolves it.
     */
    private static String defaultRingtone;

    static {
        weekdayStringIds.put(DayOfWeek.SUNDAY, R.string.sun);
        weekdayStringIds.put(DayOfWeek.MONDAY, R.string.mon);
        weekdayStringIds.put(DayOfWeek.TUESDAY, R.string.tue);
        weekdayStringIds.put(DayOfWeek.WEDNESDAY, R.string.wed);
        weekdayStringIds.put(DayOfWeek.THURSDAY, R.string.thu);
        weekdayStringIds.put(DayOfWeek.FRIDAY, R.string.fri);
        weekdayStringIds.put(DayOfWeek.SATURDAY, R.string.sat);

        // Only three week starts get tables: Sunday, Monday and Saturday. These are the only keys
        // getEnabledDaysBefore and getEnabledDaysAfter can find in the two maps.
        Map<DayOfWeek, List<DayOfWeek>> daysBeforeForSundayStartingWeek = new HashMap<>();
        Map<DayOfWeek, List<DayOfWeek>> daysAfterForSundayStartingWeek = new HashMap<>();

        Map<DayOfWeek, List<DayOfWeek>> daysBeforeForMondayStartingWeek = new HashMap<>();
        Map<DayOfWeek, List<DayOfWeek>> daysAfterForMondayStartingWeek = new HashMap<>();

        Map<DayOfWeek, List<DayOfWeek>> daysBeforeForSaturdayStartingWeek = new HashMap<>();
        Map<DayOfWeek, List<DayOfWeek>> daysAfterForSaturdayStartingWeek = new HashMap<>();

        // Each list is a rotation of Sunday..Saturday beginning at the given start, so a day's
        // index in it is its position within that week.
        List<DayOfWeek> daysOfSundayStartingWeek =
            getWeekDaysStartingFrom(FirstDayOfWeek.Sunday);
        List<DayOfWeek> daysOfMondayStartingWeek =
            getWeekDaysStartingFrom(FirstDayOfWeek.Monday);
        List<DayOfWeek> daysOfSaturdayStartingWeek =
            getWeekDaysStartingFrom(FirstDayOfWeek.Saturday);

        // getDaysBefore and getDaysAfter return subList views of the week list. These views stay
        // valid because the week lists are not modified after this block.
        for (DayOfWeek day : daysOfSundayStartingWeek) {
            daysBeforeForSundayStartingWeek.put(
                day, getDaysBefore(day, daysOfSundayStartingWeek));
            daysAfterForSundayStartingWeek.put(
                day, getDaysAfter(day, daysOfSundayStartingWeek));
        }

        for (DayOfWeek day : daysOfMondayStartingWeek) {
            daysBeforeForMondayStartingWeek.put(
                day, getDaysBefore(day, daysOfMondayStartingWeek));
            daysAfterForMondayStartingWeek.put(
                day, getDaysAfter(day, daysOfMondayStartingWeek));
        }

        for (DayOfWeek day : daysOfSaturdayStartingWeek) {
            daysBeforeForSaturdayStartingWeek.put(
                day, getDaysBefore(day, daysOfSaturdayStartingWeek));
            daysAfterForSaturdayStartingWeek.put(
                day, getDaysAfter(day, daysOfSaturdayStartingWeek));
        }

        ReminderUtils.daysBeforeByWeekStart.put(
            FirstDayOfWeek.Sunday, daysBeforeForSundayStartingWeek);
        ReminderUtils.daysAfterByWeekStart.put(
            FirstDayOfWeek.Sunday, daysAfterForSundayStartingWeek);

        ReminderUtils.daysBeforeByWeekStart.put(
            FirstDayOfWeek.Monday, daysBeforeForMondayStartingWeek);
        ReminderUtils.daysAfterByWeekStart.put(
            FirstDayOfWeek.Monday, daysAfterForMondayStartingWeek);

        ReminderUtils.daysBeforeByWeekStart.put(
            FirstDayOfWeek.Saturday, daysBeforeForSaturdayStartingWeek);
        ReminderUtils.daysAfterByWeekStart.put(
            FirstDayOfWeek.Saturday, daysAfterForSaturdayStartingWeek);

        // Left null so the first getDefaultRingtone call reads the resource array.
        defaultRingtone = null;
    }

    /**
     * Nudges a timestamp later in the system zone. Before 23:00 it adds an hour (22:30 becomes
     * 23:30). During the 23:00 hour it adds only a minute (23:30 becomes 23:31). At 23:59 it
     * returns the timestamp unchanged.
     */
    public static long advanceTimestamp(long timestamp) {
        ZoneId zone = TimeZones.systemZone();
        ZonedDateTime dateTime = Instant.ofEpochMilli(timestamp).atZone(zone);
        if (dateTime.getHour() < 23) {
            return toEpochMillis(dateTime.plusHours(1L));
        }

        return dateTime.getMinute() < 59 ? toEpochMillis(dateTime.plusMinutes(1L)) : timestamp;
    }

    /**
     * Next occurrence of the note's reminder, searching from the current time with seconds and
     * milliseconds dropped; returns 0 when none remains. Unlike scheduleNextReminder, it writes
     * nothing to the note.
     */
    public static long getNextReminderTime(Note note) {
        PlainNote plainNote = note.getPlainNote();

        return computeNextOccurrence(
            plainNote.getReminderType(),
            plainNote.getReminderRepeat(),
            plainNote.getReminderRepeatFrequency(),
            plainNote.getReminderDayOfWeekBitwise(),
            plainNote.getReminderTimestamp(),
            plainNote.getReminderEndTimestamp(),
            truncateToHour(System.currentTimeMillis()),
            WeNoteOptions.INSTANCE.getFirstDayOfWeek());
    }

    // Returns the timestamp of the next reminder triggering.
    public static long scheduleNextReminder(Note note, long currentTimeMillis) {
        PlainNote plainNote = note.getPlainNote();

        Reminder.Type type = plainNote.getReminderType();
        Repeat repeat = plainNote.getReminderRepeat();
        int repeatFrequency = plainNote.getReminderRepeatFrequency();
        DayOfWeekBitwise dayOfWeekBitwise = plainNote.getReminderDayOfWeekBitwise();
        long timestamp = plainNote.getReminderTimestamp();
        long endTimestamp = plainNote.getReminderEndTimestamp();

        // Searches from currentTimeMillis with no offset; computeOccurrenceWithFrequency truncates
        // the search point to the minute.
        long nextReminderTime = computeOccurrenceWithFrequency(
            type,
            repeat,
            repeatFrequency,
            dayOfWeekBitwise,
            timestamp,
            endTimestamp,
            currentTimeMillis,
            0);
        ObjectUtils.check(nextReminderTime >= 0);

        // An occurrence earlier than currentTimeMillis but within the same minute still passes,
        // because getDelayUntil gives it a delay of 0.
        if (!isAtOrAfter(nextReminderTime, currentTimeMillis)) {
            return 0;
        }

        if (nextReminderTime > 0) {
            // Writes the new active timestamp onto the note passed in. No alarm is installed here;
            // rescheduleAlarm does that with the returned value.
            plainNote.setReminderActiveTimestamp(nextReminderTime);
        }

        return nextReminderTime;
    }

    /**
     * Computes and stores the next reminder only when the list is sorted by reminder and the note
     * has a reminder type. Otherwise it returns 0 without touching the note.
     */
    public static long scheduleReminderBySort(
        Note note,
        long currentTimeMillis,
        SortInfo sortInfo) {
        if (isExcludedFromSort(note, sortInfo)) {
            return 0;
        }

        return scheduleNextReminder(note, currentTimeMillis);
    }

    // Returns the timestamp of the next reminder triggering.
    static long scheduleNextOccurrence(
        Note note,
        Reminder.Type reminderType,
        Repeat reminderRepeat,
        int reminderRepeatFrequency,
        DayOfWeekBitwise dayOfWeekBitwise,
        long reminderTimestamp,
        long reminderEndTimestamp,
        long reminderActiveTimestamp,
        long currentTimeMillis,
        long timeOffset) {
        // timeOffset shifts the search point, so the occurrence looked for can be after a time
        // other than now. The result is still compared with the real currentTimeMillis below.
        long nextReminderTime = computeOccurrenceWithFrequency(
            reminderType,
            reminderRepeat,
            reminderRepeatFrequency,
            dayOfWeekBitwise,
            reminderTimestamp,
            reminderEndTimestamp,
            currentTimeMillis,
            timeOffset);

        ObjectUtils.check(nextReminderTime >= 0);

        if (nextReminderTime == 0) {
            return 0;
        }

        // A stored active timestamp at or past the new occurrence means the note already records
        // that time or a later one. In that case nothing is rescheduled and 0 is returned.
        if (reminderActiveTimestamp >= nextReminderTime) {
            return 0;
        }

        if (!isAtOrAfter(nextReminderTime, currentTimeMillis)) {
            return 0;
        }

        // The old alarm for this note id is cancelled only once a new one is about to be set, so
        // every early return above leaves any existing alarm in place.
        cancelSystemAlarm(note.getPlainNote().getId());

        // The new active timestamp is set on note.copy(). That copy is serialized into the alarm
        // intent, so the receiver gets the new time.
        Note notecopy = note.copy();
        notecopy.getPlainNote().setReminderActiveTimestamp(nextReminderTime);
        installSystemAlarm(notecopy);

        return nextReminderTime;
    }

    /**
     * Truncates currentTimeMillis + timeOffset to the minute and passes it to
     * computeNextOccurrence with the configured first day of week. Example: now 10:37:45 with an
     * offset of one hour searches from 11:37:00.
     */
    private static long computeOccurrenceWithFrequency(
        Reminder.Type reminderType,
        Repeat reminderRepeat,
        int reminderRepeatFrequency,
        DayOfWeekBitwise dayOfWeekBitwise,
        long reminderTimestamp,
        long reminderEndTimestamp,
        long currentTimeMillis,
        long timeOffset) {
        long searchFrom = truncateToHour(currentTimeMillis + timeOffset);

        long nextReminderTime = computeNextOccurrence(
            reminderType,
            reminderRepeat,
            reminderRepeatFrequency,
            dayOfWeekBitwise,
            reminderTimestamp,
            reminderEndTimestamp,
            searchFrom,
            WeNoteOptions.INSTANCE.getFirstDayOfWeek());
        ObjectUtils.check(nextReminderTime >= 0);
        return nextReminderTime;
    }

    /**
     * Returns the earliest occurrence at or after searchFrom in the system zone, or 0 when the
     * reminder is inactive or the occurrence falls after a non-zero end. The checks below reject
     * inconsistent input: type and repeat must both be None or both be set, a set type needs a
     * positive timestamp, and None or NotRepeat must have frequency 0 while other repeats need a
     * positive one.
     */
    public static long computeNextOccurrence(
        Reminder.Type reminderType,
        Repeat reminderRepeat,
        int reminderRepeatFrequency,
        DayOfWeekBitwise dayOfWeekBitwise,
        long reminderTimestamp,
        long reminderEndTimestamp,
        long searchFrom,
        FirstDayOfWeek firstDayOfWeek) {
        ObjectUtils.check(reminderType != null);
        ObjectUtils.check(reminderRepeat != null);

        ObjectUtils.check(
            reminderType == Reminder.Type.None &&
                reminderRepeat == Repeat.None ||
                reminderType != Reminder.Type.None &&
                    reminderRepeat != Repeat.None);

        ObjectUtils.check(
            reminderType == Reminder.Type.None &&
                reminderTimestamp == 0 ||
                reminderType != Reminder.Type.None &&
                    reminderTimestamp > 0);

        ObjectUtils.check(isNonRepeating(reminderRepeat) && reminderRepeatFrequency == 0 ||
                !isNonRepeating(reminderRepeat) && reminderRepeatFrequency > 0);

        ObjectUtils.check(dayOfWeekBitwise != null);

        // isReminderActive rules out cleared reminders, ended ones, and a one-off whose time is
        // before searchFrom. Past this point, a NotRepeat reminder still lies ahead and leaves at
        // the next return.
        if (!isReminderActive(
            reminderType,
            reminderRepeat,
            reminderTimestamp,
            reminderEndTimestamp,
            searchFrom)) {
            return 0;
        }

        // A start still ahead is itself the next occurrence for every repeat except Weekly, where
        // the chosen weekdays may exclude the start's own day.
        if (reminderTimestamp >= searchFrom &&
            reminderRepeat != Repeat.Weekly) {
            return reminderTimestamp;
        }

        ZoneId zone = TimeZones.systemZone();
        // Repeats are stepped from the first occurrence in the system zone, so occurrences keep
        // its local time of day.
        ZonedDateTime originalDate = Instant.ofEpochMilli(reminderTimestamp).atZone(zone);
        // Weekly and still ahead: the original timestamp counts only when no days are selected or
        // dayOfWeekBitwise accepts originalDate.getDayOfWeek(); otherwise the search below runs.
        if (reminderTimestamp >= searchFrom) {
            ObjectUtils.check(reminderRepeat == Repeat.Weekly);
            if (dayOfWeekBitwise.equals(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE)) {
                return reminderTimestamp;
            }

            if (dayOfWeekBitwise.isOn(originalDate.getDayOfWeek())) {
                return reminderTimestamp;
            }
        }

        ZonedDateTime nextOccurrence = null;
        ZonedDateTime searchFromDate = Instant.ofEpochMilli(searchFrom).atZone(zone);
        // Daily, monthly, yearly and weekly-without-days repeats all land on the first frequency
        // step from the original that is not before searchFrom. Example: every 3 days from Monday
        // 09:00, searching from Friday 10:00, gives Sunday 09:00.
        if (reminderRepeat == Repeat.Daily) {
            nextOccurrence = addPeriods(
                originalDate,
                searchFromDate,
                ChronoUnit.DAYS,
                reminderRepeatFrequency);
        } else if (reminderRepeat == Repeat.Weekly) {
            if (dayOfWeekBitwise.equals(
                DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE)) {
                nextOccurrence = addPeriods(
                    originalDate,
                    searchFromDate,
                    ChronoUnit.WEEKS,
                    reminderRepeatFrequency);
            } else {
                // startDate is the original advanced by a whole multiple of the frequency in
                // weeks, and may still be before searchFrom. Example (Sunday week start, Monday
                // and Wednesday chosen, weekly): the original is Monday 09:00 and the search
                // starts on the Tuesday eight days later at 10:00. startDate becomes the Monday
                // seven days after the original, which is too early. No chosen day precedes
                // Monday, and the days after give Wednesday 09:00.
                ZonedDateTime startDate = advanceWeeks(
                    originalDate, searchFromDate, reminderRepeatFrequency);

                while (true) {
                    DayOfWeek startWeekday = startDate.getDayOfWeek();

                    nextOccurrence = null;
                    if (dayOfWeekBitwise.isOn(startWeekday) &&
                        !startDate.isBefore(searchFromDate)) {
                        nextOccurrence = startDate;
                    }

                    List<DayOfWeek> daysBefore =
                        getEnabledDaysBefore(startWeekday, dayOfWeekBitwise, firstDayOfWeek);
                    // Walks from the nearest earlier chosen day backward, and each valid date
                    // overwrites the candidate. So the earliest date in that week not before the
                    // original or searchFrom wins. The walk stops at the first date that is too
                    // early, because the rest are earlier still.
                    for (int i = daysBefore.size() - 1; i >= 0; --i) {
                        DayOfWeek before = daysBefore.get(i);
                        ObjectUtils.check(before != startWeekday);

                        // previous() gives the nearest such weekday strictly before startDate,
                        // keeping its time of day.
                        ZonedDateTime convertedDate = startDate.with(TemporalAdjusters.previous(before));

                        if (convertedDate.isBefore(originalDate) ||
                            convertedDate.isBefore(searchFromDate)) {
                            break;
                        }

                        nextOccurrence = convertedDate;
                    }

                    // Later days are tried only when neither startDate nor an earlier day
                    // qualified. They are tried in week order, taking the first that is not before
                    // the original or searchFrom.
                    if (nextOccurrence == null) {
                        List<DayOfWeek> daysAfter =
                            getEnabledDaysAfter(startWeekday, dayOfWeekBitwise, firstDayOfWeek);
                        for (DayOfWeek after : daysAfter) {
                            ObjectUtils.check(after != startWeekday);

                            ZonedDateTime convertedDate = startDate.with(TemporalAdjusters.next(after));

                            if (convertedDate.isBefore(originalDate) ||
                                convertedDate.isBefore(searchFromDate)) {
                                continue;
                            }

                            nextOccurrence = convertedDate;
                            break;
                        }
                    }

                    // With no candidate the same scan runs again from
                    // startDate.plusWeeks(reminderRepeatFrequency); finding a candidate is the loop's only
                    // exit.
                    if (nextOccurrence != null) {
                        break;
                    }

                    startDate = startDate.plusWeeks(reminderRepeatFrequency);
                }
            }
        } else if (reminderRepeat == Repeat.Monthly) {
            nextOccurrence = addPeriods(
                originalDate,
                searchFromDate,
                ChronoUnit.MONTHS,
                reminderRepeatFrequency);
        } else if (reminderRepeat == Repeat.Yearly) {
            nextOccurrence = addPeriods(
                originalDate,
                searchFromDate,
                ChronoUnit.YEARS,
                reminderRepeatFrequency);
        } else {
            ObjectUtils.check(false);
        }

        long nextOccurrenceTimestamp = nextOccurrence == null ? 0 :
            toEpochMillis(nextOccurrence);

        // An end timestamp of 0 means no end. Otherwise an occurrence after the end yields 0,
        // while one exactly equal to the end is kept.
        if (reminderEndTimestamp == 0) {
            return nextOccurrenceTimestamp;
        }

        if (nextOccurrenceTimestamp > reminderEndTimestamp) {
            return 0;
        }

        return nextOccurrenceTimestamp;
    }

    public static long toEpochMillis(ZonedDateTime dateTime) {
        return dateTime.toInstant().toEpochMilli();
    }

    /**
     * Whole weeks from from to to, rounded up to a multiple of frequency; 0 when to is not after
     * from. ChronoUnit.WEEKS.between counts only complete weeks, so the result can leave from
     * short of to. Example: a gap of 8 days 1 hour gives 1 with frequency 1 and 3 with frequency
     * 3.
     */
    public static long countWeeksBetween(
        ZonedDateTime from,
        ZonedDateTime to,
        int frequency) {
        ObjectUtils.check(frequency >= 1);

        if (!from.isBefore(to)) {
            return 0;
        }

        long weeks = ChronoUnit.WEEKS.between(from, to);

        ObjectUtils.check(weeks >= 0);
        long count = (int)Math.ceil(weeks / (double)frequency) * frequency;
        return count;
    }

    /**
     * Moves reminderDate forward by the offset computePeriodOffset finds, giving the earliest
     * frequency step not before searchFromDate. A reminderDate already at or after searchFromDate
     * is returned as is.
     */
    public static ZonedDateTime addPeriods(
        ZonedDateTime reminderDate,
        ZonedDateTime searchFromDate,
        ChronoUnit period,
        int frequency) {
        ObjectUtils.check(frequency >= 1);

        long periods = computePeriodOffset(
            reminderDate, searchFromDate, period, frequency);
        return periods > 0 ? reminderDate.plus(periods, period) : reminderDate;
    }

    /**
     * Looks up the day's short-name resource and reads the string through the application context.
     */
    public static String getDayName(DayOfWeek dayOfWeek) {
        int dayOfWeekStringId = weekdayStringIds.get(dayOfWeek);
        return WeNoteApplication.getInstance().getString(dayOfWeekStringId);
    }

    /**
     * Puts the separator between items only: ["Mon", "Wed"] with "," gives "Mon,Wed", a single
     * item gives that item, and an empty list gives an empty string.
     */
    private static String joinWithSeparator(List<String> items, String separator) {
        StringBuilder builder = new StringBuilder();

        int count = items.size();
        for (int i = 0, j = count - 1; i < j; ++i) {
            builder.append(items.get(i)).append(separator);
        }

        if (count - 1 >= 0)
            builder.append(items.get(count - 1));

        return builder.toString();
    }

    /**
     * Lists, in ascending order, the timestamps of every occurrence whose day lies in months
     * startMonth..endMonth of year. Every date is taken at the start of its day in the system
     * zone, so the time of day is dropped. The upper bound is the start of endMonth's last day,
     * yet that day's occurrences are still included.
     */
    public static List<Long> getOccurrencesBetween(
        long reminderTimestamp,
        long reminderEndTimestamp,
        Repeat reminderRepeat,
        int reminderRepeatFrequency,
        DayOfWeekBitwise dayOfWeekBitwise,
        int year,
        int startMonth,
        int endMonth,
        FirstDayOfWeek firstDayOfWeek) {
        ObjectUtils.check(reminderRepeat != null);

        ObjectUtils.check(isNonRepeating(reminderRepeat) && reminderRepeatFrequency == 0 ||
                !isNonRepeating(reminderRepeat) && reminderRepeatFrequency > 0);
        ObjectUtils.check(dayOfWeekBitwise != null);

        List<Long> occurrences = new ArrayList<>();
        ZoneId zone = TimeZones.systemZone();

        ZonedDateTime minDate = LocalDate.of(year, startMonth, 1).atStartOfDay(zone);
        ChronoZonedDateTime maxDate = LocalDate.of(year, endMonth, 1).with(TemporalAdjusters.lastDayOfMonth()).atStartOfDay(zone);
        // A non-zero end pulls the upper bound back to the start of the end's day when that is
        // earlier, so an occurrence on the end day itself is kept.
        if (reminderEndTimestamp > 0) {
            ZonedDateTime candidateMaxDate = toLocalDateOf(reminderEndTimestamp);
            if (candidateMaxDate.isBefore(maxDate)) {
                maxDate = candidateMaxDate;
            }
        }

        ZonedDateTime originalDate = toLocalDateOf(reminderTimestamp);
        if (reminderRepeat == Repeat.NotRepeat) {
            if (!originalDate.isBefore(minDate) &&
                !originalDate.isAfter(maxDate)) {
                occurrences.add(toEpochMillis(originalDate));
            }
            return occurrences;
        } else if (reminderRepeat == Repeat.Daily) {
            // Starts at the first step not before minDate, then walks forward by the frequency
            // until past maxDate.
            ZonedDateTime occurrenceDate = addPeriods(
                originalDate,
                minDate,
                ChronoUnit.DAYS,
                reminderRepeatFrequency);

            while (true) {
                if (occurrenceDate.isAfter(maxDate)) {
                    break;
                }
                occurrences.add(toEpochMillis(occurrenceDate));

                occurrenceDate = occurrenceDate.plusDays(reminderRepeatFrequency);
            }
        } else if (reminderRepeat == Repeat.Weekly) {
            if (dayOfWeekBitwise.equals(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE)) {
                ZonedDateTime occurrenceDate = addPeriods(
                    originalDate,
                    minDate,
                    ChronoUnit.WEEKS,
                    reminderRepeatFrequency);

                while (true) {
                    if (occurrenceDate.isAfter(maxDate)) {
                        break;
                    }
                    occurrences.add(toEpochMillis(occurrenceDate));

                    occurrenceDate = occurrenceDate.plusWeeks(reminderRepeatFrequency);
                }
            } else {
                // advanceWeeks and plusWeeks both keep the original's weekday, so the before and
                // after day lists can be computed once for the whole loop.
                ZonedDateTime startDate = advanceWeeks(originalDate, minDate, reminderRepeatFrequency);
                DayOfWeek startWeekday = startDate.getDayOfWeek();
                List<DayOfWeek> daysBefore = getEnabledDaysBefore(
                    startDate.getDayOfWeek(),
                    dayOfWeekBitwise,
                    firstDayOfWeek);
                List<DayOfWeek> daysAfter = getEnabledDaysAfter(
                    startDate.getDayOfWeek(),
                    dayOfWeekBitwise,
                    firstDayOfWeek);

                while (true) {
                    // Days before startDate are inserted at this index, nearest first, so each
                    // earlier day lands in front and the week's dates stay in ascending order.
                    // Example: a Wednesday start with Sunday and Tuesday chosen adds Tuesday, then
                    // puts Sunday before it.
                    int index = occurrences.size();

                    for (int i = daysBefore.size() - 1; i >= 0; --i) {
                        DayOfWeek day = daysBefore.get(i);
                        ObjectUtils.check(day != startWeekday);

                        ZonedDateTime convertedDate = startDate.with(TemporalAdjusters.previous(day));

                        // Days further back are earlier still, so the first one before the
                        // original or minDate ends this walk.
                        if (convertedDate.isBefore(originalDate) ||
                            convertedDate.isBefore(minDate)) {
                            break;
                        }

                        // A day past maxDate is skipped rather than ending the walk, because the
                        // days still to come in this walk are earlier and may fall inside the
                        // range.
                        if (convertedDate.isAfter(maxDate)) {
                            continue;
                        }
                        occurrences.add(index, toEpochMillis(convertedDate));
                    }

                    // Checked only after the earlier days, because a startDate past the range can
                    // have chosen days before it that still fall inside.
                    if (startDate.isAfter(maxDate)) {
                        break;
                    }

                    if (dayOfWeekBitwise.isOn(startWeekday) &&
                        !startDate.isBefore(minDate)) {
                        occurrences.add(toEpochMillis(startDate));
                    }

                    // Later days run forward in week order: too-early ones are skipped, and the
                    // first one past maxDate ends the walk.
                    for (DayOfWeek day : daysAfter) {
                        ObjectUtils.check(day != startWeekday);

                        ZonedDateTime convertedDate = startDate.with(TemporalAdjusters.next(day));

                        if (convertedDate.isBefore(originalDate) ||
                            convertedDate.isBefore(minDate)) {
                            continue;
                        }

                        if (convertedDate.isAfter(maxDate)) {
                            break;
                        }
                        occurrences.add(toEpochMillis(convertedDate));
                    }

                    startDate = startDate.plusWeeks(reminderRepeatFrequency);
                }
            }
        } else if (reminderRepeat == Repeat.Monthly) {
            // Each step is taken from originalDate, not from the last result, so a month-end start
            // does not drift. Example: from the 31st, +1 month clamps to the 30th or earlier, but
            // +2 months returns to the 31st where that month has one.
            long periods = computePeriodOffset(
                originalDate,
                minDate,
                ChronoUnit.MONTHS,
                reminderRepeatFrequency);
            ZonedDateTime occurrenceDate = periods > 0 ? originalDate.plusMonths(periods) : originalDate;
            while (true) {
                if (occurrenceDate.isAfter(maxDate)) {
                    break;
                }
                occurrences.add(toEpochMillis(occurrenceDate));

                periods += reminderRepeatFrequency;
                occurrenceDate = originalDate.plusMonths(periods);
            }
        } else if (reminderRepeat == Repeat.Yearly) {
            // Also counted from originalDate, so a leap-day start returns to that day in each
            // later leap year the frequency reaches instead of staying on the clamped day.
            long periods = computePeriodOffset(
                originalDate,
                minDate,
                ChronoUnit.YEARS,
                reminderRepeatFrequency);
            ZonedDateTime occurrenceDate = periods > 0 ? originalDate.plusYears(periods) : originalDate;
            while (true) {
                if (occurrenceDate.isAfter(maxDate)) {
                    break;
                }
                occurrences.add(toEpochMillis(occurrenceDate));

                periods += reminderRepeatFrequency;
                occurrenceDate = originalDate.plusYears(periods);
            }
        } else {
            ObjectUtils.check(false);
        }

        return occurrences;
    }

    /**
     * Rotates Sunday..Saturday to begin at the week start's day: Monday gives Monday..Sunday, and
     * Saturday gives Saturday, Sunday..Friday. The do-while adds the start day first and stops
     * when it wraps back to it, so all seven days appear once.
     */
    public static List<DayOfWeek> getWeekDaysStartingFrom(FirstDayOfWeek firstDayOfWeek) {
        DayOfWeek[] daysOfWeek = {
            DayOfWeek.SUNDAY,
            DayOfWeek.MONDAY,
            DayOfWeek.TUESDAY,
            DayOfWeek.WEDNESDAY,
            DayOfWeek.THURSDAY,
            DayOfWeek.FRIDAY,
            DayOfWeek.SATURDAY
        };

        int startWeekday = Arrays.asList(daysOfWeek).indexOf(
            firstDayOfWeek.dayOfWeek);

        List<DayOfWeek> startingDays = new ArrayList<>();
        int i = startWeekday;
        do {
            startingDays.add(daysOfWeek[i]);
            i = (i + 1) % daysOfWeek.length;
        } while (i != startWeekday);

        return startingDays;
    }

    /**
     * Chosen days in the order of the configured week, which is the order getReminderDescription
     * lists them in.
     */
    private static List<DayOfWeek> getEnabledDaysOfWeek(
        DayOfWeekBitwise dayOfWeekBitwise,
        FirstDayOfWeek firstDayOfWeek) {
        List<DayOfWeek> enabledDays = new ArrayList<>();
        List<DayOfWeek> daysStartingFrom = getWeekDaysStartingFrom(firstDayOfWeek);
        for (DayOfWeek day : daysStartingFrom) {
            if (dayOfWeekBitwise.isOn(day)) {
                enabledDays.add(day);
            }
        }

        return enabledDays;
    }

    /**
     * Reads the note's reminder fields and the configured first day of week and passes them to
     * getOccurrencesBetween. Months are 1-based, as LocalDate.of expects.
     */
    public static List<Long> getOccurrences(
        PlainNote plainNote,
        int targetYear,
        int targetStartMonth,
        int targetEndMonth) {
        long timestamp = plainNote.getReminderTimestamp();
        long endTimestamp = plainNote.getReminderEndTimestamp();
        Repeat repeatType = plainNote.getReminderRepeat();
        int repeatOffset = plainNote.getReminderRepeatFrequency();
        DayOfWeekBitwise dayOfWeekBitwise = plainNote.getReminderDayOfWeekBitwise();
        return getOccurrencesBetween(
            timestamp,
            endTimestamp,
            repeatType,
            repeatOffset,
            dayOfWeekBitwise,
            targetYear,
            targetStartMonth,
            targetEndMonth,
            WeNoteOptions.INSTANCE.getFirstDayOfWeek());
    }

    /**
     * Filters the precomputed days before startWeekday in the given week layout down to those the
     * bitwise has on, keeping week order. The last element is the nearest earlier day.
     */
    public static List<DayOfWeek> getEnabledDaysBefore(
        DayOfWeek startWeekday,
        DayOfWeekBitwise dayOfWeekBitwise,
        FirstDayOfWeek firstDayOfWeek) {
        List<DayOfWeek> enabledDaysBefore = new ArrayList<>();
        List<DayOfWeek> daysBefore = daysBeforeByWeekStart.get(firstDayOfWeek).get(startWeekday);
        for (DayOfWeek before : daysBefore) {
            if (dayOfWeekBitwise.isOn(before)) {
                enabledDaysBefore.add(before);
            }
        }

        return enabledDaysBefore;
    }

    /**
     * Days strictly before startDay in daysOfWeek, as a view. In a Sunday-start week, Sunday gives
     * an empty list and Tuesday gives [SUNDAY, MONDAY].
     */
    private static List<DayOfWeek> getDaysBefore(DayOfWeek startDay, List<DayOfWeek> daysOfWeek) {
        int startWeekday = daysOfWeek.indexOf(startDay);
        return daysOfWeek.subList(0, startWeekday);
    }

    /**
     * Cancelling by tag first means this call leaves one periodic request under the tag instead of
     * adding another each time. The worker repeats at a one-day interval.
     */
    public static void enqueueRepeatedScheduler() {
        cancelRepeatedScheduler();
        PeriodicWorkRequest workRequest =
            new PeriodicWorkRequest.Builder(
                RepeatedReminderSchedulerWorker.class,
                android.app.AlarmManager.INTERVAL_DAY,
                TimeUnit.MILLISECONDS)
                .addTag("com.melsavo.wenote.reminder.RepeatedReminderSchedulerWorker")
                .build();
        WorkManager.getInstance().enqueue(workRequest);
    }

    public static void cancelRepeatedScheduler() {
        WorkManager.getInstance().cancelAllWorkByTag(
            "com.melsavo.wenote.reminder.RepeatedReminderSchedulerWorker");
    }

    /**
     * Cancels the notification posted with the note id as its notification id.
     */
    public static void cancelNotification(int noteId) {
        Context context = WeNoteApplication.getInstance();
        NotificationManager notificationManager =
            (NotificationManager)context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(noteId);
    }

    /**
     * Always cancels the note's current alarm first. So a timestamp of 0 or less, or one already
     * past the current minute, leaves the note with no alarm at all.
     */
    public static void rescheduleAlarm(Note note, long nextScheduledTimestamp, long currentTimeMillis) {
        PlainNote plainNote = note.getPlainNote();

        long noteId = plainNote.getId();
        plainNote.getUuid();

        cancelSystemAlarm(noteId);

        if (nextScheduledTimestamp <= 0) {
            return;
        }

        if (!isAtOrAfter(nextScheduledTimestamp, currentTimeMillis)) {
            return;
        }

        // The copy carries the new active timestamp into the note JSON of the alarm intent.
        Note notecopy = note.copy();
        notecopy.getPlainNote().setReminderActiveTimestamp(nextScheduledTimestamp);
        installSystemAlarm(notecopy);
    }

    /**
     * Copies the reminder's settings onto the note and leaves the active and last timestamps
     * alone, unlike clearReminder, which resets them.
     */
    public static void applyReminder(Note note, Reminder reminder) {
        PlainNote plainNote = note.getPlainNote();

        plainNote.setReminderType(reminder.getType());
        plainNote.setReminderRepeat(reminder.getRepeat());
        plainNote.setReminderTimestamp(reminder.getTimestamp());
        plainNote.setReminderEndTimestamp(reminder.getEndTimestamp());
        plainNote.setReminderRepeatFrequency(reminder.getRepeatFrequency());
        plainNote.setReminderDayOfWeekBitwise(reminder.getDayOfWeekBitwise());
    }

    /**
     * Zeroes the time-of-day fields in place, keeping the calendar's date and zone.
     */
    public static void truncateToDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Drops seconds and milliseconds, so 10:37:45.500 becomes 10:37:00.000; the arithmetic matches
     * truncateToMinute.
     */
    public static long truncateToHour(long timestamp) {
        long truncated = timestamp / 1000L / 60L * 1000L * 60L;
        return truncated;
    }

    /**
     * True when target is now or later, or earlier but still within the current minute.
     */
    public static boolean isAtOrAfter(long target, long currentTimeMillis) {
        return getDelayUntil(target, currentTimeMillis) >= 0;
    }

    /**
     * Returns the remaining delay when target is ahead, and 0 when target has passed but is not
     * before the start of the current minute; otherwise -1. Example with now at 10:37:45: a target
     * of 10:38:00 gives 15000, 10:37:10 gives 0, and 10:36:59 gives -1.
     */
    private static long getDelayUntil(long target, long currentTimeMillis) {
        long delayMillis = target - currentTimeMillis;
        if (delayMillis >= 0) {
            return delayMillis;
        }

        delayMillis = target - truncateToHour(currentTimeMillis);
        if (delayMillis >= 0) {
            return 0;
        }

        return -1;
    }

    /**
     * An end of 0 means no end and is never past. With an end set, either the current time or the
     * reminder's own start lying after it counts as past.
     */
    public static boolean isPastEnd(long timestamp, long endTimestamp, long currentTimeMillis) {
        // Is end time already past?
        if (endTimestamp > 0) {
            if (currentTimeMillis > endTimestamp) {
                return true;
            }

            if (timestamp > endTimestamp) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the note is not scheduled under this sort: either the sort is not by reminder, or
     * the note has no reminder type.
     */
    public static boolean isExcludedFromSort(Note note, SortInfo sortInfo) {
        if (sortInfo != SortInfo.Reminder) {
            return true;
        }

        Reminder.Type type = note.getPlainNote().getReminderType();
        if (type == Reminder.Type.None) {
            return true;
        }

        return false;
    }

    /**
     * Answers whether a reminder can still fire at or after currentTimeMillis. A start equal to
     * currentTimeMillis counts as ahead. Once the start has passed, only a repeating reminder
     * stays active, its end having been checked above.
     */
    public static boolean isReminderActive(
        Reminder.Type type,
        Repeat repeat,
        long timestamp,
        long endTimestamp,
        long currentTimeMillis) {
        // Reminder cancelled?
        if (type == Reminder.Type.None) {
            return false;
        }

        // Is end time already past?
        if (isPastEnd(timestamp, endTimestamp, currentTimeMillis)) {
            return false;
        }

        // Timestamp not yet passed?
        if (currentTimeMillis <=timestamp) {
            return true;
        }

        if (repeat == Repeat.NotRepeat) {
            return false;
        }

        return true;
    }

    /**
     * Checks the reminder against the current time with seconds dropped, so a start earlier in the
     * current minute is still treated as ahead.
     */
    public static boolean isReminderDueNow(Reminder reminder) {
        return isReminderActive(
            reminder.getType(),
            reminder.getRepeat(),
            reminder.getTimestamp(),
            reminder.getEndTimestamp(),
            truncateToHour(System.currentTimeMillis()));
    }

    /**
     * None means no reminder and NotRepeat means a one-off; the checks elsewhere require both to
     * carry a repeat frequency of 0.
     */
    public static boolean isNonRepeating(Repeat repeat) {
        return repeat == Repeat.None || repeat == Repeat.NotRepeat;
    }

    /**
     * Accepts an empty string and the cached default without querying the system. Any other value
     * must be found among the notification sounds RingtoneManager lists.
     */
    public static boolean isValidRingtone(String ringtone) {
        if ("".equals(ringtone)) {
            return true;
        } else if (getDefaultRingtone().equals(ringtone)) {
            return true;
        } else {
            RingtoneManager ringtoneManager = new RingtoneManager(WeNoteApplication.getInstance());
            ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);

            Uri uri = Uri.parse(ringtone);
            try {
                // A position of -1 means the URI is not in the list. A lookup that throws
                // IllegalArgumentException is instead logged and treated as invalid.
                int pos = ringtoneManager.getRingtonePosition(uri);
                return pos != -1;
            } catch(IllegalArgumentException exception) {
                ObjectUtils.logEvent(
                    "Utils",
                    "isValidNotificationRingtoneFatal",
                    exception.getMessage());
                return false;
            } finally {
                // Runs on every path so the manager's cursor is closed.
                ringtoneManager.getCursor().close();
            }
        }
    }

    /**
     * Compares the year, month and day fields, each read in its own calendar's zone.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
            cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
            cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Smallest multiple of frequency that, added to reminderDate in the given unit, is not before
     * maxDate; 0 when reminderDate is not before maxDate. The rounded-up count can fall short
     * because between() counts only whole units, so the loop keeps adding frequency. Example,
     * daily with frequency 1: from 09:00 to three days later at 10:00, between() gives 3, but
     * 09:00 is still early, so the result is 4.
     */
    public static long computePeriodOffset(
        ZonedDateTime reminderDate,
        ZonedDateTime maxDate,
        ChronoUnit period,
        int frequency) {
        ObjectUtils.check(frequency >= 1);

        if (!reminderDate.isBefore(maxDate)) {
            return 0;
        }

        long totalPeriods = period.between(reminderDate, maxDate);
        ObjectUtils.check(totalPeriods >= 0);

        long offsets = (int)Math.ceil(totalPeriods / (double)frequency) * frequency;
        ZonedDateTime advanced = reminderDate.plus((int)offsets, period);
        while (advanced.isBefore(maxDate)) {
            offsets += frequency;
            advanced = reminderDate.plus((int)offsets, period);
        }
        ObjectUtils.check(!advanced.isBefore(maxDate));

        return offsets;
    }

    /**
     * Start of the timestamp's local day in the system zone; getOccurrencesBetween uses it so
     * occurrences compare by day.
     */
    public static ZonedDateTime toLocalDateOf(long timestamp) {
        ZoneId zone = TimeZones.systemZone();
        ZonedDateTime dateTime = Instant.ofEpochMilli(timestamp).atZone(zone);
        return dateTime.toLocalDate().atStartOfDay(zone);
    }

    /**
     * Adds countWeeksBetween weeks to firstDate, keeping its weekday and time. The result may
     * still be before minDate, so callers check the chosen days around it.
     */
    public static ZonedDateTime advanceWeeks(
        ZonedDateTime firstDate,
        ZonedDateTime minDate,
        int frequency) {
        ObjectUtils.check(frequency >= 1);

        long weeks = countWeeksBetween(firstDate, minDate, frequency);
        return weeks > 0 ? firstDate.plus(weeks, ChronoUnit.WEEKS) : firstDate;
    }

    /**
     * Returns the channel id on every SDK level, but creates the channel only from Android 8.0 (O)
     * upward, where channels exist. The channel has high importance, lights and vibration.
     */
    public static String createDefaultNotificationChannel() {
        String channelId = getNotificationChannelId();
        String channelName;
        String channelDescription;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return channelId;
        }

        Context context = WeNoteApplication.getInstance();
        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        channelName = context.getString(R.string.default_notification_channel_name);
        channelDescription =
            context.getString(R.string.default_notification_channel_description);
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel channel = new NotificationChannel(
            channelId, channelName, importance);
        channel.setDescription(channelDescription);
        channel.enableLights(true);
        channel.enableVibration(true);

        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    /**
     * Chosen days after startWeekday in the given week layout, in week order, so the first element
     * is the nearest later day.
     */
    public static List<DayOfWeek> getEnabledDaysAfter(
        DayOfWeek startWeekday,
        DayOfWeekBitwise dayOfWeekBitwise,
        FirstDayOfWeek firstDayOfWeek) {
        List<DayOfWeek> enabledDaysAfter = new ArrayList<>();
        List<DayOfWeek> daysAfter = daysAfterByWeekStart.get(firstDayOfWeek).get(startWeekday);
        for (DayOfWeek after : daysAfter) {
            if (dayOfWeekBitwise.isOn(after)) {
                enabledDaysAfter.add(after);
            }
        }

        return enabledDaysAfter;
    }

    /**
     * Days strictly after startDay, as a view. In a Sunday-start week, Saturday gives an empty
     * list and Thursday gives [FRIDAY, SATURDAY].
     */
    private static List<DayOfWeek> getDaysAfter(DayOfWeek startDay, List<DayOfWeek> daysOfWeek) {
        int startWeekday = daysOfWeek.indexOf(startDay);
        return daysOfWeek.subList(startWeekday + 1, daysOfWeek.size());
    }

    /**
     * Resets every reminder field, including the active and last timestamps. Type and repeat
     * become None, the timestamps and frequency become 0, and no days are chosen, which matches
     * what computeNextOccurrence's checks expect of no reminder.
     */
    public static void clearReminder(Note note) {
        PlainNote plainNote = note.getPlainNote();

        plainNote.setReminderType(Reminder.Type.None);
        plainNote.setReminderRepeat(Repeat.None);
        plainNote.setReminderTimestamp(0);
        plainNote.setReminderEndTimestamp(0);
        plainNote.setReminderActiveTimestamp(0);
        plainNote.setReminderLastTimestamp(0);
        plainNote.setReminderRepeatFrequency(0);
        plainNote.setReminderDayOfWeekBitwise(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE);
    }

    /**
     * True when both timestamps fall on the same calendar day in the system zone.
     */
    public static boolean isSameDate(long a, long b) {
        ZonedDateTime aDate = toDateTime(a);
        ZonedDateTime bDate = toDateTime(b);

        return aDate.getYear() == bDate.getYear() &&
            aDate.getMonthValue() == bDate.getMonthValue() &&
            aDate.getDayOfMonth() == bDate.getDayOfMonth();
    }

    /**
     * True when the reminder is the simplest form of its repeat: no chosen weekdays, no end, and a
     * frequency of 0 for NotRepeat or 1 otherwise. Example: a weekly repeat every week with no
     * days and no end is plain, every 2 weeks is not, and a None repeat never is.
     */
    public static boolean isPlainRepeat(Reminder reminder) {
        Repeat repeat = reminder.getRepeat();
        ObjectUtils.check(repeat != null);
        if (repeat == Repeat.None) {
            return false;
        }

        int repeatFrequency = repeat == Repeat.NotRepeat ? 0 : 1;
        return reminder.getDayOfWeekBitwise().equals(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE) &&
            reminder.getEndTimestamp() == 0 &&
            reminder.getRepeatFrequency() == repeatFrequency;
    }

    /**
     * True when cal1's date equals the day after cal2's. Calendar.add rolls over month and year
     * ends, so the last day of a year is followed by the first of the next.
     */
    public static boolean isNextDay(Calendar cal1, Calendar cal2) {
        Calendar cal3 = Calendar.getInstance();
        cal3.setTimeInMillis(cal2.getTimeInMillis());
        cal3.add(Calendar.DATE, 1);

        if (cal1.get(Calendar.YEAR) == cal3.get(Calendar.YEAR) &&
            cal1.get(Calendar.MONTH) == cal3.get(Calendar.MONTH) &&
            cal1.get(Calendar.DAY_OF_MONTH) == cal3.get(Calendar.DAY_OF_MONTH)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * toReminderDateTime uses this to put reminder times on whole minutes.
     */
    public static long truncateToMinute(long timestamp) {
        return timestamp / (1000L * 60L) * (1000L * 60L);
    }

    // Date of the first timestamp combined with the time of day of the second one.
    public static long combineDateAndTime(long start, long end) {
        ZoneId zone = TimeZones.systemZone();

        // Example: a start at any time on a Tuesday and an end on a Friday at 14:30 give Tuesday
        // 14:30, both read in the system zone.
        LocalTime endTime = Instant.ofEpochMilli(end).atZone(zone).toLocalTime();

        long dateTimeMillis = toEpochMillis(Instant.ofEpochMilli(start).atZone(zone).toLocalDate().atTime(endTime).atZone(zone));
        return dateTimeMillis;
    }

    /**
     * Builds the text from string resources: the repeat name or its frequency template, then the
     * chosen days, then the end. A one-off gets only the does-not-repeat text.
     */
    public static String getReminderDescription(Reminder reminder) {
        Context context = WeNoteApplication.getInstance();
        StringBuilder description = new StringBuilder();

        Repeat repeat = reminder.getRepeat();
        int repeatFrequency = reminder.getRepeatFrequency();
        DayOfWeekBitwise dayOfWeekBitwise = reminder.getDayOfWeekBitwise();
        long endTimestamp = reminder.getEndTimestamp();
        if (repeat == Repeat.NotRepeat) {
            ObjectUtils.check(repeatFrequency == 0);
            description.append(context.getString(R.string.does_not_repeat));

            return description.toString();
        }

        // A frequency of 1 uses the plain repeat name; any other value fills the repeat's template
        // with the number.
        if (repeatFrequency == 1) {
            description.append(context.getString(repeat.stringResourceId));
        } else {
            description.append(
                context.getString(
                    repeat.templateStringResourceId,
                    repeatFrequency));
        }

        if (!dayOfWeekBitwise.equals(DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE)) {
            List<DayOfWeek> daysOfWeek =
                getEnabledDaysOfWeek(
                    dayOfWeekBitwise,
                    WeNoteOptions.INSTANCE.getFirstDayOfWeek());
            List<String> dayNames = new ArrayList<>();
            for (DayOfWeek dayOfWeek : daysOfWeek) {
                String dayName = getDayName(dayOfWeek);
                // Upper-cases only the first character of each day name and keeps the rest; an
                // empty name is added unchanged.
                int length = dayName.length();
                if (length > 0) {
                    String initial = dayName.substring(0, 1).toUpperCase();
                    if (length > 1) {
                        dayName = initial + dayName.substring(1);
                    } else {
                        dayName = initial;
                    }
                }
                dayNames.add(dayName);
            }

            String separator = context.getString(R.string.comma);
            description.append(
                context.getString(
                    R.string.on_day_of_week_template,
                    joinWithSeparator(dayNames, separator)));
        }

        // A non-zero end is formatted through ObjectUtils.formatTimestamp and appended with the
        // until template.
        if (endTimestamp > 0) {
            description.append(
                context.getString(
                    R.string.until_template,
                    ObjectUtils.formatTimestamp(endTimestamp, false, false, true)));
        }

        return description.toString();
    }

    /**
     * The instant in the system zone, keeping its full millisecond precision.
     */
    public static ZonedDateTime toDateTime(long ms) {
        ZoneId zone = TimeZones.systemZone();
        return Instant.ofEpochMilli(ms).atZone(zone);
    }

    /**
     * Resolves the first entry of the extraRingtones array to its raw-resource URI and caches the
     * string in defaultRingtone, so later calls skip the resource lookup. The array must hold at
     * least one entry.
     */
    public static String getDefaultRingtone() {
        if (defaultRingtone != null) {
            return defaultRingtone;
        }

        Context context = WeNoteApplication.getInstance();
        String[] extraRingtones = context.getResources().getStringArray(
            R.array.extraRingtones);
        ObjectUtils.check(extraRingtones.length >= 1);

        defaultRingtone =
            RingtonePreferenceDialog.getRawResourceUri(context, extraRingtones[0]).toString();
        return defaultRingtone;
    }

    /**
     * Replaces the stored reminder sound with the default when isValidRingtone rejects it, for
     * instance a URI RingtoneManager does not list.
     */
    public static void ensureDefaultRingtone() {
        String ringtone = WeNoteOptions.getReminderSound();
        if (!ReminderUtils.isValidRingtone(ringtone)) {
            WeNoteOptions.setReminderSound(getDefaultRingtone());
        }
    }

    /**
     * Same test as isReminderDueNow, with the values read from the note's fields.
     */
    public static boolean hasActiveReminder(Note note) {
        PlainNote plainNote = note.getPlainNote();
        return isReminderActive(
            plainNote.getReminderType(),
            plainNote.getReminderRepeat(),
            plainNote.getReminderTimestamp(),
            plainNote.getReminderEndTimestamp(),
            truncateToHour(System.currentTimeMillis()));
    }

    /**
     * A note without a valid id fails the check; the id is the request code used both to install
     * and to cancel its alarm. Both calls get the same currentTimeMillis, so an occurrence
     * accepted by scheduleNextReminder also passes rescheduleAlarm's time check.
     */
    public static void refreshReminderAlarm(Note note) {
        if (!ObjectUtils.hasValidNoteId(note)) {
            ObjectUtils.check(false);
        }

        long currentTimeMillis = System.currentTimeMillis();
        rescheduleAlarm(
            note,
            scheduleNextReminder(note, currentTimeMillis),
            currentTimeMillis);
    }

    /**
     * Sets one exact RTC_WAKEUP alarm at the note's active timestamp, delivered to
     * AlarmBroadcastReceiver with the note serialized as JSON. The note id, cast to int, is the
     * request code. FLAG_CANCEL_CURRENT cancels any earlier pending intent for that id, so old
     * extras are not reused.
     */
    private static void installSystemAlarm(Note note) {
        Context context = WeNoteApplication.getInstance();

        AlarmManager manager = (AlarmManager)context.getSystemService(
            Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra(
            "INTENT_EXTRA_NOTE_JSON", ObjectUtils.noteToJson(note));

        int noteId = (int)note.getPlainNote().getId();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
            context, noteId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // A SecurityException from setting the exact alarm is logged and not rethrown, so the note
        // is left without an alarm and the caller is not told.
        try {
            long activeTimestamp = note.getPlainNote().getReminderActiveTimestamp();

            AlarmManagerCompat.setExact(
                manager,
                AlarmManager.RTC_WAKEUP,
                activeTimestamp,
                pendingIntent);

            ObjectUtils.logEvent("installSystemReminder", "success", null);
        } catch (SecurityException exception) {
            Log.e("Utils", "", exception);
            ObjectUtils.logEvent(
                "installSystemReminder",
                "fatal",
                exception.getMessage());
        }
    }

    /**
     * The channel id comes from a string resource, so every call yields the same id.
     */
    private static String getNotificationChannelId() {
        Context context = WeNoteApplication.getInstance();
        return context.getString(R.string.default_notification_channel_id);
    }

    /**
     * For a stored active timestamp alone: active while it is in the future or earlier in the
     * current minute, as isAtOrAfter decides. An active timestamp of 0 is never active.
     */
    public static boolean isReminderActive(long reminderActiveTimestamp, long currentTimeMillis) {
        return isAtOrAfter(reminderActiveTimestamp, currentTimeMillis);
    }

    /**
     * The timestamp as a date-time in the system zone, with seconds and milliseconds dropped, so
     * a reminder built from it falls on a whole minute as the reminder dialog's times do.
     */
    public static ZonedDateTime toReminderDateTime(long timestamp) {
        return toDateTime(truncateToMinute(timestamp));
    }

    /**
     * Stores the next occurrence from now as the note's active timestamp and installs its alarm
     * again, since a reboot drops every pending alarm. Like refreshReminderAlarm, a note with no
     * occurrence ahead keeps its old active timestamp and is left without an alarm. Nothing is
     * written to the database here.
     */
    public static void updateReminderActiveTimestamp(Note note) {
        long currentTimeMillis = System.currentTimeMillis();
        rescheduleAlarm(
            note,
            scheduleNextReminder(note, currentTimeMillis),
            currentTimeMillis);
    }

    /**
     * Loads the note with noteId and re-arms its alarm as refreshReminderAlarm does. Must be
     * called on the main thread; the note arrives through the process lifecycle owner, and the
     * active timestamp set on the loaded copy is not written back.
     */
    public static void rescheduleReminder(long noteId) {
        ObjectUtils.observeValue(
            NoteRepository.INSTANCE.getNoteById(noteId),
            ProcessLifecycleOwner.get(),
            note -> {
                if (note != null) {
                    refreshReminderAlarm(note.copy());
                }
            });
    }

    /**
     * Rebuilds a pending intent with the same receiver and request code as installSystemAlarm.
     * Intent extras play no part in matching, so it matches the installed one without the note
     * JSON. FLAG_CANCEL_CURRENT cancels that pending intent, and AlarmManager.cancel removes any
     * alarm set with it.
     */
    public static void cancelSystemAlarm(long noteId) {
        Context context = WeNoteApplication.getInstance();

        AlarmManager manager = (AlarmManager)context.getSystemService(
            Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
            context, (int)noteId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        manager.cancel(pendingIntent);
    }
}
