/*
 * Lets a ViewModelProvider build NoteListViewModel with its two flags. emptyWhenBlank becomes
 * wantEmpty and useAllNotes becomes all.
 */
package com.melsavo.wenote.model;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class NoteListViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final boolean emptyWhenBlank;
    private final boolean useAllNotes;

    public NoteListViewModelFactory(
            boolean emptyWhenBlank,
            boolean useAllNotes
    ) {
        this.emptyWhenBlank = emptyWhenBlank;
        this.useAllNotes = useAllNotes;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is not consulted. Every call returns a new NoteListViewModel cast to the
        // requested type.
        return (T)new NoteListViewModel(
                emptyWhenBlank,
                useAllNotes
        );
    }
}
