/*
 * Draws each day cell of a month grid for the calendar library's MonthView: the day number,
 * optional lunar or festival text, a current-day outline, a selection fill and note scheme
 * markers. WeNoteOptions.isFullscreenCalendar picks the style. Fullscreen mode draws grid lines,
 * uses no inset and shows up to eight small colored squares per day; otherwise a single colored
 * circle sits in the cell's top-right corner. Theme colors are read once, in the constructor.
 * showEdgeEffect starts a glow that onDraw keeps animating until it finishes.
 */
package com.melsavo.wenote.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.widget.EdgeEffect;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.haibin.calendarview.Calendar;
import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.List;
import java.util.Set;

public class CustomMonthView extends com.haibin.calendarview.MonthView
{
    /**
     * Sample glyph whose bounds, measured with mCurMonthTextPaint, give the text height used to
     * size the squares in drawSchemeBars.
     */
    private final String sampleText = "M";
    /**
     * Colors from PlainNote.getSchemeColors; drawSchemeDay only adds a contrast ring to colors
     * that are not in this set.
     */
    private final Set<Integer> schemeColors;
    private final Paint schemePaint;
    private final Paint borderPaint;
    private final Paint circleBorderPaint;
    /**
     * Paint for the single scheme character in drawSchemeDay: 12dp bold, with its color reset on
     * each call to suit the circle fill.
     */
    private Paint textPaint = new Paint();
    private final float thickStrokeWidth;
    private final float thinStrokeWidth;
    /**
     * Measured on the first drawSchemeBars call and reused after that, so later size changes to mCurMonthTextPaint
     * are not picked up.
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
    private @ColorInt int primaryTextColor;
    private EdgeEffect edgeEffect;
    private final int borderWidth = ObjectUtils.dpToPixelsInt(1);
    /**
     * Gap in pixels between a cell's edge and its selection fill, current-day outline and scheme
     * circle: 0 in fullscreen mode, otherwise 4dp.
     */
    private final int inset;
    private final float circleRadius = ObjectUtils.dpToPixelsInt(9);
    private final float ringWidth    = ObjectUtils.dpToPixelsInt(2);
    /**
     * Half of descent plus ascent for textPaint. Ascent is negative, so subtracting this value
     * from a y coordinate moves the baseline down until the glyphs are centered on that y.
     */
    private float textBaselineOffset;
    private final int gapWidth = ObjectUtils.dpToPixelsInt(1);

    public CustomMonthView(Context context)
    {
        super(context);

        thickStrokeWidth = ObjectUtils.dpToPixelsInt(2);
        thinStrokeWidth = ObjectUtils.dpToPixelsInt(1);
        schemePaint = new Paint();
        borderPaint = new Paint();
        circleBorderPaint = new Paint();
        innerPaint = new Paint();
        indicatorPaint = new Paint();

        // Must run before the paints below are configured, because borderPaint, indicatorPaint and
        // circleBorderPaint take their colors from the fields it fills.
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
     * Maps the theme's white-note scheme color to whiteNoteColor, but only while that theme color
     * equals the app's light variant. Any other input comes back unchanged, so callers detect the
     * white-note case by comparing the result with the input.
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
        // One TypedValue is reused for every attribute, so each field must be read straight after
        // its own resolveAttribute call, before the next call overwrites data.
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

        theme.resolveAttribute(
                R.attr.primaryTextColor,
                typedValue,
                true);
        primaryTextColor = typedValue.data;
    }

    /**
     * Draws one 9dp circle in the cell's top-right corner, inset from both edges. A white-note
     * color gets a 2dp circleBorderPaint ring. A color outside schemeColors gets a 1dp
     * indicatorPaint ring when it is dark on a dark theme or light on a light one. The fill is
     * then drawn over the ring, with the radius reduced by the ring width.
     */
    private void drawSchemeDay(@NonNull Canvas canvas, Calendar calendar, int x, int y)
    {
        int color = calendar.getSchemeColor();
        int color2 = resolveColor(color);

        // With x 0, mItemWidth 60, inset 4 and radius 9, the center lands at (47, y + 13).
        float center = x + mItemWidth - inset - circleRadius;
        float center2 = circleRadius + y + inset;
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

        // Only a single-character calendar.getScheme() is written inside the circle. Longer values leave
        // the circle without text.
        if (calendar.getScheme().length() > 1)
            return;

        Paint paint = textPaint;
        float baseline = textBaselineOffset;
        String text = calendar.getScheme();

        float textWidth = paint.measureText(text);
        float textX = center - (textWidth / 2.0f);

        paint.setColor(ThemeUtils.getPrimaryTextColor(color2));

        // Subtracting the negative offset puts the text's vertical middle on the circle center.
        // With ascent -11 and descent 3 the offset is -4, so the baseline sits 4 px below center2.
        canvas.drawText(text, textX, center2 - baseline, paint);
    }

