/*
 * Once the feedback AlertDialog is showing, puts FeedbackSendClickListener on its positive button.
 * It also holds the views, activity and owner that the listener reads.
 */
package com.melsavo.wenote.feedback;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class DialogShowListener implements DialogInterface.OnShowListener {
    DialogShowListener(
            FeedbackDialog owner,
            AlertDialog alertDialog,
            EditText messageEdit,
            CheckBox replyToCheckBox,
            Activity activity) {
        this.owner = owner;
        this.alertDialog = alertDialog;
        this.messageEdit = messageEdit;
        this.replyToCheckBox = replyToCheckBox;
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // getButton returns the button only after the dialog is shown. A listener set directly on
        // the button bypasses AlertDialog's automatic dismiss, so the dialog stays open until the
        // send path dismisses it.
        Button positiveButton = this.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new FeedbackSendClickListener(this));
    }

    final FeedbackDialog owner;
    final AlertDialog alertDialog;
    final EditText messageEdit;
    final CheckBox replyToCheckBox;
    final Activity activity;
}
