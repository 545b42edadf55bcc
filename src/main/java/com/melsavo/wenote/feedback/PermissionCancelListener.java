/*
 * Cancelling the dialog still asks the owner for the GET_ACCOUNTS permission under request code 4,
 * the same request PermissionRequestClickListener makes.
 */
package com.melsavo.wenote.feedback;

import android.Manifest;
import android.content.DialogInterface;

class PermissionCancelListener implements DialogInterface.OnCancelListener {

    PermissionCancelListener(FeedbackDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.owner.requestPermissions(
                new String[]{Manifest.permission.GET_ACCOUNTS},
                4);
    }

    final FeedbackDialog owner;
}
