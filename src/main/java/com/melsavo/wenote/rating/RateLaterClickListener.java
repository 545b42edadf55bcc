/*
 * Handles the dialog's later button. It resets the launch count to 0, so the prompt can return
 * after seven more counted launches, then logs the choice under the fragment's screenName.
 */
package com.melsavo.wenote.rating;

import android.content.DialogInterface;

import com.melsavo.wenote.ObjectUtils;

class RateLaterClickListener implements DialogInterface.OnClickListener {

    final RateAppDialogFragment dialog;

    RateLaterClickListener(RateAppDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        AppRater.setLaunchCount(0);
        ObjectUtils.logEvent(this.dialog.screenName, "button", "later");
        ObjectUtils.logEvent("rate_later", null, null);
    }
}
