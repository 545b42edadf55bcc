/*
 * Keeps the repeat dialog's frequency in step with its text field. After every edit the text is
 * parsed and stored in the reminder, and the dialog's frequency text and save button are
 * refreshed.
 */
package com.melsavo.wenote.reminder;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class RepeatFrequencyWatcher implements TextWatcher {

    final ReminderRepeatDialog fragment;

    RepeatFrequencyWatcher(ReminderRepeatDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();

        int repeatFrequency = 0;
        // Empty text, non-numeric text or a value beyond int range is logged and treated as 0;
        // e.g. clearing the field stores frequency 0.
        try {
            repeatFrequency = Integer.parseInt(str);
        } catch (NumberFormatException ne) {
            Log.e("RepeatInfoDialogFragment", "", ne);
        }

        fragment.reminder.setRepeatFrequency(repeatFrequency);

        fragment.updateFrequencyText(repeatFrequency);
        fragment.updateSaveButton();
    }
}
