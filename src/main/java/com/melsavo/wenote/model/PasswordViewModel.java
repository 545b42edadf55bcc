/*
 * Exposes the stored password as the LiveData that PasswordRepository returns, fetched once at
 * construction, together with a visibility flag. The flag starts with no value and is set by
 * whoever holds it.
 */
package com.melsavo.wenote.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melsavo.wenote.repository.PasswordRepository;

public class PasswordViewModel extends ViewModel {

    private final MutableLiveData<Boolean> visible;
    private final LiveData<Password> password;

    public PasswordViewModel() {
        this.visible = new MutableLiveData<>();

        PasswordRepository passwordRepository = PasswordRepository.INSTANCE;
        this.password = passwordRepository.getPassword();
    }

    public MutableLiveData<Boolean> getVisible() {
        return visible;
    }

    public LiveData<Password> getPassword() {
        return password;
    }
}
