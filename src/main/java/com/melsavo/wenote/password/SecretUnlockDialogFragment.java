/*
 * Shows a confirmation alert whose message is a plural string built from the locked-note count
 * passed through newInstance. The positive button calls onConfirm on the target fragment when that
 * fragment is a SecretUnlockListener. Cancel only closes the dialog.
 */
package com.melsavo.wenote.password;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.milo.postNotes.R;

public class SecretUnlockDialogFragment extends DialogFragment {

    @NonNull
    public static SecretUnlockDialogFragment newInstance(int lockedCount) {
        SecretUnlockDialogFragment fragment = new SecretUnlockDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("INTENT_EXTRA_LOCKED_NOTE_COUNT", lockedCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The fragment must have been built by newInstance so that the arguments exist.
        int lockedNoteCount = getArguments().getInt("INTENT_EXTRA_LOCKED_NOTE_COUNT");

        // The count picks the plural form and also fills the placeholder: 3 gives the plural form
        // with "3".
        String message = getResources().getQuantityString(
                R.plurals.secret_unlock_notes_message_template,
                lockedNoteCount,
                lockedNoteCount);
        String unlockString = getString(R.string.secret_unlock_notes_button);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(message);

        builder.setPositiveButton(unlockString, (dialog, id) -> {

            Fragment parentFragment = getTargetFragment();
            // With no target, or a target that does not implement SecretUnlockListener, the tap
            // just closes the dialog.
            if (parentFragment instanceof SecretUnlockListener) {
                ((SecretUnlockListener) parentFragment).onConfirm();
            }

        });

        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setTitle(R.string.secret_unlock_notes_title);

        return builder.create();
    }

}
