/*
 * An EditText that draws ruled lines under its text rows, in a color taken from the theme's
 * noteLineColor attribute. Each constructor loads the color before it sets up the one-pixel stroke
 * paint, because initPaint copies lineColor into the paint. The lines are drawn only on API level
 * 27 and below. A text change that alters length resets the line spacing so the text stays aligned
 * with the lines.
 */
package com.melsavo.wenote.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import com.milo.postNotes.R;

public class LinedEditText extends AppCompatEditText
{
    private final Paint linePaint;
    private int lineColor;

    public LinedEditText(Context context)
    {
        super(context);
        this.linePaint = new Paint();

        loadLineColor();
        initPaint();
    }

    public LinedEditText(Context context,
            AttributeSet attrs)
    {
        super(context, attrs);
        this.linePaint = new Paint();

        loadLineColor();
        initPaint();
    }

    public LinedEditText(Context context,
            AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        this.linePaint = new Paint();

        loadLineColor();
        initPaint();
    }

    private void initPaint()
    {
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setColor(this.lineColor);
        this.linePaint.setStrokeWidth(1f);
    }

    private void loadLineColor()
    {
        Context context = this.getContext();
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.noteLineColor, typedValue, true);
        // With resolveRefs set to true, a color reference resolves to its final value, and data
        // then holds that value as an ARGB int.
        lineColor = typedValue.data;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (Build.VERSION.SDK_INT <= 27) {
            int left = 0;
            int right = this.getWidth();
            int paddingTop = this.getPaddingTop();
            int paddingBottom = this.getPaddingBottom();
            int paddingLeft = this.getPaddingLeft();
            int paddingRight = this.getPaddingRight();
            // Adding scrollY extends the ruled area by the scrolled distance, so lines keep
            // appearing under text that has scrolled into view.
            int height = this.getHeight() + this.getScrollY();
            int lineHeight = this.getLineHeight();
            // Integer division drops a partial row. For example, a height of 500, paddings of 10
            // and 10, and a line height of 60 give 480 / 60 = 8 lines.
            int count = (height - paddingTop - paddingBottom) / lineHeight;
            this.linePaint.setColor(this.lineColor);
            this.linePaint.setTypeface(this.getTypeface());
            // v is the line height without the spacing multiplier. The 1.4 fallback matches the
            // multiplier that onTextChanged assumes below API level 16.
            float v = Build.VERSION.SDK_INT >= 16 ? (float) lineHeight / this.getLineSpacingMultiplier() :
                    (float) lineHeight / 1.4F;

            for (int line = 1; line <= count; ++line) {
                float baseline = (float) (lineHeight * line + paddingTop) - this.linePaint.descent() - ((float) lineHeight - v);
                canvas.drawLine((float) (left + paddingLeft), baseline, (float) (right - paddingRight), baseline, this.linePaint);
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text,
            int start,
            int before,
            int after)
    {
        super.onTextChanged(text, start, before, after);
        if (before != after) {
            float add;
            float mult;
            if (Build.VERSION.SDK_INT >= 16) {
                add = this.getLineSpacingExtra();
                mult = this.getLineSpacingMultiplier();
            } else {
                mult = 1.4F;
                add = 0.0F;
            }

            // Setting 0 and 1 first makes the stored spacing differ from add and mult, so the next
            // call applies them again even when they are unchanged.
            this.setLineSpacing(0.0F, 1.0F);
            this.setLineSpacing(add, mult);
        }
    }

    /**
     * onDraw copies lineColor into the paint on every pass, so the new color shows on the next
     * draw. This method does not itself request a redraw.
     */
    public void setNoteLineColor(int color)
    {
        this.lineColor = color;
    }
}
