/*
 * Searches the notes of one list, chosen by listUuid. On each posted query, switchMap asks
 * NoteListQueries.forTable(listUuid) for a live source. A blank query shows that list's notes
 * unchanged. Other text is wrapped in % and searched, and the results pass through
 * NoteSearchKeywordSetter with the raw input.
 */
package com.melsavo.wenote.model;

import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.repository.NoteListQueries;

import java.util.List;

public class NoteSearchViewModel extends ViewModel {
    private final String listUuid;
    private final MutableLiveData<String> queryText = new MutableLiveData<>();
    private final LiveData<List<Note>> results;

    public NoteSearchViewModel(String listUuid) {
        this.listUuid = listUuid;

        results = Transformations.switchMap(
                queryText,
                input -> {
                    // forTable is called again for every query change, not once per ViewModel.
                    NoteListQueries q = NoteListQueries.forTable(listUuid);
                    // Blank text skips the keyword mapping, so those notes get no searched keyword
                    // set here.
                    return ObjectUtils.isBlank(input) ?
                            q.getNotesLive() :
                            Transformations.map(q.searchNotesLive("%" + input + "%"), new NoteSearchKeywordSetter(input));
                }
        );
    }

    /**
     * Sets the keyword on each note in place and returns the same list. An empty list is returned
     * as is.
     */
    static List applyKeyword(String keyword, List result) {
        for (Note note : (List<Note>)result) {
            note.getPlainNote().setSearchedKeyword(keyword);
        }
        return result;
    }

    public void setQuery(String query) {
        // postValue works from any thread. Rapid posts before dispatch collapse to the last one.
        queryText.postValue(query);
    }

    public LiveData<List<Note>> getResults() {
        return results;
    }
}
