/*
 * Shows note search results in a RecyclerView split into three adapter sections: ordinary,
 * archived and trashed notes. The activity-scoped NoteListViewModel emits results to
 * NotesObserver. filterNotes then keeps the notes matching the current keyword, sorts them into
 * the three lists, sets section headers and states, and picks a layout manager. It dispatches a
 * DiffUtil diff against the previous snapshot. saveSnapshot then records what is now on screen for
 * the next diff. Typed text arrives through onSearchTextChanged and becomes the view model query.
 * A tapped result is opened in NewNoteChecklistLauncherFragmentActivity.
 */
package com.melsavo.wenote.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.milo.postNotes.R;
import com.melsavo.wenote.Layout;
import com.melsavo.wenote.LayoutType;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.listitem.SpacingItemDecoration;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.NoteListViewModel;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.note.NewNoteChecklistLauncherFragmentActivity;
import com.melsavo.wenote.note.NoteItemIdAdapter;
import com.melsavo.wenote.note.NoteSection;
import com.melsavo.wenote.note.NoteSectionCallbacks;
import com.melsavo.wenote.note.NoteSectionListener;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements NoteSectionCallbacks {
    private RecyclerView recyclerView;
    /**
     * Package-private because both span size lookups read it while laying out grid items.
     */
    SectionedRecyclerViewAdapter adapter;
    private NoteSection notesSection;
    private NoteSection archiveSection;
    private NoteSection trashSection;
    /**
     * True when the last linear layout applied was CompactList. updateLayoutManager compares
     * against it to decide whether a kept LinearLayoutManager needs a full rebind.
     */
    private boolean compactList;
    private NoteListViewModel viewModel;
    /**
     * This and the fields below, together with the displayed* lists, form the snapshot taken by
     * saveSnapshot; NoteDiffCallback receives them as the old side of each diff.
     */
    private boolean archiveHasItems;
    private boolean trashHasItems;
    private String searchedKeyword;

    private final List<Note> displayedNotes = new ArrayList<>();
    private final List<Note> displayedArchived = new ArrayList<>();
    private final List<Note> displayedTrashed = new ArrayList<>();
    /**
     * Current filtered results, one list per section. getSectionNotes hands these same list
     * objects to the sections, so clearing and refilling them changes what the adapter sees.
     */
    private final List<Note> notes = new ArrayList<>();
    private final List<Note> archived = new ArrayList<>();
    private final List<Note> trashed = new ArrayList<>();
    /**
     * Section states captured at the last snapshot, compared with the live states in the next
     * diff.
     */
    private Section.State notesState;
    private Section.State archiveState;
    private Section.State trashState;
    private final NoteSectionListener itemListener = new NoteClickListener();
    private final NotesObserver notesObserver = new NotesObserver();

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    /**
     * Keeps two rules. An archive or trash header shows only when that list has items, and the
     * notes section is EMPTY only when all three lists are empty. The notes section never has a
     * header. Example: no plain matches but 2 archived ones gives notes LOADED with zero rows,
     * archive header shown, trash header hidden. The archive and trash sections are always LOADED.
     */
    private void updateSections() {
        notesSection.setHasHeader(false);

        if (archived.isEmpty()) {
            archiveSection.setHasHeader(false);
        } else {
            archiveSection.setHasHeader(true);
        }
        if (trashed.isEmpty()) {
            trashSection.setHasHeader(false);
        } else {
            trashSection.setHasHeader(true);
        }

        if (notes.isEmpty() && archived.isEmpty() && trashed.isEmpty()) {
            notesSection.setState(Section.State.EMPTY);
        } else {
            notesSection.setState(Section.State.LOADED);
        }

        archiveSection.setState(Section.State.LOADED);
        trashSection.setState(Section.State.LOADED);
    }

    /**
     * Returns -1 when there is no manager or its exact class is neither grid type.
     * updateLayoutManager calls this only after its class test passes, so there the real span
     * count is compared with the wanted column count.
     */
    private int getSpanCount() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return -1;
        }
        // Exact class equality, not instanceof, so a subclass of either manager falls through to
        // the failed check.
        if (StaggeredGridLayoutManager.class.equals(layoutManager.getClass())) {
            return ((StaggeredGridLayoutManager)layoutManager).getSpanCount();
        } else if (GridLayoutManager.class.equals(layoutManager.getClass())) {
            return ((GridLayoutManager)layoutManager).getSpanCount();
        } else {
            ObjectUtils.check(false);
            return -1;
        }
    }

    /**
     * A null result never equals a manager class, so callers treat a missing manager as a mismatch
     * and install one.
     */
    private Class getLayoutManagerClass() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        }
        return layoutManager.getClass();
    }

    /**
     * Runs for each result list from the view model, rebuilding all three sections and animating
     * only the differences from the last snapshot.
     */
    private void filterNotes(List<Note> newNotes) {
        // Read once so the filter and the diff's new keyword agree even if the text changes
        // mid-call.
        String searchKeyword = getSearchKeyword();

        notes.clear();
        archived.clear();
        trashed.clear();

        for (Note newNote : newNotes) {
            PlainNote plainNote = newNote.getPlainNote();
            // Drops results whose recorded search keyword differs from the current one under
            // ObjectUtils.stringsEqual, so a result computed for an older query is not shown.
            if (!ObjectUtils.stringsEqual(plainNote.getSearchedKeyword(), searchKeyword)) {
                continue;
            }
            // Archived is tested before trashed, so a note flagged as both lands only in the
            // archive list.
            if (plainNote.isArchived()) {
                archived.add(newNote);
            } else if (plainNote.isTrashed()) {
                trashed.add(newNote);
            } else {
                notes.add(newNote);
            }
        }

        // Sections must be updated first: updateLayoutManager chooses between linear and the
        // configured layout from notesSection's new state.
        updateSections();
        updateLayoutManager();

        // Read after updateSections, so these reflect whether the new archive and trash lists are
        // non-empty.
        boolean currentlyArchiveHasItems = archiveSection.hasHeader();
        boolean currentlyTrashHasItems = trashSection.hasHeader();

        ObjectUtils.check(notesSection.getState() == Section.State.LOADED
                || notesSection.getState() == Section.State.EMPTY);
        ObjectUtils.check(archiveSection.getState() == Section.State.LOADED);
        ObjectUtils.check(trashSection.getState() == Section.State.LOADED);

        // Arguments come in new/old pairs, the old values being the last snapshot. The keyword
        // pair lets the diff see a query change even when the lists match.
        NoteDiffCallback diffCallback = new NoteDiffCallback(notes,
                displayedNotes,
                archived,
                displayedArchived,
                trashed,
                displayedTrashed,
                currentlyArchiveHasItems,
                archiveHasItems,
                currentlyTrashHasItems,
                trashHasItems,
                notesSection.getState(),
                notesState,
                archiveSection.getState(),
                archiveState,
                trashSection.getState(),
                trashState,
                searchKeyword,
                searchedKeyword);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        // Dispatching the diff instead of notifying a full change keeps existing rows in place and
        // animates insertions and removals.
        diffResult.dispatchUpdatesTo(adapter);

        // Must follow the dispatch, so the next diff starts from exactly what is now displayed.
        saveSnapshot();
    }

    /**
     * Returns null when the host is not a SearchFragmentActivity or the text is blank after
     * trimming. For example, "  cat " gives "cat" and "   " gives null.
     */
    private String getSearchKeyword() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof SearchFragmentActivity)) {
            return null;
        }
        SearchFragmentActivity searchFragmentActivity = (SearchFragmentActivity) activity;
        String searchedKeyword = searchFragmentActivity.getSearchedKeyword();
        searchedKeyword = ObjectUtils.trimOrNull(searchedKeyword);
        if (ObjectUtils.isBlank(searchedKeyword)) {
            return null;
        }

        return searchedKeyword;
    }

    /**
     * Does nothing before onCreateView has set recyclerView. Otherwise a manager is replaced only
     * when its type or column count no longer fits, so scroll position and item views survive
     * unchanged settings.
     */
    private void updateLayoutManager() {
        if (recyclerView == null) {
            return;
        }
        // Any non-LOADED notes state, as set in this file the EMPTY one, uses a
        // LinearLayoutManager regardless of the user's layout option.
        if (notesSection.getState() != Section.State.LOADED) {
            if (!LinearLayoutManager.class.equals(getLayoutManagerClass())) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
        } else {
            // The layout option is looked up for LayoutType.All, the value getLayoutType returns.
            Layout layout = WeNoteOptions.INSTANCE.getLayout(getLayoutType());
            switch (layout) {
                // List and CompactList share LinearLayoutManager. When the manager is kept,
                // adapter.notifyDataSetChanged() runs only if compactList flips.
                case List: {
                    if (!LinearLayoutManager.class.equals(getLayoutManagerClass())) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    } else if (compactList) {
                        adapter.notifyDataSetChanged();
                    }
                    // Recorded after the check so the next call compares against the layout now
                    // applied.
                    compactList = false;
                    break;
                }
                case CompactList: {
                    if (!LinearLayoutManager.class.equals(getLayoutManagerClass())) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    } else if (!compactList) {
                        adapter.notifyDataSetChanged();
                    }
                    compactList = true;
                    break;
                }
                case Grid: {
                    // Rebuilds when the manager is not a GridLayoutManager or its columns differ.
                    // For example, a 2-column grid with the option now giving 3 gets a new
                    // 3-column manager.
                    if (!GridLayoutManager.class.equals(getLayoutManagerClass())
                            || ObjectUtils.getGridColumnCount(getLayoutType()) != getSpanCount()) {
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                                getContext(),
                                ObjectUtils.getGridColumnCount(getLayoutType()));
                        // A fresh lookup is bound to each new manager because the lookup reads
                        // that manager's span count.
                        gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(this, gridLayoutManager));
                        recyclerView.setLayoutManager(gridLayoutManager);
                    }
                    break;
                }
                case CompactGrid: {
                    if (!GridLayoutManager.class.equals(getLayoutManagerClass())
                            || ObjectUtils.getGridColumnCount(getLayoutType()) != getSpanCount()) {
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                                getContext(),
                                ObjectUtils.getGridColumnCount(getLayoutType()));
                        gridLayoutManager.setSpanSizeLookup(new CompactGridSpanSizeLookup(this, gridLayoutManager));
                        recyclerView.setLayoutManager(gridLayoutManager);
                    }
                    break;
                }
                case StaggeredGrid: {
                    // StaggeredGridLayoutManager gets no span size lookup; only its column count
                    // and vertical orientation are set.
                    if (!StaggeredGridLayoutManager.class.equals(getLayoutManagerClass())
                            || ObjectUtils.getGridColumnCount(getLayoutType()) != getSpanCount()) {
                        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(
                                ObjectUtils.getGridColumnCount(getLayoutType()),
                                StaggeredGridLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(gridLayoutManager);
                    }
                    break;
                }
                default: {
                    ObjectUtils.check(false);
                }
            }
        }
    }

    /**
     * Records the lists, header flags, states and keyword as the old side for the next filterNotes
     * diff. The lists hold Note.copy results rather than the live lists.
     */
    private void saveSnapshot() {
        displayedNotes.clear();
        displayedArchived.clear();
        displayedTrashed.clear();

        displayedNotes.addAll(Note.copy(notes));
        displayedArchived.addAll(Note.copy(archived));
        displayedTrashed.addAll(Note.copy(trashed));

        archiveHasItems = archiveSection.hasHeader();
        trashHasItems = trashSection.hasHeader();

        notesState = notesSection.getState();
        archiveState = archiveSection.getState();
        trashState = trashSection.getState();

        // Stored separately from the result lists because the footer text depends on the keyword,
        // not on the notes.
        searchedKeyword = getSearchKeyword();
    }

    @Override
    public void onStart() {
        super.onStart();
        ObjectUtils.trackScreen(getActivity(), "SearchFragment");
    }

    @Override
    public long getSectionId(NoteSection section) {
        return 0L;
    }

    @Override
    public void bindFooterViewHolder(NoteSection.FooterViewHolder footerViewHolder) {
        String searchedKeyword = getSearchKeyword();
        if (ObjectUtils.isBlank(searchedKeyword)) {
            footerViewHolder.labelView.setText(null);
        } else {
            footerViewHolder.labelView.setText(
                    getString(R.string.cannot_find_template, searchedKeyword));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);

        adapter = new NoteItemIdAdapter();
        notesSection = new NoteSection(this,
                R.layout.search_empty_section,
                NoteSection.Type.Notes);
        // Archive and trash pass 0 as the layout resource where the notes section passes
        // search_empty_section.
        archiveSection = new NoteSection(this,
                0,
                NoteSection.Type.Archive);
        trashSection = new NoteSection(this,
                0,
                NoteSection.Type.Trash);
        adapter.addSection(notesSection);
        adapter.addSection(archiveSection);
        adapter.addSection(trashSection);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration());

        notesSection.setState(Section.State.EMPTY);
        archiveSection.setState(Section.State.LOADED);
        trashSection.setState(Section.State.LOADED);
        notesSection.setHasHeader(false);
        archiveSection.setHasHeader(false);
        trashSection.setHasHeader(false);

        updateLayoutManager();
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        saveSnapshot();
        // Old observers for this fragment are removed first, so a recreated view does not leave
        // two observers running filterNotes on each result.
        viewModel.getResults().removeObservers(this);
        viewModel.getResults().observe(this, notesObserver);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so the fragment shares the activity's NoteListViewModel
        // instance.
        viewModel = ViewModelProviders.of(getActivity()).get(NoteListViewModel.class);
    }

    @Override
    public View.OnClickListener getClickListener() {
        return null;
    }

    @Override
    public NoteSectionListener getSectionListener() {
        return itemListener;
    }

    @Override
    public boolean isMultiSelectMode() {
        return true;
    }

    @Override
    public boolean isDragEnabled() {
        return false;
    }

    @Override
    public Note getCurrentNote() {
        return null;
    }

    @Override
    public void updateNote(Note currentNote) {}

    @Override
    public int getSectionPosition(NoteSection section) {
        return 0;
    }

    @Override
    public boolean isNoteSelectable(NoteSection noteSection, int itemPosition) {
        return false;
    }

    @Override
    public DateDisplayMode getDateDisplayMode() {
        return DateDisplayMode.ACTIVE_DATE_TIME;
    }

    @Override
    public LayoutType getLayoutType() {
        return LayoutType.All;
    }

    @Override
    public void onLayoutChanged() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).invalidateSpanAssignments();
        }
    }

    @Override
    public int getSectionSize(NoteSection noteSection) {
        return 0;
    }

    @Override
    public boolean hasPendingChanges() {
        return false;
    }

    @Override
    public List<Note> getSectionNotes(NoteSection noteSection) {
        NoteSection.Type sectionType = noteSection.getSectionType();
        switch (sectionType) {
            case Notes: {
                return notes;
            }
            case Archive: {
                return archived;
            }
            case Trash: {
                return trashed;
            }
            default: {
                ObjectUtils.check(false);
                return null;
            }
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public CharSequence getSectionTitle(NoteSection noteSection) {
        return null;
    }

    @Override
    public SectionedRecyclerViewAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only sets the query, trimmed by ObjectUtils.trimOrNull. The matching notes come back later
     * through NotesObserver and filterNotes.
     */
    public void onSearchTextChanged(SearchView searchView, String changedText) {
        String trimmedText = ObjectUtils.trimOrNull(changedText);
        viewModel.setQuery(trimmedText);
    }

    /**
     * Passes each emitted result list straight to filterNotes.
     */
    private class NotesObserver implements Observer<List<Note>> {
        @Override
        public void onChanged(List<Note> notes)  {
            filterNotes(notes);
        }
    }

    /**
     * Only taps do anything. Refresh, long click and swap are empty because this screen has no
     * refresh, multi-select actions or drag.
     */
    private class NoteClickListener implements NoteSectionListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onSectionItemLongClick(NoteSection noteSection, View v, int itemPosition) {
        }

        @Override
        public void onSectionItemClick(
                NoteSection noteSection, View v, int itemPosition) {
            // The keyboard is hidden before the new activity starts.
            ObjectUtils.hideKeyboardFor(SearchFragment.this);
            List<Note> notes = noteSection.getNotes();
            // itemPosition indexes the section's own note list, not the whole adapter.
            Note currentNote = notes.get(itemPosition);
            Intent intent = new Intent(
                    SearchFragment.this.getContext(),
                    NewNoteChecklistLauncherFragmentActivity.class);
            intent.putExtra("INTENT_EXTRA_NOTE", currentNote);
            startActivity(intent);
        }

        @Override
        public void onItemsSwapped(int startingItemPosition, int endingItemPosition) {}
    }
}