    /**
     * Draws up to eight scheme squares, in at most two rows of four, at the top-right of the cell.
     * Each square has a gapWidth frame: circleBorderPaint for white-note colors, indicatorPaint
     * for all others.
     */
    private void drawSchemeBars(@NonNull Canvas canvas, Calendar calendar, int x, int y)
    {
        if (textBounds == null)
        {
            textBounds = new Rect();
            mCurMonthTextPaint.getTextBounds(sampleText, 0, sampleText.length(), textBounds);
        }

        float textHeight = (float)textBounds.height();
        // Free height above the day number: the distance from the cell top to mTextBaseLine, less
        // the glyph height.
        float pixelHeight = mTextBaseLine - textHeight;

        float size = pixelHeight - 1 * gapWidth;
        size /= 3f;
        float size2 = 3 * gapWidth;
        size2 = mItemWidth - size2;
        size2 /= 5f;
        // The side is the smaller of (mTextBaseLine - textHeight - gap) / 3 and (mItemWidth - 3 * gap) / 5. With mTextBaseLine 40,
        // textHeight 10, gap 1 and mItemWidth 60, that is min(9.67, 11.4) = 9.67.
        size = Math.min(size, size2);

        float spotX = size / 2.0f;
        // Negative infinity never equals a row position, so the first scheme always starts a new
        // row with count 3.
        float spotY = Float.NEGATIVE_INFINITY;
        int count = 3;

        List<Calendar.Scheme> schemes = calendar.getSchemes();
        // Schemes beyond the eighth are not drawn.
        int schemesCount = Math.min(8, schemes.size());

        // Walking from the last index down, the first scheme met in each row takes the rightmost
        // slot. A partly filled second row is therefore right-aligned, and within a row the index
        // order runs left to right. With five schemes, index 4 sits alone at the right of row 1
        // and indices 0 to 3 fill row 0.
        for (int i = schemesCount - 1; i >= 0; --i)
        {
            // The row is i / 4: indices 0 to 3 go in row 0 and indices 4 to 7 in row 1, which sits
            // size + gapWidth lower. The top margin reuses spotX, which is half the square size.
            float newSpotY = y + spotX + ((i / 4) * (size + gapWidth));

            if (spotY == newSpotY)
                --count;
            else
            {
                count = 3;
                spotY = newSpotY;
            }

            // Each slot is size + gapWidth left of the previous one. With size 10, gap 1 and spotX
            // 5, count 3 gives x+mItemWidth-15 and count 2 gives x+mItemWidth-26.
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

            innerPaint.setColor(reallySchemeColor);
            // The inner fill is inset by gapWidth on every side, leaving a gapWidth frame of the
            // outer rectangle's color visible.
            canvas.drawRect(newSpotX + gapWidth, spotY + gapWidth, newSpotX + size - gapWidth, spotY + size - gapWidth, innerPaint);
        }
    }

    @Override
    protected void onDrawScheme(@NonNull Canvas canvas, Calendar calendar, int x, int y)
    {
        if (WeNoteOptions.isFullscreenCalendar())
            drawSchemeBars(canvas, calendar, x, y);
        else
            drawSchemeDay(canvas, calendar, x, y);
    }

