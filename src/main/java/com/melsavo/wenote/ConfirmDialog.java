/*
 * A reusable yes/no dialog whose texts and request code travel in the fragment arguments, so they
 * survive recreation. The positive button and cancellation are routed to a RequestDialogListener,
 * with the target fragment preferred over the host activity. The request code lets one listener
 * tell several dialogs apart. Callers must create it through one of the factories, because
 * onCreateDialog and onCancel read the arguments those factories set.
 */
package com.melsavo.wenote;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class ConfirmDialog extends DialogFragment {

    public ConfirmDialog() {
        super();
    }

    /**
     * A resource id of 0 means "no text" and becomes null, so the title is then left unset and the
     * negative button is not added.
     */
    public static ConfirmDialog newInstanceFromResources(
            int title,
            int message,
            int positiveButton,
            int negativeButton,
            int requestCode) {

        return newInstance(
                title == 0 ? null : WeNoteApplication.getInstance().getString(title),
                message == 0 ? null : WeNoteApplication.getInstance().getString(message),
                positiveButton == 0 ? null : WeNoteApplication.getInstance().getString(positiveButton),
                negativeButton == 0 ? null : WeNoteApplication.getInstance().getString(negativeButton),
                requestCode);
    }

    /**
     * Each text may be null; requestCode is handed back unchanged to the listener callbacks.
     */
    public static ConfirmDialog newInstance(
            String title,
            String message,
            String positiveButton,
            String negativeButton,
            int requestCode) {

        ConfirmDialog dialog = new ConfirmDialog();

        // Keys written here must match the keys read back in onCreateDialog and onCancel.
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_EXTRA_TITLE", title);
        bundle.putString("INTENT_EXTRA_MESSAGE", message);
        bundle.putString("INTENT_EXTRA_POSITIVE_BUTTON", positiveButton);
        bundle.putString("INTENT_EXTRA_NEGATIVE_BUTTON", negativeButton);
        bundle.putInt("INTENT_EXTRA_REQUEST_CODE", requestCode);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Relies on the arguments set by newInstance; a dialog built with the bare constructor has
        // none, and reading them fails.
        Bundle args = getArguments();
        String title = args.getString("INTENT_EXTRA_TITLE");
        String message = args.getString("INTENT_EXTRA_MESSAGE");
        String positiveButton = args.getString("INTENT_EXTRA_POSITIVE_BUTTON");
        String negativeButton = args.getString("INTENT_EXTRA_NEGATIVE_BUTTON");
        int requestCode = args.getInt("INTENT_EXTRA_REQUEST_CODE");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(positiveButton,
                (dialog, which) -> {

                    // A fragment from getTargetFragment() that implements RequestDialogListener takes precedence
                    // over the activity. If neither implements it, the press is not reported.
                    Fragment fragment = getTargetFragment() ;
                    if (fragment instanceof RequestDialogListener) {
                        ((RequestDialogListener) fragment)
                                .onDialogPositive(requestCode);
                    }
                    else {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof RequestDialogListener) {
                            ((RequestDialogListener) activity)
                                    .onDialogPositive(requestCode);
                        }
                    }
                });
        // The negative button gets no listener, so pressing it reports nothing to any
        // RequestDialogListener.
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, null);
        }
        // The title is optional; the message is always set, even when null.
        if (title != null) {
            builder.setTitle(title);
        }

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // The same request code given to newInstance, or 0 if none was stored.
        int requestCode = getArguments().getInt("INTENT_EXTRA_REQUEST_CODE");

        // Routed like the positive button: a listening target fragment wins, then the activity,
        // else nothing is reported.
        Fragment fragment = getTargetFragment();
        if (fragment instanceof RequestDialogListener) {
            ((RequestDialogListener) fragment)
                    .onDialogCancelled(requestCode);
        }
        else {
            FragmentActivity activity = getActivity();
            if (activity instanceof RequestDialogListener) {
                ((RequestDialogListener) activity)
                        .onDialogCancelled(requestCode);
            }
        }

        // Listeners are told first, then the base class completes the cancel.
        super.onCancel(dialog);
    }
}
