/*
 * Draws each day cell of the calendar library's WeekView using the same rules as CustomMonthView,
 * but for a single row: every y coordinate is 0, and the x offset alone places the cell. In
 * fullscreen mode only vertical grid lines are drawn and scheme markers are small squares;
 * otherwise one circle marks the day. Theme colors are read once, in the constructor. Colors on
 * shared paints are restored after each cell.
 */
package com.melsavo.wenote.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import androidx.annotation.ColorInt;

import com.haibin.calendarview.WeekView;
import com.haibin.calendarview.Calendar;
import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.List;
import java.util.Set;

public class CustomWeekView extends WeekView
{
    /**
     * Glyph measured once with mCurMonthTextPaint to get the text height that sizes the squares in
     * drawSchemeBars.
     */
    private final String sampleText = "M";
    /**
     * Colors from PlainNote.getSchemeColors; only colors outside this set can get a contrast ring
     * in drawSchemeDay.
     */
    private final Set<Integer> schemeColors;
    private final Paint schemePaint;
    private final Paint borderPaint;
    private final Paint circleBorderPaint;
    /**
     * Paint for the single scheme character; its color is set again on each call from the circle's
     * fill color.
     */
    private Paint textPaint = new Paint();
    private final float thickStrokeWidth;
    private final float thinStrokeWidth;
    /**
     * Filled on the first drawSchemeBars call and kept after that, so later text size changes to
     * mCurMonthTextPaint have no effect.
     */
    private Rect textBounds = null;
    private final Paint innerPaint;
    private final Paint indicatorPaint;
    private @ColorInt int whiteNoteSchemeColor;
    private @ColorInt int whiteNoteColor;
    private @ColorInt int circleBorderColor;
    private @ColorInt int holidayLunarTextColor;
    private @ColorInt int sundayTextColor;
    private @ColorInt int sundayLunarTextColor;
    private @ColorInt int rectBorderColor;
    private @ColorInt int indicatorBorderColor;
    private final int borderWidth = ObjectUtils.dpToPixelsInt(1);
    /**
     * 0 in fullscreen mode, otherwise 4dp; it shrinks the selection fill, the current-day outline
     * and the circle position away from the cell edges.
     */
    private final int inset;
    private final float circleRadius = ObjectUtils.dpToPixelsInt(9);
    private final float ringWidth    = ObjectUtils.dpToPixelsInt(2);
    /**
     * Half of descent plus ascent; the value is negative because ascent is negative, and
     * subtracting it from a y coordinate centers the glyphs vertically on that y.
     */
    private float textBaselineOffset;
    private final int gapWidth = ObjectUtils.dpToPixelsInt(1);

    public CustomWeekView(Context context)
    {
        super(context);

        thickStrokeWidth = ObjectUtils.dpToPixelsInt(2);
        thinStrokeWidth = ObjectUtils.dpToPixelsInt(1);
        schemePaint = new Paint();
        borderPaint = new Paint();
        circleBorderPaint = new Paint();
        innerPaint = new Paint();
        indicatorPaint = new Paint();

        // Must precede the paint setup below, which copies rectBorderColor, indicatorBorderColor
        // and circleBorderColor into the paints.
        loadThemeColors(context);

        schemeColors = ObjectUtils.toIntSet(PlainNote.getSchemeColors());
        if (WeNoteOptions.isFullscreenCalendar())
            inset = 0;
        else
            inset = ObjectUtils.dpToPixelsInt(4);

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(rectBorderColor);

        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setTextAlign(Paint.Align.CENTER);
        innerPaint.setFakeBoldText(true);

        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setFakeBoldText(true);
        indicatorPaint.setColor(indicatorBorderColor);

        schemePaint.setAntiAlias(true);
        schemePaint.setStyle(Paint.Style.FILL);
        schemePaint.setTextAlign(Paint.Align.CENTER);
        schemePaint.setFakeBoldText(true);

        circleBorderPaint.setAntiAlias(true);
        circleBorderPaint.setStyle(Paint.Style.FILL);
        circleBorderPaint.setTextAlign(Paint.Align.CENTER);
        circleBorderPaint.setFakeBoldText(true);
        circleBorderPaint.setColor(circleBorderColor);

        textPaint.setTextSize(ObjectUtils.dpToPixelsInt(12));
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(ObjectUtils.robotoBold);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        textBaselineOffset = (metrics.descent + metrics.ascent) / 2.0f;
    }

