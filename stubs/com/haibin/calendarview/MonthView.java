// Stand-in for the CalendarView library (com.haibin.calendarview), written for this project from the
// way its code calls it.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * One month as 6 rows of 7 days, starting on the CalendarView's first day of the week; leading
 * and trailing days belong to the neighbouring months. A subclass draws each cell through the
 * three callbacks.
 */
public abstract class MonthView extends BaseView {

    private static final int ROWS = 6;

    public MonthView(Context context) {
        super(context);
    }

    @Override
    int rowCount() {
        return ROWS;
    }

    /** Shows the month (1-based) of the year. */
    void setMonth(int year, int month, int weekStart, Calendar today) {
        long first = CalendarUtil.epochDay(year, month, 1);
        long start = CalendarUtil.startOfWeek(first, weekStart);
        mItems.clear();
        for (int i = 0; i < ROWS * 7; i++) {
            Calendar day = CalendarUtil.create(start + i, today);
            day.setCurrentMonth(day.getYear() == year && day.getMonth() == month);
            mItems.add(day);
        }
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean hasScheme = calendar.hasScheme();
            // Only a day of the shown month is drawn as selected.
            boolean isSelected = calendar.isCurrentMonth() && isSelected(calendar);
            if (isSelected) {
                // The result says whether the scheme is drawn on top of the selection.
                boolean drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme);
                if (hasScheme && drawScheme) {
                    onDrawScheme(canvas, calendar, x, y);
                }
            } else if (hasScheme) {
                onDrawScheme(canvas, calendar, x, y);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    /** Draws the selected day's background; returns whether its scheme should also be drawn. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws the day's scheme markers. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws the day's number and lunar text. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
