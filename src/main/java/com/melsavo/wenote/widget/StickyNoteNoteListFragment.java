/*
 * Lists notes for the sticky-note widget configure screen in one SectionedRecyclerViewAdapter with
 * three NoteSection sections: notes, archive and trash. Each result from the activity-scoped
 * NoteListViewModel goes to applyNotes. applyNotes sorts the notes, filters them by search keyword
 * and splits them into the three visible lists, then sets section headers and states, picks a
 * layout manager, and diffs against a snapshot of the previous pass. The snapshot fields are the
 * old side of every diff, so snapshotNotes runs after each dispatch and once in onCreateView
 * before observing. onCreate must obtain the view model before onCreateView uses it, and item
 * clicks are forwarded to the hosting configure activity.
 */
package com.melsavo.wenote.widget;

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
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.FragmentType;
import com.melsavo.wenote.Layout;
import com.melsavo.wenote.LayoutType;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.listitem.SpacingItemDecoration;
import com.melsavo.wenote.model.NoteListViewModel;
import com.melsavo.wenote.model.NoteListViewModelFactory;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.StickyNoteConfig;
import com.melsavo.wenote.note.NoteSectionCallbacks;
import com.melsavo.wenote.note.NoteSectionListener;
import com.melsavo.wenote.note.NewNoteChecklistLauncherFragmentActivity;
import com.melsavo.wenote.note.NoteSection;
import com.melsavo.wenote.note.NoteItemIdAdapter;
import com.melsavo.wenote.note.sort.OnSortSelectedListener;
import com.melsavo.wenote.note.sort.SortDialog;
import com.melsavo.wenote.note.layout.LayoutDialog;
import com.melsavo.wenote.note.layout.OnLayoutSelectedListener;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.search.SearchView;
import com.melsavo.wenote.search.NoteDiffCallback;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class StickyNoteNoteListFragment extends Fragment implements NoteSectionCallbacks,
        OnSortSelectedListener,
        OnLayoutSelectedListener {

    /**
     * Scoped to the host activity through ViewModelProviders.of(activity), so it is shared with
     * other users of that activity; set in onCreate.
     */
    private NoteListViewModel viewModel;

    /**
     * Old side of the next diff for the notes section, refilled from visibleNotes through
     * Note.copy in snapshotNotes.
     */
    private final List<Note> notes = new ArrayList<>();

    private RecyclerView recyclerView;
    /**
     * Holds the three sections in the order notes, archive, trash, as added in onCreateView.
     */
    SectionedRecyclerViewAdapter adapter;
    private NoteSection notesSection;
    private NoteSection archiveSection;
    private NoteSection trashSection;
    /**
     * Current pass's partition; getSectionNotes hands these lists themselves to the sections, so
     * refilling them changes what the sections show.
     */
    private final List<Note> visibleNotes = new ArrayList<>();
    private final List<Note> visibleArchivedNotes = new ArrayList<>();
    private final List<Note> visibleTrashedNotes = new ArrayList<>();
    /**
     * Snapshots of the archive and trash lists from the previous pass, paired with the visible
     * lists in NoteDiffCallback.
     */
    private final List<Note> archivedNotes = new ArrayList<>();
    private final List<Note> trashedNotes = new ArrayList<>();

    /**
     * Header visibility of the archive and trash sections at the last snapshot; a shown header
     * counts as "expanded".
     */
    private boolean archiveSectionExpanded;
    private boolean trashSectionExpanded;

    /**
     * Section states and search keyword at the last snapshot, passed as the old values to
     * NoteDiffCallback.
     */
    private Section.State lastNotesState;
    private Section.State lastArchiveState;
    private Section.State lastTrashState;
    private String lastSearchQuery;

    /**
     * List and CompactList both use a LinearLayoutManager. So this flag, not the manager class,
     * decides when switching between them needs adapter.notifyDataSetChanged().
     */
    private boolean compactLayoutActive;

    /**
     * Only plain item clicks do anything; they are forwarded to the configure activity.
     */
    private final NoteSectionListener sectionCallbacks = new StickyNoteSectionCallbacks();

    private final NotesObserver notesObserver = new NotesObserver();
    private final View.OnClickListener addTextNoteClickListener = new AddTextNoteClickListener();

    public static StickyNoteNoteListFragment newInstance() {
        StickyNoteNoteListFragment fragment = new StickyNoteNoteListFragment();
        return fragment;
    }

    /**
     * Rebuilds the lists from a fresh result and animates the change. Steps run in order: sort,
     * partition, set section states, pick the layout manager, diff against the snapshot, dispatch,
     * then take a new snapshot.
     */
    private void applyNotes(List<Note> newNotes) {
        // Sorted with the widget's own sort option, not the main list's.
        ObjectUtils.sortNotes(newNotes, WeNoteOptions.INSTANCE.getWidgetSortInfo());

        String searchedKeyword = getSearchKeyword();

        // Safe to clear, since the previous contents already live in the snapshot lists.
        visibleNotes.clear();
        visibleArchivedNotes.clear();
        visibleTrashedNotes.clear();
        for (Note note : newNotes) {
            PlainNote plainNote = note.getPlainNote();
            // Skips every note whose stored searched keyword does not match the current keyword,
            // as judged by stringsEqual.
            if (!ObjectUtils.stringsEqual(plainNote.getSearchedKeyword(), searchedKeyword)) {
                continue;
            }
            // Archived is tested before trashed, so a note flagged as both lands in the archive
            // list.
            if (plainNote.isArchived()) {
                visibleArchivedNotes.add(note);
            } else if (plainNote.isTrashed()) {
                visibleTrashedNotes.add(note);
            } else {
                visibleNotes.add(note);
            }
        }

        // States must be set before the diff, because NoteDiffCallback receives the new states and
        // updateLayoutManager reads the notes section state.
        updateSectionStates();
        updateLayoutManager();

        boolean newArchiveSectionExpanded = archiveSection.hasHeader();
        boolean newTrashSectionExpanded = trashSection.hasHeader();

        // After updateSectionStates the notes section can only be LOADED or EMPTY, and archive and
        // trash are always LOADED.
        ObjectUtils.check(notesSection.getState() == Section.State.LOADED
                || notesSection.getState() == Section.State.EMPTY);
        ObjectUtils.check(archiveSection.getState() == Section.State.LOADED);
        ObjectUtils.check(trashSection.getState() == Section.State.LOADED);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new NoteDiffCallback(
                visibleNotes,
                notes,
                visibleArchivedNotes,
                archivedNotes,
                visibleTrashedNotes,
                trashedNotes,
                newArchiveSectionExpanded,
                archiveSectionExpanded,
                newTrashSectionExpanded,
                trashSectionExpanded,
                notesSection.getState(),
                lastNotesState,
                archiveSection.getState(),
                lastArchiveState,
                trashSection.getState(),
                lastTrashState,
                searchedKeyword,
                lastSearchQuery));

        // The visible lists are already refilled, so the sections read the new data when the
        // adapter applies these updates.
        result.dispatchUpdatesTo(adapter);

        // Saves this pass as the old side for the next diff.
        snapshotNotes();
    }

    /**
     * The notes section never shows a header; archive and trash show one only when they have
     * visible notes. The notes section becomes EMPTY only when all three lists are empty. For
     * example, 0 notes, 2 archived and 0 trashed gives LOADED notes, a shown archive header and a
     * hidden trash header.
     */
    private void updateSectionStates() {
        notesSection.setHasHeader(false);

        if (visibleArchivedNotes.isEmpty()) {
            archiveSection.setHasHeader(false);
        } else {
            archiveSection.setHasHeader(true);
        }

        if (visibleTrashedNotes.isEmpty()) {
            trashSection.setHasHeader(false);
        } else {
            trashSection.setHasHeader(true);
        }

        if (visibleNotes.isEmpty() && visibleArchivedNotes.isEmpty() && visibleTrashedNotes.isEmpty()) {
            notesSection.setState(Section.State.EMPTY);
        } else {
            notesSection.setState(Section.State.LOADED);
        }

        archiveSection.setState(Section.State.LOADED);
        trashSection.setState(Section.State.LOADED);
    }

    /**
     * Returns the span count for grid managers and -1 when no manager is set. Class equality is
     * exact, so a subclass of either grid manager falls into the failing check.
     * updateLayoutManager calls it only after confirming the manager's class, through a
     * short-circuit &&.
     */
    private int getColumnCount() {
        int columnCount;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            columnCount = -1;
        } else if (StaggeredGridLayoutManager.class.equals(layoutManager.getClass())) {
            columnCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        } else if (GridLayoutManager.class.equals(layoutManager.getClass())) {
            columnCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else {
            ObjectUtils.check(false);
            columnCount = -1;
        }

        return columnCount;
    }

    /**
     * Exact runtime class of the current manager, or null before one is set.
     */
    private Class getLayoutManagerClass() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        return layoutManager == null ? null : layoutManager.getClass();
    }

    /**
     * Reads the keyword from the host activity and returns null when the host is not the configure
     * activity or the keyword is blank after trimming. Both applyNotes and the footer use this
     * same normalized value.
     */
    private String getSearchKeyword() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof StickyNoteAppWidgetConfigureFragmentActivity)) {
            return null;
        }

        String searchKeyword = ObjectUtils.trimOrNull(((StickyNoteAppWidgetConfigureFragmentActivity) activity).getSearchKeyword());
        if (ObjectUtils.isBlank(searchKeyword)) {
            searchKeyword = null;
        }

        return searchKeyword;
    }

    /**
     * Any state other than LOADED (LOADING at start, or EMPTY) forces a plain LinearLayoutManager
     * whatever layout is chosen. Otherwise the layout saved for LayoutType.All decides the
     * manager. An existing manager is reused when it already fits.
     */
    private void updateLayoutManager() {
        if (recyclerView == null) {
            return;
        }
        if (notesSection.getState() != Section.State.LOADED) {
            if (!LinearLayoutManager.class.equals(getLayoutManagerClass())) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
            return;
        }

        Layout layout = WeNoteOptions.INSTANCE.getLayout(getLayoutType());
        switch (layout) {
            // When the manager is replaced, no notifyDataSetChanged is issued. The compact flag is
            // updated on both paths so the next switch is detected.
            case List:
                if (!LinearLayoutManager.class.equals(getLayoutManagerClass())) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                } else if (compactLayoutActive) {
                    adapter.notifyDataSetChanged();
                }
                compactLayoutActive = false;
                break;
            case CompactList:
                if (!LinearLayoutManager.class.equals(getLayoutManagerClass())) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                } else if (!compactLayoutActive) {
                    adapter.notifyDataSetChanged();
                }
                compactLayoutActive = true;
                break;
            // The current manager is kept only if it is a GridLayoutManager with the configured
            // column count. For example, moving from 2 to 3 columns builds a new manager with the
            // header span lookup.
            case Grid: {
                if (GridLayoutManager.class.equals(getLayoutManagerClass())
                        && ObjectUtils.getGridColumnCount(getLayoutType()) == getColumnCount()) {
                    break;
                }

                GridLayoutManager layoutManager
                        = new GridLayoutManager(getContext(), ObjectUtils.getGridColumnCount(getLayoutType()));
                layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(this, layoutManager));
                recyclerView.setLayoutManager(layoutManager);
                break;
            }
            // Same reuse test as Grid, but a new manager gets HeaderSpanSizeLookupAlt.
            case CompactGrid: {
                if (GridLayoutManager.class.equals(getLayoutManagerClass())
                        && ObjectUtils.getGridColumnCount(getLayoutType()) == getColumnCount()) {
                    break;
                }

                GridLayoutManager layoutManager
                        = new GridLayoutManager(getContext(), ObjectUtils.getGridColumnCount(getLayoutType()));
                layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookupAlt(this, layoutManager));
                recyclerView.setLayoutManager(layoutManager);
                break;
            }
            // Rebuilt only when the manager is not staggered or the column count changed; no span
            // lookup is attached.
            case StaggeredGrid: {
                if (StaggeredGridLayoutManager.class.equals(getLayoutManagerClass())
                        && ObjectUtils.getGridColumnCount(getLayoutType()) == getColumnCount()) {
                    break;
                }

                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                        ObjectUtils.getGridColumnCount(getLayoutType()), StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                break;
            }
            default:
                ObjectUtils.check(false);
        }
    }

    /**
     * Called once in onCreateView with empty lists and the initial states, so the first diff
     * compares against a LOADING notes section.
     */
    private void snapshotNotes() {
        notes.clear();
        archivedNotes.clear();
        trashedNotes.clear();
        notes.addAll(Note.copy(visibleNotes));
        archivedNotes.addAll(Note.copy(visibleArchivedNotes));
        trashedNotes.addAll(Note.copy(visibleTrashedNotes));
        archiveSectionExpanded = archiveSection.hasHeader();
        trashSectionExpanded = trashSection.hasHeader();
        lastNotesState = notesSection.getState();
        lastArchiveState = archiveSection.getState();
        lastTrashState = trashSection.getState();
        // Uses the same normalization as applyNotes, so the next comparison of keywords is like
        // for like.
        lastSearchQuery = getSearchKeyword();
    }

    @Override
    public void onStart() {
        super.onStart();
        ObjectUtils.trackScreen(getActivity(), "StickyNoteAppWidgetConfigureFragment");
    }

    /**
     * Builds an unsaved checklist note with the currently selected color, a creation time of now
     * and no reminder. It passes the note under "INTENT_EXTRA_NOTE" to the launcher activity.
     */
    public void addChecklistNote() {
        Note note = new Note();
        PlainNote plainNote = note.getPlainNote();
        plainNote.setType(PlainNote.Type.Checklist);
        plainNote.setColorIndex(WeNoteOptions.getSelectedColorIndex());
        plainNote.setCustomColor(WeNoteOptions.getSelectedCustomColor());
        plainNote.setCreatedTimestamp(System.currentTimeMillis());
        ReminderUtils.clearReminder(note);

        Intent intent = new Intent(getContext(), NewNoteChecklistLauncherFragmentActivity.class);
        intent.putExtra("INTENT_EXTRA_NOTE", note);
        startActivity(intent);
    }

    /**
     * Same as addChecklistNote but with the Text type; the footer click listener calls it.
     */
    public void addTextNote() {
        Note note = new Note();
        PlainNote plainNote = note.getPlainNote();
        plainNote.setType(PlainNote.Type.Text);
        plainNote.setColorIndex(WeNoteOptions.getSelectedColorIndex());
        plainNote.setCustomColor(WeNoteOptions.getSelectedCustomColor());
        plainNote.setCreatedTimestamp(System.currentTimeMillis());
        ReminderUtils.clearReminder(note);

        Intent intent = new Intent(getContext(), NewNoteChecklistLauncherFragmentActivity.class);
        intent.putExtra("INTENT_EXTRA_NOTE", note);
        startActivity(intent);

    }

    /**
     * Returns 0 for every section.
     */
    @Override
    public long getSectionId(NoteSection section) {
        return 0;
    }

    /**
     * The three sections start as notes LOADING and archive and trash LOADED, all without headers,
     * so updateLayoutManager installs a LinearLayoutManager before any data arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticky_note_app_widget_configure_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        adapter = new NoteItemIdAdapter();
        notesSection = new NoteSection(this, R.layout.note_empty_section, NoteSection.Type.Notes);
        archiveSection = new NoteSection(this, R.layout.note_empty_section, NoteSection.Type.Archive);
        trashSection = new NoteSection(this, R.layout.note_empty_section, NoteSection.Type.Trash);

        adapter.addSection(notesSection);
        adapter.addSection(archiveSection);
        adapter.addSection(trashSection);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration());

        notesSection.setState(Section.State.LOADING);
        archiveSection.setState(Section.State.LOADED);
        trashSection.setState(Section.State.LOADED);

        notesSection.setHasHeader(false);
        archiveSection.setHasHeader(false);
        trashSection.setHasHeader(false);
        updateLayoutManager();

        // The cast relies on the default item animator being a SimpleItemAnimator. Turning off
        // change animations stops changed items from cross-fading.
        SimpleItemAnimator recyclerAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        recyclerAnimator.setSupportsChangeAnimations(false);

        // The snapshot must exist before observing, because the first emission is diffed against
        // it.
        snapshotNotes();
        // The observer's owner is the fragment, not its view. Removing earlier observers keeps a
        // recreated view from registering notesObserver twice.
        viewModel.getResults().removeObservers(this);
        viewModel.getResults().observe(this, notesObserver);
        // Starts with no query; results then arrive through notesObserver.
        viewModel.setQuery(null);

        return view;
    }

    /**
     * Offers every layout, preselects the one saved for LayoutType.All, and sets this fragment as
     * target with request code 0.
     */
    public void showLayoutDialog() {
        LayoutDialog dialog = LayoutDialog.newInstanceWithAllLayouts(
                WeNoteOptions.INSTANCE.getLayout(getLayoutType()));
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "LAYOUT_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(getActivity(), "LayoutDialogFragment");
    }

    /**
     * Saves the choice and swaps the layout manager without rerunning the diff.
     */
    @Override
    public void onLayoutSelected(Layout layout) {
        WeNoteOptions.INSTANCE.setLayout(getLayoutType(), layout);
        updateLayoutManager();
    }

    /**
     * Re-sorts the current LiveData value under the new option. A null value means no results have
     * arrived yet, so nothing is redrawn.
     */
    @Override
    public void onSortSelected(SortInfo sortInfo) {
        WeNoteOptions.INSTANCE.setWidgetSortInfo(sortInfo);
        List<Note> results = viewModel.getResults().getValue();
        if (results != null) {
            applyNotes(results);
        }
    }

    @Override
    public void updateNote(Note note) {
    }

    /**
     * With no keyword the footer is clickable and shows its icon and the add prompt. With a
     * keyword it is not clickable, hides the icon and puts the keyword into the not-found text.
     */
    @Override
    public void bindFooterViewHolder(NoteSection.FooterViewHolder viewHolder) {
        String searchedKeyword = getSearchKeyword();
        if (ObjectUtils.isBlank(searchedKeyword)) {
            viewHolder.container.setClickable(true);
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.labelView.setText(getString(R.string.tap_to_add_note));
        } else {
            viewHolder.container.setClickable(false);
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.labelView.setText(getString(R.string.cannot_find_template, searchedKeyword));
        }
    }

    /**
     * Only forwards the trimmed query; the filtered list comes back through notesObserver.
     */
    public void onSearchTextChanged(SearchView view, String query) {
        String trimmedQuery = ObjectUtils.trimOrNull(query);
        viewModel.setQuery(trimmedQuery);
    }

    /**
     * Marks only the note whose id equals the config's plain note id. For example, config id 42
     * selects the note with id 42, while an id of 0 or less selects nothing. The cast assumes the
     * configure activity hosts this fragment.
     */
    @Override
    public boolean isNoteSelectable(NoteSection section, int position) {
        StickyNoteConfig config = ((StickyNoteAppWidgetConfigureFragmentActivity) getActivity()).getConfig();

        long noteId = config.getPlainNoteId();
        boolean selectable;
        if (!ObjectUtils.isPositive(noteId)) {
            selectable = false;
        } else {
            selectable = noteId == section.getNotes().get(position).getPlainNote().getId();
        }
        return selectable;
    }

    public void showSortDialog() {
        SortDialog dialog = SortDialog.newInstanceForFragment(
                ThemeUtils.getSortInfoOptions(FragmentType.Notes),
                WeNoteOptions.INSTANCE.getWidgetSortInfo());
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "SORT_INFO_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(getActivity(), "SortInfoDialogFragment");
    }

    /**
     * Returns 0 for every section.
     */
    @Override
    public int getSectionSize(NoteSection section) {
        return 0;
    }

    /**
     * Returns the visible lists themselves, not copies, so a section always reflects the latest
     * applyNotes pass.
     */
    @Override
    public List<Note> getSectionNotes(NoteSection section) {
        NoteSection.Type type = section.getType();
        List<Note> notes;
        switch (type) {
            case Notes:
                notes = visibleNotes;
                break;
            case Archive:
                notes = visibleArchivedNotes;
                break;
            case Trash:
                notes = visibleTrashedNotes;
                break;
            default:
                ObjectUtils.check(false);
                notes = null;
                break;
        }

        return notes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        // Creates the model with two false flags through the factory; this must run before
        // onCreateView, which uses viewModel.
        NoteListViewModelFactory factory = new NoteListViewModelFactory(false, false);
        viewModel = ViewModelProviders.of(activity, factory).get(NoteListViewModel.class);
    }

    @Override
    public CharSequence getSectionTitle(NoteSection section) {
        return null;
    }

    /**
     * Returns 0 for every section.
     */
    @Override
    public int getSectionPosition(NoteSection section) {
        return 0;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Only a staggered grid needs its span assignments invalidated when item sizes change; other
     * managers are left alone.
     */
    @Override
    public void onLayoutChanged() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).invalidateSpanAssignments();
        }
    }

    @Override
    public SectionedRecyclerViewAdapter getAdapter() {
        return adapter;
    }

    @Override
    public NoteSectionCallbacks.DateDisplayMode getDateDisplayMode() {
        return NoteSectionCallbacks.DateDisplayMode.ACTIVE_DATE_TIME;
    }

    @Override
    public NoteSectionListener getSectionListener() {
        return sectionCallbacks;
    }

    /**
     * Always reports multi-select mode.
     */
    @Override
    public boolean isMultiSelectMode() {
        return true;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return addTextNoteClickListener;
    }

    @Override
    public boolean hasPendingChanges() {
        return false;
    }

    @Override
    public boolean isDragEnabled() {
        return false;
    }

    /**
     * Fixes the key used for the saved layout and grid column count.
     */
    @Override
    public LayoutType getLayoutType() {
        return LayoutType.All;
    }

    @Override
    public Note getCurrentNote() {
        return null;
    }

    /**
     * Only item clicks are handled; long clicks, swaps and refreshes do nothing.
     */
    private class StickyNoteSectionCallbacks implements NoteSectionListener {
        @Override
        public void onSectionItemLongClick(NoteSection section, View view, int position) {

        }

        /**
         * A plain click, not a long click, forwards to the activity, and only when the host is the
         * configure activity.
         */
        @Override
        public void onSectionItemClick(NoteSection section, View view, int position) {
            FragmentActivity activity = getActivity();
            if (activity instanceof StickyNoteAppWidgetConfigureFragmentActivity) {
                ((StickyNoteAppWidgetConfigureFragmentActivity) activity).onNoteClick(section, view, position);
            }
        }

        @Override
        public void onItemsSwapped(int section, int position) {
        }

        @Override
        public void onRefresh() {

        }
    }

    /**
     * Each emitted list goes straight to applyNotes.
     */
    private class NotesObserver implements Observer<List<Note>> {
        @Override
        public void onChanged(List<Note> notes) {
            applyNotes(notes);
        }
    }

    /**
     * Any click adds a text note.
     */
    private class AddTextNoteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            addTextNote();
        }
    }
}
