/*
 * Reacts to a choice in the repeat spinner. The entry holding Repeat.None opens a detailed repeat
 * dialog for that entry's reminder. Every other entry applies its repeat rule straight to the
 * owning reminder dialog and refreshes the alert views.
 */
package com.melsavo.wenote.reminder;

import android.view.View;
import android.widget.AdapterView;

import com.melsavo.wenote.ObjectUtils;

class RepeatSpinnerListener implements AdapterView.OnItemSelectedListener{
    final ReminderDialogFragment dialogFragment;

    RepeatSpinnerListener(ReminderDialogFragment dialogFragment){
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        final RepeatInfo repeatInfo = (RepeatInfo)parent.getItemAtPosition(position);
        Repeat repeat = repeatInfo.repeat;

        // In this spinner the Repeat.None entry opens the detailed repeat dialog. That dialog
        // reports back to the reminder dialog through the target fragment set below.
        if(repeat == Repeat.None){
            ReminderRepeatDialog dialog = ReminderRepeatDialog.newInstance(repeatInfo.getReminder());
            dialog.setTargetFragment(dialogFragment, 0);
            dialog.show(dialogFragment.getFragmentManager(), "REPEAT_INFO_DIALOG_FRAGMENT");
            ObjectUtils.trackScreen(dialogFragment.getActivity(), "RepeatInfoDialogFragment");
        }else{
            // The rule is applied before the views are refreshed, so the views show the new rule.
            dialogFragment.applyRepeat(repeat);
            dialogFragment.updateAlertViews();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
