/*
 * Shows the notes stored in one backup in three sections of a sectioned RecyclerView (notes,
 * archive, trash), and lets the user open a note or select several and restore them. A
 * NoteSearchViewModel built for the backup's path delivers note lists to NotesObserver, and each
 * list goes through loadNotes. loadNotes sorts the list, filters it by the search keyword and
 * splits it, updates the section headers, states and layout manager, then dispatches a DiffUtil
 * diff against the snapshot kept by updateDisplayedNotes. Restores go through
 * BackupUtils.restoreNotesAsync with the SearchStateViewModel, whose boolean and string states
 * drive the progress indicator and the snackbar. Locked notes need the backup's password, read
 * once from PasswordLiveDataSource, and the dialog answers through onPasswordEntered with the
 * request code it was given.
 */
package com.melsavo.wenote.backup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.milo.postNotes.R;
import com.melsavo.wenote.FragmentType;
import com.melsavo.wenote.Layout;
import com.melsavo.wenote.LayoutType;
import com.melsavo.wenote.NewGenericFragmentActivity;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.listitem.SpacingItemDecoration;
import com.melsavo.wenote.model.Backup;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.NoteSearchViewModel;
import com.melsavo.wenote.model.NoteSearchViewModelFactory;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.SearchStateViewModel;
import com.melsavo.wenote.note.NoteItemIdAdapter;
import com.melsavo.wenote.note.NoteSection;
import com.melsavo.wenote.note.NoteSectionCallbacks;
import com.melsavo.wenote.note.NoteSectionListener;
import com.melsavo.wenote.note.layout.LayoutDialog;
import com.melsavo.wenote.note.layout.OnLayoutSelectedListener;
import com.melsavo.wenote.note.sort.OnSortSelectedListener;
import com.melsavo.wenote.note.sort.SortDialog;
import com.melsavo.wenote.password.InputPasswordDialogType;
import com.melsavo.wenote.password.PasswordListenerRegistry;
import com.melsavo.wenote.password.PasswordResultListener;
import com.melsavo.wenote.password.PasswordUtils;
import com.melsavo.wenote.repository.PasswordLiveDataSource;
import com.melsavo.wenote.search.NoteDiffCallback;
import com.melsavo.wenote.search.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every path through getBackupActivity casts the host, so the fragment has to be hosted by a
 * BackupViewFragmentActivity.
 */
