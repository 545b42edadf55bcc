// Stand-in for the CalendarView library (com.haibin.calendarview), written for this project from the
// way its code calls it.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holds a CalendarView (a child, or inside one) above a content view (e.g. a list). Expanded, the calendar shows a month;
 * shrunk, one week, leaving more room to the content. A vertical drag switches: up shrinks, down
 * (with the content scrolled to its top) expands. The content view is the one named by the
 * calendar_content_view_id attribute, or else the first child that is not the CalendarView.
 */
public class CalendarLayout extends LinearLayout {

    private final int contentViewId;
    private final int touchSlop;
    private CalendarView calendarView;
    private View contentView;
    private boolean expanded = true;
    private boolean dragging;
    private float downX;
    private float downY;

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int attr = getResources().getIdentifier("calendar_content_view_id", "attr", context.getPackageName());
        int id = 0;
        if (attrs != null && attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            id = a.getResourceId(0, 0);
            a.recycle();
        }
        contentViewId = id;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CalendarView found = findCalendarView(child);
            if (found != null) {
                calendarView = found;
            } else if (contentView == null && contentViewId == 0) {
                contentView = child;
            }
        }
        if (contentViewId != 0) {
            contentView = findViewById(contentViewId);
        }
    }

    private static CalendarView findCalendarView(View view) {
        if (view instanceof CalendarView) {
            return (CalendarView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CalendarView found = findCalendarView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean isExpand() {
        return expanded;
    }

    /** Shows the whole month again. Returns false when already expanded. */
    public boolean expand() {
        if (expanded) {
            return false;
        }
        expanded = true;
        if (calendarView != null) {
            calendarView.setWeekMode(false);
        }
        return true;
    }

    /**
     * Shows only the selected day's week. Needs a visible content view and a week_view on the
     * calendar; returns whether it shrank.
     */
    public boolean shrink() {
        if (!expanded || calendarView == null || contentView == null || contentView.getVisibility() != VISIBLE) {
            return false;
        }
        if (!calendarView.setWeekMode(true)) {
            return false;
        }
        expanded = false;
        return true;
    }

    public void showContentView() {
        if (contentView != null) {
            contentView.setVisibility(VISIBLE);
        }
    }

    public void hideContentView() {
        if (contentView != null) {
            contentView.setVisibility(GONE);
        }
    }

    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScrollUp(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > 1.5f * Math.abs(dx)) {
                    if (dy < 0 && expanded && contentView != null && contentView.getVisibility() == VISIBLE
                            && calendarView != null && !calendarView.isYearSelectLayoutVisible()) {
                        dragging = true;
                    } else if (dy > 0 && !expanded && (contentView == null || !canScrollUp(contentView))) {
                        dragging = true;
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            if (event.getY() < downY) {
                shrink();
            } else {
                expand();
            }
            dragging = false;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }
}
