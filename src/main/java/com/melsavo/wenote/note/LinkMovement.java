package com.melsavo.wenote.note;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * Movement method for editable note text. A tap on a link does not follow it; it opens
 * LinkActionDialogFragment, which offers to open (or dial) the link or to go on editing. Any other
 * touch is handled as LinkMovementMethod does.
 */
public class LinkMovement
        extends LinkMovementMethod
{
    private static LinkMovement instance;

    public static MovementMethod getInstance()
    {
        if (instance == null) {
            instance = new LinkMovement();
        }

        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget,
            Spannable buffer,
            MotionEvent event)
    {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            URLSpan urlSpan = findUrlSpan(widget, buffer, event);
            if (urlSpan != null) {
                // The down event is consumed too, so the link text is not selected while pressed.
                if (action == MotionEvent.ACTION_UP) {
                    showLinkActionDialog(widget, buffer, urlSpan);
                }
                return true;
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * The first link under the touch point, or null. A touch beside the end of a line does not
     * count as a touch on the line's last character.
     */
    private static URLSpan findUrlSpan(TextView widget,
            Spannable buffer,
            MotionEvent event)
    {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }

        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }

        int offset = layout.getOffsetForHorizontal(line, x);
        URLSpan[] urlSpans = buffer.getSpans(offset, offset, URLSpan.class);
        if (urlSpans.length == 0) {
            return null;
        }

        return urlSpans[0];
    }

    private static void showLinkActionDialog(TextView widget,
            Spannable buffer,
            URLSpan urlSpan)
    {
        FragmentActivity activity = findActivity(widget.getContext());
        if (activity == null) {
            return;
        }

        // The dialog title is the link as it reads in the text.
        int start = buffer.getSpanStart(urlSpan);
        int end = buffer.getSpanEnd(urlSpan);
        String url = (start >= 0 && end >= start) ? buffer.subSequence(start, end).toString() : urlSpan.getURL();

        LinkActionDialogFragment linkActionDialogFragment = LinkActionDialogFragment.newInstance(url, urlSpan);
        linkActionDialogFragment.show(activity.getSupportFragmentManager(), "LINK_ACTION_DIALOG_FRAGMENT");
    }

    private static FragmentActivity findActivity(Context context)
    {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }
}