public class BackupViewFragment extends Fragment implements
        NoteSectionCallbacks,
        OnSortSelectedListener,
        OnLayoutSelectedListener,
        PasswordResultListener {

    /**
     * Handles clicks for all three sections. A long press selects notes through the action mode,
     * and a tap outside the action mode opens the note.
     */
    private class SectionClickListener implements NoteSectionListener {

        /**
         * The callback of the action mode started by the latest long press made outside the action
         * mode; each such press replaces it.
         */
        private ActionModeCallback actionModeCallback;

        @Override
        public void onItemsSwapped(int oldPosition, int newPosition) {
        }

        @Override
        public void onSectionItemLongClick(
                NoteSection section,
                View view,
                int position) {

            BackupViewFragmentActivity activity = getBackupActivity();
            // A long press outside the action mode starts the action mode; it does not open the note.
            if (!activity.isActionModeActive()) {
                actionModeCallback = new ActionModeCallback();
                activity.beginActionMode(actionModeCallback);
                // refreshActionMode only dismisses the activity's snackbar.
                refreshActionMode();
            } else {
                // Inside the action mode, if the selected count summed over all three sections is
                // zero, the mode ends and the title is left alone.
                if (finishActionModeIfNoneSelected()) {
                    return;
                }
            }

            updateSelectionTitle();
        }

        @Override
        public void onSectionItemClick(
                NoteSection section,
                View view,
                int position) {

            BackupViewFragmentActivity activity = getBackupActivity();
            // Outside the action mode a tap opens the note at that position instead of
            // selecting it.
            if (!activity.isActionModeActive()) {
                // The position is an index into the clicked section's own note list, not an
                // adapter position.
                Note note = (Note) section.getNotes().get(position);
                openNote(note);
                return;
            }

            // The same zero-selection check as for a long press: an empty selection ends the
            // action mode.
            if (finishActionModeIfNoneSelected()) {
                return;
            }

            updateSelectionTitle();
        }

        @Override
        public void onRefresh() {

        }
    }

    private final class ActionModeCallback implements androidx.appcompat.view.ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode actionMode, Menu menu) {
            // The inflated menu's restore item is the only one onActionItemClicked handles.
            actionMode
                    .getMenuInflater()
                    .inflate(
                            R.menu.backup_action_mode_menu,
                            menu);
            // The status bar takes the theme's action-mode colour here, and onDestroyActionMode
            // puts back colorPrimaryDark.
            getBackupActivity().setStatusBarColor2(actionModeStatusBarColor);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode actionMode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(androidx.appcompat.view.ActionMode actionMode, MenuItem item) {
            int itemId = item.getItemId();

            // Any other item id returns false, so the click is not consumed.
            switch (itemId) {
                case R.id.action_restore_backup:
                    BackupViewFragment.this.restoreSelectedNotes();
                    ObjectUtils.logEvent("BackupViewFragment", "action_mode", "action_restore_backup");
                    return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode actionMode) {
            // The mode ends, the selection is cleared in all three sections, and every row is
            // rebound so the cleared selection shows before the normal status bar colour returns.
            BackupViewFragmentActivity activity = getBackupActivity();
            activity.finishActionMode();

            notesSection.clearSelection();
            archiveSection.clearSelection();
            trashSection.clearSelection();
            adapter.notifyDataSetChanged();
            activity.setStatusBarColor2(statusBarColor);
        }
    }

    /**
     * Each emission of the view model's results reloads the whole screen through loadNotes.
     */
    private class NotesObserver implements androidx.lifecycle.Observer<List<Note>> {

        @Override
        public void onChanged(List<Note> notes) {
            loadNotes(notes);
        }
    }

    private final NoteSectionListener sectionListener = new SectionClickListener();
    private final NotesObserver notesObserver = new NotesObserver();

    SectionedRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private NoteSection notesSection;
    private NoteSection archiveSection;
    private NoteSection trashSection;

    /**
     * These hold what Note.copy returns for the lists that were last dispatched to the adapter.
     * They are the "old" side of the next DiffUtil comparison.
     */
    private final List<Note> displayedNotes = new ArrayList<>();
    private final List<Note> displayedArchivedNotes = new ArrayList<>();
    private final List<Note> displayedTrashedNotes = new ArrayList<>();
    /**
     * Every note last received, sorted but not filtered; onSortSelected reloads from a copy of it.
     */
    private final List<Note> allNotes = new ArrayList<>();
    /**
     * These are filtered by keyword and split by archived or trashed status. getSectionNotes hands
     * them to the sections directly, so changing them changes what the sections read.
     */
    private final List<Note> notes = new ArrayList<>();
    private final List<Note> archivedNotes = new ArrayList<>();
    private final List<Note> trashedNotes = new ArrayList<>();
    /**
     * These six fields and searchedKeyword form the snapshot of headers, states and keyword from
     * the last dispatch. NoteDiffCallback compares them with the new values.
     */
    private boolean archiveExpanded;
    private boolean trashExpanded;
    private Section.State notesSectionState;
    private Section.State archiveSectionState;
    private Section.State trashSectionState;
    private String searchedKeyword;
    /**
     * Whether the LinearLayoutManager currently shows CompactList. Both list layouts use the same
     * manager class, so this flag is the only way to tell them apart.
     */
    private boolean compactList;
    /**
     * Both colours are resolved from the theme in onCreate.
     */
    private int actionModeStatusBarColor;
    private int statusBarColor;

    private SearchStateViewModel mainViewModel;
    private NoteSearchViewModel backupViewModel;

    /**
     * Read from the arguments. Its path keys both the search view model and the password source.
     */
    private Backup backup;

    /**
     * Archive and trash get setHasHeader(true) only when they hold notes. The notes section is EMPTY only
     * when all three lists are empty, so it stays LOADED while archived or trashed notes exist.
     * Archive and trash are always LOADED; the checks in loadNotes rely on this.
     */
    private void updateSections() {
        notesSection.setHasHeader(false);
        if (this.archivedNotes.isEmpty()) {
            this.archiveSection.setHasHeader(false);
        } else {
            this.archiveSection.setHasHeader(true);
        }
        if (this.trashedNotes.isEmpty()) {
            this.trashSection.setHasHeader(false);
        } else {
            this.trashSection.setHasHeader(true);
        }

        if (this.notes.isEmpty()
                && this.archivedNotes.isEmpty()
                && this.trashedNotes.isEmpty()) {

            this.notesSection.setState(Section.State.EMPTY);
        } else {
            this.notesSection.setState(Section.State.LOADED);
        }
        this.archiveSection.setState(Section.State.LOADED);
        this.trashSection.setState(Section.State.LOADED);
    }

    /**
     * Returns true after ending the action mode when the selected count over the three sections is
     * zero or below, so callers can return early.
     */
    private boolean finishActionModeIfNoneSelected() {
        int selected =
                this.notesSection.getSelectedCount()
                        + this.archiveSection.getSelectedCount()
                        + this.trashSection.getSelectedCount();
        if (selected <= 0) {
            getBackupActivity().finishActionMode();
            return true;
        } else {
            return false;
        }
    }

    private void loadNotes(List<Note> notes) {
        // Sorting happens before the split, so the three lists keep the sort order.
        ObjectUtils.sortNotes(notes, WeNoteOptions.INSTANCE.getBackupSortInfo());

        // The keyword is read once here. Only notes whose PlainNote searched keyword equals it, as
        // ObjectUtils.stringsEqual compares, are kept.
        String searchedKeyword = getSearchedKeyword();

        allNotes.clear();
        this.notes.clear();
        archivedNotes.clear();
        trashedNotes.clear();
        allNotes.addAll(notes);
        for (Note note : notes) {
            PlainNote pn = note.getPlainNote();
            if (ObjectUtils.stringsEqual(
                    pn.getSearchedKeyword(),
                    searchedKeyword)) {

                // Archived is tested first, so a note flagged both archived and trashed goes to
                // the archive list.
                if (pn.isArchived()) {
                    archivedNotes.add(note);
                } else if (pn.isTrashed()) {
                    trashedNotes.add(note);
                } else {
                    this.notes.add(note);
                }
            }
        }

        // The headers and states have to be current before the diff, because the diff reads the
        // new values of both.
        this.updateSections();
        this.updateLayoutManager();

        // The header flags are passed as the new multi-select flags and compared with
        // archiveExpanded and trashExpanded from the last dispatch.
        boolean archiveMultiSelectMode = this.archiveSection.hasHeader();
        boolean trashMultiSelectMode = this.trashSection.hasHeader();
        ObjectUtils.check(this.notesSection.getState() == Section.State.LOADED
                || this.notesSection.getState() == Section.State.EMPTY);
        ObjectUtils.check(this.archiveSection.getState() == Section.State.LOADED);
        ObjectUtils.check(this.trashSection.getState() == Section.State.LOADED);
        // The new lists, flags, states and keyword are diffed against the displayed snapshot, and
        // the result is applied to the adapter as item-level changes.
        DiffUtil.calculateDiff(
                new NoteDiffCallback(
                        this.notes,
                        displayedNotes,
                        this.archivedNotes,
                        displayedArchivedNotes,
                        this.trashedNotes,
                        displayedTrashedNotes,
                        archiveMultiSelectMode,
                        archiveExpanded,
                        trashMultiSelectMode,
                        trashExpanded,
                        this.notesSection.getState(),
                        notesSectionState,
                        this.archiveSection.getState(),
                        archiveSectionState,
                        this.trashSection.getState(),
                        trashSectionState,
                        searchedKeyword,
                        this.searchedKeyword)).dispatchUpdatesTo(adapter);

        // The snapshot is taken after dispatch, so the next diff compares against exactly what was
        // just shown.
        updateDisplayedNotes();
    }

    private BackupViewFragmentActivity getBackupActivity() {
        return (BackupViewFragmentActivity) getActivity();
    }

    /**
     * Wraps the note returned under INTENT_EXTRA_NOTE in a one-element list for restoreNotesAsync.
     */
    private void restoreNoteFromIntent(Intent data) {

        Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
        List<Note> notes = new ArrayList<>();
        notes.add(note);
        BackupUtils.restoreNotesAsync(mainViewModel, notes);
    }

    /**
     * With request code 10, a correct password leads to onPasswordEntered, which opens the note.
     * When the observed password is null, no dialog is shown and the note is not opened.
     */
    private void promptPasswordForNote(Note note, Password password) {
        if (password != null) {
            PasswordUtils.showInputPasswordDialog(
                    password,
                    InputPasswordDialogType.Edit,
                    note,
                    this,
                    10,
                    getActivity());
        }
    }

    /**
     * Request code 21 carries no note. onPasswordEntered re-reads the selection at that moment and
     * restores it.
     */
    private void promptPasswordForRestore(Password password) {
        if (password != null) {
            PasswordUtils.showInputPasswordDialog(
                    password,
                    InputPasswordDialogType.RestoreBackup,
                    null,
                    this,
                    21,
                    getActivity());
        }
    }

    /**
     * The restore runs asynchronously and the action mode ends at once. Progress and messages
     * arrive later through mainViewModel's observed states.
     */
    private void restoreNotes(List<Note> notes) {
        BackupUtils.restoreNotesAsync(mainViewModel, notes);
        BackupViewFragmentActivity activity = (BackupViewFragmentActivity) getActivity();
        activity.finishActionMode();
    }

    /**
     * Matches the manager's exact class. It returns -1 when no manager is set. updateLayoutManager
     * calls it only after the class test has passed, because the || short-circuits.
     */
    private int getCurrentSpanCount() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return -1;
        } else if (StaggeredGridLayoutManager.class.equals(layoutManager.getClass())) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
            return sglm.getSpanCount();
        } else if (GridLayoutManager.class.equals(layoutManager.getClass())) {
            GridLayoutManager glm = (GridLayoutManager) layoutManager;
            return glm.getSpanCount();
        } else {
            ObjectUtils.check(false);
            return -1;
        }
    }

    /**
     * A locked note waits for one emission of the backup's password before the dialog is shown. An
     * unlocked note opens directly.
     */
    private void openNote(Note note) {
        if (note.getPlainNote().isLocked()) {
            ObjectUtils.observeOnce(
                    PasswordLiveDataSource.of(BackupUtils.getBackupPath(backup)).getLiveData(),
                    this,
                    pwd -> promptPasswordForNote(note, pwd));
        } else {
            viewNote(note);
        }
    }

    /**
     * Returns null when no manager is set. The class comparisons in updateLayoutManager then fail,
     * so a new manager is installed.
     */
    private Class getLayoutManagerClass() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        } else {
            return layoutManager.getClass();
        }
    }

    /**
     * Request code 1 is handled in onActivityResult(int, int, Intent), where resultCode 6 restores the note
     * passed back.
     */
    private void viewNote(Note note) {
        ObjectUtils.check(note != null);
        Intent intent = new Intent(getContext(), NewGenericFragmentActivity.class);
        intent.putExtra("INTENT_EXTRA_NOTE", note);
        intent.putExtra("INTENT_EXTRA_FRAGMENT_TYPE", (Parcelable) FragmentType.Backup);
        startActivityForResult(intent, 1);
    }

    /**
     * Returns null when the host is not a BackupViewFragmentActivity, including when getActivity()
     * is null, or when the trimmed keyword is blank. Otherwise it returns the trimmed keyword: "
     * tea " becomes "tea".
     */
    private String getSearchedKeyword() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof BackupViewFragmentActivity)) {
            return null;
        }

        String keyword = ((BackupViewFragmentActivity) activity).getSearchKeyword();
        keyword = ObjectUtils.trimOrNull(keyword);
        if (ObjectUtils.isBlank(keyword)) {
            return null;
        } else {
            return keyword;
        }
    }

    /**
     * Notes, archive and trash selections, in that order.
     */
    private List<Note> getSelectedNotes() {
        List<Note> selected = new ArrayList<>();
        selected.addAll(this.notesSection.getSelectedNotes());
        selected.addAll(this.archiveSection.getSelectedNotes());
        selected.addAll(this.trashSection.getSelectedNotes());
        return selected;
    }

    private void refreshActionMode() {
        BackupViewFragmentActivity activity = getBackupActivity();
        activity.dismissSnackbar();
    }

    /**
     * One TypedValue is reused, so each colour is read from data right after its own
     * resolveAttribute.
     */
    private void loadThemeColors() {
        Context context = getContext();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(
                R.attr.actionModeStatusBarColor,
                typedValue,
                true);
        this.actionModeStatusBarColor = typedValue.data;

        theme.resolveAttribute(
                R.attr.colorPrimaryDark,
                typedValue,
                true);
        this.statusBarColor = typedValue.data;
    }

    /**
     * Returns early before onCreateView has set recyclerView. Each case replaces the manager only
     * when the class or the column count differs, so the call made on every loadNotes keeps the
     * current manager.
     */
    private void updateLayoutManager() {
        if (recyclerView == null)  {
            return;
        }

        // While the notes section is LOADING or EMPTY, a linear manager is used whatever the saved
        // layout is.
        if (this.notesSection.getState() != Section.State.LOADED) {
            if (LinearLayoutManager.class.equals(
                    getLayoutManagerClass()) == false) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
            return;
        }

        // The saved layout for LayoutType.All picks the case.
        Layout layout = WeNoteOptions.INSTANCE.getLayout(getLayoutType());
        switch (layout) {
            case List:
                if (LinearLayoutManager.class.equals(
                        getLayoutManagerClass()) == false) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                } else {
                    // List and CompactList share the LinearLayoutManager class. Switching between
                    // them calls adapter.notifyDataSetChanged() instead of replacing the manager.
                    if (compactList) {
                        adapter.notifyDataSetChanged();
                    }
                }
                compactList = false;
                break;

            case CompactList:
                if (LinearLayoutManager.class.equals(
                        getLayoutManagerClass()) == false) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                } else {
                    if (compactList == false) {
                        adapter.notifyDataSetChanged();
                    }
                }
                compactList = true;
                break;

            case Grid: {

                // A new manager is built when the current one is not a GridLayoutManager or its
                // span count differs. For example, 2 spans with a column count of 3 gives a new
                // 3-span manager.
                if (GridLayoutManager.class.equals(
                        getLayoutManagerClass()) == false
                        || ObjectUtils.getGridColumnCount(getLayoutType())
                        != getCurrentSpanCount()) {

                    GridLayoutManager glm = new GridLayoutManager(
                            getContext(),
                            ObjectUtils.getGridColumnCount(getLayoutType()));

                    glm.setSpanSizeLookup(new GridSpanSizeLookup(this, glm));
                    recyclerView.setLayoutManager(glm);
                }
            }
            break;

            case CompactGrid: {

                if (GridLayoutManager.class.equals(
                        getLayoutManagerClass()) == false
                        || ObjectUtils.getGridColumnCount(getLayoutType())
                        != getCurrentSpanCount()) {

                    GridLayoutManager glm = new GridLayoutManager(
                            getContext(),
                            ObjectUtils.getGridColumnCount(getLayoutType()));

                    glm.setSpanSizeLookup(new CompactGridSpanSizeLookup(this, glm));
                    recyclerView.setLayoutManager(glm);
                }
            }
            break;

            case StaggeredGrid: {
                // The staggered grid takes no span size lookup, only the column count and vertical
                // orientation.
                if (StaggeredGridLayoutManager.class.equals(
                        getLayoutManagerClass()) == false
                        || ObjectUtils.getGridColumnCount(getLayoutType())
                        != getCurrentSpanCount()) {

                    recyclerView.setLayoutManager(
                            new StaggeredGridLayoutManager(
                                    ObjectUtils.getGridColumnCount(getLayoutType()),
                                    StaggeredGridLayoutManager.VERTICAL));
                }
            }
            break;

            default:
                ObjectUtils.check(false);
                break;
        }

    }

    /**
     * One locked note is enough to require the password for the whole selection.
     */
    private void restoreSelectedNotes() {
        List<Note> notes = getSelectedNotes();

        boolean hasLockedNote = false;
        for (Note note : notes) {
            if (note.getPlainNote().isLocked()) {
                hasLockedNote = true;
                break;
            }
        }

        if (hasLockedNote) {
            ObjectUtils.observeOnce(
                    PasswordLiveDataSource.of(BackupUtils.getBackupPath(backup)).getLiveData(),
                    this,
                    pwd -> promptPasswordForRestore(pwd));
        } else {
            restoreNotes(notes);
        }
    }

    /**
     * Called after each dispatch and once in onCreateView, where it records the initial empty
     * lists and the LOADING state as the first "old" side.
     */
    private void updateDisplayedNotes() {
        displayedNotes.clear();
        displayedArchivedNotes.clear();
        displayedTrashedNotes.clear();
        displayedNotes.addAll(Note.copy(this.notes));
        displayedArchivedNotes.addAll(Note.copy(this.archivedNotes));
        displayedTrashedNotes.addAll(Note.copy(this.trashedNotes));
        this.archiveExpanded = this.archiveSection.hasHeader();
        this.trashExpanded = this.trashSection.hasHeader();
        this.notesSectionState = this.notesSection.getState();
        this.archiveSectionState = this.archiveSection.getState();
        this.trashSectionState = this.trashSection.getState();
        this.searchedKeyword = getSearchedKeyword();
    }

    /**
     * The title is the plain count, for example 2 + 0 + 1 selected gives "3".
     */
    private void updateSelectionTitle() {
        int selected =
                notesSection.getSelectedCount()
                        + archiveSection.getSelectedCount()
                        + trashSection.getSelectedCount();
        String selectedStr = Integer.toString(selected);
        getBackupActivity().setActionModeTitle(selectedStr);
    }

    /**
     * The arguments have to carry INTENT_EXTRA_BACKUP, which onCreate reads.
     */
    public static BackupViewFragment newInstance(Bundle args) {
        BackupViewFragment fragment = new BackupViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Making this fragment the target sends the chosen layout to onLayoutSelected.
     */
    public void showLayoutDialog() {

        LayoutDialog dialog =
                LayoutDialog.newInstanceWithAllLayouts(
                        WeNoteOptions.INSTANCE.getLayout(getLayoutType()));
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "LAYOUT_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(getActivity(), "LayoutDialogFragment");
    }

    /**
     * Making this fragment the target sends the chosen order to onSortSelected.
     */
    public void showSortDialog() {
        SortDialog dialog = SortDialog.newInstanceForFragment(FragmentType.Backup);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "SORT_INFO_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(getActivity(), "SortInfoDialogFragment");
    }

    /**
     * Dragging is allowed only while the action mode is active.
     */
    @Override
    public boolean isDragEnabled() {
        return getBackupActivity().isActionModeActive();
    }

    @Override
    public long getSectionId(NoteSection section) {
        return 0;
    }

    @Override
    public Note getCurrentNote() {
        return null;
    }

    /**
     * LayoutType.All keys both the saved layout and the grid column count.
     */
    @Override
    public LayoutType getLayoutType() {
        return LayoutType.All;
    }

    @Override
    public void updateNote(Note note) {

    }

    /**
     * With no keyword, the footer is clickable, shows its icon and the "no notes in backup" text.
     * With a keyword, it is not clickable, hides the icon and formats cannot_find_template with
     * the keyword.
     */
    @Override
    public void bindFooterViewHolder(NoteSection.FooterViewHolder viewHolder) {
        String searchedKeyword = getSearchedKeyword();
        if (ObjectUtils.isBlank(searchedKeyword)) {
            viewHolder.container.setClickable(true);
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.labelView.setText(getString(R.string.no_notes_in_backup));
        } else {
            viewHolder.container.setClickable(false);
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.labelView.setText(
                    getString(R.string.cannot_find_template, new Object[]{searchedKeyword}));
        }
    }

    /**
     * The trimmed query goes to the view model, and its results come back through NotesObserver.
     */
    public void onSearchQueryChanged(SearchView searchView, String query) {
        query = ObjectUtils.trimOrNull(query);
        backupViewModel.setQuery(query);
    }

    @Override
    public boolean isNoteSelectable(NoteSection section, int index) {
        return false;
    }

    @Override
    public boolean isMultiSelectMode() {
        return true;
    }

    @Override
    public int getSectionSize(NoteSection section) {
        return 0;
    }

    @Override
    public int getSectionPosition(NoteSection section) {
        return 0;
    }

    /**
     * Returns the live lists. A type outside the three fails the check and returns null.
     */
    @Override
    public List<Note> getSectionNotes(NoteSection section) {
        NoteSection.Type type = section.getSectionType();

        switch (type) {
            case Notes: return this.notes;
            case Archive: return this.archivedNotes;
            case Trash: return this.trashedNotes;
        }

        ObjectUtils.check(false);
        return null;
    }

    @Override
    public CharSequence getSectionTitle(NoteSection section) {
        return null;
    }

    @Override
    public boolean hasPendingChanges() {
        return true;
    }

    @Override
    public NoteSectionListener getSectionListener() {
        return this.sectionListener;
    }

    /**
     * Runs before onCreateView, which observes the two view models created here. Both are scoped
     * to the activity, and the search model is built by a factory keyed on the backup path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadThemeColors();

        backup = getArguments().getParcelable("INTENT_EXTRA_BACKUP");
        String dirName = BackupUtils.getBackupPath(this.backup);

        backupViewModel =
                ViewModelProviders.of(
                        getActivity(),
                        new NoteSearchViewModelFactory(dirName)).get(NoteSearchViewModel.class);

        mainViewModel =
                ViewModelProviders.of(getActivity()).get(SearchStateViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.backup_view_fragment,
                container,
                false);

        recyclerView = view.findViewById(R.id.recycler_view);

        // Sections are added as notes, archive, trash, and that is their order in the list.
        adapter = new NoteItemIdAdapter();

        notesSection = new NoteSection(
                this,
                R.layout.backup_empty_section,
                NoteSection.Type.Notes);

        archiveSection = new NoteSection(
                this,
                R.layout.backup_empty_section,
                NoteSection.Type.Archive);

        trashSection = new NoteSection(
                this,
                R.layout.backup_empty_section,
                NoteSection.Type.Trash);

        adapter.addSection(notesSection);
        adapter.addSection(archiveSection);
        adapter.addSection(trashSection);
        recyclerView.setAdapter(adapter);

        SpacingItemDecoration spacingItemDecoration =
                new SpacingItemDecoration();
        recyclerView.addItemDecoration(spacingItemDecoration);

        // The notes section starts as LOADING, so a linear manager is used until the first results
        // arrive. Archive and trash start as LOADED, matching the checks in loadNotes.
        notesSection.setState(Section.State.LOADING);
        archiveSection.setState(Section.State.LOADED);
        trashSection.setState(Section.State.LOADED);
        this.notesSection.setHasHeader(false);
        this.archiveSection.setHasHeader(false);
        this.trashSection.setHasHeader(false);

        updateLayoutManager();
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The first diff starts from this empty LOADING snapshot.
        updateDisplayedNotes();

        // Removing this owner's observers before observing keeps a single observer when the view
        // is created again, because the owner is the fragment rather than its view.
        backupViewModel.getResults().removeObservers(this);
        backupViewModel.getResults().observe(this, notesObserver);
        // A null query starts the search with no keyword, and the results reach NotesObserver.
        backupViewModel.setQuery(null);
        mainViewModel.getBooleanState().removeObservers(this);
        // The busy flag drives setBusy, and each string message becomes a snackbar.
        mainViewModel.getBooleanState().observe(
                this,
                busy -> setBusy(busy));
        mainViewModel.getStringState().removeObservers(this);
        mainViewModel.getStringState().observe(
                this,
                msg -> getBackupActivity().showSnackbar(msg));

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Only request 1 with result code 6 restores the returned note. Other request
                // codes go to super.
                if (resultCode == 6) {
                    restoreNoteFromIntent(data);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onPasswordEntered(
            int requestCode,
            Note note) {

        // Code 10 opens the note the dialog carried. Code 21 ignores the note, which is null for
        // it, and restores the current selection.
        switch (requestCode) {
            case 10:
                viewNote(note);
                break;

            case 21:
                restoreNotes(getSelectedNotes());
                break;

            default:
                ObjectUtils.check(false);
                break;
        }
    }

    @Override
    public void onDismissedWithoutSuccess() {
        // Registers this fragment again with PasswordListenerRegistry.
        PasswordListenerRegistry.attachListener(this);
    }

    @Override
    public View.OnClickListener getClickListener() {
        return null;
    }

    @Override
    public NoteSectionCallbacks.DateDisplayMode getDateDisplayMode() {
        return NoteSectionCallbacks.DateDisplayMode.ACTIVE_DATE_TIME;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public SectionedRecyclerViewAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onLayoutSelected(Layout layout) {
        // The layout is saved first, because updateLayoutManager reads it back from WeNoteOptions.
        WeNoteOptions.INSTANCE.setLayout(getLayoutType(), layout);
        updateLayoutManager();
    }

    @Override
    public void onSortSelected(SortInfo sortInfo) {
        WeNoteOptions.INSTANCE.setBackupSortInfo(sortInfo);
        // loadNotes clears allNotes before refilling it, so passing allNotes itself would empty
        // the source. A copy keeps the notes.
        loadNotes(new ArrayList<>(this.allNotes));
    }

    @Override
    public void onLayoutChanged() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a staggered grid gets invalidateSpanAssignments() after a layout change.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
            sglm.invalidateSpanAssignments();
        }
    }

    /**
     * While busy, the activity shows its progress indicator and the list is disabled. Both are
     * reversed when busy is false.
     */
    private void setBusy(boolean busy) {
        if (busy) {
            getBackupActivity().setProgressVisible(true);
            recyclerView.setEnabled(false);
        } else {
            getBackupActivity().setProgressVisible(false);
            recyclerView.setEnabled(true);
        }
    }
}
