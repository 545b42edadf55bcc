// Stand-in for the CalendarView library (com.haibin.calendarview), written for this project from the
// way its code calls it.
package com.haibin.calendarview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;

/**
 * The row of weekday names above the days. A subclass may inflate its own layout; the plain
 * WeekBar shows 7 short weekday names. weekStart is java.util.Calendar.SUNDAY (1), MONDAY (2) or
 * SATURDAY (7).
 */
public class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        if (getClass() == WeekBar.class) {
            for (int i = 0; i < 7; i++) {
                TextView label = new TextView(context);
                label.setGravity(Gravity.CENTER);
                addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }
    }

    /** The first day of the week changed (and once at start): relabel the columns. */
    protected void onWeekStartChange(int weekStart) {
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                // names[1] is Sunday.
                ((TextView) child).setText(names[(weekStart - 1 + i) % 7 + 1]);
            }
        }
    }

    /** A day was selected, by a click (isClick) or by paging. */
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
    }

    /** The column of the day's weekday when weeks start on weekStart. */
    protected int getViewIndexByCalendar(Calendar calendar, int weekStart) {
        return Math.floorMod(calendar.getWeek() - (weekStart - 1), 7);
    }
}
