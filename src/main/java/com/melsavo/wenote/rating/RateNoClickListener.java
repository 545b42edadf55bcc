/*
 * Handles the dialog's no button by setting AppRater's never-show flag, which ends all later
 * prompts, and logs the choice under the fragment's screenName.
 */
package com.melsavo.wenote.rating;

import android.content.DialogInterface;

import com.melsavo.wenote.ObjectUtils;

class RateNoClickListener implements DialogInterface.OnClickListener {

    final RateAppDialogFragment dialog;

    RateNoClickListener(RateAppDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        AppRater.neverShowAgain();
        ObjectUtils.logEvent(this.dialog.screenName, "button", "no");
        ObjectUtils.logEvent("rate_no", null, null);
    }
}
