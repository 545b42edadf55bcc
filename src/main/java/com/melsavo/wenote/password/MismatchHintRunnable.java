/*
 * Delayed check for the confirm field that, when it runs, shows the not_match hint in the alert
 * color if the confirm text is non-empty and passwordsMatch is false.
 */
package com.melsavo.wenote.password;

import android.util.Log;

import androidx.annotation.NonNull;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;

class MismatchHintRunnable implements Runnable {

    @NonNull
    final SetupPasswordDialogFragment fragment;

    MismatchHintRunnable(@NonNull SetupPasswordDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // Both conditions are read when the run fires, not when it was posted, since the user
            // may have typed on.
            if (fragment.passwordsMatch()) {
                return;
            }
            if (ObjectUtils.isBlank(fragment.getConfirmPasswordText())) {
                return;
            }
            fragment.confirmPasswordInputLayout.setHint(fragment.getString(R.string.not_match));
            ObjectUtils.setFocusedTextColor(fragment.confirmPasswordInputLayout, fragment.alertColor);
        } catch (Exception e) {
            Log.e("SetupPasswordDialogFragment", "", e);
        }
    }

}
