/*
 * Reacts to a choice in the reminder date spinner. A preset date is applied to the owning
 * ReminderDialogFragment at once. The Custom entry instead opens a date picker whose result goes
 * back to that fragment.
 */
package com.melsavo.wenote.reminder;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melsavo.wenote.ObjectUtils;

import java.util.Calendar;

class DateSpinnerListener implements AdapterView.OnItemSelectedListener{
    final ReminderDialogFragment dialogFragment;

    DateSpinnerListener(ReminderDialogFragment dialogFragment){
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        final ReminderDate reminderDate = (ReminderDate)parent.getItemAtPosition(position);
        Calendar calendar = reminderDate.getCalendar();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // For a Custom entry the picker opens on the entry's stored date, and "min today" keeps
        // the user from picking a past day.
        if(reminderDate.getType() == ReminderDate.Type.Custom){
            DatePickerFragment datePickerFragment = DatePickerFragment.newInstanceWithMinToday(year, month, dayOfMonth);
            // Setting the target fragment is how the picker hands its result back to the reminder
            // dialog.
            datePickerFragment.setTargetFragment(dialogFragment, 0);
            try{
                datePickerFragment.show(dialogFragment.getFragmentManager(), "DATE_PICKER_DIALOG_FRAGMENT");
                ObjectUtils.trackScreen(dialogFragment.getActivity(), "DatePickerDialogFragment");
            }catch(IllegalStateException e){
                Log.e("ReminderDialogFragment", "", e);
                ObjectUtils.logEvent("initDateSpinner", "fatal", e.getMessage());
            }
        }else{
            // Preset dates are applied in this order: store the date, rebuild the reminder
            // timestamp from it, then refresh the alert views so they show the new timestamp.
            dialogFragment.onDateChosen(year, month, dayOfMonth);
            dialogFragment.syncTimestamp();
            dialogFragment.updateAlertViews();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
