/*
 * Lets a ViewModelProvider build NoteSearchViewModel bound to one listUuid, since the provider
 * cannot pass constructor arguments itself.
 */
package com.melsavo.wenote.model;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class NoteSearchViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final String listUuid;

    public NoteSearchViewModelFactory(String listUuid) {
        this.listUuid = listUuid;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is ignored, and each call returns a new NoteSearchViewModel for the stored
        // listUuid.
        return (T)new NoteSearchViewModel(listUuid);
    }
}
