/*
 * Reacts to edits in the main password field: when isPasswordLongEnough and passwordsMatch both
 * hold, it encrypts and saves the password, logs the outcome, locks both fields and shows success;
 * otherwise it restores the choose_your_password hint and reschedules clearPinRunnable. It shares
 * the fragment's done flag and fields with ConfirmTextWatcher, so whichever field completes the
 * match runs the success path and the other watcher then returns at once.
 */
package com.melsavo.wenote.password;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.annotation.NonNull;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.repository.PasswordRepository;

class PasswordTextWatcher implements TextWatcher {

    @NonNull
    final SetupPasswordDialogFragment fragment;

    PasswordTextWatcher(@NonNull SetupPasswordDialogFragment fragment) {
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
        if (fragment.done) {
            return;
        }

        if (fragment.isPasswordLongEnough() && fragment.passwordsMatch()) {
            ObjectUtils.hideKeyboardFor(fragment);
            fragment.fadeOut(fragment.backImageButton);
            fragment.fadeIn(fragment.doneImageButton);
            // Only a non-blank encryption result is saved and gets the success hint; a blank one
            // logs a fatal event, yet the fields are still locked and done is still set.
            String passwordText = PasswordUtils.encrypt(fragment.getPasswordText());
            if (!ObjectUtils.isBlank(passwordText)) {
                fragment.password = new Password(Password.Type.Text, passwordText);
                PasswordRepository.INSTANCE.savePassword(fragment.password);
                fragment.passwordInputLayout.setHint(fragment.getString(R.string.setup_password_success));
                ObjectUtils.logEvent("SetupPasswordDialogFragment",
                        "text",
                        "success");
            } else {
                ObjectUtils.logEvent("SetupPasswordDialogFragment",
                        "text",
                        "fatal");
            }
            fragment.passwordEditText.setEnabled(false);
            fragment.confirmPasswordEditText.setEnabled(false);
            fragment.confirmPasswordInputLayout.setHint(null);
            ObjectUtils.setFocusedTextColorWithHint(fragment.passwordInputLayout,
                    fragment.successColor,
                    true);
            fragment.done = true;
            return;
        }

        // Removing the posted run before reposting makes each edit restart the 2500 ms wait, so
        // the delayed check only runs after a pause in typing.
        fragment.passwordEditText.removeCallbacks(fragment.clearPinRunnable);

        fragment.passwordInputLayout.setHint(fragment.getString(R.string.choose_your_password));
        ObjectUtils.setFocusedTextColor(fragment.passwordInputLayout, fragment.accentColor);

        // Nothing is posted for a long-enough or empty password, and any earlier run was already
        // cancelled above.
        if (fragment.isPasswordLongEnough()) {
            return;
        }

        if (ObjectUtils.isBlank(fragment.getPasswordText())) {
            return;
        }

        // Show the minimum length hint only after the user pauses typing.
        fragment.passwordEditText.postDelayed(fragment.clearPinRunnable, 2500L);
    }

}
