// Stand-in for the CalendarView library (com.haibin.calendarview), written for this project from the
// way its code calls it.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of MonthView and WeekView: the day cells, the paints the subclasses draw with (set
 * from the CalendarView's colour and size attributes) and the cell size.
 */
public abstract class BaseView extends View {

    /** Day numbers of the shown month. */
    protected Paint mCurMonthTextPaint = new Paint();
    /** Day numbers of leading and trailing days of other months. */
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mCurMonthLunarTextPaint = new Paint();
    protected Paint mSelectedLunarTextPaint = new Paint();
    protected Paint mOtherMonthLunarTextPaint = new Paint();
    /** Background of the selected day. */
    protected Paint mSelectedPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    /** Day number of today. */
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mCurDayLunarTextPaint = new Paint();

    protected int mItemHeight;
    protected int mItemWidth;
    /** Baseline of the day number, from the top of a cell. */
    protected float mTextBaseLine;

    CalendarView mCalendarView;
    final List<Calendar> mItems = new ArrayList<>();
    private final int touchSlop;
    private float downX;
    private float downY;

    public BaseView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        for (Paint paint : allPaints()) {
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
        }
        mSelectedPaint.setStyle(Paint.Style.FILL);
        applyStyle(null);
    }

    private Paint[] allPaints() {
        return new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurMonthLunarTextPaint,
                mSelectedLunarTextPaint, mOtherMonthLunarTextPaint, mSelectedPaint, mSelectTextPaint,
                mCurDayTextPaint, mCurDayLunarTextPaint};
    }

    /** Sets colours and text sizes from the owning CalendarView, or defaults when there is none. */
    private void applyStyle(CalendarView owner) {
        float dayTextSize = owner != null ? owner.dayTextSize
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        float lunarTextSize = owner != null ? owner.lunarTextSize
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        for (Paint paint : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mSelectTextPaint, mCurDayTextPaint}) {
            paint.setTextSize(dayTextSize);
        }
        for (Paint paint : new Paint[]{mCurMonthLunarTextPaint, mSelectedLunarTextPaint,
                mOtherMonthLunarTextPaint, mCurDayLunarTextPaint}) {
            paint.setTextSize(lunarTextSize);
        }
        if (owner == null) {
            return;
        }
        mCurMonthTextPaint.setColor(owner.curMonthTextColor);
        mOtherMonthTextPaint.setColor(owner.otherMonthTextColor);
        mCurMonthLunarTextPaint.setColor(owner.curMonthLunarTextColor);
        mOtherMonthLunarTextPaint.setColor(owner.otherMonthLunarTextColor);
        mSelectTextPaint.setColor(owner.selectedTextColor);
        mSelectedLunarTextPaint.setColor(owner.selectedLunarTextColor);
        mSelectedPaint.setColor(owner.selectedThemeColor);
        mCurDayTextPaint.setColor(owner.curDayTextColor);
        mCurDayLunarTextPaint.setColor(owner.curDayLunarTextColor);
    }

    void setup(CalendarView owner) {
        mCalendarView = owner;
        applyStyle(owner);
    }

    /** Number of cell rows; the cells split the view's height evenly. */
    abstract int rowCount();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = w / 7;
        mItemHeight = h / rowCount();
        // The day number sits a little above the cell's middle, leaving room for the lunar text
        // below it.
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f - mItemHeight / 9f;
    }

    /** Copies the owner's scheme entries onto the shown days, and redraws. */
    void refresh() {
        for (Calendar item : mItems) {
            Calendar scheme = mCalendarView == null ? null : mCalendarView.schemeFor(item);
            if (scheme != null) {
                item.mergeScheme(scheme);
            } else {
                item.clearScheme();
            }
        }
        invalidate();
    }

    boolean isSelected(Calendar calendar) {
        return mCalendarView != null && calendar.equals(mCalendarView.getSelectedCalendar());
    }

    /** The day in the cell under (x, y), or null. */
    Calendar itemAt(float x, float y) {
        if (mItemWidth <= 0 || mItemHeight <= 0) {
            return null;
        }
        int column = Math.min(6, Math.max(0, (int) (x / mItemWidth)));
        int row = Math.min(rowCount() - 1, Math.max(0, (int) (y / mItemHeight)));
        int index = row * 7 + column;
        return index < mItems.size() ? mItems.get(index) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    Calendar calendar = itemAt(event.getX(), event.getY());
                    if (calendar != null && mCalendarView != null) {
                        mCalendarView.onDayClicked(calendar);
                        performClick();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