    @Override
    protected void onDrawText(@NonNull Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected)
    {
        // In fullscreen mode each cell draws only its top and left edges, skipping them on the
        // first row and column. Shared edges are thus drawn once, and the outer frame stays open.
        if (WeNoteOptions.isFullscreenCalendar())
        {
            if(y != 0)
                canvas.drawLine(x, y, x + mItemWidth, y, borderPaint);

            if(x != 0)
                canvas.drawLine(x, y, x, y + mItemHeight, borderPaint);
        }

        int cx = x + mItemWidth / 2;
        // Taken from isCurrentDay. The current day gets the outline below instead of holiday or
        // Sunday coloring.
        boolean isInRange = calendar.isCurrentDay();
        boolean isSunday = false;
        boolean isLunarHoliday = false;

        Paint dayTextPaint;
        Paint lunarTextPaint;
        // Paint precedence: in-range first, then calendar.isCurrentMonth(), then selection.
        if (isInRange)
        {
            dayTextPaint = mCurDayTextPaint;
            lunarTextPaint = mCurDayLunarTextPaint;
        }
        else if(calendar.isCurrentMonth())
        {
            dayTextPaint = mCurMonthTextPaint;
            lunarTextPaint = mCurMonthLunarTextPaint;
            // Festival coloring applies only to current-month days, and only while the lunar line
            // is shown. When both festivals are blank, the day falls through to the isSunday check
            // on getWeek() == 0.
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

        // These inherited paints are reused for every cell, so their colors are saved here and
        // restored at the end. Without that, a holiday or Sunday color would carry over into later
        // cells.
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

            // Style and stroke width are restored before the day number is drawn, so the digits
            // keep the paint's normal style instead of being stroked.
            Paint.Style previousStyle = dayTextPaint.getStyle();
            float previousStrokeWidth = dayTextPaint.getStrokeWidth();
            dayTextPaint.setStyle(Paint.Style.STROKE);
            dayTextPaint.setStrokeWidth(strokeWidth);
            // Halving moves each edge inward by half the stroke, so the stroke's outer side lands
            // exactly on the inset. With a 4 px stroke and inset 4, the rectangle runs from x + 6
            // to x + mItemWidth - 6.
            strokeWidth /= 2;

            canvas.drawRect(
                    x + inset + strokeWidth,
                    y + inset + strokeWidth,
                    x + mItemWidth - inset - strokeWidth,
                    y + mItemHeight - inset - strokeWidth,
                    dayTextPaint);

            if (hasScheme)
            {
                // Draws the scheme marker again after the outline, so it is painted over the
                // rectangle in this cell.
                onDrawScheme(canvas, calendar, x, y);
            }

            dayTextPaint.setStyle(previousStyle);
            dayTextPaint.setStrokeWidth(previousStrokeWidth);
        }
        else if (isSunday)
        {
            dayTextPaint.setColor(sundayTextColor);
            lunarTextPaint.setColor(sundayLunarTextColor);
        }

        canvas.drawText(String.valueOf(calendar.getDay()), cx, this.mTextBaseLine + y, dayTextPaint);

        if (WeNoteOptions.isShowLunarCalendar())
        {
            String text = calendar.getLunar();
            // On holidays the festival text replaces the lunar date, with the tradition festival
            // taking priority. If both festivals are blank, the lunar text stays.
            if (isLunarHoliday)
            {
                if (ObjectUtils.isBlank(calendar.getTraditionFestival()) == false)
                    text = calendar.getTraditionFestival();
                else if (ObjectUtils.isBlank(calendar.getGregorianFestival()) == false)
                    text = calendar.getGregorianFestival();
            }

            // The lunar line sits mItemHeight / 4.5 below the day baseline; with mItemHeight 90
            // that is 20 px.
            canvas.drawText(
                    text,
                    cx,
                    this.mTextBaseLine + y + mItemHeight / 4.5f,
                    lunarTextPaint);
        }

        dayTextPaint.setColor(dayTextColor);
        lunarTextPaint.setColor(lunarTextColor);
    }

    @Override
    protected boolean onDrawSelected(@NonNull Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme)
    {
        // Style is forced to FILL on every call because mSelectedPaint may have been left in a different style.
        mSelectedPaint.setStyle(Paint.Style.FILL);

        // Fills the cell minus the inset on every side, so in fullscreen mode (inset 0) the
        // selection covers the whole cell.
        canvas.drawRect(
                x + inset,
                y + inset,
                x + mItemWidth - inset,
                y + mItemHeight - inset,
                mSelectedPaint);

        return true;
    }

    /**
     * Starts a one-off edge glow only in fullscreen mode, only when no glow is already running,
     * and only on API 16 or later; onDraw handles the rest.
     */
    public void showEdgeEffect()
    {
        if (WeNoteOptions.isFullscreenCalendar() && edgeEffect == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            edgeEffect = new EdgeEffect(getContext());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Keeps the RGB of primaryTextColor and sets the alpha to 0x33, so 0xFF212121
                // becomes 0x33212121.
                @ColorInt int color = (primaryTextColor & 0x00FFFFFF) | 0x33000000;
                edgeEffect.setColor(color);
            }

            edgeEffect.setSize(getWidth(), getHeight());
            // A full pull makes the effect visible at once; postInvalidateOnAnimation then
            // triggers onDraw to render it.
            edgeEffect.onPull(1.0f);

            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (edgeEffect != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            int saveCount = canvas.save();
            // Rotating 180 degrees about the center moves the effect, which EdgeEffect draws along
            // the top of the canvas, to the bottom edge of the view.
            canvas.rotate(180.0f, getWidth() / 2.0f, getHeight() / 2.0f);
            edgeEffect.draw(canvas);
            canvas.restoreToCount(saveCount);

            // onRelease lets the glow fade. Frames keep being requested until isFinished returns
            // true; the field is then cleared so showEdgeEffect can start another glow.
            edgeEffect.onRelease();

            if (edgeEffect.isFinished() == false)
            {
                postInvalidateOnAnimation();
            }
            else
            {
                edgeEffect.finish();
                edgeEffect = null;
            }
        }
    }
}
