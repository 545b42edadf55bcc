package com.melsavo.wenote.model;

import androidx.arch.core.util.Function;

import java.util.List;

public final class NoteLabelAdder implements Function {

    private final String label;

    public NoteLabelAdder(String label) {
        this.label = label;
    }

    @Override
    public final Object apply(Object obj) {
        List notes = (List) obj;
        NoteSearchViewModel.applyKeyword(label, notes);
        return notes;
    }
}
