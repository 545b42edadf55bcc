/*
 * Responds to the end-mode spinner of ReminderRepeatDialog by writing the reminder's end
 * timestamp. It then refreshes the dialog's end text and save button, and moves focus off any text
 * field.
 */
package com.melsavo.wenote.reminder;

import android.view.View;
import android.widget.AdapterView;

import com.melsavo.wenote.ObjectUtils;

class EndSelectionListener implements AdapterView.OnItemSelectedListener {

    final ReminderRepeatDialog fragment;

    EndSelectionListener(ReminderRepeatDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        End end = (End) parent.getItemAtPosition(position);

        // Forever is stored as an end timestamp of 0. Any other selection must be Until, which the
        // check enforces, and takes the dialog's default end timestamp.
        if (end == End.Forever) {
            fragment.reminder.setEndTimestamp(0);
        } else {
            ObjectUtils.check(end == End.Until);
            fragment.reminder.setEndTimestamp(fragment.defaultEndTimestamp);
        }

        fragment.updateEndText();
        fragment.updateSaveButton();

        fragment.hideKeyboard();
        fragment.dummyFrameLayout.requestFocus();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}
