/*
 * Reacts to edits in the confirm field of the text password setup: once isPasswordLongEnough and
 * passwordsMatch both hold, it encrypts and saves the password, locks both fields and shows the
 * success hint, and otherwise it resets the confirm hint and reschedules hidePinRunnable. It
 * shares the fragment's done flag, fields and runnables with PasswordTextWatcher, which runs the
 * same success path from the other field.
 */
package com.melsavo.wenote.password;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.annotation.NonNull;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.repository.PasswordRepository;

class ConfirmTextWatcher implements TextWatcher {

    @NonNull
    final SetupPasswordDialogFragment fragment;

    ConfirmTextWatcher(@NonNull SetupPasswordDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Either watcher sets done at the end of its success path, so the save and the UI switch
        // run only once, even if text changes afterwards.
        if (fragment.done) {
            return;
        }

        if (fragment.isPasswordLongEnough() && fragment.passwordsMatch()) {
            ObjectUtils.hideKeyboardFor(fragment);
            fragment.fadeOut(fragment.backImageButton);
            fragment.fadeIn(fragment.doneImageButton);
            // A blank encryption result skips creating and saving the Password, but the fields are
            // still locked and done is still set below.
            String passwordText = PasswordUtils.encrypt(fragment.getPasswordText());
            if (!ObjectUtils.isBlank(passwordText)) {
                fragment.password = new Password(Password.Type.Text, passwordText);
                PasswordRepository.INSTANCE.savePassword(fragment.password);
            }
            fragment.passwordEditText.setEnabled(false);
            fragment.confirmPasswordEditText.setEnabled(false);
            fragment.passwordInputLayout.setHint(fragment.getString(R.string.setup_password_success));
            fragment.confirmPasswordInputLayout.setHint(null);
            ObjectUtils.setFocusedTextColorWithHint(fragment.passwordInputLayout,
                    fragment.successColor,
                    true);
            fragment.done = true;
            return;
        }

        // Cancelling any posted run first means each keystroke restarts the 2500 ms wait, and an
        // earlier run never fires after the text has moved on, even when the method returns early
        // below.
        fragment.confirmPasswordEditText.removeCallbacks(fragment.hidePinRunnable);

        fragment.confirmPasswordInputLayout.setHint(fragment.getString(R.string.reenter_password_to_confirm));
        ObjectUtils.setFocusedTextColor(fragment.confirmPasswordInputLayout, fragment.accentColor);

        // Matching text or an empty confirm field needs no delayed run, so nothing is reposted.
        if (fragment.passwordsMatch()) {
            return;
        }

        if (ObjectUtils.isBlank(fragment.getConfirmPasswordText())) {
            return;
        }

        // Show the mismatch hint only after the user pauses typing.
        fragment.confirmPasswordEditText.postDelayed(fragment.hidePinRunnable, 2500L);
    }

}
