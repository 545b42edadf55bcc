/*
 * Handles the feedback dialog's send button. It checks connectivity and a non-empty message, then
 * picks the reply-to address. Finally it either sends at once or asks for confirmation first
 * through SendFeedbackClickListener.
 */
package com.melsavo.wenote.feedback;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;

class FeedbackSendClickListener implements View.OnClickListener {
    FeedbackSendClickListener(DialogShowListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        if (!FeedbackUtils.isOnline()) {
            ObjectUtils.showShortToast(R.string.internet_connection_not_available);
            // Returning here leaves the feedback dialog open, so the typed text is kept.
            return;
        }

        String message = this.parent.messageEdit.getText().toString().trim();
        if (message.isEmpty()) {
            // Text made only of whitespace trims to empty and is ignored, with the dialog left
            // open.
            return;
        }

        String to = null;
        // Reply-to applies only when the checkbox is both checked and shown, and to may still be
        // null if the owner has no email.
        if (this.parent.replyToCheckBox.isChecked()
                & this.parent.replyToCheckBox.getVisibility() == View.VISIBLE) {
            to = this.parent.owner.getEmail();
        }

        String confirmationTitle = null;
        // Confirmation is needed only when no reply address will be sent and the message contains
        // none either. The wording depends on whether an owner email is known and whether the
        // checkbox is shown.
        if (to == null && !FeedbackUtils.hasEmailAddress(message)) {
            if (ObjectUtils.isBlank(this.parent.owner.getEmail())) {
                if (this.parent.replyToCheckBox.getVisibility() == View.VISIBLE) {
                    confirmationTitle = this.parent.owner.getString(R.string.feedback_confirmation_with_reply_to_me);
                } else {
                    confirmationTitle = this.parent.owner.getString(R.string.feedback_confirmation);
                }
            } else {
                confirmationTitle = this.parent.owner.getString(R.string.feedback_confirmation_with_email);
            }
        }

        if (confirmationTitle == null) {
            this.parent.owner.sendFeedback(to, message);
            ObjectUtils.moveCursorToEnd(this.parent.owner.feedbackEditText);
            this.parent.alertDialog.dismiss();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.parent.activity);
            builder.setMessage(confirmationTitle);
            builder.setPositiveButton(
                    R.string.feedback_confirmation_positive_button,
                    new SendFeedbackClickListener(this, to, message));
            // A null listener just closes the confirmation, leaving the feedback dialog and its
            // text in place.
            builder.setNegativeButton(R.string.feedback_confirmation_negative_button, null);
            builder.show();
        }
    }

    final DialogShowListener parent;
}
