/*
 * Draws a TextView that, when the workaround is switched on from outside, cuts its text at the end
 * of the last allowed line and appends three dots. The check runs in every onDraw on API 16 and
 * above, using the current layout.
 */
package com.melsavo.wenote.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class EllipsizeTextView extends TextView
{
    /**
     * Number of characters dropped to make room for the three-character "..." suffix.
     */
    private static final int ELLIPSIS_LENGTH = 3;

    private volatile boolean ellipsizeWorkaroundEnabled = false;

    private SpannableStringBuilder ellipsizedText;

    public EllipsizeTextView(Context context)
    {
        super(context);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (ellipsizeWorkaroundEnabled && Build.VERSION.SDK_INT >= 16)
        {
            Layout layout = getLayout();
            int lineCount = layout.getLineCount();

            if (lineCount >= getMaxLines())
            {
                CharSequence text = getText();

                int lastLineVisibleEnd = layout.getLineVisibleEnd(getMaxLines() - 1);
                if (lastLineVisibleEnd >= ELLIPSIS_LENGTH && text.length() > lastLineVisibleEnd)
                {
                    if (ellipsizedText == null)
                        ellipsizedText = new SpannableStringBuilder();
                    else
                        ellipsizedText.clear();

                    ellipsizedText
                        .append(text.subSequence(0, lastLineVisibleEnd - ELLIPSIS_LENGTH))
                        .append("...");

                    // The new text is exactly lastLineVisibleEnd characters long, so with the same
                    // layout the length check fails on the next draw and the text is not cut
                    // again.
                    setText(ellipsizedText);
                }
            }
        }

        super.onDraw(canvas);
    }

    public void setEnableEllipsizeWorkaround(boolean enable)
    {
        ellipsizeWorkaroundEnabled = enable;
    }
}
