/*
 * ScrollView that hides its scroll bars and ignores user touch, so finger drags never scroll it.
 */
package com.melsavo.wenote.attachment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockedScrollView extends ScrollView
{
    public LockedScrollView(Context context)
    {
        super(context);
        disableScrollBars();
    }

    public LockedScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        disableScrollBars();
    }

    public LockedScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        disableScrollBars();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LockedScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.disableScrollBars();
    }

    private void disableScrollBars()
    {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Because it never intercepts, child views receive every touch event and the scroll view
        // never takes over a drag.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Returning false for the down event means the view is not sent the rest of that
                // gesture, so it never starts a touch scroll.
                return false;
            }
            default:
            {
                return super.onTouchEvent(ev);
            }
        }
    }
}
