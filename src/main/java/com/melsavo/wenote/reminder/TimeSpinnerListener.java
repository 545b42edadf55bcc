/*
 * Reacts to a choice in the reminder time spinner. A preset time goes to the owning
 * ReminderDialogFragment, which rebuilds its timestamp and refreshes its alert views. The Custom
 * entry opens a time picker instead, and the picker reports back to that fragment as its target.
 */
package com.melsavo.wenote.reminder;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentManager;

import com.melsavo.wenote.ObjectUtils;

class TimeSpinnerListener implements AdapterView.OnItemSelectedListener{
    final ReminderDialogFragment dialogFragment;

    TimeSpinnerListener(ReminderDialogFragment dialogFragment){
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        final ReminderTime reminderTime = (ReminderTime)parent.getItemAtPosition(position);
        int hour = reminderTime.getHour();
        int minute = reminderTime.getMinute();

        // The picker starts from the entry's stored hour and minute, which stay -1 if no custom
        // time has been chosen yet.
        if(reminderTime.getType() == ReminderTime.Type.Custom){
            FragmentManager fragmentManager = dialogFragment.getFragmentManager();
            // Without a fragment manager the picker cannot be shown. The event is logged, and the
            // selection then changes nothing.
            if(fragmentManager != null){
                TimePickerFragment timePickerFragment = TimePickerFragment.newInstance(hour, minute);
                timePickerFragment.setTargetFragment(dialogFragment, 0);
                timePickerFragment.show(fragmentManager, "TIME_PICKER_DIALOG_FRAGMENT");
                ObjectUtils.trackScreen(dialogFragment.getActivity(), "TimePickerDialogFragment");
            }else{
                ObjectUtils.logEvent("ReminderDialogFragment", "initTimeSpinner", "fatal");
            }
        }else{
            // Same order as the date spinner: store the time, rebuild the timestamp, then refresh
            // the views that show it.
            dialogFragment.setTime(hour, minute);
            dialogFragment.syncTimestamp();
            dialogFragment.updateAlertViews();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
