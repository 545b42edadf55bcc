/*
 * Asks the user to confirm restoring a backup carried in the arguments under INTENT_EXTRA_BACKUP.
 * Confirming hands that backup to the target fragment when it implements RestoreBackupListener,
 * and cancel only closes the dialog.
 */
package com.melsavo.wenote.backup;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.model.Backup;

public class RestoreBackupDialogFragment extends DialogFragment {

    public static RestoreBackupDialogFragment newInstance(Backup backup) {
        RestoreBackupDialogFragment fragment = new RestoreBackupDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("INTENT_EXTRA_BACKUP", backup);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The backup is not checked and reaches the listener exactly as read.
        final Backup backup =  getArguments().getParcelable("INTENT_EXTRA_BACKUP");

        final String message = getString(R.string.restore_this_backup_message);
        final String restoreString = getString(R.string.action_restore_backup);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(
                restoreString,
                (dialog, which) -> {
                    // With no target, or a target that is not a RestoreBackupListener, confirming
                    // only closes the dialog.
                    Fragment fragment = getTargetFragment();
                    if (fragment instanceof RestoreBackupListener) {
                        ((RestoreBackupListener) fragment).onRestoreBackup(backup);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}
