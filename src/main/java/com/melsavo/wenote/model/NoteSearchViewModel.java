package com.melsavo.wenote.model;

import androidx.lifecycle.I;
import androidx.lifecycle.J;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.w;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.repository.NoteListQueries;

import java.util.List;

public class NoteSearchViewModel extends J {
    private final String listUuid;
    private final w<String> queryText = new w<>();
    private final LiveData<List<Note>> results;

    public NoteSearchViewModel(String listUuid) {
        this.listUuid = listUuid;

        // Each new query value picks the source list afresh. A blank query gives the unfiltered
        // notes for this list's table.
        results = I.b(
                queryText,
                input -> {
                    NoteListQueries q = NoteListQueries.forTable(listUuid);
                    return ObjectUtils.isBlank(input) ?
                            q.getNotesLive() :
                            I.a(q.searchNotesLive("%" + input + "%"), new NoteLabelAdder(input));
                }
        );
    }

    /**
     * Sets the keyword on every note in place and returns the same list object.
     */
    static List applyKeyword(String keyword, List result) {
        for (Note note : (List<Note>)result) {
            note.getPlainNote().setSearchedKeyword(keyword);
        }
        return result;
    }

    public void setQuery(String query) {
        queryText.a(query);
    }

    public LiveData<List<Note>> getResults() {
        return results;
    }
}
