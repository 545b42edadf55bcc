/*
 * Turns a query string into a live list of notes. setQuery() posts the text, and switchMap swaps
 * to a new source for each value. A blank query yields either a fresh empty list or the
 * repository's full live list, depending on wantEmpty. Any other query is wrapped in % on both
 * sides for the repository search. Its results are mapped through NoteListKeywordSetter built with
 * the raw input.
 */
package com.melsavo.wenote.model;

import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.repository.NoteRepository;

import java.util.ArrayList;
import java.util.List;

public class NoteListViewModel extends ViewModel {
    private final MutableLiveData<String> queryText = new MutableLiveData<>();
    private final LiveData<List<Note>> results;

    /**
     * Defaults to an empty list on a blank query and to the all-notes queries.
     */
    public NoteListViewModel() {
        this(true, true);
    }

    /**
     * all chooses between the getAll/searchAll queries and the getNotes/searchNotes queries.
     * wantEmpty only matters when the query is blank.
     */
    public NoteListViewModel(boolean wantEmpty, boolean all) {
        results = Transformations.switchMap(
                queryText,
                input -> {
                    if (ObjectUtils.isBlank(input)) {
                        if (wantEmpty) {
                            // A new holder with an empty list is made for each blank query, so
                            // observers get a fresh empty result each time.
                            MutableLiveData<List<Note>> ret = new MutableLiveData<>();
                            ret.setValue(new ArrayList<>());
                            return ret;
                        } else {
                            return all ?
                                    NoteRepository.INSTANCE.getAllNotesLive() :
                                    NoteRepository.INSTANCE.getNotesLive();
                        }
                    } else {
                        // For example, input cat becomes %cat%. The unwrapped input is what goes
                        // to the keyword setter.
                        String search = "%" + input + "%";
                        return Transformations.map(
                                all ?
                                        NoteRepository.INSTANCE.searchAllNotesLive(search) :
                                        NoteRepository.INSTANCE.searchNotesLive(search),
                                new NoteListKeywordSetter(input)
                        );
                    }
                }
        );
    }

    /**
     * Sets the keyword on each note in place and returns the same list object. An empty list comes
     * back unchanged.
     */
    static List applyKeyword(String keyword, List result) {
        for (Note note : (List<Note>)result) {
            note.getPlainNote().setSearchedKeyword(keyword);
        }
        return result;
    }

    public void setQuery(String query) {
        // postValue can be called from any thread. If several posts arrive before the main thread
        // dispatches, only the last one is delivered.
        queryText.postValue(query);
    }

    public LiveData<List<Note>> getResults() {
        return results;
    }
}