    /**
     * Returns whiteNoteColor only for the theme's white-note scheme color, and only while that
     * color equals the app's light variant. All other colors pass through unchanged, so a
     * differing result marks the white-note case.
     */
    private @ColorInt int resolveColor(@ColorInt int color)
    {
        if (color == whiteNoteSchemeColor && whiteNoteSchemeColor == ThemeUtils.getAppColor(R.color.whiteNoteSchemeColorLight))
        {
            return whiteNoteColor;
        }
        else
        {
            return color;
        }
    }

    private void loadThemeColors(Context context)
    {
        // The shared TypedValue is overwritten by each resolveAttribute call, so every field is
        // copied out right after its own call.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        theme.resolveAttribute(
                R.attr.circleBorderColor,
                typedValue,
                true);
        circleBorderColor = typedValue.data;

        theme.resolveAttribute(
                R.attr.whiteNoteSchemeColor,
                typedValue,
                true);
        whiteNoteSchemeColor = typedValue.data;

        theme.resolveAttribute(
                R.attr.whiteNoteColor,
                typedValue,
                true);
        whiteNoteColor = typedValue.data;

        theme.resolveAttribute(
                R.attr.calendarHolidayLunarTextColor,
                typedValue,
                true);
        holidayLunarTextColor = typedValue.data;

        theme.resolveAttribute(
                R.attr.calendarSundayTextColor,
                typedValue,
                true);
        sundayTextColor = typedValue.data;

        theme.resolveAttribute(
                R.attr.calendarSundayLunarTextColor,
                typedValue,
                true);
        sundayLunarTextColor = typedValue.data;

        theme.resolveAttribute(
                R.attr.calendarRectBorderColor,
                typedValue,
                true);
        rectBorderColor = typedValue.data;

