/*
 * Button listener with an empty onClick; an AlertDialog still closes itself when one of its
 * buttons is clicked.
 */
package com.melsavo.wenote.feedback;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    EmptyClickListener(FeedbackDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    final FeedbackDialog owner;
}
