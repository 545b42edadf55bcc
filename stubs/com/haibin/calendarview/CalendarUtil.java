// Stand-in for the CalendarView library (com.haibin.calendarview), written for this project from the
// way its code calls it.
package com.haibin.calendarview;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Date arithmetic on days counted from 1970-01-01 (epoch days). */
final class CalendarUtil {
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private CalendarUtil() {
    }

    static long epochDay(int year, int month, int day) {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        return Math.floorDiv(calendar.getTimeInMillis(), MILLIS_PER_DAY);
    }

    static long epochDay(Calendar calendar) {
        return epochDay(calendar.getYear(), calendar.getMonth(), calendar.getDay());
    }

    /** 0 = Sunday ... 6 = Saturday; 1970-01-01 was a Thursday. */
    static int dayOfWeek(long epochDay) {
        return (int) Math.floorMod(epochDay + 4, 7L);
    }

    static int daysInMonth(int year, int month) {
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, 1);
        return calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /**
     * The first day of the week holding epochDay, for a week starting on weekStart
     * (java.util.Calendar.SUNDAY, MONDAY or SATURDAY).
     */
    static long startOfWeek(long epochDay, int weekStart) {
        return epochDay - Math.floorMod(dayOfWeek(epochDay) - (weekStart - 1), 7);
    }

    /** The day as a Calendar with its weekday, today flag and lunar data filled in. */
    static Calendar create(long epochDay, Calendar today) {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(epochDay * MILLIS_PER_DAY);
        Calendar day = new Calendar();
        day.setYear(calendar.get(java.util.Calendar.YEAR));
        day.setMonth(calendar.get(java.util.Calendar.MONTH) + 1);
        day.setDay(calendar.get(java.util.Calendar.DAY_OF_MONTH));
        day.setWeek(dayOfWeek(epochDay));
        day.setCurrentDay(day.equals(today));
        LunarCalendar.setupLunarCalendar(day);
        return day;
    }

    static Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        long epochDay = epochDay(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        Calendar today = create(epochDay, null);
        today.setCurrentDay(true);
        today.setCurrentMonth(true);
        return today;
    }
}
