/*
 * Function that hands each incoming list, with the keyword fixed at construction, to
 * NoteSearchViewModel.applyKeyword and returns that same list.
 */
package com.melsavo.wenote.model;

import androidx.arch.core.util.Function;

import java.util.List;

public final class NoteSearchKeywordSetter implements Function {

    private final String keyword;

    public NoteSearchKeywordSetter(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public final Object apply(Object obj) {
        // Any input that is not a List throws ClassCastException.
        List notes = (List) obj;
        NoteSearchViewModel.applyKeyword(keyword, notes);
        return notes;
    }
}
