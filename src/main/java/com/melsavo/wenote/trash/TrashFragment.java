/*
 * Shows trashed notes in a RecyclerView and lets the user open, restore, reorder or permanently
 * delete them. Note lists arrive from the shared NoteListViewModel2 LiveData and pass through
 * reloadNotes into setNotesAndRefresh. That method sorts them, copies them into notes, and updates
 * the section, message and layout manager state. It then dispatches a DiffUtil diff against the
 * state saved by snapshotState. Long presses and taps in action mode drive selection through
 * NoteInteractionListener and ActionModeCallback, and the shouldNotifyAdapter flag decides whether
 * ending action mode redraws every row. Results from the note editor and password dialogs come
 * back through request codes 1 and 10, and the confirm and sort dialogs report through listener
 * callbacks.
 */
package com.melsavo.wenote.trash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.Section;

import com.milo.postNotes.R;
import com.melsavo.wenote.FragmentType;
import com.melsavo.wenote.Layout;
import com.melsavo.wenote.LayoutType;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.NewGenericFragmentActivity;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.SparseBooleanArrayParcelable;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.listitem.ListItemTouchCallback;
import com.melsavo.wenote.listitem.SpacingItemDecoration;
import com.melsavo.wenote.message.MessageAdapter;
import com.melsavo.wenote.message.MessageInfo;
import com.melsavo.wenote.message.MessageListener;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.NoteListViewModel2;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.PlainNote;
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
import com.melsavo.wenote.password.SetupPasswordDialogFragment;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.repository.PasswordRepository;
import com.melsavo.wenote.repository.TabInfoItemKey;
import com.melsavo.wenote.staggered.PaddingSectionAdapter;

import java.util.ArrayList;
import java.util.List;

