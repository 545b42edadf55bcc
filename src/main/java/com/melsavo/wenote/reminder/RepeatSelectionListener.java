/*
 * Applies the repeat chosen in ReminderRepeatDialog's spinner to its reminder. It then refreshes
 * the frequency field, the weekday group's visibility and the save button, and moves focus off the
 * keyboard.
 */
package com.melsavo.wenote.reminder;

import android.view.View;
import android.widget.AdapterView;

class RepeatSelectionListener implements AdapterView.OnItemSelectedListener {

    final ReminderRepeatDialog fragment;

    RepeatSelectionListener(ReminderRepeatDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        Repeat repeat = (Repeat) parent.getItemAtPosition(position);

        // Set before the refreshes, since they read the reminder's new repeat.
        fragment.reminder.setRepeat(repeat);

        fragment.updateFrequencyField();
        fragment.updateWeekGroupVisibility();
        fragment.updateSaveButton();

        fragment.hideKeyboard();
        fragment.dummyFrameLayout.requestFocus();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}
