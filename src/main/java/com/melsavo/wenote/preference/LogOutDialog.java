/*
 * Shows a confirmation dialog before logging out, naming the account by the display name passed
 * in. newInstance stores that name in the fragment arguments, and onCreateDialog reads it back
 * when the dialog is built, so the name is still there after the fragment is re-created.
 */
package com.melsavo.wenote.preference;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class LogOutDialog extends DialogFragment {

    static public LogOutDialog newInstance(String displayName) {

        LogOutDialog logOutDialog = new LogOutDialog();

        Bundle bundle = new Bundle();
        bundle.putString("INTENT_EXTRA_DISPLAY_NAME", displayName);

        logOutDialog.setArguments(bundle);

        return logOutDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Assumes the dialog was built through newInstance; the key must match the one written
        // there.
        final String displayName = getArguments().getString("INTENT_EXTRA_DISPLAY_NAME");

        // The display name fills the template's format argument.
        String logOutTemplate = getString(com.milo.postNotes.R.string.preference_log_out_template, displayName);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(logOutTemplate);
        builder.setPositiveButton(com.milo.postNotes.R.string.preference_log_out, (dialog, which) -> {
            // Only a target fragment implementing LogOutListener is told (SettingsFragment sets itself
            // as target); without one, confirming just closes the dialog.
            Fragment parentFragment = getTargetFragment();
            if (parentFragment instanceof LogOutListener) {
                ((LogOutListener) parentFragment).logOut();
            }
        });
        // A null listener means Cancel only dismisses the dialog, with no callback.
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}
