/*
 * Shows one tab of notes in a RecyclerView, split into a pinned and a normal NoteSection with
 * padding and message sections around them, or hosts a CalendarFragment child for a calendar tab.
 * loadTabs reads the shared tab list and updateTabs picks the tab at the index kept in the
 * arguments, then observes the matching notes LiveData; every emission goes through refreshNotes
 * and updateNotesInternal, which splits the notes by pin state, updates section state and diffs
 * against the snapshot taken by cacheNoteState. A long press starts action mode, run by
 * SectionCallback and ActionModeCallback. Menu actions change the in-memory Note objects and
 * LiveData lists first, redraw, then persist through NoteListViewModel2. Password, color, label
 * and reminder dialogs target this fragment and answer through the listener interfaces it
 * implements.
 */
package com.melsavo.wenote.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.google.android.material.tabs.TabLayout;
import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.Layout;
import com.melsavo.wenote.LayoutType;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.attachment2.AttachmentUtils;
import com.melsavo.wenote.backup.BackupUtils;
import com.melsavo.wenote.calendar.CalendarFragment;
import com.melsavo.wenote.color.ColorPickerDialogFragment;
import com.melsavo.wenote.color.ColorPickerListener;
import com.melsavo.wenote.listitem.ListItemTouchCallback;
import com.melsavo.wenote.listitem.SpacingItemDecoration;
import com.melsavo.wenote.message.MessageAdapter;
import com.melsavo.wenote.message.MessageInfo;
import com.melsavo.wenote.message.MessageListener;
import com.melsavo.wenote.model.DayOfWeekBitwise;
import com.melsavo.wenote.model.NoteListViewModel2;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.SearchStateViewModel;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoViewModel;
import com.melsavo.wenote.note.label.MoveToLabelDialog;
import com.melsavo.wenote.note.label.OnLabelSelectedListener;
import com.melsavo.wenote.password.InputPasswordDialogType;
import com.melsavo.wenote.password.PasswordListenerRegistry;
import com.melsavo.wenote.password.PasswordResultListener;
import com.melsavo.wenote.password.PasswordUtils;
import com.melsavo.wenote.password.SetupPasswordDialogFragment;
import com.melsavo.wenote.reminder.Reminder;
import com.melsavo.wenote.reminder.ReminderDialogFragment;
import com.melsavo.wenote.reminder.ReminderDialogListener;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.reminder.Repeat;
import com.melsavo.wenote.repository.NoteReminder;
import com.melsavo.wenote.repository.PasswordRepository;
import com.melsavo.wenote.repository.TabInfoItemKey;
import com.melsavo.wenote.staggered.PaddingSectionAdapter;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Passed as `this` to the note sections, padding sections and message section, which read notes,
 * layout type, messages and listeners through the NoteSectionCallbacks and MessageListener methods
 * below; the remaining interfaces receive results from the color, label, reminder and password
 * dialogs shown by this fragment.
 */
