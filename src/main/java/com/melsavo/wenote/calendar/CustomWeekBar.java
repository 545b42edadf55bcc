package com.melsavo.wenote.calendar;

import android.content.Context;

import com.milo.postNotes.R;

/**
 * Only the layout resource differs from CustomWeekBar2.
 */
public class CustomWeekBar extends CustomWeekBar2
{
    public CustomWeekBar(Context context)
    {
        super(context);
    }

    @Override
    public int getLayoutResourceId() { return R.layout.custom_week_bar; }
}
