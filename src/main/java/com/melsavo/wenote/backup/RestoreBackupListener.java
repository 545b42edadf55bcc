/*
 * Implemented by the target fragment to receive the backup confirmed in
 * RestoreBackupDialogFragment.
 */
package com.melsavo.wenote.backup;

import com.melsavo.wenote.model.Backup;

public interface RestoreBackupListener {
    void onRestoreBackup(Backup backup);
}
