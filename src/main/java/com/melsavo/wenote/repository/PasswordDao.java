/*
 * Declares the password operations the backup and sync code uses: insert, delete, and a blocking
 * or LiveData read of the stored password.
 */
package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;

import com.melsavo.wenote.model.Password;

public abstract class PasswordDao
{
    public abstract long insertPassword(Password password);

    public abstract void deletePassword();

    public abstract LiveData<Password> getPasswordLive();

    public abstract Password getPassword();
}
