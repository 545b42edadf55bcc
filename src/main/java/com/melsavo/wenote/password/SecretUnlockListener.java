/*
 * Receives the confirmation from the secret-unlock dialog's positive button.
 */
package com.melsavo.wenote.password;

public interface SecretUnlockListener {
    void onConfirm();
}