        theme.resolveAttribute(
                R.attr.indicatorBorderColor,
                typedValue,
                true);
        indicatorBorderColor = typedValue.data;
    }

    /**
     * Draws one circle in the top-right corner of the cell. White-note colors get a 2dp
     * circleBorderPaint ring. Other colors outside schemeColors get a 1dp indicatorPaint ring when
     * their lightness matches the theme. The fill radius is reduced by that ring width.
     */
    private void drawSchemeDay(Canvas canvas, Calendar calendar, int x)
    {
        int color = calendar.getSchemeColor();
        int color2 = resolveColor(color);

        // With x 120, mItemWidth 50, inset 4 and radius 9, the center is at (157, 13).
        float center = x + mItemWidth - inset - circleRadius;
        float center2 = circleRadius + 0 + inset;
        float ringWidth2 = 0f;

        if (color2 != color)
        {
            ringWidth2 = ringWidth;
            canvas.drawCircle(center, center2, circleRadius, circleBorderPaint);
        }
        else if (schemeColors.contains(color2) == false)
        {
            if (ThemeUtils.isDarkTheme())
            {
                if (ThemeUtils.isLightColor(color2) == false)
                {
                    ringWidth2 = gapWidth;
                    canvas.drawCircle(center, center2, circleRadius, indicatorPaint);
                }
            }
            else
            {
                if (ThemeUtils.isLightColor(color2))
                {
                    ringWidth2 = gapWidth;
                    canvas.drawCircle(center, center2, circleRadius, indicatorPaint);
                }
            }
        }

        schemePaint.setColor(color2);
        canvas.drawCircle(center, center2, circleRadius - ringWidth2, schemePaint);

        // Only a one-character calendar.getScheme() is drawn inside the circle.
        if (calendar.getScheme().length() > 1)
            return;

        Paint paint = textPaint;
        float baseline = textBaselineOffset;
        String text = calendar.getScheme();

        float textWidth = paint.measureText(text);
        float textX = center - (textWidth / 2.0f);

        paint.setColor(ThemeUtils.getPrimaryTextColor(color2));

        // Because the offset is negative, center2 - baseline puts the baseline below center2; an
        // offset of -4 places it 4 px below, centering the glyph on the circle.
        canvas.drawText(text, textX, center2 - baseline, paint);
    }

    /**
     * Draws at most eight squares in two rows of four from the top-right of the cell. Each square
     * is an outer rectangle in circleBorderPaint or indicatorPaint, with the resolved color filled
     * inside it.
     */
    private void drawSchemeBars(Canvas canvas, Calendar calendar, int x)
    {
        if (textBounds == null)
        {
            textBounds = new Rect();
            mCurMonthTextPaint.getTextBounds(sampleText, 0, sampleText.length(), textBounds);
        }

        float textHeight = (float)textBounds.height();
        float pixelHeight = mTextBaseLine - textHeight;

        // With mTextBaseLine 34, glyph height 12, gapWidth 2 and mItemWidth 50, the two candidates
        // are 6.67 and 8.8, so each square is 6.67 px.
        float size = pixelHeight - 1 * gapWidth;
        size /= 3f;
        float size2 = 3 * gapWidth;
        size2 = mItemWidth - size2;
        size2 /= 5f;
        // size = min((mTextBaseLine - textHeight - gap) / 3, (mItemWidth - 3 * gap) / 5).
        size = Math.min(size, size2);

        float spotX = size / 2.0f;
        // Starting at negative infinity forces the first scheme to open a new row with count 3.
        float spotY = Float.NEGATIVE_INFINITY;
        int count = 3;

        List<Calendar.Scheme> schemes = calendar.getSchemes();
        // Only the first eight schemes are drawn.
        int schemesCount = Math.min(8, schemes.size());

        // The highest index in each row takes the rightmost slot and count falls by one per
        // scheme, so a second row holding only index 4 is right-aligned.
        for (int i = schemesCount - 1; i >= 0; --i)
        {
            // Row 0 holds indices 0 to 3 and row 1 holds indices 4 to 7, one size + gapWidth
            // lower; the top margin is spotX, half a square.
            float newSpotY = 0 + spotX + ((i / 4) * (size + gapWidth));

            if (spotY == newSpotY)
                --count;
            else
            {
                count = 3;
                spotY = newSpotY;
            }

            // Slot positions step left by size + gapWidth; count 3 is the rightmost slot and count
            // 0 the leftmost.
            float newSpotX = x + mItemWidth - spotX - (4 - count) * size - (4 - count - 1) * (float)gapWidth;

            @ColorInt int schemeColor = schemes.get(i).getShcemeColor();
            @ColorInt int reallySchemeColor = resolveColor(schemeColor);

            if (reallySchemeColor != schemeColor)
            {
                canvas.drawRect(newSpotX, spotY, newSpotX + size, spotY + size, circleBorderPaint);
            }
            else
            {
                canvas.drawRect(newSpotX, spotY, newSpotX + size, spotY + size, indicatorPaint);
            }

            // The fill is inset by gapWidth on every side, so a frame of the outer rectangle's
            // color, gapWidth thick, remains.
            innerPaint.setColor(reallySchemeColor);
            canvas.drawRect(newSpotX + gapWidth, spotY + gapWidth, newSpotX + size - gapWidth, spotY + size - gapWidth, innerPaint);
        }
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x)
    {
        if (WeNoteOptions.isFullscreenCalendar())
            drawSchemeBars(canvas, calendar, x);
        else
            drawSchemeDay(canvas, calendar, x);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected)
    {
        // Only a left edge line is drawn, and never for the cell at x 0, so adjacent cells share
        // one line and no horizontal lines appear.
        if (WeNoteOptions.isFullscreenCalendar() && x != 0)
            canvas.drawLine(x, 0, x, 0 + mItemHeight, borderPaint);

        int cx = x + mItemWidth / 2;
        // Holds isCurrentDay. A current day is outlined rather than given holiday or Sunday
        // coloring.
        boolean isInRange = calendar.isCurrentDay();
        boolean isSunday = false;
        boolean isLunarHoliday = false;

        Paint dayTextPaint;
        Paint lunarTextPaint;
        if (isInRange)
        {
            dayTextPaint = mCurDayTextPaint;
            lunarTextPaint = mCurDayLunarTextPaint;
        }
        else if(calendar.isCurrentMonth())
        {
            dayTextPaint = mCurMonthTextPaint;
            lunarTextPaint = mCurMonthLunarTextPaint;
            // Holiday coloring needs a current-month day, the lunar line enabled, and a non-blank
            // festival; otherwise getWeek() == 0 sets isSunday.
            if (WeNoteOptions.isShowLunarCalendar() && (!ObjectUtils.isBlank(calendar.getGregorianFestival()) || !ObjectUtils.isBlank(calendar.getTraditionFestival())))
            {
                isLunarHoliday = true;
            }
            else
            {
                isSunday = calendar.getWeek() == 0;
            }
        }
        else
        {
            if (isSelected)
            {
                dayTextPaint = mSelectTextPaint;
                lunarTextPaint = mSelectedLunarTextPaint;
            }
            else
            {
                dayTextPaint = mOtherMonthTextPaint;
                lunarTextPaint = mOtherMonthLunarTextPaint;
            }
        }

        // The selected paints are inherited fields shared by every cell; their colors are saved
        // here and restored at the end so a holiday or Sunday color does not leak into the next
        // cell.
        @ColorInt int dayTextColor = dayTextPaint.getColor();
        @ColorInt int lunarTextColor = lunarTextPaint.getColor();

        if (isLunarHoliday)
        {
            dayTextPaint.setColor(holidayLunarTextColor);
            lunarTextPaint.setColor(holidayLunarTextColor);
        }
        else if (isInRange)
        {
            float strokeWidth;
            if (WeNoteOptions.isFullscreenCalendar())
                strokeWidth = thickStrokeWidth;
            else
                strokeWidth = thinStrokeWidth;

            // Style and width are put back before the day number is drawn, otherwise the digits
            // would be rendered as stroked outlines.
            Paint.Style previousStyle = dayTextPaint.getStyle();
            float previousStrokeWidth = dayTextPaint.getStrokeWidth();
            dayTextPaint.setStyle(Paint.Style.STROKE);
            dayTextPaint.setStrokeWidth(strokeWidth);
            // Insetting by half the stroke keeps the stroke inside the inset box: a 2 px stroke
            // with inset 4 spans x + 4 to x + 6 on the left.
            float halfStrokeWidth = strokeWidth / 2;

            canvas.drawRect(
                    x + inset + halfStrokeWidth,
                    0 + inset + halfStrokeWidth,
                    x + mItemWidth - inset - halfStrokeWidth,
                    0 + mItemHeight - inset - halfStrokeWidth,
                    dayTextPaint);

            if (hasScheme)
            {
                // Repaints the scheme marker after the outline so it lies over the rectangle.
                onDrawScheme(canvas, calendar, x);
            }

            dayTextPaint.setStyle(previousStyle);
            dayTextPaint.setStrokeWidth(previousStrokeWidth);
        }
        else if (isSunday)
        {
            dayTextPaint.setColor(sundayTextColor);
            lunarTextPaint.setColor(sundayLunarTextColor);
        }

        canvas.drawText(String.valueOf(calendar.getDay()), cx, this.mTextBaseLine + 0, dayTextPaint);

        if (WeNoteOptions.isShowLunarCalendar())
        {
            String text = calendar.getLunar();
            // Holiday text prefers calendar.getTraditionFestival(), then calendar.getGregorianFestival(), else keeps calendar.getLunar().
            if (isLunarHoliday)
            {
                if (ObjectUtils.isBlank(calendar.getTraditionFestival()) == false)
                    text = calendar.getTraditionFestival();
                else if (ObjectUtils.isBlank(calendar.getGregorianFestival()) == false)
                    text = calendar.getGregorianFestival();
            }

            // The lunar line is drawn mItemHeight / 4.5 below the day baseline, for example 16 px
            // when mItemHeight is 72.
            canvas.drawText(
                    text,
                    cx,
                    this.mTextBaseLine + 0 + mItemHeight / 4.5f,
                    lunarTextPaint);
        }

        dayTextPaint.setColor(dayTextColor);
        lunarTextPaint.setColor(lunarTextColor);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme)
    {
        // Style is set to FILL on every call before mSelectedPaint is used.
        mSelectedPaint.setStyle(Paint.Style.FILL);

        // The fill spans the cell minus the inset; with inset 0 in fullscreen mode it covers the
        // whole cell.
        canvas.drawRect(
                x + inset,
                0 + inset,
                x + mItemWidth - inset,
                0 + mItemHeight - inset,
                mSelectedPaint);

        return true;
    }
}
