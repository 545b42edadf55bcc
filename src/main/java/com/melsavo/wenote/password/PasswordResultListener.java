/*
 * Receives a password dialog's outcome: success with its request code and note, or dismissal.
 */
package com.melsavo.wenote.password;

import com.melsavo.wenote.model.Note;

public interface PasswordResultListener {
    void onPasswordEntered(int requestCode, Note note);
    void onDismissedWithoutSuccess();
}
