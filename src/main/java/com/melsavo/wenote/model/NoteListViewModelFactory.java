package com.melsavo.wenote.model;

import androidx.lifecycle.J;
import androidx.lifecycle.K;

public class NoteListViewModelFactory extends K.d_2 {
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
    public <T extends J> T a(Class<T> modelClass) {
        // The flags are passed by position: emptyWhenBlank becomes wantEmpty and useAllNotes
        // becomes all. modelClass is ignored.
        return (T)new NoteListViewModel(
                emptyWhenBlank,
                useAllNotes
        );
    }
}
