// Stand-in for the CalendarView library (com.haibin.calendarview), written for this project from the
// way its code calls it.
package com.haibin.calendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.text.DateFormatSymbols;

/**
 * The year select layout's page for one year: 12 small months in 3 columns and 4 rows, with the
 * days that carry a scheme marked in the scheme's colour. Tapping a month opens it.
 */
@SuppressLint("ViewConstructor")
final class YearView extends View {
    private final CalendarView owner;
    private final int year;
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] monthNames = DateFormatSymbols.getInstance().getShortMonths();
    private final int touchSlop;
    private float downX;
    private float downY;

    YearView(Context context, CalendarView owner, int year) {
        super(context);
        this.owner = owner;
        this.year = year;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setFakeBoldText(true);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * In this stub, the year page draws its months, scheme marks and day numbers itself, while the
     * library's YearView is abstract and leaves that drawing to a subclass through callbacks.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float monthWidth = getWidth() / 3f;
        float monthHeight = getHeight() / 4f;
        // Each small month: a title line, then 6 rows of 7 days.
        float cellWidth = monthWidth / 7.5f;
        float cellHeight = monthHeight / 7.5f;
        float textSize = Math.min(cellWidth, cellHeight) * 0.6f;
        titlePaint.setTextSize(textSize * 1.3f);
        titlePaint.setColor(owner.curMonthTextColor);
        dayPaint.setTextSize(textSize);
        Paint.FontMetrics metrics = dayPaint.getFontMetrics();
        float textOffset = -(metrics.ascent + metrics.descent) / 2f;
        Calendar today = owner.today;
        Calendar key = new Calendar();
        key.setYear(year);
        for (int month = 1; month <= 12; month++) {
            float left = ((month - 1) % 3) * monthWidth + cellWidth / 4f;
            float top = ((month - 1) / 3) * monthHeight;
            canvas.drawText(monthNames[month - 1], left, top + cellHeight, titlePaint);
            long first = CalendarUtil.epochDay(year, month, 1);
            int offset = (int) (first - CalendarUtil.startOfWeek(first, owner.weekStart));
            int days = CalendarUtil.daysInMonth(year, month);
            key.setMonth(month);
            for (int day = 1; day <= days; day++) {
                int cell = offset + day - 1;
                float cx = left + (cell % 7 + 0.5f) * cellWidth;
                float cy = top + (cell / 7 + 1.5f) * cellHeight;
                key.setDay(day);
                Calendar scheme = owner.schemeFor(key);
                if (scheme != null) {
                    markPaint.setColor(scheme.getSchemeColor());
                    canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) / 2f, markPaint);
                }
                boolean isToday = today.getYear() == year && today.getMonth() == month && today.getDay() == day;
                dayPaint.setColor(isToday ? owner.curDayTextColor : owner.curMonthTextColor);
                canvas.drawText(String.valueOf(day), cx, cy + textOffset, dayPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop
                        && getWidth() > 0 && getHeight() > 0) {
                    int column = Math.min(2, (int) (event.getX() * 3 / getWidth()));
                    int row = Math.min(3, (int) (event.getY() * 4 / getHeight()));
                    owner.onYearMonthClicked(year, row * 3 + column + 1);
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }
}
