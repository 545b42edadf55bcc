/*
 * Callbacks from ConfirmDialog, each given the caller's request code.
 */
package com.melsavo.wenote;

public interface RequestDialogListener {
    void onDialogPositive(int requestCode);
    void onDialogCancelled(int requestCode);
}
