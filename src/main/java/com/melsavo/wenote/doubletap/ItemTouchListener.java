/*
 * Tells single taps from double taps on a view. A first click schedules the click action 800 ms
 * later; a second click within that time cancels it, runs the edit callback, and then replays
 * either a click or a synthetic touch-up onto the target view. onTouch only records the last
 * touch-down position and never consumes events. A rescheduled runnable resets the tap counter 800
 * ms after the latest click.
 */
package com.melsavo.wenote.doubletap;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ItemTouchListener implements View.OnClickListener, View.OnTouchListener
{
    final private View view;
    final private Runnable clickAction;
    final private EditCallback editAction;
    final private boolean useViewClick;
    private float downX;
    private float downY;
    /**
     * Counts clicks since the last reset; the reset runnable sets it back to 0.
     */
    private volatile AtomicInteger tapCount;
    final private ResetRunnable resetTask;

    private class ResetRunnable implements Runnable
    {
        @Override
        public void run()
        {
            tapCount.set(0);
        }
    }

    public ItemTouchListener(View view, Runnable clickAction, EditCallback editAction)
    {
        this(view, clickAction, editAction, false);
    }

    public ItemTouchListener(
            View view,
            Runnable clickAction,
            EditCallback editAction,
            boolean useViewClick)
    {
        this.downX = 0;
        this.downY = 0;
        this.tapCount = new AtomicInteger(0);
        this.resetTask = new ResetRunnable();

        this.view = view;
        this.clickAction = clickAction;
        this.editAction = editAction;
        this.useViewClick = useViewClick;
    }

    @Override
    public void onClick(View v)
    {
        // Counting first means a third quick click reaches 3 and also takes the edit path.
        tapCount.getAndIncrement();

        // A second tap within 800 ms cancels the pending click action and triggers the edit.
        if (tapCount.get() >= 2)
        {
            v.removeCallbacks(clickAction);
            editAction.edit();

            if (this.useViewClick)
            {
                this.view.performClick();
            }
            else
            {
                // The synthetic ACTION_UP uses the coordinates onTouch recorded at the last
                // ACTION_DOWN, and focus is requested before it is dispatched.
                long now = SystemClock.uptimeMillis();
                MotionEvent event = MotionEvent.obtain(
                        now, now, MotionEvent.ACTION_UP, this.downX, this.downY, 0);

                this.view.requestFocus();
                this.view.dispatchTouchEvent(event);
            }
        }
        else
        {
            v.postDelayed(clickAction, 800);
        }

        // Removing and reposting the reset moves the 800 ms window to start from the latest click.
        v.removeCallbacks(resetTask);
        v.postDelayed(resetTask, 800);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            this.downX = event.getX();
            this.downY = event.getY();
        }

        // Returning false lets the view handle the touch normally, so onClick still fires.
        return false;
    }
}
