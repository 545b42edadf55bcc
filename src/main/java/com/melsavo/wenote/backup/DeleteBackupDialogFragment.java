/*
 * Asks the user to confirm deleting a backup. The backup goes through the arguments, and a null
 * backup switches the dialog to the empty-backup message, button, title and warning icon.
 * Confirming passes the backup, possibly null, to the target fragment when it implements
 * DeleteBackupListener, and cancel only closes the dialog.
 */
package com.melsavo.wenote.backup;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.model.Backup;

public class DeleteBackupDialogFragment extends DialogFragment {

    private int warningIconResId;

    /**
     * The attribute is read as a resource id, not as data, because setIcon takes a drawable
     * resource.
     */
    private void loadWarningIcon() {
        Context context = getContext();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.warningIcon, typedValue, true);
        this.warningIconResId = typedValue.resourceId;
    }

    public static DeleteBackupDialogFragment newInstance(Backup backup) {
        DeleteBackupDialogFragment fragment = new DeleteBackupDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("INTENT_EXTRA_BACKUP", backup);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        loadWarningIcon();

        final Backup backup =  getArguments().getParcelable("INTENT_EXTRA_BACKUP");

        String message;
        String deleteString;
        // A non-null backup gets only a message and a button; the title and icon are added for
        // null alone.
        if (backup == null) {
            message = getString(R.string.empty_backup_message);
            deleteString = getString(R.string.empty_backup_button);
        } else {
            message = getString(R.string.delete_this_backup_forever_message);
            deleteString = getString(R.string.action_delete_backup);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(
                deleteString,
                (dialog, which) -> {
                    // If no target was set, or the target is not a DeleteBackupListener,
                    // confirming only closes the dialog.
                    Fragment fragment = getTargetFragment();
                    if (fragment instanceof DeleteBackupListener) {
                        ((DeleteBackupListener) fragment).onDeleteBackup(backup);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        if (backup == null) {
            builder.setTitle(R.string.empty_backup_title);
            builder.setIcon(warningIconResId);
        }

        return builder.create();
    }
}
