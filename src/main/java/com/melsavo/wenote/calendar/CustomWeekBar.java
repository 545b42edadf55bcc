/*
 * BaseCustomWeekBar subclass whose getLayoutResourceId returns R.layout.custom_week_bar; the
 * Context is passed unchanged to the superclass.
 */
package com.melsavo.wenote.calendar;

import android.content.Context;

import com.milo.postNotes.R;

/**
 * Only the layout resource differs from BaseCustomWeekBar.
 */
public class CustomWeekBar extends BaseCustomWeekBar
{
    public CustomWeekBar(Context context)
    {
        super(context);
    }

    @Override
    public int getLayoutResourceId() { return R.layout.custom_week_bar; }
}
