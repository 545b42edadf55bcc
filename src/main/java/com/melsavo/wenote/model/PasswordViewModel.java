package com.melsavo.wenote.model;

import androidx.lifecycle.LiveData;

import com.melsavo.wenote.repository.PasswordRepository;

public class PasswordViewModel extends androidx.lifecycle.J {

    private final androidx.lifecycle.w<Boolean> visible;
    private final LiveData<Password> password;

    /**
     * visible holds no value until set. password is fetched once here, and getPassword always
     * returns that same instance.
     */
    public PasswordViewModel() {
        this.visible = new androidx.lifecycle.w<>();

        PasswordRepository passwordRepository = PasswordRepository.INSTANCE;
        this.password = passwordRepository.getPassword();
    }

    public androidx.lifecycle.w<Boolean> getVisible() {
        return visible;
    }

    public LiveData<Password> getPassword() {
        return password;
    }
}
