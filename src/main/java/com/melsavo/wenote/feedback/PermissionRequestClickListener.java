/*
 * Clicking the button asks the owner to request GET_ACCOUNTS under request code 4, which
 * identifies this request when its result comes back to the owner.
 */
package com.melsavo.wenote.feedback;

import android.Manifest;
import android.content.DialogInterface;

class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    PermissionRequestClickListener(FeedbackDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.requestPermissions(
                new String[]{Manifest.permission.GET_ACCOUNTS},
                4);
    }

    final FeedbackDialog owner;
}
