/*
 * Spinner that calls its item-selected listener even when setSelection is given the position that
 * is already selected, which a plain Spinner skips.
 */
package com.melsavo.wenote.reminder;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {
    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelection(int position) {
        // The comparison happens before super updates the position. When the position differs, the
        // standard Spinner path notifies the listener itself, so each call gives one callback. For
        // example, with item 2 selected, setSelection(2) triggers the manual call.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);

        OnItemSelectedListener listener = this.getOnItemSelectedListener();
        if ((listener != null) && sameSelected) {
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Follows the same rule as the single-argument overload, passing the animate flag through.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);

        OnItemSelectedListener listener = getOnItemSelectedListener();
        if ((listener != null) && sameSelected) {
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
