// Stand-in for the CalendarView library (com.haibin.calendarview), written for this project from the
// way its code calls it.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * One week as a single row of 7 days; shown instead of the month while the CalendarLayout is
 * shrunk. A subclass draws each cell through the three callbacks (cells start at y = 0).
 */
public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    @Override
    int rowCount() {
        return 1;
    }

    /** Shows the 7 days from firstDay (an epoch day). */
    void setWeek(long firstDay, Calendar today) {
        mItems.clear();
        for (int i = 0; i < 7; i++) {
            Calendar day = CalendarUtil.create(firstDay + i, today);
            day.setCurrentMonth(true);
            mItems.add(day);
        }
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = i * mItemWidth;
            boolean hasScheme = calendar.hasScheme();
            boolean isSelected = isSelected(calendar);
            if (isSelected) {
                boolean drawScheme = onDrawSelected(canvas, calendar, x, hasScheme);
                if (hasScheme && drawScheme) {
                    onDrawScheme(canvas, calendar, x);
                }
            } else if (hasScheme) {
                onDrawScheme(canvas, calendar, x);
            }
            onDrawText(canvas, calendar, x, hasScheme, isSelected);
        }
    }

    /** Draws the selected day's background; returns whether its scheme should also be drawn. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
