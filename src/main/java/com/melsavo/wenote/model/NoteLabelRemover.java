package com.melsavo.wenote.model;

import androidx.arch.core.util.Function;

import java.util.List;

public final class NoteLabelRemover implements Function {

    private final String label;

    public NoteLabelRemover(String label) {
        this.label = label;
    }

    @Override
    public final Object apply(Object obj) {
        List notes = (List) obj;
        NoteListViewModel.applyKeyword(label, notes);
        return notes;
    }
}
