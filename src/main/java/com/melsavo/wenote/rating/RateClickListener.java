package com.melsavo.wenote.rating;

import android.content.DialogInterface;

import com.melsavo.wenote.ObjectUtils;

class RateClickListener implements DialogInterface.OnClickListener {

    final RateAppDialogFragment dialog;

    RateClickListener(RateAppDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The store is opened with the dialog's getActivity() result, and after that prompts stop for good.
        ObjectUtils.openPlayStore(this.dialog.getActivity());
        AppRater.neverShowAgain();
        ObjectUtils.logEvent(this.dialog.screenName, "button", "rate");
        ObjectUtils.logEvent("rate_rate", null, null);
    }
}
