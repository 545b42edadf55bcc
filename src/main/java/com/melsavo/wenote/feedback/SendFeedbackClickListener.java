/*
 * Positive button of the confirmation dialog: sends the address and message captured when send was
 * first pressed, then repeats the direct-send steps. Those steps move the cursor to the end of the
 * feedback field and dismiss the feedback dialog.
 */
package com.melsavo.wenote.feedback;

import android.content.DialogInterface;

import com.melsavo.wenote.ObjectUtils;

class SendFeedbackClickListener implements DialogInterface.OnClickListener {
    SendFeedbackClickListener(FeedbackSendClickListener outer, String to, String message) {
        this.outer = outer;
        this.to = to;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.outer.parent.owner.sendFeedback(this.to, this.message);
        ObjectUtils.moveCursorToEnd(this.outer.parent.owner.feedbackEditText);
        // The confirmation closes itself on the click; this line closes the feedback dialog
        // beneath it.
        this.outer.parent.alertDialog.dismiss();
    }

    final String to;
    final String message;
    final FeedbackSendClickListener outer;
}
