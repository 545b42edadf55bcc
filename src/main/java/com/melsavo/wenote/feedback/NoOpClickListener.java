/*
 * Button listener with an empty onClick; the AlertDialog closes itself on the click, so that
 * button only dismisses.
 */
package com.melsavo.wenote.feedback;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    NoOpClickListener(FeedbackDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    final FeedbackDialog owner;
}
