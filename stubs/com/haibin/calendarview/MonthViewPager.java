// Stand-in for the CalendarView library (com.haibin.calendarview), written for this project from the
// way its code calls it.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The CalendarView's pager of months. Each page is a MonthView tagged with its page position, so
 * findViewWithTag(getCurrentItem()) finds the month on screen.
 */
public class MonthViewPager extends ViewPager {

    public MonthViewPager(Context context) {
        super(context);
    }

    public MonthViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
