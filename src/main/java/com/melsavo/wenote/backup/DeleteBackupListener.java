/*
 * Implemented by the target fragment to receive the backup confirmed in
 * DeleteBackupDialogFragment; the value can be null.
 */
package com.melsavo.wenote.backup;

import com.melsavo.wenote.model.Backup;

public interface DeleteBackupListener {
    void onDeleteBackup(Backup backup);
}
