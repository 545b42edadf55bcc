/*
 * Receives the confirmation from the clear-lock dialog's positive button.
 */
package com.melsavo.wenote.password;

public interface ClearLockListener {
    void onConfirm2();
}
