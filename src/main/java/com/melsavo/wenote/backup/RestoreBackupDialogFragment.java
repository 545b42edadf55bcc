package com.melsavo.wenote.backup;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.d_2;

import com.milo.postNotes.R;
import com.melsavo.wenote.model.Backup;

/**
 * Asks for confirmation before restoring a backup. The backup from the arguments is handed back
 * unchanged on confirm.
 */
public class RestoreBackupDialogFragment extends d_2 {

    public static RestoreBackupDialogFragment newInstance(Backup backup) {
        RestoreBackupDialogFragment fragment = new RestoreBackupDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("INTENT_EXTRA_BACKUP", backup);
        fragment.m(args);

        return fragment;
    }

    @Override
    public Dialog n(final Bundle savedInstanceState) {
        final Backup backup =  S().getParcelable("INTENT_EXTRA_BACKUP");

        final String message = g(R.string.restore_this_backup_message);
        final String restoreString = g(R.string.action_restore_backup);

        AlertDialog.Builder builder = new AlertDialog.Builder(N());
        builder.a(message);
        builder.b(
                restoreString,
                (dialog, which) -> {
                    Fragment fragment = ka();
                    // Only a fragment that implements RestoreBackupListener is told. Cancel
                    // notifies no one.
                    if (fragment instanceof RestoreBackupListener) {
                        ((RestoreBackupListener) fragment).onRestoreBackup(backup);
                    }
                });
        builder.a(android.R.string.cancel, null);

        return builder.a();
    }
}
