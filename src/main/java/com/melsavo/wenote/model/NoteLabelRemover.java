package com.melsavo.wenote.model;

import a.b.a.c.a_2;

import java.util.List;

public final class NoteLabelRemover implements a_2 {

    private final String label;

    public NoteLabelRemover(String label) {
        this.label = label;
    }

    @Override
    public final Object apply(Object obj) {
        List notes = (List) obj;
        NoteLabelRemoval.apply(label, notes);
        return notes;
    }
}
