/*
 * Delayed check for the password field that, when it runs, shows the minimum_4_characters hint in
 * the alert color if the password is non-empty and isPasswordLongEnough is false.
 */
package com.melsavo.wenote.password;

import android.util.Log;

import androidx.annotation.NonNull;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;

class MinLengthHintRunnable implements Runnable {

    @NonNull
    final SetupPasswordDialogFragment fragment;

    MinLengthHintRunnable(@NonNull SetupPasswordDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // Conditions are read at run time, not when the run was posted, because the user may
            // have typed on since.
            if (fragment.isPasswordLongEnough()) {
                return;
            }
            if (ObjectUtils.isBlank(fragment.getPasswordText())) {
                return;
            }
            fragment.passwordInputLayout.setHint(fragment.getString(R.string.minimum_4_characters));
            ObjectUtils.setFocusedTextColor(fragment.passwordInputLayout, fragment.alertColor);
        } catch (Exception e) {
            Log.e("SetupPasswordDialogFragment", "", e);
        }
    }

}
