/*
 * Holds a database name. On each getLiveData call it looks that name up in NamedDatabaseRegistry
 * and returns the password LiveData of that database.
 */
package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;

import com.melsavo.wenote.model.Password;

public class PasswordLiveDataSource {

    private final String name;

    private PasswordLiveDataSource(String name) {
        this.name = name;
    }

    public static PasswordLiveDataSource of(String name) {
        return new PasswordLiveDataSource(name);
    }

    public LiveData<Password> getLiveData() {
        return NamedDatabaseRegistry.INSTANCE.getDatabase(name).getPasswordDao().getPasswordLive();
    }
}