public class TrashFragment extends Fragment implements NoteSectionCallbacks, MessageListener,
        EmptyTrashListener, OnSortSelectedListener, OnLayoutSelectedListener, PasswordResultListener {

    public static TrashFragment newInstance() {
        return new TrashFragment();
    }

    private NoteListViewModel2 viewModel;

    private RecyclerView recyclerView;
    /**
     * Holds four sections in the order onCreateView adds them: top padding, message, notes, bottom
     * padding.
     */
    SectionedRecyclerViewAdapter adapter;
    private NoteSection noteSection;
    private MessageAdapter messagePresenter;
    private PaddingSectionAdapter notesDecoration;
    private PaddingSectionAdapter headerDecoration;
    private ListItemTouchCallback selectionHelper;
    private ItemTouchHelper itemTouchHelper;

    /**
     * lastNotes, lastMessageInfo, lastSectionState, wasSectionLoaded and wasDecorated hold the
     * state of the previous render; snapshotState fills them and setNotesAndRefresh diffs against
     * them.
     */
    private final List<Note> lastNotes = new ArrayList<>();
    private final NoteSectionListener noteListener = new NoteInteractionListener();
    private final NotesObserver notesObserver = new NotesObserver();
    /**
     * Changed in place by updateMessageVisibility and handed to MessageAdapter through
     * getMessageInfo; being final, the object itself is never replaced.
     */
    private final MessageInfo messageInfo = new MessageInfo(MessageInfo.Type.None, 0, false);

    private boolean wasSectionLoaded;
    private boolean wasDecorated;
    /**
     * Records whether the LinearLayoutManager shows the compact variant, so updateLayoutManager
     * redraws only when List and CompactList actually swap.
     */
    private boolean isCompactList;
    private MessageInfo lastMessageInfo;
    private Section.State lastSectionState;

    /**
     * Resolved from theme attributes in loadStatusBarColors: actionBarColor is applied while
     * action mode is open, statusBarColor after it closes.
     */
    private int actionBarColor;
    private int statusBarColor;
    /**
     * Notes currently shown; getSectionNotes returns this same list, so NoteSection reads whatever
     * setNotesAndRefresh last copied in.
     */
    private final List<Note> notes = new ArrayList<>();
    /**
     * When false, the next onDestroyActionMode skips notifyDataSetChanged and sets this back to
     * true; it is cleared just before action mode is dismissed after a swap, restore or delete.
     */
    private boolean shouldNotifyAdapter = true;

    @Override
    public void onStart() {
        super.onStart();

        ObjectUtils.trackScreen(getActivity(), "TrashFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate because it needs the fragment's Context and theme, which exist once the
        // fragment is attached.
        loadStatusBarColors();

        // Scoped to the activity, so this fragment shares one NoteListViewModel2 and its notes
        // LiveData with the activity.
        viewModel = ViewModelProviders.of(getActivity()).get(NoteListViewModel2.class);
    }

    public boolean isNoteListEmpty() {
        return notes.isEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.trash_fragment, container, false);

        recyclerView = fragmentView.findViewById(R.id.recycler_view);

        // Sections display in the order added, so the two padding sections wrap the message and
        // note sections; both stay hidden until updateSectionLoadState sees LOADED.
        adapter = new NoteItemIdAdapter();
        notesDecoration = new PaddingSectionAdapter(this, ObjectUtils.dpToPixelsInt(8.0F), getLayoutType());
        headerDecoration = new PaddingSectionAdapter(this, ObjectUtils.dpToPixelsInt(16.0F), getLayoutType());
        noteSection = new NoteSection(this, R.layout.trash_empty_section, NoteSection.Type.Trash);
        messagePresenter = new MessageAdapter(this, getLayoutType());

        adapter.addSection(notesDecoration);
        adapter.addSection(messagePresenter);
        adapter.addSection(noteSection);
        adapter.addSection(headerDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration());

        // Starting in LOADING makes the first render use a plain LinearLayoutManager with no
        // padding until a note list arrives.
        noteSection.setState(Section.State.LOADING);
        noteSection.setHasHeader(false);
        noteSection.setHasFooter(false);
        // Runs the same state updates as setNotesAndRefresh on the still-empty notes list, so the
        // message starts hidden.
        updateSectionLoadState();
        updateMessageVisibility(notes);
        updateMessageViewState();
        updateLayoutManager();

        // Turning off change animations stops the cross-fade on rows that DiffUtil reports as
        // changed.
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        // Handles long-press drag over noteSection; onRefresh and onDestroyActionMode switch its
        // long-press drag off and on.
        selectionHelper = new ListItemTouchCallback(false, noteSection);
        itemTouchHelper = new ItemTouchHelper(selectionHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Records the initial empty state as the baseline for the first DiffUtil comparison.
        snapshotState();

        // Clearing earlier observers first keeps a recreated view from adding a second
        // NotesObserver to the same owner, which would reload twice per change.
        viewModel.getNotesLiveData().removeObservers(this);
        viewModel.getNotesLiveData().observe(this, notesObserver);

        getMainActivity().applyFragmentType(FragmentType.Trash);

        return fragmentView;
    }

    public void notifyAdapterChanged() {
        // Does nothing before onCreateView has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void observeNotes() {
        // Takes the next LiveData value once and reloads; onDeleteType uses this to re-render
        // after the trash message is dismissed.
        ObjectUtils.observeOnce(viewModel.getNotesLiveData(), this, ns -> reloadNotes(ns));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one editNote uses to start NewGenericFragmentActivity; any other
        // code goes to the base class.
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, data);

            return;
        }

        // Each result code maps to an action on the returned note: RESULT_OK restores it, 2
        // trashes it, 3 archives it, 7 deletes it; other codes are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                restoreFromIntent(data);

                break;
            }
            case 2: {
                trashNoteFromIntent(data);

                break;
            }
            case 3: {
                archiveNoteFromIntent(data);

                break;
            }
            case 7: {
                deleteForeverFromIntent(data);

                break;
            }
        }
    }

    @Override
    public void onPasswordEntered(int requestCode, Note note) {
        // 10 is the request code promptPasswordThenEdit gives both password dialogs, so a correct
        // password opens the editor.
        if (requestCode == 10) {
            editNote(note);
        } else {
            ObjectUtils.check(false);
        }
    }

    @Override
    public boolean isMultiSelectMode() {
        return true;
    }

    @Override
    public LayoutType getLayoutType() {
        return LayoutType.All;
    }

    @Override
    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    @Override
    public void onDeleteType(MessageInfo.Type type) {
        // Only the trash message is expected here; besides moving the next-shown time forward, the
        // shown count grows by one.
        if (type == MessageInfo.Type.Trash) {
            ObjectUtils.trackEvent("TrashFragment", "trash_message_close", null);
            // Show the trash message again after 15 days.
            WeNoteOptions.setTrashMessageSectionNextShownTimestamp(System.currentTimeMillis() + 1296000000L);
            WeNoteOptions.setTrashMessageSectionMaxShownCount(WeNoteOptions.getTrashMessageSectionMaxShownCount() + 1);
        } else {
            ObjectUtils.check(false);
        }

        // Re-renders once so updateMessageVisibility sees the next-shown time, now in the future,
        // and hides the message.
        observeNotes();
    }

    @Override
    public void onDismissedWithoutSuccess() {
        // Registers this fragment with PasswordListenerRegistry again when a password dialog
        // closes without a correct password.
        PasswordListenerRegistry.attachListener(this);
    }

    @Override
    public void onLinkClicked(MessageInfo.Type type) {

    }

    @Override
    public void onLayoutChanged() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A staggered grid caches which span each item occupies; invalidating makes it recompute
        // those assignments after item layouts change.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).invalidateSpanAssignments();
        }
    }

    @Override
    public void onLayoutSelected(Layout layout) {
        // Saves the choice under LayoutType.All, then rebuilds or refreshes the layout manager to
        // match it.
        WeNoteOptions.INSTANCE.setLayout(getLayoutType(), layout);

        updateLayoutManager();
    }

    @Override
    public void onEmptyTrashConfirmed(SparseBooleanArrayParcelable selectedPositions) {
        // Works on the next LiveData value, so selected positions index the full current note
        // list.
        ObjectUtils.observeOnce(viewModel.getNotesLiveData(), this, ns -> {
            // A null selection means the whole trash is emptied; otherwise each selected position
            // picks one note.
            if (selectedPositions != null) {
                List<Note> notesToDelete = new ArrayList<>(selectedPositions.size());
                int size = ns.size();
                // Walks the selection keys from last to first, and any key at or beyond the list
                // size clears the list and stops, so nothing is deleted. Example: keys {0, 2} with
                // 3 notes collect note 2 then note 0; keys {1, 4} with 3 notes hit 4 first and
                // delete none.
                for (int i = selectedPositions.size() - 1; i >= 0; --i) {
                    int key = selectedPositions.keyAt(i);
                    if (key >= size) {
                        notesToDelete.clear();
                        break;
                    }
                    notesToDelete.add(ns.get(key));
                }

                // In action mode, the flag is cleared first so closing the mode skips a full
                // redraw.
                if (isDragEnabled()) {
                    shouldNotifyAdapter = false;
                    getMainActivity().dismissActionMode();
                }

                if (!notesToDelete.isEmpty()) {
                    viewModel.deleteNotes(notesToDelete);
                }
            } else {
                viewModel.deleteNotes(ns);
            }
        });
    }

    @Override
    public void updateNote(Note note) {

    }

    @Override
    public long getSectionId(NoteSection section) {
        return 0;
    }

    @Override
    public int getSectionSize(NoteSection section) {
        return 0;
    }

    @Override
    public List<Note> getSectionNotes(NoteSection section) {
        // Only the trash section is expected; the returned list is the same notes field that
        // setNotesAndRefresh rewrites.
        ObjectUtils.check(section.getType() == NoteSection.Type.Trash);

        return notes;
    }

    @Override
    public Note getCurrentNote() {
        return null;
    }

    @Override
    public boolean isNoteSelectable(NoteSection section, int id) {
        return false;
    }

    @Override
    public void bindFooterViewHolder(NoteSection.FooterViewHolder footerVH) {
    }

    @Override
    public boolean hasPendingChanges() {
        return true;
    }

    @Override
    public CharSequence getSectionTitle(NoteSection section) {
        return null;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return null;
    }

    @Override
    public int getSectionPosition(NoteSection section) {
        return 0;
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
    public NoteSectionCallbacks.DateDisplayMode getDateDisplayMode() {
        return NoteSectionCallbacks.DateDisplayMode.ACTIVE_DATE_TIME;
    }

    @Override
    public NoteSectionListener getSectionListener() {
        return noteListener;
    }

    @Override
    public boolean isDragEnabled() {
        // Drag counts as enabled exactly while action mode is shown; swap and delete handlers use
        // this to decide whether to close action mode.
        return getMainActivity().isActionModeShown();
    }

    @Override
    public void onSortSelected(SortInfo sortInfo) {
        // Saved first because reloadNotes sorts with getTrashSortInfo; if the LiveData has no
        // value yet, the next observer update applies the new sort.
        WeNoteOptions.INSTANCE.setTrashSortInfo(sortInfo);

        List<Note> notes = viewModel.getNotesLiveData().getValue();
        if (notes != null) {
            reloadNotes(notes);
        }
    }

    private void updateSectionLoadState() {
        // Both padding sections are visible only when the note section is LOADED, so an empty or
        // loading trash shows no padding.
        if (noteSection.getState() == Section.State.LOADED) {
            notesDecoration.setVisible(true);
            headerDecoration.setVisible(true);
        } else {
            notesDecoration.setVisible(false);
            headerDecoration.setVisible(false);
        }
    }

    public void confirmDelete(SparseBooleanArrayParcelable selectedPositions) {
        // selectedPositions may be null, which onEmptyTrashConfirmed treats as deleting every
        // trashed note; setting this fragment as target lets the dialog reach it.
        EmptyTrashDialogFragment emptyTrashDialogFragment
                = EmptyTrashDialogFragment.newInstance(selectedPositions);
        emptyTrashDialogFragment.setTargetFragment(this, 0);
        emptyTrashDialogFragment.show(getFragmentManager(), "CONFIRM_DELETE_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(getActivity(), "ConfirmDeleteDialogFragment");
    }

    private void loadStatusBarColors() {
        Context context = getContext();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // One TypedValue is reused; after each resolve its data field holds that attribute's
        // colour, which is read before the next resolve overwrites it.
        theme.resolveAttribute(R.attr.actionModeStatusBarColor, typedValue, true);
        actionBarColor = typedValue.data;

        theme.resolveAttribute(R.attr.trashStatusBarColor, typedValue, true);
        statusBarColor = typedValue.data;
    }

    private void editNote(Note note) {
        // The intent carries the note and FragmentType.Trash, and request code 1 routes the
        // editor's result back to onActivityResult.
        ObjectUtils.check(note != null);

        Intent intent = new Intent(getContext(), NewGenericFragmentActivity.class);
        intent.putExtra("INTENT_EXTRA_NOTE", note);
        intent.putExtra("INTENT_EXTRA_FRAGMENT_TYPE", (Parcelable) FragmentType.Trash);
        this.startActivityForResult(intent, 1);

        // Dismisses any snackbar, such as a pending undo, before the editor opens.
        hideBottomBar();
    }

    private void updateEmptySectionState() {
        // EMPTY for an empty list, otherwise LOADED; updateSectionLoadState and
        // updateLayoutManager both read this state afterwards.
        if (notes.isEmpty()) {
            noteSection.setState(Section.State.EMPTY);
        } else {
            noteSection.setState(Section.State.LOADED);
        }
    }

    private boolean finishActionModeIfEmpty() {
        // Returns true only after closing action mode because nothing is selected, so callers skip
        // updating the title.
        if (noteSection.getSelectedCount() > 0) {
            return false;
        }

        getMainActivity().dismissActionMode();
        return true;
    }

    private int getSpanCount() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            // -1 when no layout manager is set; the class checks are exact, so only plain
            // StaggeredGridLayoutManager and GridLayoutManager instances report a span count.
            return -1;
        }

        if (StaggeredGridLayoutManager.class.equals(layoutManager.getClass())) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        } else if (GridLayoutManager.class.equals(layoutManager.getClass())) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        } else {
            ObjectUtils.check(false);
            return -1;
        }
    }

    private Class getLayoutManagerClass() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Null before any layout manager is set, which never equals a manager class, so
        // updateLayoutManager then creates one.
        if (layoutManager == null) {
            return null;
        }

        return layoutManager.getClass();
    }

    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    private void hideBottomBar() {
        getMainActivity().dismissSnackbar();
    }

    private void updateLayoutManager() {
        if (recyclerView == null) {
            return;
        }

        // An empty or loading trash always uses a plain list, whatever layout is saved.
        if (noteSection.getState() != Section.State.LOADED) {
            if (!LinearLayoutManager.class.equals(getLayoutManagerClass())) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }

            return;
        }

        Layout layout = WeNoteOptions.INSTANCE.getLayout(getLayoutType());
        switch (layout) {
            // List and CompactList share one LinearLayoutManager. Switching between them keeps the
            // manager and calls adapter.notifyDataSetChanged() only when isCompactList changes.
            case List: {
                if (!LinearLayoutManager.class.equals(getLayoutManagerClass())) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                } else {
                    if (isCompactList) {
                        adapter.notifyDataSetChanged();
                    }
                }

                isCompactList = false;

                break;
            }
            case CompactList: {
                if (!LinearLayoutManager.class.equals(getLayoutManagerClass())) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                } else {
                    if (!isCompactList) {
                        adapter.notifyDataSetChanged();
                    }
                }

                isCompactList = true;

                break;
            }
            case Grid: {
                // A grid is rebuilt when the manager type or the column count differs. Example: a
                // saved column count of 3 with a current span count of 2 creates a new
                // GridLayoutManager with 3 spans.
                if (!GridLayoutManager.class.equals(getLayoutManagerClass())
                        || (ObjectUtils.getGridColumnCount(getLayoutType()) != getSpanCount())) {
                    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), ObjectUtils.getGridColumnCount(getLayoutType()));
                    // The span size lookup decides how many columns each adapter position takes in
                    // the regular grid; CompactGrid below uses TrashSpanSizeLookupAlt instead.
                    layoutManager.setSpanSizeLookup(new TrashSpanSizeLookup(this, layoutManager));
                    recyclerView.setLayoutManager(layoutManager);
                }

                break;
            }
            case CompactGrid: {
                if (!GridLayoutManager.class.equals(getLayoutManagerClass())
                        || (ObjectUtils.getGridColumnCount(getLayoutType()) != getSpanCount())) {
                    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), ObjectUtils.getGridColumnCount(getLayoutType()));
                    layoutManager.setSpanSizeLookup(new TrashSpanSizeLookupAlt(this, layoutManager));
                    recyclerView.setLayoutManager(layoutManager);
                }

                break;
            }
            case StaggeredGrid: {
                // Same rebuild rule as the grids, but a staggered grid gets no span size lookup.
                if (!StaggeredGridLayoutManager.class.equals(getLayoutManagerClass())
                        || (ObjectUtils.getGridColumnCount(getLayoutType()) != getSpanCount())) {
                    StaggeredGridLayoutManager sggl = new StaggeredGridLayoutManager(ObjectUtils.getGridColumnCount(getLayoutType()), StaggeredGridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(sggl);
                }

                break;
            }
            default: {
                ObjectUtils.check(false);

                break;
            }
        }
    }

    /**
     * Turns NoteSection clicks, long presses, drags and swaps into action mode, editing and
     * reordering on the enclosing fragment.
     */
    private class NoteInteractionListener implements NoteSectionListener {

        /**
         * Replaced with a new ActionModeCallback each time a long press starts action mode.
         */
        private ActionMode.Callback actionModeCallback;

        @Override
        public void onSectionItemLongClick(NoteSection section, View view, int relativePosinSection) {
            MainActivity mainActivity = getMainActivity();

            // The first long press starts action mode. Later ones end it if the selection becomes empty.
            if (!mainActivity.isActionModeShown()) {
                actionModeCallback = new ActionModeCallback();
                mainActivity.startActionMode(actionModeCallback);

                hideBottomBar();
            } else {
                if (finishActionModeIfEmpty()) {
                    return;
                }
            }

            // The title shows the selection count after this long press changed it.
            updateSelectionTitle();
        }

        @Override
        public void onSectionItemClick(NoteSection section, View view, int relativePosinSection) {
            if (getMainActivity().isActionModeShown()) {
                if (finishActionModeIfEmpty()) {
                    return;
                }

                updateSelectionTitle();
            } else {
                // Outside action mode, a tap opens the note instead of selecting it.
                Note note = section.getNotes().get(relativePosinSection);
                openNote(note);
            }
        }

        @Override
        public void onRefresh() {
            // While action mode stays open, long-press drag is switched off until
            // onDestroyActionMode switches it back on.
            if (getMainActivity().isActionModeShown()) {
                selectionHelper.setLongPressDragEnabled(false);
            }

            // Writes the order of the current LiveData list back through updateOrders.
            List<TabInfoItemKey> relativePositions = ObjectUtils.updateNoteOrders(viewModel.getNotesLiveData().getValue());
            viewModel.updateOrders(relativePositions);
        }

        @Override
        public void onItemsSwapped(int fromAdapterPosition, int toAdapterPosition) {
            // Adapter positions include the padding and message rows, so both ends are converted
            // to positions inside the note section.
            NoteSection section = (NoteSection) adapter.getSectionForPosition(fromAdapterPosition);
            List<Note> notes = section.getNotes();

            int fromRelativePosition = adapter.getPositionInSection(fromAdapterPosition);
            int toRelativePosition = adapter.getPositionInSection(toAdapterPosition);

            Note note0 = notes.get(fromRelativePosition);
            Note note1 = notes.get(toRelativePosition);
            // The swap is made directly in the LiveData's own list using section positions, which
            // relies on the section listing notes in that list's order.
            List<Note> ns = viewModel.getNotesLiveData().getValue();
            ns.set(fromRelativePosition, note1);
            ns.set(toRelativePosition, note0);

            // force is false, so the sort step is skipped and the dragged order is shown as is.
            setNotesAndRefresh(ns, false);
            if (isDragEnabled()) {
                shouldNotifyAdapter = false;
                getMainActivity().dismissActionMode();
            }

            // Dragging replaces the chosen sort with SortInfo.None, which later forced reloads
            // pass to sortNotes.
            WeNoteOptions.INSTANCE.setTrashSortInfo(SortInfo.None);
        }
    }

    /**
     * Runs action mode for the trash list: inflates the restore and delete-forever menu and swaps
     * the status bar colour, then on exit clears the selection and restores drag and the colour.
     */
    private final class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode actionModeBuilder, Menu menu) {
            MenuInflater inflater = actionModeBuilder.getMenuInflater();
            inflater.inflate(R.menu.trash_action_mode_menu, menu);

            // getActivity can be null if the fragment is detached while action mode is alive; the
            // colour change is then skipped.
            if (getActivity() != null) {
                getMainActivity().setStatusBarColor(actionBarColor);
            }

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionModeBuilder, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionModeBuilder, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_restore: {
                    restoreSelectedNotes();
                    ObjectUtils.trackEvent("TrashFragment", "action_mode", "action_restore");

                    return true;
                }
                case R.id.action_delete_forever: {
                    // The current selection goes to the confirm dialog; notes are deleted only
                    // after confirmation, in onEmptyTrashConfirmed.
                    SparseBooleanArrayParcelable selectedPositions = noteSection.getSelectedItems();
                    confirmDelete(selectedPositions);
                    ObjectUtils.trackEvent("TrashFragment", "action_mode", "action_delete_forever");

                    return true;
                }
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionModeBuilder) {
            getMainActivity().dismissActionMode();

            noteSection.clearSelection();

            // A full redraw clears the selection highlights unless a caller cleared the flag
            // first; either way the flag ends up true.
            if (shouldNotifyAdapter) {
                adapter.notifyDataSetChanged();
            } else {
                shouldNotifyAdapter = true;
            }

            // Turns long-press drag back on after onRefresh may have turned it off.
            selectionHelper.setLongPressDragEnabled(true);

            if (getActivity() != null) {
                getMainActivity().setStatusBarColor(statusBarColor);
            }
        }
    }

    private void updateSelectionTitle() {
        String title = Integer.toString(noteSection.getSelectedCount());
        getMainActivity().setActionModeTitle(title);
    }

    private class NotesObserver implements Observer<List<Note>> {
        @Override
        public void onChanged(List<Note> ns) {
            // Every LiveData change takes the forced path, which may sort and save orders before
            // anything is rendered.
            reloadNotes(ns);
        }
    }

    private void trashNoteFromIntent(Intent data) {
        Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
        PlainNote plainNote = note.getPlainNote();

        // The returned note must not be trashed yet and must have no trashed timestamp; it is then
        // marked trashed, its reminder cleared and it is unpinned.
        ObjectUtils.check(!plainNote.isTrashed() && plainNote.getTrashedTimestamp() == 0);

        plainNote.setTrashed(true);
        ReminderUtils.clearReminder(note);
        plainNote.setPinned(false);

        // Written only when a note with the same id in the current list differs from the returned
        // one; an unknown id or an equal note is not saved.
        if (hasDuplicateChange(note)) {
            long currentDate = System.currentTimeMillis();
            plainNote.setTrashedTimestamp(currentDate);
            plainNote.setSyncedTimestamp(currentDate);
            viewModel.updateNote(note);
        }
    }

    private void restoreFromIntent(Intent data) {
        Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
        PlainNote plainNote = note.getPlainNote();

        // Same precondition as trashing: only the synced timestamp changes before the note is
        // saved.
        ObjectUtils.check(!plainNote.isTrashed() && plainNote.getTrashedTimestamp() == 0);

        long currentDate = System.currentTimeMillis();
        note.getPlainNote().setSyncedTimestamp(currentDate);
        viewModel.updateNote(note);
    }

    private void archiveNoteFromIntent(Intent data) {
        Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
        PlainNote plainNote = note.getPlainNote();

        ObjectUtils.check(!plainNote.isTrashed() && plainNote.getTrashedTimestamp() == 0);

        long currentDate = System.currentTimeMillis();
        plainNote.setArchived(true);
        plainNote.setPinned(false);
        plainNote.setSyncedTimestamp(currentDate);
        viewModel.updateNote(note);

        // A count of 1 picks the singular form and fills the number into it.
        String message = getResources().getQuantityString(R.plurals.archived_template, 1, 1);
        showUndoForNote(plainNote.getId(), message);
    }

    private void deleteForeverFromIntent(Intent data) {
        Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
        // Deletes the returned note as given, without checking its flags.
        viewModel.deleteNote(note);
    }

    private boolean hasDuplicateChange(Note note) {
        // Finds the first note in the LiveData list with the same id: true if it is not equal to
        // the given note, false if it is equal or no note has that id.
        List<Note> existingNotes = viewModel.getNotesLiveData().getValue();

        for (Note other : existingNotes) {
            if (other.getPlainNote().getId() == note.getPlainNote().getId()) {
                return !other.equals(note);
            }
        }

        return false;
    }

    private void showUndoForNote(long id, String message) {
        // Undo moves the archived note back to the trash with the current time for both timestamps
        // and reschedules its reminder.
        View.OnClickListener listener = v -> {
            long currentTimeMillis = System.currentTimeMillis();
            viewModel.trash(id, currentTimeMillis, currentTimeMillis);
            ReminderUtils.rescheduleReminder(id);
        };

        getMainActivity().showSnackbar(message, R.string.undo, listener);
    }

    private void updateMessageViewState() {
        // Follows messageInfo.isVisible, and does nothing before onCreateView creates
        // messagePresenter.
        if (messagePresenter != null) {
            if (messageInfo.isVisible()) {
                messagePresenter.setVisible(true);
            } else {
                messagePresenter.setVisible(false);
            }
        }
    }

    private void restoreSelectedNotes() {
        List<Note> notes = noteSection.getSelectedNotes();
        List<TrashedNoteKey> trashedNoteKeys = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        for (Note note : notes) {
            PlainNote plainNote = note.getPlainNote();
            ids.add(plainNote.getId());
            // Each key keeps the note's trashed timestamp from before the restore, which the undo
            // hands back to moveNotesToTrash.
            trashedNoteKeys.add(TrashedNoteKey.of(plainNote.getId(), plainNote.getTrashedTimestamp()));
        }

        long currentDate = System.currentTimeMillis();
        viewModel.restoreNotes(ids, currentDate);

        // Cleared before dismissing so onDestroyActionMode skips its full redraw.
        shouldNotifyAdapter = false;
        getMainActivity().dismissActionMode();

        int size = trashedNoteKeys.size();
        // The count both picks the plural form and fills the message; for example, 3 notes give
        // the plural template with 3.
        String message = getResources().getQuantityString(R.plurals.restore_template, size, size);
        showRestoreUndo(trashedNoteKeys, message);
    }

    private void showRestoreUndo(List<TrashedNoteKey> keys, String message) {
        View.OnClickListener listener = v -> {
            long currentTimeMillis = System.currentTimeMillis();
            viewModel.moveNotesToTrash(keys, currentTimeMillis);
        };

        getMainActivity().showSnackbar(message, R.string.undo, listener);
    }

    private void promptPasswordThenEdit(Note note, Password password) {
        // A null password means none is set yet, so the setup dialog is shown; otherwise the input
        // dialog is. Both use request code 10, which leads to onPasswordEntered.
        if (password == null) {
            SetupPasswordDialogFragment setupPasswordDialogFragment = SetupPasswordDialogFragment.newInstance(note);
            setupPasswordDialogFragment.setTargetFragment(this, 10);
            setupPasswordDialogFragment.show(getFragmentManager(), "SETUP_PASSWORD_DIALOG_FRAGMENT");
            ObjectUtils.trackScreen(getActivity(), "SetupPasswordDialogFragment");
        } else {
            PasswordUtils.showInputPasswordDialog(
                    password,
                    InputPasswordDialogType.Edit,
                    note,
                    this,
                    10,
                    getActivity());
        }
    }

    private void openNote(Note note) {
        // Locked notes wait once for the stored password and ask for it before editing; unlocked
        // notes open directly.
        if (note.getPlainNote().isLocked()) {
            ObjectUtils.observeOnce(PasswordRepository.INSTANCE.getPassword(), this,
                    password -> promptPasswordThenEdit(note, password));
        } else {
            editNote(note);
        }
    }

    public void showLayoutDialog() {
        LayoutDialog layoutDialog = LayoutDialog.newInstance(
                WeNoteOptions.INSTANCE.getLayout(getLayoutType()));
        layoutDialog.setTargetFragment(this, 0);
        layoutDialog.show(getFragmentManager(), "LAYOUT_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(getActivity(), "LayoutDialogFragment");
    }

    public void showSortDialog() {
        SortDialog sortDialog = SortDialog.newInstanceForFragment(FragmentType.Trash);
        sortDialog.setTargetFragment(this, 0);
        sortDialog.show(getFragmentManager(), "SORT_INFO_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(getActivity(), "SortInfoDialogFragment");
    }

    /**
     * The toolbar's sort action (MainActivity).
     */
    public void sort() {
        showSortDialog();
    }

    /**
     * The toolbar's layout action (MainActivity).
     */
    public void changeLayout() {
        showLayoutDialog();
    }

    private void updateMessageVisibility(List<Note> notes) {
        // An empty trash never shows the message. Otherwise it shows when the saved next-shown
        // time is positive and not in the future: next 1000 with now 2000 shows it, and next 0
        // never does.
        if (notes.isEmpty()) {
            messageInfo.setVisible(false);
            messageInfo.setType(MessageInfo.Type.None);
            messageInfo.setMessageRes(0);
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        long nextTimestamp
                = WeNoteOptions.getTrashMessageSectionNextShownTimestamp();
        if (nextTimestamp > 0 && nextTimestamp <= currentTimeMillis) {
            ObjectUtils.trackEvent("TrashFragment", "trash_message_impress", null);
            messageInfo.setVisible(true);
            messageInfo.setType(MessageInfo.Type.Trash);
            messageInfo.setMessageRes(R.string.notes_will_be_deleted_after_n_days);
        } else {
            messageInfo.setVisible(false);
            messageInfo.setType(MessageInfo.Type.None);
            messageInfo.setMessageRes(0);
        }
    }

    private void setNotesAndRefresh(List<Note> ns, boolean force) {
        // With force, the list is sorted by the saved trash sort first. If sortNotes returns order
        // keys, they are saved and the method returns, leaving notes and the view unchanged.
        if (force) {
            List<TabInfoItemKey> relativePositions = ObjectUtils.sortNotes(ns, WeNoteOptions.INSTANCE.getTrashSortInfo());
            if (!relativePositions.isEmpty()) {
                viewModel.updateOrders(relativePositions);

                return;
            }
        }

        // The list is refilled in place, so notes stays the same object that NoteSection reads.
        notes.clear();
        notes.addAll(ns);

        // Order matters: the section state is set first because the load state and the layout
        // manager read it, and the message state is set before the message view.
        updateEmptySectionState();
        updateSectionLoadState();
        updateMessageVisibility(ns);
        updateMessageViewState();
        updateLayoutManager();

        Section.State currentSectionState = noteSection.getState();
        // Compares the current decoration, message, section and note state with the snapshot from
        // the previous render.
        TrashedNoteDiffCallback callback = new TrashedNoteDiffCallback(
                notesDecoration.isVisible(),
                wasSectionLoaded,
                headerDecoration.isVisible(),
                wasDecorated,
                notes,
                lastNotes,
                messageInfo,
                lastMessageInfo,
                currentSectionState,
                lastSectionState);

        DiffUtil.calculateDiff(callback).dispatchUpdatesTo(adapter);

        // Snapshot taken after dispatching, so the next diff starts from what is now shown.
        snapshotState();
        getMainActivity().updateMenuItems(FragmentType.Trash);
    }

    private void reloadNotes(List<Note> ns) {
        setNotesAndRefresh(ns, true);
    }

    private void snapshotState() {
        wasSectionLoaded = notesDecoration.isVisible();
        wasDecorated = headerDecoration.isVisible();
        // Keeps the results of messageInfo.copy() and Note.copy(notes) rather than the live
        // objects, which each render changes in place.
        lastMessageInfo = messageInfo.copy();
        lastNotes.clear();
        lastNotes.addAll(Note.copy(notes));
        lastSectionState = noteSection.getState();
    }
}
