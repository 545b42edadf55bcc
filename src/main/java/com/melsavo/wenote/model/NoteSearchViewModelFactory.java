package com.melsavo.wenote.model;

import androidx.lifecycle.J;
import androidx.lifecycle.K;

public class NoteSearchViewModelFactory extends K.d_2 {
    private final String listUuid;

    public NoteSearchViewModelFactory(String listUuid) {
        this.listUuid = listUuid;
    }

    /**
     * modelClass is ignored. The unchecked cast means asking for another class fails only where
     * the caller uses the result.
     */
    @Override
    public <T extends J> T a(Class<T> modelClass) {
        return (T)new NoteSearchViewModel(listUuid);
    }
}
