/*
 * Function that hands each incoming list, with the keyword fixed at construction, to
 * NoteListViewModel.applyKeyword and returns that same list.
 */
package com.melsavo.wenote.model;

import androidx.arch.core.util.Function;

import java.util.List;

public final class NoteListKeywordSetter implements Function {

    private final String keyword;

    public NoteListKeywordSetter(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public final Object apply(Object obj) {
        // Any input that is not a List throws ClassCastException.
        List notes = (List) obj;
        NoteListViewModel.applyKeyword(keyword, notes);
        return notes;
    }
}
