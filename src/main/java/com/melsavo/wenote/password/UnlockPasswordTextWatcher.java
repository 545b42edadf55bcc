package com.melsavo.wenote.password;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.annotation.NonNull;

/**
 * Watches the field of TextPasswordDialogFragment. As soon as the typed text equals the stored
 * plain password, the dialog is told that the password is valid.
 */
class UnlockPasswordTextWatcher implements TextWatcher {

    @NonNull
    final TextPasswordDialogFragment fragment;

    UnlockPasswordTextWatcher(@NonNull TextPasswordDialogFragment fragment) {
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
        // Setup stores the password trimmed, so the typed text is trimmed before it is compared.
        if (!fragment.getPasswordText().trim().equals(fragment.password.getPlainValue())) {
            return;
        }

        // success is set before onPasswordValid, so a later onDismiss reports no failure.
        fragment.success = true;
        fragment.onPasswordValid();
    }

}
