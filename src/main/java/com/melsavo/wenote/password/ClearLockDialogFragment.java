/*
 * Shows a confirmation alert about clearing the lock from a number of locked notes, using a plural
 * message built from the count stored by newInstance. Tapping the positive button calls onConfirm2
 * on the target fragment if it is a ClearLockListener. Cancel only closes the dialog. The theme's
 * warning icon is resolved each time the dialog is built.
 */
package com.melsavo.wenote.password;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.milo.postNotes.R;

public class ClearLockDialogFragment extends DialogFragment {

    private int warningIconId;

    /**
     * Resolves the theme attribute warningIcon to a resource id. onCreateDialog calls this first
     * so the id is set before setIcon reads it.
     */
    private void loadWarningIcon() {
        Context context = getContext();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.warningIcon, typedValue, true);
        warningIconId = typedValue.resourceId;
    }

    @NonNull
    public static ClearLockDialogFragment newInstance(int lockedCount) {
        ClearLockDialogFragment fragment = new ClearLockDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("INTENT_EXTRA_LOCKED_NOTE_COUNT", lockedCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        loadWarningIcon();

        // The fragment must have been built by newInstance, otherwise there are no arguments to
        // read the count from.
        int lockedNoteCount = getArguments().getInt("INTENT_EXTRA_LOCKED_NOTE_COUNT");

        // The count both picks the plural form and fills the placeholder: with 1 the singular form
        // is used with "1", and with 5 the plural form is used with "5".
        String message = getResources().getQuantityString(
                R.plurals.clear_lock_message_template,
                lockedNoteCount,
                lockedNoteCount);
        String clearLockString = getString(R.string.clear_lock_button);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(message);

        builder.setIcon(warningIconId);

        builder.setPositiveButton(clearLockString, (dialog, id) -> {

            Fragment parentFragment = getTargetFragment();
            // If there is no target, or it does not implement ClearLockListener, the tap just
            // closes the dialog.
            if (parentFragment instanceof ClearLockListener) {
                ((ClearLockListener) parentFragment).onConfirm2();
            }

        });

        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setTitle(R.string.clear_lock_title);

        return builder.create();
    }

}
