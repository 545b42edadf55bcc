package com.melsavo.wenote.feedback;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;

/**
 * Feedback form: a message box and an optional "reply to me" box carrying the user's account
 * e-mail. The send button is wired in DialogShowListener so that a confirmation can keep the dialog
 * open. Reading the account e-mail needs GET_ACCOUNTS, asked for under request code 4 when the
 * reply box is ticked.
 */
public class FeedbackDialog extends DialogFragment {

    EditText feedbackEditText;
    private CheckBox replyToCheckBox;

    /**
     * The account e-mail, or null while it is unknown (no permission, or no account found).
     */
    private String email;

    public FeedbackDialog() {
        // Required empty public constructor
    }

    public static FeedbackDialog newInstance() {
        return new FeedbackDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();

        View view = LayoutInflater.from(activity).inflate(R.layout.feedback_dialog, null);
        this.feedbackEditText = (EditText) view.findViewById(R.id.edit_text);
        this.replyToCheckBox = (CheckBox) view.findViewById(R.id.reply_to_check_box);

        if (hasGetAccountsPermission()) {
            this.email = FeedbackUtils.getAccountEmail();
        }
        updateReplyToCheckBox();

        // Ticking the box without a known e-mail asks for the permission that reveals it.
        this.replyToCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && ObjectUtils.isBlank(this.email) && !hasGetAccountsPermission()) {
                showPermissionRationale();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.feedback_title);
        builder.setView(view);
        // The positive listener is replaced in DialogShowListener, so that the dialog stays open
        // when the message is empty or a confirmation is shown.
        builder.setPositiveButton(R.string.feedback_send, new EmptyClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, new NoOpClickListener(this));

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogShowListener(
                this,
                alertDialog,
                this.feedbackEditText,
                this.replyToCheckBox,
                activity));

        return alertDialog;
    }

    /**
     * A known e-mail is shown in the box. Once the accounts could be read and none has an e-mail,
     * the box is hidden.
     */
    private void updateReplyToCheckBox() {
        if (!ObjectUtils.isBlank(this.email)) {
            this.replyToCheckBox.setText(getString(R.string.feedback_reply_to_template, this.email));
            this.replyToCheckBox.setVisibility(View.VISIBLE);
        } else if (hasGetAccountsPermission()) {
            this.replyToCheckBox.setChecked(false);
            this.replyToCheckBox.setVisibility(View.GONE);
        } else {
            this.replyToCheckBox.setText(R.string.feedback_reply_to_me);
            this.replyToCheckBox.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasGetAccountsPermission() {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both the positive button and a cancel go on to the permission request.
     */
    private void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(R.string.get_accounts_permission_rationale_feedback);
        builder.setPositiveButton(android.R.string.ok, new PermissionRequestClickListener(this));
        builder.setOnCancelListener(new PermissionCancelListener(this));
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != 4) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (this.replyToCheckBox == null) {
            return;
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.email = FeedbackUtils.getAccountEmail();
            updateReplyToCheckBox();
        } else {
            this.replyToCheckBox.setChecked(false);
        }
    }

    String getEmail() {
        return this.email;
    }

    /**
     * Hands the message to the e-mail service in the background. A null "to" means the user asked
     * for no reply.
     */
    void sendFeedback(String to, String message) {
        String appName = getString(R.string.app_name);
        String subject = appName + " " + getVersionName();
        FeedbackUtils.sendFeedback(appName, to, subject, message);
        ObjectUtils.showShortToast(R.string.feedback_sent);
    }

    private String getVersionName() {
        try {
            PackageInfo packageInfo = requireContext().getPackageManager().getPackageInfo(
                    requireContext().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
