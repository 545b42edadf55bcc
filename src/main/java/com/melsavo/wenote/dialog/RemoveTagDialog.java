/*
 * Asks the user to confirm removing one tab, naming the tab in the message. On confirmation it
 * hands the tab to the activity's TabInfoViewModel for deletion.
 */
package com.melsavo.wenote.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.milo.postNotes.R;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoViewModel;

public class RemoveTagDialog extends DialogFragment {

    /**
     * The tab is stored in the fragment arguments, so it is still there when the system recreates
     * the dialog.
     */
    public static RemoveTagDialog newInstance(TabInfo tabInfo) {
        RemoveTagDialog dialog = new RemoveTagDialog();

        Bundle arguments = new Bundle();
        arguments.putParcelable("INTENT_EXTRA_TAB_INFO", tabInfo);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TabInfo tabInfo = getArguments().getParcelable("INTENT_EXTRA_TAB_INFO");
        String message = getString(R.string.remove_tag_template, tabInfo.getName());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(
                R.string.remove,
                (dialog, which) -> {
                    // The view model is looked up by the activity, so the delete reaches the
                    // instance that the activity and its fragments share.
                    ViewModelProviders.of(getActivity()).get(TabInfoViewModel.class).delete(tabInfo);
                });
        // A null listener just closes the dialog without removing anything.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
