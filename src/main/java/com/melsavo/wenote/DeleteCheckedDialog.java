/*
 * A dialog asking whether to delete the checked items, with their count passed in the arguments.
 * It reports "delete" or "keep" to the host activity when that activity implements
 * DeleteDialogListener.
 */
package com.melsavo.wenote;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.milo.postNotes.R;

public class DeleteCheckedDialog extends DialogFragment {

    public DeleteCheckedDialog() {
        super();
    }

    /**
     * size is the number of checked items and is stored as the only argument.
     */
    public static DeleteCheckedDialog newInstance(int size) {

        DeleteCheckedDialog dialog = new DeleteCheckedDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("INTENT_EXTRA_CHECKED_ITEM_SIZE", size);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int size = getArguments().getInt("INTENT_EXTRA_CHECKED_ITEM_SIZE");
        // size is passed twice: once to pick the plural form and once as the format value. For
        // size 3, the form for 3 is chosen and 3 is put into the text.
        String title = getResources().getQuantityString(R.plurals.delete_checked_item_template, size, size);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(title);
        builder.setPositiveButton(R.string.delete,
                (dialog, which) -> {

                    // Only the activity is checked; a target fragment is never told.
                    FragmentActivity activity = getActivity();
                    if (activity instanceof DeleteDialogListener) {
                        ((DeleteDialogListener) activity).onDeleteConfirmed();
                    }
                });
        builder.setNegativeButton(R.string.keep,
                (dialog, which) -> {

                    // The keep button routes the same way, calling onKeepConfirmed instead.
                    FragmentActivity activity = getActivity();
                    if (activity instanceof DeleteDialogListener) {
                        ((DeleteDialogListener) activity).onKeepConfirmed();
                    }
                });
        return builder.create();
    }
}