public class DashboardFragment
        extends Fragment
        implements NoteSectionCallbacks,
        MessageListener,
        ColorPickerListener,
        OnLabelSelectedListener,
        ReminderDialogListener,
        PasswordResultListener {

    /**
     * Used as the category of every trackEvent call in this class.
     */
    private static final String DASHBOARD_FRAGMENT = "DashboardFragment";

    /**
     * Action-mode menu events are logged with ACTION_MODE as the action and one of the constants
     * below as the label.
     */
    private static final String ACTION_MODE = "action_mode";
    private static final String ACTION_SHARE = "action_share";
    private static final String ACTION_ARCHIVE = "action_archive";
    private static final String ACTION_COLOR = "action_color";
    private static final String ACTION_DELETE = "action_delete";
    private static final String ACTION_LOCK = "action_lock";
    private static final String ACTION_MAKE_A_COPY = "action_make_a_copy";
    private static final String ACTION_CHECK = "action_check";
    private static final String ACTION_LABEL = "action_label";
    private static final String ACTION_REMINDER = "action_reminder";
    private static final String ACTION_PIN = "action_pin";

    /**
     * Resolved once from the theme in onCreate; the pin color tints the pin icon, and the other
     * four recolor the status bar and tab bar when action mode starts and ends.
     */
    private int pinColor;
    private int actionModeBackground;
    private int actionModeStatusBarColor;
    private int colorPrimary;
    private int colorPrimaryDark;
    /**
     * A copy of the tab at tabIndex, replaced on each updateTabs; null until the first tab list
     * arrives, and most tab-type checks assume it is set.
     */
    private TabInfo tabInfo;
    /**
     * Read from the arguments in onCreate and realigned by tab id in updateTabs when the tab list
     * is reordered.
     */
    private int tabIndex;
    /**
     * Records whether the last linear layout applied was CompactList, so that a switch between
     * List and CompactList, which keeps the same LinearLayoutManager, can trigger a rebind.
     */
    private boolean compactList;

    private TabInfoViewModel tabViewModel;
    private NoteListViewModel2 noteViewModel;
    /**
     * Only passed on to BackupUtils.makeCopies.
     */
    private SearchStateViewModel backupViewModel;
    private RecyclerView recyclerView;
    /**
     * Snapshots of pinnedNotes and normalNotes from the last cacheNoteState call; they are the old
     * side of the next DiffUtil comparison.
     */
    private final List<Note> pinnedNotesCopy = new ArrayList<>();
    private final List<Note> normalNotesCopy = new ArrayList<>();
    /**
     * The lists the two sections display, returned directly by getSectionNotes and cleared and
     * refilled by updateNotesInternal and updateTabs.
     */
    private final List<Note> pinnedNotes = new ArrayList<>();
    private final List<Note> normalNotes = new ArrayList<>();
    /**
     * Padding sections placed before and after the notes (8dp and 16dp); both are shown only while
     * the normal section is LOADED.
     */
    private PaddingSectionAdapter pinnedDecoration;
    private PaddingSectionAdapter normalDecoration;
    private NoteSection pinnedSection;
    private NoteSection normalSection;
    /**
     * One listener shared by both sections, so a click or long press in either ends up in the same
     * action-mode state.
     */
    private final NoteSectionListener sectionCallback = new SectionCallback();
    /**
     * Rebuilt on every onCreateView with sections in a fixed order: top padding, message, pinned,
     * normal, bottom padding.
     */
    SectionedRecyclerViewAdapter adapter;
    /**
     * The ItemTouchHelper callback that drives drag reordering of the two sections; disabled in
     * onRefresh while action mode is shown and enabled again in onDestroyActionMode.
     */
    private ListItemTouchCallback selectionTracker;
    private ItemTouchHelper dragSelectHelper;
    /**
     * Palette loaded lazily by showColorPicker or colorIndexOf, whichever runs first.
     */
    private int[] colors;
    /**
     * While true, onDestroyActionMode calls notifyDataSetChanged to redraw the cleared selection.
     * Actions that redraw the list themselves set it to false just before dismissing action mode,
     * which skips that one redraw; onDestroyActionMode then sets it back to true.
     */
    private boolean ignoreNextUpdate = true;
    /**
     * A single mutable instance: MessageAdapter reads it through getMessageInfo and updateMessage
     * rewrites its fields in place, so the instance itself is never replaced.
     */
    private final MessageInfo messageInfo = new MessageInfo(MessageInfo.Type.None, 0, false);
    private MessageAdapter messageDecoration;

    /**
     * One observer instance, attached to whichever notesLiveData updateTabs selects and removed
     * from the old one on a tab change.
     */
    private final NotesObserver notesObserver = new NotesObserver();

    /**
     * Returned by getClickListener; each click asks MainActivity to create a new text note.
     */
    private class AddNoteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            MainActivity mainActivity = mainActivity();
            mainActivity.addNote(PlainNote.Type.Text);
        }
    }

    /**
     * Receives clicks, long presses and drag events from both note sections and keeps the
     * ActionModeCallback so later clicks can update its menu.
     */
    private class SectionCallback implements NoteSectionListener {

        /**
         * Created on the long press that starts action mode; stays null if action mode was started
         * some other way.
         */
        private ActionModeCallback actionModeCallback;

        /**
         * True as soon as one selected note has a non-empty label; it decides whether the label
         * item reads "change label" or "add label".
         */
        private boolean hasAnyLabel() {
            List<Note> notes = selectedNotes();
            for (Note note : notes) {
                if (ObjectUtils.isNullOrEmpty(note.getPlainNote().getLabel()) == false) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Returns false for an empty selection, so the menu then offers "check". Example:
         * selection checked states [true, false] returns false at the second note; [true, true]
         * returns true.
         */
        private boolean allChecked() {
            List<Note> notes = selectedNotes();
            for (Note note : notes) {
                if (note.getPlainNote().isChecked() == false) {
                    return false;
                }
            }

            return notes.isEmpty() == false;
        }

        /**
         * Same rule as allChecked for the lock flag: false on the first unlocked note, and false
         * when nothing is selected.
         */
        private boolean allLocked() {
            List<Note> notes = selectedNotes();
            for (Note note : notes) {
                if (note.getPlainNote().isLocked() == false) {
                    return false;
                }
            }

            return notes.isEmpty() == false;
        }

        /**
         * Rebuilds order keys from the all-notes list in its current sequence through
         * ObjectUtils.updateNoteOrders and hands them to the view model to persist.
         */
        @Override
        public void onRefresh() {
            MainActivity mainActivity = mainActivity();
            if (mainActivity != null) {
                if (mainActivity.isActionModeShown() == true) {
                    // While action mode is shown, drag reordering is switched off here;
                    // onDestroyActionMode switches it back on.
                    selectionTracker.setEnabled(false);
                }
            }

            List<TabInfoItemKey> itemKeys = ObjectUtils.updateNoteOrders(noteViewModel.getAllNotes().getValue());
            noteViewModel.updateOrders(itemKeys);
        }

        /**
         * Adapter positions are turned into positions within the section of fromPosition, both
         * notes are looked up by identity in the all-notes list and swapped there, and on a tab
         * whose LiveData is a different list they are swapped in that list as well. The view is
         * then redrawn from the observed list without re-sorting.
         */
        @Override
        public void onItemsSwapped(int fromPosition, int toPosition) {
            NoteSection frontMostVisibleSection = (NoteSection) adapter.getSectionForPosition(fromPosition);
            List<Note> frontMostVisibleSectionNotes = frontMostVisibleSection.getNotes();

            int fromNotePosition = adapter.getPositionInSection(fromPosition);
            int toNotePosition = adapter.getPositionInSection(toPosition);

            Note fromNote = frontMostVisibleSectionNotes.get(fromNotePosition);
            Note toNote = frontMostVisibleSectionNotes.get(toNotePosition);

            // -1 means not found yet; the loop stops as soon as both indexes are known.
            int fromSection = -1;
            int toSection = -1;

            int n;
            List<Note> allNotes = noteViewModel.getAllNotes().getValue();
            n = allNotes.size();
            for (int i = 0; i < n; ++i) {
                Note note = allNotes.get(i);
                // Compared with ==, so this only matches when the section holds the same Note
                // instances as the LiveData list, which updateNotesInternal provides by filling
                // the section lists from that list.
                if (fromNote == note) {
                    fromSection = i;
                } else if (toNote == note) {
                    toSection = i;
                }

                if (fromSection >= 0 && toSection >= 0) {
                    break;
                }
            }

            Note tmp = allNotes.get(fromSection);
            allNotes.set(fromSection, allNotes.get(toSection));
            allNotes.set(toSection, tmp);

            // On the All tab notesLiveData is the all-notes LiveData itself; a second swap there
            // would undo the first one, so it is skipped.
            if (noteViewModel.getAllNotes() != notesLiveData) {
                fromSection = -1;
                toSection = -1;
                List<Note> notes = notesLiveData.getValue();
                n = notes.size();
                for (int i = 0; i < n; ++i) {
                    Note note = notes.get(i);
                    if (fromNote == note) {
                        fromSection = i;
                    } else if (toNote == note) {
                        toSection = i;
                    }

                    if (fromSection >= 0 && toSection >= 0) {
                        break;
                    }
                }

                tmp = notes.get(fromSection);
                notes.set(fromSection, notes.get(toSection));
                notes.set(toSection, tmp);
            }

            // shouldUpdate false keeps updateNotesInternal from re-sorting and persisting orders,
            // so the swapped order is drawn as it is.
            updateNotes(
                    notesLiveData.getValue(),
                    /* shouldUpdate */ false);

            // A drag during action mode ends it; updateNotes has already redrawn, so the redraw in
            // onDestroyActionMode is skipped.
            if (isDragEnabled() == true) {
                ignoreNextUpdate = false;
                mainActivity().dismissActionMode();
            }

            // After a manual reorder the saved sort is reset to SortInfo.None.
            WeNoteOptions.INSTANCE.setSortInfo(SortInfo.None);
        }

        /**
         * The first long press starts action mode with menu state computed from the current
         * selection; further long presses inside action mode only update the title, or end action
         * mode when nothing remains selected.
         */
        @Override
        public void onSectionItemLongClick(NoteSection section, View view, int itemPosition) {
            MainActivity mainActivity = mainActivity();
            if (mainActivity.isActionModeShown() == false) {
                List<Note> normalNotes = normalSection.getSelectedNotes();
                boolean hasLabels = hasAnyLabel();
                // True when no note in the normal section is selected, i.e. every selected note is
                // pinned; this also holds for an empty selection.
                boolean allPinned = normalNotes.isEmpty();
                boolean allChecked = allChecked();
                boolean allLocked = allLocked();

                actionModeCallback = new ActionModeCallback(
                        hasLabels,
                        allPinned,
                        allChecked,
                        allLocked);

                mainActivity.startActionMode(actionModeCallback);
                // Only dismisses any visible snackbar, such as a pending undo.
                showActionModeMenu();
            } else {
                // In action mode, a long press that leaves nothing selected ends it and skips the title
                // update.
                if (handleEmptySelection() == true) {
                    return;
                }
            }

            updateActionModeTitle();
        }

        /**
         * In action mode a tap toggles selection in the section, so the title and every menu state
         * derived from the selection are recomputed here.
         */
        @Override
        public void onSectionItemClick(NoteSection section, View view, int itemPosition) {
            if (mainActivity().isActionModeShown() == true) {
                if (handleEmptySelection() == true) {
                    return;
                }

                updateActionModeTitle();
                // actionModeCallback stays null if action mode was started without onSectionItemLongClick.
                if (actionModeCallback == null) {
                    return;
                }

                boolean hasLabels = hasAnyLabel();
                actionModeCallback.setHasLabels(hasLabels);

                List<Note> normalNotes = normalSection.getSelectedNotes();
                boolean allPinned = normalNotes.isEmpty();
                actionModeCallback.setAllPinned(allPinned);

                boolean allChecked = allChecked();
                actionModeCallback.setAllChecked(allChecked);

                boolean allLocked = allLocked();
                actionModeCallback.setAllLocked(allLocked);

                // The count itself is passed on; setShareVisibility shows the share item only when
                // it equals 1.
                int selectedCount = selectedNotes().size();
                int shareVisibility = selectedCount;
                actionModeCallback.setShareVisibility(shareVisibility);
            } else {
                // Outside action mode, a tap opens the note.
                List<Note> notes = section.getNotes();
                Note note = notes.get(itemPosition);

                openNote(note);
            }
        }
    }

    /**
     * Stores the menu state flags; each setter saves its flag and, once onPrepareActionMode has
     * looked up the menu items, applies it at once. Before that the items are null, so only the
     * flag is kept and onPrepareActionMode applies it.
     */
    private final class ActionModeCallback implements ActionMode.Callback {

        private MenuItem labelItem;
        private MenuItem pinItem;
        private MenuItem checkItem;
        private MenuItem lockItem;
        private MenuItem shareItem;
        private boolean hasLabels;
        private boolean allPinned;
        private boolean allLocked;
        private boolean allChecked;
        private int shareVisibility;

        public ActionModeCallback(
                boolean hasLabels,
                boolean allPinned,
                boolean allChecked,
                boolean allLocked) {

            this.hasLabels = hasLabels;
            this.allPinned = allPinned;
            this.allChecked = allChecked;
            this.allLocked = allLocked;
            // Starts at 1 so share stays visible until onSectionItemClick reports a count.
            shareVisibility = 1;
        }

        // Share is only offered when exactly one note is selected.
        public void setShareVisibility(int shareVisibility) {
            this.shareVisibility = shareVisibility;
            if (shareItem != null) {
                if (this.shareVisibility == 1) {
                    shareItem.setVisible(true);
                } else {
                    shareItem.setVisible(false);
                }
            }
        }

        public void setHasLabels(boolean hasLabels) {
            this.hasLabels = hasLabels;
            if (labelItem != null) {
                if (hasLabels == true) {
                    labelItem.setTitle(R.string.action_change_label);
                } else {
                    labelItem.setTitle(R.string.action_add_label);
                }
            }
        }

        /**
         * When every selected note is pinned, the pin icon is tinted with pinColor and titled
         * "unpin"; otherwise it is tinted white and titled "pin". SRC_ATOP keeps the icon's shape
         * and replaces its color.
         */
        public void setAllPinned(boolean allPinned) {
            this.allPinned = allPinned;

            if (pinItem != null) {
                Drawable pinIcon = pinItem.getIcon();
                if (allPinned == true) {
                    pinIcon.setColorFilter(
                            pinColor,
                            PorterDuff.Mode.SRC_ATOP);

                    pinItem.setTitle(R.string.action_unpin);
                } else {
                    pinIcon.setColorFilter(
                            Color.WHITE,
                            PorterDuff.Mode.SRC_ATOP);

                    pinItem.setTitle(R.string.action_pin);
                }
            }
        }

        /**
         * The check item reads "uncheck" only when every selected note is already checked,
         * matching what toggleCheck will do.
         */
        public void setAllChecked(boolean allChecked) {
            this.allChecked = allChecked;
            if (checkItem != null) {
                if (allChecked == true) {
                    checkItem.setTitle(R.string.action_uncheck);
                } else {
                    checkItem.setTitle(R.string.action_check);
                }
            }
        }

        /**
         * The lock item reads "unlock" only when every selected note is locked; onPasswordEntered
         * locks all as soon as one is unlocked.
         */
        public void setAllLocked(boolean allLocked) {
            this.allLocked = allLocked;
            if (lockItem != null) {
                if (allLocked == true) {
                    lockItem.setTitle(R.string.action_unlock);
                } else {

                    lockItem.setTitle(R.string.action_lock);
                }
            }
        }

        /**
         * Inflates the shared action-mode menu; the item titles and icon tint are set afterwards
         * in onPrepareActionMode.
         */
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(R.menu.action_mode_menu, menu);

            // Switches the status bar and tab bar to action-mode colors; onDestroyActionMode restores
            // colorPrimaryDark and colorPrimary.
            Activity activity = getActivity();
            if (activity != null) {
                mainActivity().setStatusBarColor(actionModeBackground);

                TabLayout tabLayout = activity.findViewById(R.id.tab_layout);
                tabLayout.setBackgroundColor(actionModeStatusBarColor);

                // The note-fragment flag is set true here and back to false in
                // onDestroyActionMode.
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.setNoteFragmentFlag(true);
            }

            return true;
        }

        /**
         * Looks the items up again each time the menu is prepared and re-applies every stored
         * flag, so state set before the menu existed is shown.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            labelItem = menu.findItem(R.id.action_label);
            pinItem = menu.findItem(R.id.action_pin);
            checkItem = menu.findItem(R.id.action_check);
            lockItem = menu.findItem(R.id.action_lock);
            shareItem = menu.findItem(R.id.action_share);

            setAllPinned(allPinned);
            setHasLabels(hasLabels);
            setAllChecked(allChecked);
            setAllLocked(allLocked);
            setShareVisibility(shareVisibility);

            return true;
        }

        /**
         * Each handled item runs its action and then logs it; an unknown id returns false so the
         * item is not consumed. Color, label, reminder, lock and share first open a dialog, and
         * action mode stays open until its result arrives.
         */
        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_archive:
                    archiveSelected();
                    ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, ACTION_MODE, ACTION_ARCHIVE);
                    return true;
                case R.id.action_share:
                    shareSelected();
                    ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, ACTION_MODE, ACTION_SHARE);
                    return true;
                case R.id.action_color:
                    showColorPicker();
                    ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, ACTION_MODE, ACTION_COLOR);
                    return true;
                case R.id.action_delete:
                    trashSelected();
                    ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, ACTION_MODE, ACTION_DELETE);
                    return true;
                case R.id.action_lock:
                    lock();
                    ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, ACTION_MODE, ACTION_LOCK);
                    return true;
                case R.id.action_make_a_copy:
                    makeCopies();
                    ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, ACTION_MODE, ACTION_MAKE_A_COPY);
                    return true;
                case R.id.action_check:
                    toggleCheck();
                    ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, ACTION_MODE, ACTION_CHECK);
                    return true;
                case R.id.action_label:
                    showLabelDialog();
                    ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, ACTION_MODE, ACTION_LABEL);
                    return true;
                case R.id.action_reminder:
                    showReminderDialog();
                    ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, ACTION_MODE, ACTION_REMINDER);
                    return true;
                case R.id.action_pin:
                    togglePin();
                    ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, ACTION_MODE, ACTION_PIN);
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Clears the selection of both sections, redraws unless an action already did, re-enables
         * dragging and restores the primary status bar and tab bar colors.
         */
        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            mainActivity().dismissActionMode();

            normalSection.clearSelection();
            pinnedSection.clearSelection();
            // Reset to true here so that the next time action mode ends, the default redraw
            // happens again.
            if (ignoreNextUpdate == true) {
                adapter.notifyDataSetChanged();
            } else {
                ignoreNextUpdate = true;
            }

            selectionTracker.setEnabled(true);

            Activity activity = getActivity();
            if (activity != null) {
                mainActivity().setStatusBarColor(colorPrimaryDark);

                TabLayout tabLayout = activity.findViewById(R.id.tab_layout);
                tabLayout.setBackgroundColor(colorPrimary);

                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.setNoteFragmentFlag(false);
            }
        }
    }

    /**
     * getArguments() is read without a null check, so the fragment must be created through
     * newInstance; the view models come from the activity's provider and are therefore shared with
     * the activity and its other fragments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resolveThemeColors();

        tabIndex = getArguments().getInt("INTENT_EXTRA_TAB_INFO_INDEX");

        noteViewModel = ViewModelProviders.of(getActivity()).get(NoteListViewModel2.class);
        tabViewModel = ViewModelProviders.of(getActivity()).get(TabInfoViewModel.class);
        backupViewModel = ViewModelProviders.of(getActivity()).get(SearchStateViewModel.class);
    }

    /**
     * Stores the tab index under the argument key that onCreate reads and updateTabs rewrites.
     */
    public static DashboardFragment newInstance(int index) {
        DashboardFragment fragment = new DashboardFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("INTENT_EXTRA_TAB_INFO_INDEX", index);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Builds a new adapter and new sections on every view creation; section state is then set from
     * the note lists this fragment kept, the layout manager is chosen, drag support is attached, a
     * diff snapshot is taken and the tab list is loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dashboard_fragment, container, false);

        // The field still holds the previous view's RecyclerView when the view is recreated, so
        // null here means this is the first creation.
        boolean neverSetup = (recyclerView == null);
        recyclerView = root.findViewById(R.id.recycler_view);

        adapter = new NoteItemIdAdapter();
        pinnedDecoration = new PaddingSectionAdapter(
                this,
                ObjectUtils.dpToPixelsInt(8.0f),
                getLayoutType());
        normalDecoration = new PaddingSectionAdapter(
                this,
                ObjectUtils.dpToPixelsInt(16.0f),
                getLayoutType());
        messageDecoration = new MessageAdapter(this, getLayoutType());

        pinnedSection = new NoteSection(
                this,
                R.layout.note_empty_section,
                NoteSection.Type.Pinned);

        normalSection = new NoteSection(
                this,
                R.layout.note_empty_section,
                NoteSection.Type.Normal);

        adapter.addSection(pinnedDecoration);
        adapter.addSection(messageDecoration);
        adapter.addSection(pinnedSection);
        adapter.addSection(normalSection);
        adapter.addSection(normalDecoration);

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration());

        // On first creation no notes are known yet: the pinned section is LOADED without a header
        // and the normal section shows LOADING. A recreated view instead rebuilds state from the
        // lists kept from earlier.
        if (neverSetup == true) {
            pinnedSection.setHasHeader(false);
            normalSection.setHasHeader(false);
            pinnedSection.setState(Section.State.LOADED);
            normalSection.setState(Section.State.LOADING);
        } else {
            updateSectionsVisibility();
        }

        updateSectionsState();
        updateMessage();
        updateMessageView();
        updateLayoutManager();

        // Change animations stay off by default; updateNotesInternal switches them per update, on
        // only for togglePin.
        setAnimationsEnabled(false);

        // Swipe is off; the callback handles drag only, across the pinned and normal sections.
        selectionTracker = new ListItemTouchCallback(
                /* swipe */ false,
                pinnedSection,
                normalSection);
        dragSelectHelper = new ItemTouchHelper(selectionTracker);

        dragSelectHelper.attachToRecyclerView(recyclerView);

        // Snapshot of the state just set up, so that the first notes update is diffed against it.
        cacheNoteState();

        // The tab and its notes arrive later through observeOnce, so the view is returned before
        // any notes are shown.
        loadTabs();

        return root;
    }

    /**
     * Headers appear only when there is something to separate: the pinned header when pinned notes
     * exist, the normal header only when both lists have notes. The normal section becomes EMPTY,
     * which shows the empty layout, only when both lists are empty. Example: 0 pinned and 3 normal
     * gives both sections LOADED with no headers.
     */
    private void updateSectionsVisibility() {
        if (pinnedNotes.isEmpty()) {
            pinnedSection.setState(Section.State.LOADED);
            pinnedSection.setHasHeader(false);
        } else {
            pinnedSection.setState(Section.State.LOADED);
            pinnedSection.setHasHeader(true);
        }

        if (normalNotes.isEmpty()) {
            if (pinnedNotes.isEmpty()) {
                normalSection.setState(Section.State.EMPTY);
            } else {
                normalSection.setState(Section.State.LOADED);
            }

            normalSection.setHasHeader(false);
        } else {
            normalSection.setState(Section.State.LOADED);
            if (pinnedNotes.isEmpty()) {
                normalSection.setHasHeader(false);
            } else {
                normalSection.setHasHeader(true);
            }
        }
    }

    /**
     * The padding sections follow the normal section: visible when it is LOADED, hidden while it
     * is LOADING or EMPTY.
     */
    private void updateSectionsState() {
        if (normalSection.getState() == Section.State.LOADED) {
            pinnedDecoration.setVisible(true);
            normalDecoration.setVisible(true);
        } else {
            pinnedDecoration.setVisible(false);
            normalDecoration.setVisible(false);
        }
    }

    /**
     * Applies the layout saved in WeNoteOptions when notes are loaded and a linear layout
     * otherwise. A layout manager is replaced only when its class or column count differs from
     * what is wanted, so the current one is kept across refreshes.
     */
    private void updateLayoutManager() {
        if (recyclerView == null) {
            return;
        }

        if (normalSection.getState() == Section.State.LOADED) {
            Layout layout = WeNoteOptions.INSTANCE.getLayout(getLayoutType());
            switch (layout) {
                // List and CompactList share a LinearLayoutManager, so switching between them
                // keeps the manager and only flips compactList; the notifyDataSetChanged rebinds
                // items for the new mode.
                case List:
                    if (LinearLayoutManager.class.equals(layoutManagerClass()) == false) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                        recyclerView.setLayoutManager(layoutManager);
                    } else if (compactList == true) {
                        adapter.notifyDataSetChanged();
                    }
                    compactList = false;
                    break;
                case CompactList:
                    if (LinearLayoutManager.class.equals(layoutManagerClass()) == false) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                        recyclerView.setLayoutManager(layoutManager);
                    } else if (compactList == false) {
                        adapter.notifyDataSetChanged();
                    }
                    compactList = true;
                    break;
                // Grid and CompactGrid differ only in span size lookup; the manager is rebuilt
                // when the class is not exactly GridLayoutManager or when the configured column
                // count differs from the current span count.
                case Grid:
                    if (GridLayoutManager.class.equals(layoutManagerClass()) == false
                            || ObjectUtils.getGridColumnCount(getLayoutType()) != gridSpanCount()) {

                        // The span size lookup is given the layout manager it belongs to and this
                        // fragment as its callbacks.
                        GridLayoutManager layoutManager = new GridLayoutManager(
                                getContext(),
                                ObjectUtils.getGridColumnCount(getLayoutType()));
                        layoutManager.setSpanSizeLookup(new DashboardSpanSizeLookup(this, layoutManager));
                        recyclerView.setLayoutManager(layoutManager);
                    }
                    break;
                case CompactGrid:
                    if (GridLayoutManager.class.equals(layoutManagerClass()) == false
                            || ObjectUtils.getGridColumnCount(getLayoutType()) != gridSpanCount()) {

                        GridLayoutManager layoutManager = new GridLayoutManager(
                                getContext(),
                                ObjectUtils.getGridColumnCount(getLayoutType()));
                        layoutManager.setSpanSizeLookup(new DashboardSpanSizeLookupAlt(this, layoutManager));
                        recyclerView.setLayoutManager(layoutManager);
                    }
                    break;
                // The staggered grid gets no span size lookup; it is rebuilt only on class or
                // column count change.
                case StaggeredGrid:
                    if (StaggeredGridLayoutManager.class.equals(layoutManagerClass()) == false
                            || ObjectUtils.getGridColumnCount(getLayoutType()) != gridSpanCount()) {

                        StaggeredGridLayoutManager layoutManager =
                                new StaggeredGridLayoutManager(
                                        ObjectUtils.getGridColumnCount(getLayoutType()),
                                        StaggeredGridLayoutManager.VERTICAL);

                        recyclerView.setLayoutManager(layoutManager);
                    }
                    break;
                default:
                    // A layout value outside the five handled cases fails the check.
                    ObjectUtils.check(false /* isTrue */);
                    break;
            }
        } else {
            // While the normal section is LOADING or EMPTY a plain linear layout is used whatever
            // layout is saved.
            if (LinearLayoutManager.class.equals(layoutManagerClass()) == false) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
            }
        }
    }

    /**
     * Compares exact classes with equals, so a subclass of a layout manager does not count as that
     * manager; returns null when no manager is set.
     */
    private Class layoutManagerClass() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        }

        Class layoutManagerClass = layoutManager.getClass();
        return layoutManagerClass;
    }

    // Request codes: 9 lock/unlock, 10 open a locked note, 12 share.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the share request is handled here; every other request code goes to the superclass.
        switch (requestCode) {
            case 12:
                int sdkInt = Build.VERSION.SDK_INT;
                // On API 19 and below, read permission on the attachment URIs of the single
                // selected note is revoked once the share activity returns.
                if (sdkInt <= 19) {
                    Context context = getContext();
                    List<Note> notes = selectedNotes();
                    if (notes.size() == 1) {
                        List<Uri> fileUris = AttachmentUtils.getAttachmentUris(getContext(), notes.get(0).getAttachments());
                        for (Uri uri : fileUris) {
                            context.revokeUriPermission(
                                    uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                }
                // The share ends action mode without changing ignoreNextUpdate, so
                // onDestroyActionMode redraws the list.
                mainActivity().dismissActionMode();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * True if at least one note is unlocked; false for an empty list. A mixed selection therefore
     * gets locked rather than unlocked.
     */
    private static boolean anyUnlocked(List<Note> selectedNotes) {
        boolean allUnlock = false;
        for (Note note : selectedNotes) {
            if (note.getPlainNote().isLocked() == false) {
                allUnlock = true;
                break;
            }
        }
        return allUnlock;
    }

    /**
     * Called after the password dialogs succeed; the request code says which flow started them: 9
     * toggles lock on the selection, 10 opens the given note, 12 shares it.
     */
    @Override
    public void onPasswordEntered(int requestCode, Note note) {
        switch (requestCode) {
            case 9:
                List<Long> ids = new ArrayList<>();

                List<Note> selectedNotes = selectedNotes();
                // Example: selection [locked, unlocked] gives lockAll true, so both end up locked,
                // but only the unlocked note gets a rewritten body and search string.
                boolean lockAll = anyUnlocked(selectedNotes);

                List<NoteReminder> updatedNotes = new ArrayList<>();
                long now = System.currentTimeMillis();
                for (Note n : selectedNotes) {
                    PlainNote plainNote = n.getPlainNote();

                    // The old state and body are read before setLocked changes the note, because
                    // the comparison below needs the state from before the change.
                    boolean currentlyLocked = plainNote.isLocked();
                    String body = plainNote.getPlainBody();
                    plainNote.setLocked(lockAll);
                    plainNote.setSyncedTimestamp(now);

                    long noteID = plainNote.getId();
                    ids.add(noteID);

                    // Only notes whose lock state actually changes get a NoteReminder with new
                    // body and search string; every selected note's id is still sent so the lock
                    // flag is written for all of them.
                    if (currentlyLocked != lockAll) {
                        // Locking passes the body through PasswordUtils.lockBody; unlocking keeps
                        // the body and rebuilds only the search string with lockAll false.
                        if (lockAll == true) {
                            body = PasswordUtils.lockBody(body);
                        }

                        String searchedString = ObjectUtils.buildShareText(
                                plainNote.getType(),
                                lockAll,
                                plainNote.getTitle(),
                                body);

                        NoteReminder noteReminder = NoteReminder.create(
                                noteID,
                                body,
                                searchedString);

                        updatedNotes.add(noteReminder);

                        plainNote.setBody(body);
                        plainNote.setSearchedString(searchedString);
                    }

                }

                // In-memory notes are already changed, so action mode ends without its extra
                // redraw, the observed list is redrawn, and only then is the change persisted.
                ignoreNextUpdate = false;
                mainActivity().dismissActionMode();

                refreshNotes(notesLiveData.getValue());
                noteViewModel.updateLocked(ids, lockAll, updatedNotes, now);

                break;
            case 10:
                editNote(note);
                break;
            case 12:
                shareNote(note);
                break;
            default:
                ObjectUtils.check(false /* isTrue */);
                break;
        }
    }

    @Override
    public void onDismissedWithoutSuccess() {
        // A cancelled password dialog is only reported to PasswordListenerRegistry; selection and
        // action mode are left unchanged.
        PasswordListenerRegistry.notifyDismissed(this);
    }

    @Override
    public View.OnClickListener getClickListener() {
        // The same AddNoteClickListener instance is returned on every call.
        return addNoteClickListener;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public SectionedRecyclerViewAdapter getAdapter() {
        return adapter;
    }

    /**
     * Dragging is allowed only while action mode is shown. Without an activity the call logs a
     * "fatal" event and returns false.
     */
    @Override
    public boolean isDragEnabled() {
        MainActivity activity = mainActivity();
        if (activity != null) {
            return activity.isActionModeShown();
        }

        ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, "isActionMode", "fatal");
        return false;
    }

    @Override
    public boolean isMultiSelectMode() {
        // Needs tabInfo to be set; true only on the All tab.
        return tabInfo.getType() == TabInfo.Type.All;
    }

    @Override
    public LayoutType getLayoutType() {
        return LayoutType.All;
    }

    @Override
    public NoteSectionListener getSectionListener() {
        return sectionCallback;
    }

    @Override
    public int getSectionPosition(NoteSection section) {
        return 0;
    }

    @Override
    public long getSectionId(NoteSection section) {
        return 0;
    }

    @Override
    public CharSequence getSectionTitle(NoteSection section) {
        return null;
    }

    @Override
    public int getSectionSize(NoteSection section) {
        return 0;
    }

    /**
     * Returns the fragment's own lists, not copies, so the section always sees the latest split
     * made by updateNotesInternal; an unknown type fails the check and yields null.
     */
    @Override
    public List<Note> getSectionNotes(NoteSection section) {
        NoteSection.Type type = section.getType();
        switch (type) {
            case Pinned:
                return pinnedNotes;
            case Normal:
                return normalNotes;
            default:
                ObjectUtils.check(false /* isTrue */);
                break;
        }
        return null;
    }

    @Override
    public boolean isNoteSelectable(NoteSection section, int itemPosition) {
        return false;
    }

    @Override
    public DateDisplayMode getDateDisplayMode() {
        return DateDisplayMode.ACTIVE_DATE_TIME;
    }

    @Override
    public void bindFooterViewHolder(NoteSection.FooterViewHolder footerViewHolder) {
        return;
    }

    @Override
    public Note getCurrentNote() {
        // The note kept in the shared view model; updateNote sets it and scrollToNote scrolls to
        // it.
        return noteViewModel.getSelectedNote();
    }

    @Override
    public boolean hasPendingChanges() {
        return true;
    }

    @Override
    public MessageInfo getMessageInfo() {
        // Always the same instance, whose fields updateMessage rewrites in place.
        return messageInfo;
    }

    /**
     * Closing a banner pushes its next showing 30 days ahead and adds one to its close count;
     * updateMessage shows it only while that count is below 6, so after the sixth close it stays
     * hidden. Example: count 5, closed, becomes 6 and fails the check. reloadNotes then redraws,
     * which reruns updateMessage.
     */
    @Override
    public void onDeleteType(MessageInfo.Type type) {
        if (type == MessageInfo.Type.Sync) {
            ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, "sync_message_close", /* extra */ null);

            // 30 days
            long delta = 2592000000L;
            WeNoteOptions.setSyncMessageNextTimestamp(System.currentTimeMillis() + delta);
            WeNoteOptions.setSyncMessageCount(WeNoteOptions.getSyncMessageCount() + 1);

            reloadNotes();
        } else if (type == MessageInfo.Type.Backup) {
            ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, "backup_message_close", /* extra */ null);

            // 30 days
            long delta = 2592000000L;
            WeNoteOptions.setBackupMessageNextTimestamp(System.currentTimeMillis() + delta);
            WeNoteOptions.setBackupMessageCount(WeNoteOptions.getBackupMessageCount() + 1);

            reloadNotes();
        } else if (type == MessageInfo.Type.None) {
            // do nothing
        } else {
            ObjectUtils.check(false /* isTrue */);
        }
    }

    /**
     * The banner link starts a sync for Sync and a storage-permission check followed by a backup
     * for Backup; any other type fails the check.
     */
    @Override
    public void onLinkClicked(MessageInfo.Type type) {
        if (type == MessageInfo.Type.Sync) {
            ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, "sync_message_click", /* extra */ null);

            MainActivity mainActivity = mainActivity();
            mainActivity.syncNow();
        } else if (type == MessageInfo.Type.Backup) {
            ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, "backup_message_click", /* extra */ null);

            MainActivity mainActivity = mainActivity();
            mainActivity.checkStoragePermissionAndBackup();
        } else {
            ObjectUtils.check(false /* isTrue */);
        }
    }

    /**
     * A locked note needs the password first; the current password is read once, and a null
     * password leads to the setup dialog. Either dialog reports back through onPasswordEntered
     * with request code 10, which then calls editNote.
     */
    private void openNote(Note note) {
        if (note.getPlainNote().isLocked() == true) {
            ObjectUtils.observeOnce(
                    PasswordRepository.INSTANCE.getPassword(),
                    this,
                    password -> showEditPasswordDialog(note, password)
            );
        } else {
            editNote(note);
        }
    }

    private void editNote(Note note) {
        MainActivity mainActivity = mainActivity();
        mainActivity.editNote(note);
    }

    @Override
    public void updateNote(Note note) {
        // Only records the note in the shared view model; scrollToNote later scrolls to it when
        // this tab is current.
        noteViewModel.setSelectedNote(note);
    }

    /**
     * Applies the reminder to each selected Note object and refreshes its alarm, recomputes the
     * sort through saveAndGetUpdates, ends action mode without its redraw, redraws from the
     * observed list, then persists notes and order keys together.
     */
    @Override
    public void saveReminder(Reminder reminder) {
        List<Note> selectedNotes = selectedNotes();
        List<Note> updatedNotes = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Note note : selectedNotes) {
            ReminderUtils.applyReminder(note, reminder);
            ReminderUtils.refreshReminderAlarm(note);

            PlainNote plainNote = note.getPlainNote();
            plainNote.setSyncedTimestamp(now);

            updatedNotes.add(note);
        }

        List<TabInfoItemKey> keys = saveAndGetUpdates();

        ignoreNextUpdate = false;
        mainActivity().dismissActionMode();

        refreshNotes(notesLiveData.getValue());
        noteViewModel.updateReminders(updatedNotes, keys);
    }

    /**
     * The same sequence as saveReminder, but reminders are cleared and only the ids, order keys
     * and timestamp are persisted.
     */
    @Override
    public void deleteReminder() {
        List<Long> updatedIds = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Note note : selectedNotes()) {
            ReminderUtils.clearReminder(note);
            ReminderUtils.refreshReminderAlarm(note);

            PlainNote plainNote = note.getPlainNote();
            plainNote.setSyncedTimestamp(now);

            updatedIds.add(plainNote.getId());
        }

        List<TabInfoItemKey> keys = saveAndGetUpdates();

        ignoreNextUpdate = false;
        mainActivity().dismissActionMode();

        refreshNotes(notesLiveData.getValue());
        noteViewModel.clearReminders(updatedIds, keys, now);
    }

    /**
     * Sorts the all-notes list with the saved SortInfo and returns the keys ObjectUtils.sortNotes
     * produces; nothing is persisted here, the caller passes the keys on. The observed list is
     * then reordered by its order field so it matches.
     */
    private List<TabInfoItemKey> saveAndGetUpdates() {
        List<Note> allNotes = noteViewModel.getAllNotes().getValue();
        List<TabInfoItemKey> updates =
                ObjectUtils.sortNotes(allNotes, WeNoteOptions.INSTANCE.getSortInfo());

        sortNotes(notesLiveData.getValue());

        return updates;
    }

    /**
     * A new list each call, pinned selections first and then normal ones; changing the list leaves
     * the selection alone, but the Note objects in it are the ones the sections show, so setters
     * on them change the displayed notes.
     */
    private List<Note> selectedNotes() {
        List<Note> result = new ArrayList<>();
        List<Note> pinnedNotes = pinnedSection.getSelectedNotes();
        List<Note> normalNotes = normalSection.getSelectedNotes();

        for (Note note : pinnedNotes) {
            result.add(note);
        }

        for (Note note : normalNotes) {
            result.add(note);
        }

        return result;
    }

    /**
     * Ends action mode and returns true when nothing is selected in either section, so callers can
     * stop before updating a title for zero items.
     */
    private boolean handleEmptySelection() {
        int selectedCount = normalSection.getSelectedCount()
                + pinnedSection.getSelectedCount();
        if (selectedCount <= 0) {
            mainActivity().dismissActionMode();
            return true;
        }

        return false;
    }

    private void updateActionModeTitle() {
        // The title is just the number of selected notes across both sections, e.g. "3".
        String title = Integer.toString(normalSection.getSelectedCount() + pinnedSection.getSelectedCount());
        mainActivity().setActionModeTitle(title);
    }

    /**
     * Chooses at most one banner. With no notes none is shown; otherwise the sync banner wins over
     * the backup banner. Each needs the data loss message enabled, the matching sync or backup not
     * yet done, a stored next-show time above 0 and not after now, and fewer than 6 closes.
     */
    private void updateMessage() {
        if (pinnedNotes.isEmpty() && normalNotes.isEmpty()) {
            messageInfo.setVisible(false);
            messageInfo.setType(MessageInfo.Type.None);
            messageInfo.setMessageRes(0);

            return;
        }

        long now = System.currentTimeMillis();

        boolean sync = WeNoteOptions.isDataLossMessageEnabled()
                && !WeNoteOptions.hasSynced();
        if (sync == true) {
            long nextShowTimestamp = WeNoteOptions.getSyncMessageNextTimestamp();
            int countAlreadyShown = WeNoteOptions.getSyncMessageCount();

            if (nextShowTimestamp > 0
                    && nextShowTimestamp <= now
                    && countAlreadyShown < 6) {

                // Logged every time this check picks the sync banner, which happens on each notes
                // refresh while the conditions hold.
                ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, "sync_message_impress", /* extra */ null);

                messageInfo.setVisible(true);
                messageInfo.setType(MessageInfo.Type.Sync);
                messageInfo.setMessageRes(R.string.tap_to_sync_to_avoid_data_loss);

                return;
            }
        }

        boolean backup = WeNoteOptions.isDataLossMessageEnabled()
                && !WeNoteOptions.hasBackedUp();
        if (backup == true) {
            long nextShowTimestamp = WeNoteOptions.getBackupMessageNextTimestamp();
            int countAlreadyShown = WeNoteOptions.getBackupMessageCount();

            if (nextShowTimestamp > 0
                    && nextShowTimestamp <= now
                    && countAlreadyShown < 6) {

                ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, "backup_message_impress", /* extra */ null);

                messageInfo.setVisible(true);
                messageInfo.setType(MessageInfo.Type.Backup);
                messageInfo.setMessageRes(R.string.tap_to_backup_to_avoid_data_loss);

                return;
            }
        }

        // Falls through to hidden when neither banner qualifies.
        messageInfo.setVisible(false);
        messageInfo.setType(MessageInfo.Type.None);
        messageInfo.setMessageRes(0);
    }

    private void updateMessageView() {
        // messageDecoration is null until onCreateView, which happens when this runs before the
        // view exists.
        if (messageDecoration != null) {
            if (messageInfo.isVisible() == true) {
                messageDecoration.setVisible(true);
            } else {
                messageDecoration.setVisible(false);
            }
        }
    }

    private final View.OnClickListener addNoteClickListener = new AddNoteClickListener();

    /**
     * The LiveData currently observed: all notes on the All tab, the notes of the tab's label on a
     * Custom tab, and null on a Calendar tab or before the first tab list.
     */
    private LiveData<List<Note>> notesLiveData;

    /**
     * Old header and state values stored by cacheNoteState, passed to NoteDiffCallback as the old
     * side of each comparison.
     */
    private boolean pinnedHasNotes;
    private boolean normalHasNotes;

    private Section.State pinnedState;
    private Section.State normalState;

    /**
     * Visibility of the top and bottom padding sections at the last cacheNoteState, compared with
     * their current visibility in the diff.
     */
    private boolean syncedAllowed;
    private boolean backupAllowed;
    private MessageInfo messageInfoCopy;

    /**
     * Only an exact GridLayoutManager reports its span count; linear, staggered or no manager give
     * -1. gridSpanCount is reached only after the class check, so its failing branch is never hit
     * from here.
     */
    private int currentSpanCount() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return -1;
        }

        Class layoutManagerClass = layoutManager.getClass();
        if (GridLayoutManager.class.equals(layoutManagerClass) == true) {
            return gridSpanCount();
        } else {
            return -1;
        }
    }

    /**
     * Must run after every change the adapter has been told about, since the next diff treats
     * these values as the adapter's current content. It records padding visibility, message, note
     * lists (through Note.copy), headers and states.
     */
    private void cacheNoteState() {
        syncedAllowed = pinnedDecoration.isVisible();
        backupAllowed = normalDecoration.isVisible();

        messageInfoCopy = messageInfo.copy();

        pinnedNotesCopy.clear();
        normalNotesCopy.clear();

        pinnedNotesCopy.addAll(Note.copy(pinnedNotes));
        normalNotesCopy.addAll(Note.copy(normalNotes));

        pinnedHasNotes = pinnedSection.hasHeader();
        normalHasNotes = normalSection.hasHeader();

        pinnedState = pinnedSection.getState();
        normalState = normalSection.getState();
    }

    /**
     * A staggered grid keeps earlier span assignments, so they are invalidated when an item's
     * layout changes.
     */
    @Override
    public void onLayoutChanged() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager =
                    (StaggeredGridLayoutManager) layoutManager;
            staggeredGridLayoutManager.invalidateSpanAssignments();
        }
    }

    /**
     * Casts the default item animator, which is a SimpleItemAnimator subclass; turning change
     * animations off avoids the cross-fade on items that are only rebound.
     */
    private void setAnimationsEnabled(boolean enable) {
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(enable);
    }

    private void updateNotes(List<Note> notes, boolean shouldUpdate) {
        updateNotesInternal(notes, shouldUpdate, false /* animationEnabled */);
    }

    /**
     * Calendar tabs return at once. On the All tab with shouldUpdate, the notes are sorted first;
     * if that produces keys, they are persisted and the method returns without touching the
     * sections, so the display is updated by a later call whose sort yields no keys. Otherwise the
     * notes are split, section state refreshed, and a diff against the last snapshot is
     * dispatched.
     */
    private void updateNotesInternal(
            List<Note> notes,
            boolean shouldUpdate,
            boolean animationEnabled) {

        if (false
                || tabInfo.getType() == TabInfo.Type.Calendar) {

            return;
        }

        if (true
                && shouldUpdate == true
                && tabInfo.getType() == TabInfo.Type.All) {

            List<TabInfoItemKey> itemKeys =
                    ObjectUtils.sortNotes(notes, WeNoteOptions.INSTANCE.getSortInfo());
            if (itemKeys.isEmpty() == false) {
                noteViewModel.updateOrders(itemKeys);
                return;
            }
        }

        // Both lists are rebuilt from scratch and keep the order of the incoming list.
        pinnedNotes.clear();
        normalNotes.clear();

        for (Note note : notes) {
            if (note.getPlainNote().isPinned() == true) {
                pinnedNotes.add(note);
            } else {
                normalNotes.add(note);
            }
        }

        updateSectionsVisibility();
        updateSectionsState();
        updateMessage();
        updateMessageView();
        updateLayoutManager();

        // Read after the update helpers above, so these locals hold the new values while the
        // same-named fields still hold the old ones.
        boolean pinnedHasNotes = pinnedSection.hasHeader();
        boolean normalHasNotes = normalSection.hasHeader();

        Section.State pinnedState = pinnedSection.getState();
        Section.State normalState = normalSection.getState();

        // Arguments come in new/old pairs: padding visibility, note lists, message, headers and
        // states, plus the current grid span count.
        NoteDiffCallback diff = new NoteDiffCallback(
                pinnedDecoration.isVisible(),
                syncedAllowed,
                normalDecoration.isVisible(),
                backupAllowed,
                pinnedNotes,
                pinnedNotesCopy,
                normalNotes,
                normalNotesCopy,
                messageInfo,
                messageInfoCopy,
                pinnedHasNotes,
                this.pinnedHasNotes,
                normalHasNotes,
                this.normalHasNotes,
                pinnedState,
                this.pinnedState,
                normalState,
                this.normalState,
                currentSpanCount());

        // Set before dispatch because the animator decides at dispatch time whether changed items
        // animate.
        setAnimationsEnabled(animationEnabled);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(diff);
        result.dispatchUpdatesTo(adapter);

        // The snapshot has to follow the dispatch; taking it earlier would make the next diff
        // compare against content the adapter never received.
        cacheNoteState();
        scrollToNote();
    }

    /**
     * Only for the tab WeNoteOptions marks as selected. The selected note is searched in the
     * section matching its pin flag, and the position found is converted to an adapter position.
     */
    private void scrollToNote() {
        if (isCurrentTab() == false) {
            return;
        }

        Note note = noteViewModel.getSelectedNote();
        if (note == null) {
            return;
        }

        NoteSection section = null;
        if (note.getPlainNote().isPinned() == true) {
            section = pinnedSection;
        } else {
            section = normalSection;
        }

        int itemPosition = -1;
        List<Note> notes = section.getNotes();
        int n = notes.size();
        for (int i = 0; i < n; ++i) {
            Note other = notes.get(i);
            String uuid1 = note.getPlainNote().getUuid();
            String uuid2 = other.getPlainNote().getUuid();
            // Matched by uuid, so a different Note instance for the same note is still found.
            if (uuid1.equals(uuid2) == true) {
                itemPosition = i;
                break;
            }
        }

        if (itemPosition == -1) {
            return;
        }

        itemPosition = adapter.getPositionInAdapter(section, itemPosition);
        int userItemPosition = itemPosition;
        // Posted so the scroll runs after the dispatched updates have been laid out; the copy into
        // a final local is needed for the lambda.
        recyclerView.post(() -> {
            ThemeUtils.scrollToPosition(recyclerView, userItemPosition);
        });
    }

    private void resolveThemeColors() {
        // Needs an attached context, so it only works from onCreate or later.
        Context context = getContext();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.pinColor, typedValue, true);
        pinColor = typedValue.data;
        theme.resolveAttribute(R.attr.actionModeStatusBarColor, typedValue, true);
        actionModeBackground = typedValue.data;
        theme.resolveAttribute(R.attr.theActionModeBackground, typedValue, true);
        actionModeStatusBarColor = typedValue.data;
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        colorPrimary = typedValue.data;
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        colorPrimaryDark = typedValue.data;
    }

    /**
     * Rebuilds the fragment when the tab at tabIndex is new or its index, name or type changed:
     * lists are cleared, the calendar child is added or removed, and the observer moves to the
     * notes for the tab. Otherwise only the calendar visibility is re-applied. tabs.get(tabIndex)
     * requires tabIndex to be within the list.
     */
    private void updateTabs(List<TabInfo> tabs) {
        int oldTabIndex = tabIndex;
        if (tabInfo != null) {
            int n = tabs.size();
            // If the tabs were reordered, the index is realigned by tab id and written back into
            // the getArguments() bundle that onCreate reads it from. If the id is not found, the old index stays.
            if (tabIndex < n
                    && tabInfo.getId() == tabs.get(tabIndex).getId()) {

                // tab didn't change
            } else {
                for (int i = 0; i < n; ++i) {
                    if (tabInfo.getId() == tabs.get(i).getId()) {
                        tabIndex = i;

                        Bundle arguments = getArguments();
                        arguments.putInt("INTENT_EXTRA_TAB_INFO_INDEX", tabIndex);
                        break;
                    }
                }
            }
        }

        // The previous tab is kept so the new copy can be compared field by field.
        TabInfo oldTabInfo = tabInfo;
        tabInfo = tabs.get(tabIndex).copy();

        if (false
                || oldTabIndex != tabIndex
                || oldTabInfo == null
                || ObjectUtils.equalsNullSafe(
                tabInfo.getName(),
                oldTabInfo.getName()) == false
                || ObjectUtils.equalsNullSafe(
                tabInfo.getType(),
                oldTabInfo.getType()) == false) {

            // Back to the first-creation state: no headers, pinned LOADED, normal LOADING, until
            // the new LiveData delivers notes.
            pinnedNotes.clear();
            normalNotes.clear();

            if (pinnedSection != null) {
                pinnedSection.setHasHeader(false);
                pinnedSection.setState(Section.State.LOADED);
            }

            if (normalSection != null) {
                normalSection.setHasHeader(false);
                normalSection.setState(Section.State.LOADING);
            }

            updateLayoutManager();

            // The calendar lives as a child fragment in child_fragment_frame_layout; it is added
            // only when none is present and removed for All and Custom tabs, while the
            // RecyclerView is hidden or shown to match.
            Fragment calendarFragment = getChildFragmentManager().findFragmentById(R.id.child_fragment_frame_layout);

            if (tabInfo.getType() == TabInfo.Type.Calendar) {
                if (calendarFragment == null) {
                    CalendarFragment newCalendarFragment =
                            CalendarFragment.newInstance();

                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.child_fragment_frame_layout, newCalendarFragment);
                    transaction.commit();
                }

                recyclerView.setVisibility(View.GONE);
            } else if (tabInfo.getType() == TabInfo.Type.All) {
                if (calendarFragment != null) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.remove(calendarFragment);
                    transaction.commit();
                }

                recyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else if (tabInfo.getType() == TabInfo.Type.Custom) {
                if (calendarFragment != null) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.remove(calendarFragment);
                    transaction.commit();
                }

                recyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                return;
            }

            // Snapshot of the reset state, so the first notes for the new tab are diffed against
            // the empty loading view.
            cacheNoteState();

            if (notesLiveData != null) {
                // The old LiveData must stop feeding notesObserver before the new one is attached,
                // otherwise both would call refreshNotes.
                notesLiveData.removeObservers(this);
                notesLiveData = null;
            }

            // A Calendar tab leaves notesLiveData null, which reloadNotes, observeNotesOnce and
            // sortAndRefresh check for.
            if (tabInfo.getType() == TabInfo.Type.All) {
                notesLiveData = noteViewModel.getAllNotes();
                notesLiveData.observe(this, notesObserver);
            } else if (tabInfo.getType() == TabInfo.Type.Custom) {
                notesLiveData = noteViewModel.getNotes(tabInfo.getName());
                notesLiveData.observe(this, notesObserver);
            }
        } else {
            if (tabInfo.getType() == TabInfo.Type.Calendar) {
                recyclerView.setVisibility(View.GONE);
            } else {
                return;
            }
        }
    }

    /**
     * When the tab becomes visible, the banner, layout and tab data are refreshed and the list
     * fully redrawn, followed by a new snapshot because the diff baseline must match that redraw.
     * The calendar is refreshed here only if already resumed; otherwise onResume does it.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        if (visible) {
            updateMessage();
            updateMessageView();
            updateLayoutManager();

            reloadIfNeeded();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
                cacheNoteState();
            }

            if (isResumed()) {
                refreshCalendarFragment();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Off-screen tabs skip the calendar refresh; setUserVisibleHint does it once they become
        // visible.
        if (getUserVisibleHint() == false) {
            return;
        }

        refreshCalendarFragment();
    }

    public boolean isCalendarTab() {
        return tabInfo != null
                && tabInfo.getType() == TabInfo.Type.Calendar;
    }

    /**
     * On a calendar tab the child calendar refreshes its own layout manager; otherwise this
     * fragment's list does.
     */
    public void refreshChildFragment() {
        if (isCalendarTab() == true) {
            Fragment calendarFragment = getChildFragmentManager().findFragmentById(R.id.child_fragment_frame_layout);

            if (calendarFragment instanceof CalendarFragment) {
                CalendarFragment calendarFragment2 = (CalendarFragment) calendarFragment;
                calendarFragment2.updateLayoutManager();
            }
        } else {
            updateLayoutManager();
        }
    }

    /**
     * Waits, through observeNotesOnce, until tabs and notes are loaded before archiving.
     */
    public void archiveNoteWhenLoaded(Note note) {
        observeNotesOnce(
                o -> archiveNote(note)
        );
    }

    /**
     * Archives right away, so the all-notes and observed LiveData must already hold values.
     */
    public void archiveNote(Note note) {
        List<Note> singleNote = new ArrayList<>();
        singleNote.add(note);

        archiveNotes(singleNote);
    }

    /**
     * Like archiveNoteWhenLoaded, but moves the note to trash once loading is done.
     */
    public void trashNote(Note note) {
        observeNotesOnce(
                o -> trashSingleNote(note)
        );
    }

    public void trashSingleNote(Note note) {
        List<Note> singleNote = new ArrayList<>();
        singleNote.add(note);

        trashNotes(singleNote);
    }

    /**
     * Only acts when the child found is a CalendarFragment; on other tabs nothing happens.
     */
    private void refreshCalendarFragment() {
        if (isCalendarTab() == true) {
            Fragment calendarFragment = getChildFragmentManager().findFragmentById(R.id.child_fragment_frame_layout);

            if (calendarFragment instanceof CalendarFragment) {
                CalendarFragment calendarFragment2 = (CalendarFragment) calendarFragment;
                calendarFragment2.refreshMonthViewAnimation();
                calendarFragment2.animateFab();
            }
        }
    }

    private class NotesObserver implements Observer<List<Note>> {

        /**
         * Every emission is passed through refreshNotes, i.e. with shouldUpdate true, so on the
         * All tab the saved sort is checked first.
         */
        @Override
        public void onChanged(List<Note> notes) {
            refreshNotes(notes);
        }
    }

    /**
     * Runs the action at once when tabs, all notes and the observed notes all have values.
     * Otherwise it waits for the tabs, then the notes, calls loadTabs if no notes LiveData has
     * been chosen yet, and finally waits for that LiveData. If there is still none, as on a
     * Calendar tab, the action is dropped. The consumer always receives null.
     */
    private void observeNotesOnce(ObjectUtils.ValueConsumer o) {
        if (false
                || tabViewModel.getTabs().getValue() == null
                || noteViewModel.getAllNotes().getValue() == null
                || notesLiveData == null
                || notesLiveData.getValue() == null) {

            ObjectUtils.observeOnce(
                    tabViewModel.getTabs(),
                    this,
                    tabs -> ObjectUtils.observeOnce(
                            noteViewModel.getAllNotes(),
                            this,
                            notes -> {

                                if (notesLiveData == null) {
                                    loadTabs();
                                }

                                if (notesLiveData == null) {
                                    return;
                                }

                                ObjectUtils.observeOnce(
                                        notesLiveData,
                                        this,
                                        notesInner -> o.accept(null /* value */)
                                );
                            }
                    )
            );
        } else {
            o.accept(null /* value */);
        }
    }

    private void refreshNotes(List<Note> notes) {
        // Every refresh from data goes through shouldUpdate true; only onItemsSwapped calls
        // updateNotes with false.
        updateNotes(notes, true /* shouldUpdate */);
    }

    /**
     * Does nothing for an empty selection. Without a password the setup dialog opens first;
     * otherwise the input dialog is shown as Lock when any selected note is unlocked and as Unlock
     * when all are locked. Both report back with request code 9. The cast holds because
     * selectedNotes builds an ArrayList.
     */
    private void showLockDialog(Password password) {
        ArrayList<Note> selectedNotes = (ArrayList<Note>) selectedNotes();
        if (selectedNotes.isEmpty() == true) {
            return;
        }

        if (password == null) {
            SetupPasswordDialogFragment dialog =
                    SetupPasswordDialogFragment.newInstance(null /* note */);

            dialog.setTargetFragment(
                    this,
                    9);

            dialog.show(
                    getFragmentManager(),
                    "SETUP_PASSWORD_DIALOG_FRAGMENT");

            ObjectUtils.trackScreen(getActivity(), "SetupPasswordDialogFragment");
        } else {
            InputPasswordDialogType type = anyUnlocked(selectedNotes)
                    ? InputPasswordDialogType.Lock
                    : InputPasswordDialogType.Unlock;

            PasswordUtils.showInputPasswordDialog(
                    password,
                    type,
                    null /* note */,
                    this,
                    9,
                    getActivity());
        }
    }

    private void lock() {
        // The current password is read once and handed to showLockDialog, which may receive null.
        ObjectUtils.observeOnce(
                PasswordRepository.INSTANCE.getPassword(),
                this,
                password -> showLockDialog(password)
        );
    }

    /**
     * Without a password the setup dialog is shown for this note; otherwise the input dialog in
     * Edit mode. Both report back through onPasswordEntered with request code 10.
     */
    private void showEditPasswordDialog(Note note, Password password) {
        if (password == null) {
            SetupPasswordDialogFragment dialog =
                    SetupPasswordDialogFragment.newInstance(note);

            dialog.setTargetFragment(
                    this,
                    10);

            dialog.show(
                    getFragmentManager(),
                    "SETUP_PASSWORD_DIALOG_FRAGMENT");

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

    private MainActivity mainActivity() {
        // Returns null when the fragment is detached; isDragEnabled and onRefresh check for that,
        // most other callers do not.
        return (MainActivity) getActivity();
    }

    /**
     * Seeds the reminder dialog from the first selected note with an active reminder; if none has
     * one, a None reminder with zero timestamps and no days is used.
     */
    private Reminder selectedReminder() {
        Reminder result = null;
        List<Note> selectedNotes = selectedNotes();
        Note oneWithReminder = null;
        for (Note note : selectedNotes) {
            if (ReminderUtils.hasActiveReminder(note) == true) {
                oneWithReminder = note;
                break;
            }
        }
        if (oneWithReminder == null) {
            result = Reminder.newInstance(
                    Reminder.Type.None,
                    Repeat.None,
                    /* startTimestamp */ 0,
                    /* endTimestamp */ 0,
                    /* repeatFrequency */ 0,
                    DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE);
        } else {
            PlainNote plainNote = oneWithReminder.getPlainNote();
            result = Reminder.newInstance(
                    plainNote.getReminderType(),
                    plainNote.getReminderRepeat(),
                    plainNote.getReminderTimestamp(),
                    plainNote.getReminderEndTimestamp(),
                    plainNote.getReminderRepeatFrequency(),
                    plainNote.getReminderDayOfWeekBitwise());
        }

        return result;
    }

    /**
     * The selection is sorted by order first because archiveNotes matches it against the all-notes
     * list in a single backward pass.
     */
    private void archiveSelected() {
        List<Note> selectedNotes = selectedNotes();
        sortNotes(selectedNotes);

        archiveNotes(selectedNotes);
    }

    /**
     * Marks each selected note archived and unpinned in the all-notes list and, if different, in
     * the observed list, removing it from both. The view is redrawn, the change persisted, and an
     * undo snackbar offered. A single note whose in-memory copy differs from the list entry is
     * saved whole through saveNote; otherwise only ids are archived.
     */
    private void archiveNotes(List<Note> selectedNotes) {
        List<Note> allNotes = noteViewModel.getAllNotes().getValue();
        List<NoteRef> undoArchive = new ArrayList<>();
        boolean pinned = false;

        int n = selectedNotes.size();
        long now = System.currentTimeMillis();

        Note oneNote = null;
        // i walks the sorted selection from the end and j walks the all-notes list from the end
        // without ever rewinding, so every note is found only if both lists are in the same order.
        // Example: all-notes size 5, selections matching indexes 3 and 1: i=1 scans j 4,3, removes
        // index 3 and continues at 2; i=0 scans 2,1 and removes index 1.
        for (int i = n - 1, j = allNotes.size() - 1; i >= 0; --i) {
            Note note = selectedNotes.get(i);
            for (; j >= 0; --j) {
                Note other = allNotes.get(j);
                PlainNote otherPlainNote = other.getPlainNote();
                if (note.getPlainNote().getId() == otherPlainNote.getId()) {
                    // Remembers whether any archived note was pinned, which picks the message
                    // mentioning unpinning.
                    pinned |= note.getPlainNote().isPinned();

                    if (n == 1
                            && note.equals(other) == false) {
                        oneNote = note.copy();
                        oneNote.getPlainNote().setArchived(true);
                        oneNote.getPlainNote().setPinned(false);
                        oneNote.getPlainNote().setSyncedTimestamp(now);
                    }

                    // The undo copy is taken before the list entry is marked archived and
                    // unpinned.
                    undoArchive.add(NoteRef.of(note.copy()));

                    otherPlainNote.setArchived(true);
                    otherPlainNote.setPinned(false);
                    otherPlainNote.setSyncedTimestamp(now);
                    allNotes.remove(j);
                    // After remove, the element below the removed index is next, so the search for
                    // the next selected note starts there.
                    --j;

                    break;
                }
            }
        }

        // On a Custom tab the observed list is separate and has to be updated the same way; on the
        // All tab it is the list just edited.
        if (noteViewModel.getAllNotes() != notesLiveData) {
            List<Note> liveDataNotes = notesLiveData.getValue();
            for (int i = n - 1, j = liveDataNotes.size() - 1; i >= 0; --i) {
                Note note = selectedNotes.get(i);
                for (; j >= 0; --j) {
                    Note other = liveDataNotes.get(j);
                    PlainNote otherPlainNote = other.getPlainNote();
                    if (note.getPlainNote().getId() == otherPlainNote.getId()) {
                        otherPlainNote.setArchived(true);
                        otherPlainNote.setPinned(false);
                        otherPlainNote.setSyncedTimestamp(now);
                        liveDataNotes.remove(j);
                        --j;

                        break;
                    }
                }
            }
        }

        // isDragEnabled is true exactly while action mode is shown; archiveNote can run outside
        // action mode, where there is nothing to dismiss.
        if (isDragEnabled() == true) {
            ignoreNextUpdate = false;
            mainActivity().dismissActionMode();
        }

        // The view is redrawn from memory before the database write, so the notes disappear at
        // once.
        refreshNotes(notesLiveData.getValue());

        if (oneNote != null) {
            noteViewModel.saveNote(oneNote);
        } else {
            List<Long> ids = new ArrayList<>(selectedNotes.size());
            for (Note note : selectedNotes) {
                ids.add(note.getPlainNote().getId());
            }
            noteViewModel.archive(ids, now);
        }

        String message;
        if (pinned == true) {
            // Quantity is 1 for a single note and 2 otherwise, while n itself is formatted into
            // the text. Example: n = 3 uses quantity 2 and shows 3.
            message = getResources().getQuantityString(
                    R.plurals.archived_and_unpinned_template,
                    n <= 1 ? 1 : 2,
                    n);
        } else {
            message = getResources().getQuantityString(
                    R.plurals.archived_template,
                    n <= 1 ? 1 : 2,
                    n);
        }

        showUndoArchive(undoArchive, message);
    }

    /**
     * Sharing works on exactly one selected note; locked notes need the password first, with the
     * result coming back as request code 12.
     */
    private void shareSelected() {
        List<Note> selectedNotes = selectedNotes();
        if (selectedNotes.size() != 1) {
            return;
        }

        Note note = selectedNotes.get(0);
        if (note.getPlainNote().isLocked() == false) {
            shareNote(note);
        } else {
            ObjectUtils.observeOnce(
                    PasswordRepository.INSTANCE.getPassword(),
                    this,
                    password -> showSharePasswordDialog(note, password)
            );
        }
    }

    /**
     * Mirrors showEditPasswordDialog but in Share mode, reporting back with request code 12.
     */
    private void showSharePasswordDialog(Note note, Password password) {
        if (password == null) {
            SetupPasswordDialogFragment dialog =
                    SetupPasswordDialogFragment.newInstance(note);

            dialog.setTargetFragment(
                    this,
                    12);

            dialog.show(
                    getFragmentManager(),
                    "SETUP_PASSWORD_DIALOG_FRAGMENT");

            ObjectUtils.trackScreen(getActivity(), "SetupPasswordDialogFragment");
        } else {
            PasswordUtils.showInputPasswordDialog(
                    password,
                    InputPasswordDialogType.Share,
                    note,
                    this,
                    12,
                    getActivity());
        }
    }

    /**
     * A text note shares its plain body; a checklist is turned into text by
     * ObjectUtils.checklistsToText. Attachments are handed to AttachmentUtils together with this
     * fragment.
     */
    private void shareNote(Note note) {
        PlainNote plainNote = note.getPlainNote();
        String title = plainNote.getTitle();
        String body = (plainNote.getType() == PlainNote.Type.Text)
                ? plainNote.getPlainBody()
                : ObjectUtils.checklistsToText(plainNote.getChecklists(), true);

        Context context = getContext();
        AttachmentUtils.shareAttachments(
                this,
                context,
                title,
                body,
                note.getAttachments());

        ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, "share", /* extra */ null);
    }

    /**
     * Sorted for the same single-pass matching as archiveSelected.
     */
    private void trashSelected() {
        List<Note> selectedNotes = selectedNotes();
        sortNotes(selectedNotes);

        trashNotes(selectedNotes);
    }

    /**
     * Follows archiveNotes, but the notes are marked trashed with a trash timestamp, their
     * reminders are cleared and their alarms refreshed. removedTimestamp and now come from
     * separate clock reads and both are passed to the view model.
     */
    private void trashNotes(List<Note> selectedNotes) {
        long removedTimestamp = System.currentTimeMillis();

        List<Note> allNotes = noteViewModel.getAllNotes().getValue();
        List<NoteRefAlt> undoDelete = new ArrayList<>();
        boolean pinned = false;

        int n = selectedNotes.size();
        long now = System.currentTimeMillis();

        Note oneNote = null;
        for (int i = n - 1, j = allNotes.size() - 1; i >= 0; --i) {
            Note note = selectedNotes.get(i);
            for (; j >= 0; --j) {
                Note other = allNotes.get(j);
                PlainNote otherPlainNote = other.getPlainNote();
                if (note.getPlainNote().getId() == otherPlainNote.getId()) {
                    // Any pinned note in the selection switches the message to the variant that
                    // mentions unpinning.
                    pinned |= note.getPlainNote().isPinned();

                    if (n == 1
                            && note.equals(other) == false) {
                        oneNote = note.copy();
                        oneNote.getPlainNote().setTrashed(true);
                        ReminderUtils.clearReminder(oneNote);
                        oneNote.getPlainNote().setPinned(false);
                        oneNote.getPlainNote().setTrashedTimestamp(removedTimestamp);
                        oneNote.getPlainNote().setSyncedTimestamp(now);
                    }

                    // The undo copy is taken before the entry is marked trashed and its reminder
                    // cleared; showUndoTrash later refreshes alarms from these copies.
                    undoDelete.add(NoteRefAlt.of(note.copy()));

                    otherPlainNote.setTrashed(true);
                    ReminderUtils.clearReminder(other);
                    ReminderUtils.refreshReminderAlarm(other);
                    otherPlainNote.setPinned(false);
                    otherPlainNote.setTrashedTimestamp(removedTimestamp);
                    otherPlainNote.setSyncedTimestamp(now);
                    allNotes.remove(j);
                    --j;

                    break;
                }
            }
        }

        // Same removal on the observed list when it is not the all-notes list.
        if (noteViewModel.getAllNotes() != notesLiveData) {
            List<Note> liveDataNotes = notesLiveData.getValue();
            for (int i = n - 1, j = liveDataNotes.size() - 1; i >= 0; --i) {
                Note note = selectedNotes.get(i);
                for (; j >= 0; --j) {
                    Note other = liveDataNotes.get(j);
                    PlainNote otherPlainNote = other.getPlainNote();
                    if (note.getPlainNote().getId() == otherPlainNote.getId()) {
                        otherPlainNote.setTrashed(true);
                        ReminderUtils.clearReminder(other);
                        ReminderUtils.refreshReminderAlarm(other);
                        otherPlainNote.setPinned(false);
                        otherPlainNote.setTrashedTimestamp(removedTimestamp);
                        otherPlainNote.setSyncedTimestamp(now);
                        liveDataNotes.remove(j);
                        --j;

                        break;
                    }
                }
            }
        }

        if (isDragEnabled() == true) {
            ignoreNextUpdate = false;
            mainActivity().dismissActionMode();
        }

        refreshNotes(notesLiveData.getValue());

        if (oneNote != null) {
            noteViewModel.saveNote(oneNote);
        } else {
            List<Long> ids = new ArrayList<>(selectedNotes.size());
            for (Note note : selectedNotes) {
                ids.add(note.getPlainNote().getId());
            }
            noteViewModel.trash(ids, removedTimestamp, now);
        }

        String message;
        if (pinned == true) {
            message = getResources().getQuantityString(
                    R.plurals.trashed_and_unpinned_template,
                    n <= 1 ? 1 : 2,
                    n);
        } else {
            message = getResources().getQuantityString(
                    R.plurals.moved_to_trash_template,
                    n <= 1 ? 1 : 2,
                    n);
        }

        // The undo snackbar holds the copies gathered above.
        showUndoTrash(undoDelete, message);
    }

    /**
     * Preselects the color shared by all selected notes; a mixed or empty selection passes 0 with
     * sameColor false. Example: colors [A, A, B] set color to A, then reset it to 0 at B and stop.
     * The result comes back through onColorSelected.
     */
    private void showColorPicker() {
        if (colors == null) {
            colors = PlainNote.getColors();
        }

        Integer color = null;
        boolean sameColor = true;
        List<Note> notes = selectedNotes();
        for (Note note : notes) {
            if (color == null) {
                color = note.getPlainNote().getColor();
            } else {
                if (note.getPlainNote().getColor() != color.intValue()) {
                    color = 0;
                    sameColor = false;
                    break;
                }
            }
        }

        if (color == null) {
            color = 0;
            sameColor = false;
        }
        int[] colorStringResources = PlainNote.getColorStringResourceIds();

        ColorPickerDialogFragment dialogFragment =
                ColorPickerDialogFragment.newInstance(
                        ColorPickerDialogFragment.Type.Note,
                        0,
                        colors,
                        colorStringResources,
                        color.intValue(),
                        sameColor);

        // Request code 0; the dialog reports back through the ColorPickerListener method
        // onColorSelected.
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(
                getFragmentManager(),
                "COLOR_PICKER_DIALOG_FRAGMENT");
    }

    private void showActionModeMenu() {
        MainActivity mainActivity = mainActivity();
        mainActivity.dismissSnackbar();
    }

    /**
     * The undo click puts the saved copies back into the all-notes list and, on a Custom tab, the
     * observed list, refreshes their alarms, sorts both lists, redraws, and persists the restore
     * with the new order keys.
     */
    private void showUndoTrash(List<NoteRefAlt> undoDelete, String message) {
        View.OnClickListener listener = view -> {
            List<Note> allNotes = noteViewModel.getAllNotes().getValue();
            List<Note> liveDataNotes = notesLiveData.getValue();
            long restore = System.currentTimeMillis();

            for (NoteRefAlt noteRef : undoDelete) {
                Note note = noteRef.note;

                PlainNote plainNote = note.getPlainNote();
                plainNote.setSyncedTimestamp(restore);

                allNotes.add(noteRef.note);
                // On the All tab both names refer to one list, so adding twice would duplicate the
                // notes.
                if (noteViewModel.getAllNotes() != notesLiveData) {
                    liveDataNotes.add(noteRef.note);
                }

                ReminderUtils.refreshReminderAlarm(note);
            }

            List<TabInfoItemKey> keys = saveAndGetUpdates();

            refreshNotes(notesLiveData.getValue());
            noteViewModel.undoTrash(undoDelete, keys, restore);
        };

        MainActivity mainActivity = mainActivity();
        mainActivity.showSnackbar(
                message,
                R.string.undo,
                listener);
    }

    /**
     * Same undo flow as showUndoTrash, without alarms.
     */
    private void showUndoArchive(List<NoteRef> undoArchive, String message) {
        View.OnClickListener listener = view -> {
            List<Note> allNotes = noteViewModel.getAllNotes().getValue();
            List<Note> liveDataNotes = notesLiveData.getValue();
            long restore = System.currentTimeMillis();

            for (NoteRef noteRef : undoArchive) {
                Note note = noteRef.note;

                PlainNote plainNote = note.getPlainNote();
                plainNote.setSyncedTimestamp(restore);

                allNotes.add(noteRef.note);
                if (noteViewModel.getAllNotes() != notesLiveData) {
                    liveDataNotes.add(noteRef.note);
                }
            }

            List<TabInfoItemKey> keys = saveAndGetUpdates();

            refreshNotes(notesLiveData.getValue());
            noteViewModel.undoArchive(undoArchive, keys, restore);
        };

        MainActivity mainActivity = mainActivity();
        mainActivity.showSnackbar(
                message,
                R.string.undo,
                listener);
    }

    /**
     * The dialog starts from selectedReminder and reports back through saveReminder or
     * deleteReminder.
     */
    private void showReminderDialog() {
        Reminder reminder = selectedReminder();
        ReminderDialogFragment dialog = ReminderDialogFragment.newInstance(reminder);

        dialog.setTargetFragment(
                this,
                0);

        dialog.show(getFragmentManager(), "REMINDER_DIALOG_FRAGMENT");

        ObjectUtils.trackScreen(getActivity(), "ReminderDialogFragment");
    }

    /**
     * Waits for the tab list once, then opens the label dialog with the selection's common label
     * preselected; the choice comes back through onLabelSelected.
     */
    private void showLabelDialog() {
        ObjectUtils.observeOnce(
                tabViewModel.getTabs(),
                this,
                tabs -> {
                    MoveToLabelDialog dialog = MoveToLabelDialog.newInstance(
                            commonLabel(),
                            (ArrayList<TabInfo>) tabs);

                    dialog.setTargetFragment(this, 0);
                    dialog.show(getFragmentManager(), "LABEL_DIALOG_FRAGMENT");

                    ObjectUtils.trackScreen(getActivity(), "LabelDialogFragment");
                }
        );
    }

    // The label shared by all labelled selected notes, or null if they differ.
    private String commonLabel() {
        String label = null;
        for (Note note : selectedNotes()) {
            String noteLabel = note.getPlainNote().getLabel();
            if (ObjectUtils.isNullOrEmpty(noteLabel) == false) {
                if (label == null) {
                    label = noteLabel;
                } else if (label.equals(noteLabel) == false) {
                    return null;
                }
            }
        }
        return label;
    }

    /**
     * colorIndexOf gives the palette index or -1. The custom color is zeroed unless
     * ThemeUtils.isColorUnset reports the index as unset. The pair is stored in WeNoteOptions as
     * well as on each selected note before the usual sort, redraw and persist sequence.
     */
    @Override
    public void onColorSelected(int index, int color) {
        int colorIndex = colorIndexOf(color);
        if (ThemeUtils.isColorUnset(colorIndex) == false) {
            color = 0;
        }

        WeNoteOptions.setColorIndex(colorIndex);
        WeNoteOptions.setCustomColor(color);

        List<Long> updatedIds = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Note note : selectedNotes()) {
            PlainNote plainNote = note.getPlainNote();
            plainNote.setColorIndex(colorIndex);
            plainNote.setCustomColor(color);
            plainNote.setSyncedTimestamp(now);
            updatedIds.add(plainNote.getId());
        }

        List<TabInfoItemKey> keys = saveAndGetUpdates();

        ignoreNextUpdate = false;
        mainActivity().dismissActionMode();

        refreshNotes(notesLiveData.getValue());
        noteViewModel.updateColor(updatedIds, colorIndex, color, keys, now);
    }

    /**
     * First exact match in the palette, or -1 when the color is not in it.
     */
    private int colorIndexOf(int color) {
        if (colors == null) {
            colors = PlainNote.getColors();
        }

        int n = colors.length;
        for (int i = 0; i < n; ++i) {
            if (colors[i] == color) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Sets the label on every selected note. On a Custom tab, notes whose label no longer equals
     * the tab name are removed from the observed list so they vanish at once; equals on the tab
     * name also handles a null label.
     */
    @Override
    public void onLabelSelected(String label) {
        List<Long> updatedIds = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Note note : selectedNotes()) {
            PlainNote plainNote = note.getPlainNote();
            plainNote.setLabel(label);
            plainNote.setSyncedTimestamp(now);
            updatedIds.add(plainNote.getId());
        }

        List<Note> liveDataNotes = notesLiveData.getValue();
        if (tabInfo.getType() == TabInfo.Type.Custom) {
            int n = liveDataNotes.size();
            for (int i = n - 1; i >= 0; --i) {
                Note note = liveDataNotes.get(i);
                String tabName = tabInfo.getName();
                String noteLabel = note.getPlainNote().getLabel();
                if (tabName.equals(noteLabel) == false) {
                    liveDataNotes.remove(i);
                }
            }
        }

        ignoreNextUpdate = false;
        mainActivity().dismissActionMode();

        // The pruned list is redrawn directly; no sort keys are computed for a label change.
        refreshNotes(liveDataNotes);
        noteViewModel.updateLabel(updatedIds, label, now);
    }

    /**
     * One unchecked note is enough to check all; otherwise all are unchecked. Example: [checked,
     * unchecked] gives checked true. For checklist notes the body is exported again through
     * ObjectUtils.getExportBody, and only when that differs is a new body and search string
     * written and persisted.
     */
    private void toggleCheck() {
        List<Long> updatedIds = new ArrayList<>();
        boolean checked = false;

        List<Note> selectedNotes = selectedNotes();
        for (Note note : selectedNotes) {
            if (note.getPlainNote().isChecked() == false) {
                checked = true;
                break;
            }
        }

        List<NoteReminder> updatedNotes = new ArrayList<>();

        long now = System.currentTimeMillis();
        for (Note note : selectedNotes) {
            PlainNote plainNote = note.getPlainNote();
            plainNote.setChecked(checked);
            plainNote.setSyncedTimestamp(now);

            long noteId = plainNote.getId();
            updatedIds.add(noteId);

            if (plainNote.getType() == PlainNote.Type.Checklist) {
                String body = plainNote.getBody();
                String checkListString = ObjectUtils.getExportBody(note);

                if (ObjectUtils.equalsNullSafe(body, checkListString) == false) {
                    String searchedString = ObjectUtils.buildShareText(
                            plainNote.getType(),
                            plainNote.isLocked(),
                            plainNote.getTitle(),
                            checkListString);

                    NoteReminder noteReminder = NoteReminder.create(
                            noteId,
                            checkListString,
                            searchedString);

                    updatedNotes.add(noteReminder);

                    plainNote.setBody(checkListString);
                    plainNote.setSearchedString(searchedString);
                }
            }
        }

        ignoreNextUpdate = false;
        mainActivity().dismissActionMode();

        refreshNotes(notesLiveData.getValue());
        noteViewModel.updateChecked(updatedIds, checked, updatedNotes, now);
    }

    /**
     * Pins everything when any normal-section note is selected, and unpins everything only when
     * the whole selection is already pinned. The redraw goes through updateNotesInternal with
     * animations on, so moved notes animate between sections.
     */
    private void togglePin() {
        List<Note> pinned = pinnedSection.getSelectedNotes();
        List<Note> normal = normalSection.getSelectedNotes();

        boolean toPinned = normal.isEmpty() == false;

        List<Long> updatedIds = new ArrayList<>();

        long now = System.currentTimeMillis();
        for (Note note : pinned) {
            PlainNote plainNote = note.getPlainNote();
            plainNote.setPinned(toPinned);
            plainNote.setSyncedTimestamp(now);
            long id = plainNote.getId();
            updatedIds.add(id);
        }
        for (Note note : normal) {
            PlainNote plainNote = note.getPlainNote();
            plainNote.setPinned(toPinned);
            plainNote.setSyncedTimestamp(now);
            long id = plainNote.getId();
            updatedIds.add(id);
        }

        ignoreNextUpdate = false;
        mainActivity().dismissActionMode();

        updateNotesInternal(
                notesLiveData.getValue(),
                /* shouldUpdate */ true,
                /* animationEnabled */ true);

        noteViewModel.updatePinned(updatedIds, toPinned, now);
    }

    /**
     * Copying is handed to BackupUtils; ignoreNextUpdate is left true, so ending action mode
     * redraws the list.
     */
    private void makeCopies() {
        BackupUtils.makeCopies(
                backupViewModel,
                selectedNotes());

        mainActivity().dismissActionMode();
    }

    private void reloadIfNeeded() {
        // Without a view there is no RecyclerView to update, so the tab reload waits for the view.
        if (getView() == null) {
            return;
        }

        loadTabs();
    }

    private void loadTabs() {
        // tabViewModel is set in onCreate; before that this does nothing.
        if (tabViewModel == null) {
            return;
        }

        ObjectUtils.observeOnce(
                tabViewModel.getTabs(),
                this,
                tabs -> updateTabs(tabs)
        );
    }

    /**
     * Does nothing while no notes LiveData is chosen, for example on a Calendar tab.
     */
    public void reloadNotes() {
        if (notesLiveData != null) {
            observeNotesOnce(
                    o -> refreshNotes(notesLiveData.getValue())
            );
        }
    }

    /**
     * Sorts the observed list by order and redraws it; refreshNotes may then apply the saved
     * SortInfo on the All tab. A missing LiveData only logs a "fatal" event.
     */
    public void sortAndRefresh() {
        if (notesLiveData == null) {
            ObjectUtils.trackEvent(DASHBOARD_FRAGMENT, "sort", "fatal");
            return;
        }

        List<Note> notes = notesLiveData.getValue();
        sortNotes(notes);
        refreshNotes(notes);
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Span count of a staggered or regular grid; any other manager fails the check.
     * updateLayoutManager calls it only after confirming the grid class, so that branch is not
     * reached from there.
     */
    private int gridSpanCount() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return -1;
        }

        Class layoutManagerClass = layoutManager.getClass();
        if (StaggeredGridLayoutManager.class.equals(layoutManagerClass) == true) {
            StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) layoutManager;
            return staggered.getSpanCount();
        } else if (GridLayoutManager.class.equals(layoutManagerClass) == true) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            return grid.getSpanCount();
        } else {
            ObjectUtils.check(false /* isTrue */);
            return -1;
        }
    }

    /**
     * Ascending by order; Collections.sort is stable, so equal orders keep their current sequence.
     * Comparing with < and == instead of subtracting keeps large long values from overflowing the
     * int result.
     */
    private void sortNotes(List<Note> notes) {
        Collections.sort(
                notes,
                (o1, o2) -> {
                    long order1 = o1.getPlainNote().getOrder();
                    long order2 = o2.getPlainNote().getOrder();

                    if (order1 < order2) {
                        return -1;
                    } else if (order1 == order2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
        );
    }

    /**
     * True when WeNoteOptions' selected tab index equals this fragment's tabIndex.
     */
    private boolean isCurrentTab() {
        int currentTabIndex = WeNoteOptions.getSelectedTabIndex();
        return (currentTabIndex == tabIndex);
    }
}
