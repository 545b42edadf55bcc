/*
 * Asks the user to confirm permanently deleting either the whole trash or a set of selected
 * trashed notes. The selection travels through the fragment arguments and picks the message,
 * button and title. On confirm it is handed unchanged, possibly null, to the target fragment's
 * EmptyTrashListener.
 */
package com.melsavo.wenote.trash;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.SparseBooleanArrayParcelable;

public class EmptyTrashDialogFragment extends DialogFragment {

    /**
     * Pass null to empty the whole trash; otherwise the selection's size drives the message.
     */
    public static EmptyTrashDialogFragment newInstance(SparseBooleanArrayParcelable selectedPositionInSectionItems) {
        EmptyTrashDialogFragment fragment = new EmptyTrashDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("INTENT_EXTRA_SELECTED_POSITION_IN_SECTION_ITEMS", selectedPositionInSectionItems);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = this.getArguments();
        SparseBooleanArrayParcelable selectedPositionInSectionItems = arguments.getParcelable("INTENT_EXTRA_SELECTED_POSITION_IN_SECTION_ITEMS");
        String message;
        String positive;
        if (selectedPositionInSectionItems == null) {
            message = this.getString(R.string.empty_trash_message);
            positive = this.getString(R.string.empty_trash_button);
        } else {
            int count = selectedPositionInSectionItems.size();
            // count is passed twice, once to choose the plural form and once as the format
            // argument, so 3 selected notes yield the template's plural text with 3 filled in.
            message = this.getResources().getQuantityString(R.plurals.delete_forever_template, count, count);
            positive = this.getString(R.string.delete);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(positive, (DialogInterface dialoginterface, int i) -> {
            Fragment fragment = this.getTargetFragment();
            // A target that is not an EmptyTrashListener gets nothing, though the dialog still
            // closes.
            if (fragment instanceof EmptyTrashListener) {
                EmptyTrashListener listener = (EmptyTrashListener) fragment;
                listener.onEmptyTrashConfirmed(selectedPositionInSectionItems);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        // Only the whole-trash dialog has a title.
        if (selectedPositionInSectionItems == null) {
            builder.setTitle(R.string.empty_trash_title);
        }
        return builder.create();
    }
}
