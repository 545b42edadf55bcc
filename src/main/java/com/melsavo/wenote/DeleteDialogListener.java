/*
 * Callbacks for the two buttons of DeleteCheckedDialog, implemented by its host activity.
 */
package com.melsavo.wenote;

public interface DeleteDialogListener {
    void onDeleteConfirmed();
    void onKeepConfirmed();
}
