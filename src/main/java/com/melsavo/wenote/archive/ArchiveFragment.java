/*
 * Shows archived notes in a RecyclerView built from three sections (top padding, notes, bottom
 * padding), observes the note list from NoteListViewModel2 and applies each new list by diffing it
 * against a snapshot taken after the previous one. A long press opens a contextual action mode.
 * Its actions collect the selected note ids, set needsReload to false, dismiss the mode and hand
 * the change to the view model, often with an undo snackbar. Locked notes go through password
 * dialogs whose request codes (9 lock, 10 edit, 12 share) come back in onPasswordEntered. onCreate
 * must run before onCreateView, because the view setup reads notesViewModel.
 */
package com.melsavo.wenote.archive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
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

import com.milo.postNotes.R;
import com.melsavo.wenote.FragmentType;
import com.melsavo.wenote.Layout;
import com.melsavo.wenote.LayoutType;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.NewGenericFragmentActivity;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.attachment2.AttachmentUtils;
import com.melsavo.wenote.backup.BackupUtils;
import com.melsavo.wenote.color.ColorPickerDialogFragment;
import com.melsavo.wenote.color.ColorPickerListener;
import com.melsavo.wenote.listitem.ListItemTouchCallback;
import com.melsavo.wenote.listitem.SpacingItemDecoration;
import com.melsavo.wenote.model.DayOfWeekBitwise;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.NoteListViewModel2;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.SearchStateViewModel;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoViewModel;
import com.melsavo.wenote.note.NoteItemIdAdapter;
import com.melsavo.wenote.note.NoteRefAlt;
import com.melsavo.wenote.note.NoteSection;
import com.melsavo.wenote.note.NoteSectionCallbacks;
import com.melsavo.wenote.note.NoteSectionListener;
import com.melsavo.wenote.note.label.MoveToLabelDialog;
import com.melsavo.wenote.note.label.OnLabelSelectedListener;
import com.melsavo.wenote.note.layout.LayoutDialog;
import com.melsavo.wenote.note.layout.OnLayoutSelectedListener;
import com.melsavo.wenote.note.sort.OnSortSelectedListener;
import com.melsavo.wenote.note.sort.SortDialog;
import com.melsavo.wenote.password.InputPasswordDialogType;
import com.melsavo.wenote.password.PasswordListenerRegistry;
import com.melsavo.wenote.password.PasswordResultListener;
import com.melsavo.wenote.password.PasswordUtils;
import com.melsavo.wenote.password.SetupPasswordDialogFragment;
import com.melsavo.wenote.reminder.Reminder;
import com.melsavo.wenote.reminder.ReminderDialogFragment;
import com.melsavo.wenote.reminder.ReminderDialogListener;
import com.melsavo.wenote.reminder.Repeat;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.repository.NoteReminder;
import com.melsavo.wenote.repository.PasswordRepository;
import com.melsavo.wenote.repository.TabInfoItemKey;
import com.melsavo.wenote.staggered.PaddingSectionAdapter;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Besides supplying data and callbacks to its own NoteSection, the fragment is the target of every
 * dialog it opens (sort, layout, color, label, reminder, password). Each is shown with
 * setTargetFragment(this, code), so results arrive through the listener interfaces listed here.
 */
public class ArchiveFragment extends Fragment implements NoteSectionCallbacks,
        OnSortSelectedListener, OnLayoutSelectedListener, ColorPickerListener, OnLabelSelectedListener,
        ReminderDialogListener, PasswordResultListener
{    
    /**
     * Every LiveData emission goes through the one-argument reloadNotes, which sorts first. An
     * emission can therefore end in an order update instead of a display refresh.
     */
    private class NotesObserver implements Observer<List<Note>>
    {
        @Override
        public void onChanged(List<Note> notes)
        {
            ArchiveFragment.this.reloadNotes(notes);
        }
    }
    
    /**
     * Receives item clicks, long presses, drag refreshes and swaps from the NoteSection. It keeps
     * the ActionModeCallback created by the long press that opened action mode, so later taps can
     * retitle its menu items.
     */
    private class SectionListener implements NoteSectionListener
    {
        /**
         * Assigned only when a long press starts action mode. It stays null until then, which is
         * why onSectionItemClick checks it before use.
         */
        private ActionModeCallback actionModeCallback;

        /**
         * Outside action mode, a long press starts it with menu state computed from the current
         * selection. Inside it, a long press that leaves nothing selected ends action mode, and the
         * title is not updated.
         */
        @Override
        public void onSectionItemLongClick(@NonNull NoteSection noteSection, @NonNull View view, int position)
        {
            MainActivity mainActivity = getMainActivity();
            if(mainActivity.isActionModeShown() == false)
            {
                // The three flags are computed before startActionMode, so onPrepareActionMode can
                // set the label, check and lock titles the first time the menu appears.
                boolean anyLabeled = anyLabeled();
                boolean allChecked = allChecked();
                boolean allLocked = allLocked();
                actionModeCallback = new ActionModeCallback(
                        anyLabeled, allChecked, allLocked);
                mainActivity.startActionMode(actionModeCallback);
                // A pending undo snackbar is dismissed as soon as selection mode starts.
                dismissSnackbar();
            }
            else
            {
                if(handleEmptySelection())
                {
                    return;
                }
            }

            // The title is just the selected count as text, for example "3" when three notes are
            // selected.
            updateActionModeTitle();
        }

        @Override
        public void onSectionItemClick(@NonNull NoteSection noteSection, @NonNull View view, int position)
        {
            MainActivity mainActivity = getMainActivity();
            // While action mode is shown, a tap is treated as a selection change. If the selection
            // becomes empty, the mode ends. Otherwise the title and all four menu states are
            // recomputed from the whole current selection.
            if(mainActivity.isActionModeShown())
            {
                if(handleEmptySelection())
                {
                    return;
                }

                updateActionModeTitle();

                if(actionModeCallback != null)
                {
                    actionModeCallback.setLabelChecked(anyLabeled());
                    actionModeCallback.setCheckedState(allChecked());
                    actionModeCallback.setLockedState(allLocked());
                    // Passing the count makes the share item visible only when exactly one note is
                    // selected.
                    actionModeCallback.setSelectedCount(
                            ArchiveFragment.this.noteSection.getSelectedNotes().size());
                }
            }
            else
            {
                // Outside action mode, the tapped note is looked up by its position within the
                // section. onNoteClickChecked then asks for a password first if the note is
                // locked.
                Note note = noteSection.getNotes().get(position);
                ArchiveFragment.this.onNoteClickChecked(note);
            }
        }

        /**
         * This returns true as soon as one selected note has a non-blank label, and false for an
         * empty selection. It drives the "change label" versus "add label" title.
         */
        private boolean anyLabeled()
        {
            List<Note> selectedNotes = noteSection.getSelectedNotes();
            for(Note note : selectedNotes)
            {
                PlainNote plainNote = note.getPlainNote();
                String label = plainNote.getLabel();
                if(ObjectUtils.isBlank(label) == false)
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns false at the first unchecked note. An empty selection skips the loop, and the
         * final isEmpty test makes it false as well. Example: two checked notes give true; one
         * checked and one unchecked give false.
         */
        private boolean allChecked()
        {
            List<Note> selectedNotes = noteSection.getSelectedNotes();
            for(Note note : selectedNotes)
            {
                PlainNote plainNote = note.getPlainNote();
                if(plainNote.isChecked() == false)
                {
                    return false;
                }
            }

            return !selectedNotes.isEmpty();
        }

        /**
         * Same rule as allChecked, applied to the locked flag. The result decides whether the lock
         * item reads "unlock" or "lock".
         */
        private boolean allLocked()
        {
            List<Note> selectedNotes = noteSection.getSelectedNotes();
            for(Note note : selectedNotes)
            {
                PlainNote plainNote = note.getPlainNote();
                if(plainNote.isLocked() == false)
                {
                    return false;
                }
            }

            return !selectedNotes.isEmpty();
        }

        /**
         * While action mode is shown, long-press dragging is turned off here; onDestroyActionMode
         * turns it back on. The current order is then stored via updateNoteOrders and updateOrders.
         */
        @Override
        public void onRefresh()
        {
            if(getMainActivity().isActionModeShown())
            {
                selectionEnabler.setLongPressDragEnabled(false);
            }

            // The order is taken from the list currently held by the view model, not from the
            // fragment's own copy in notes.
            List<Note> notes = notesViewModel.getNotes().getValue();
            // The keys built from that list are persisted through updateOrders. The resulting
            // emission then passes through reloadNotes like any other.
            List<TabInfoItemKey> keys = ObjectUtils.updateNoteOrders(notes);
            notesViewModel.updateOrders(keys);
        }

        @Override
        public void onItemsSwapped(int from, int to)
        {
            SectionedRecyclerViewAdapter adapter = ArchiveFragment.this.adapter;

            // from and to are adapter positions, which also count the items of the padding
            // sections. They are converted with getPositionInSection before indexing the note
            // list.
            List<Note> notes = ((NoteSection)adapter.getSectionForPosition(from)).getNotes();
            int fromSectionPosition = adapter.getPositionInSection(from);
            int toSectionPosition = adapter.getPositionInSection(to);
            Note fromNote = notes.get(fromSectionPosition);
            Note toNote = notes.get(toSectionPosition);

            // The swap is written into the view model's current list object in place, using the
            // positions computed from the section's list.
            notes = notesViewModel.getNotes().getValue();
            notes.set(fromSectionPosition, toNote);
            notes.set(toSectionPosition, fromNote);

            // Passing false skips the sort step, so the archive sort setting cannot immediately
            // put the dragged notes back in their old order. The swapped list is diffed straight
            // into the adapter.
            reloadNotes(notes, false);

            // isDragEnabled is true exactly while action mode is shown, so a drag ends the mode.
            // needsReload is cleared first so onDestroyActionMode skips notifyDataSetChanged,
            // because the diff has already updated the items.
            if(isDragEnabled())
            {
                needsReload = false;
                getMainActivity().dismissActionMode();
            }

            // After a manual reorder the archive sort is set to SortInfo.None. That is the value
            // reloadNotes passes to ObjectUtils.sortNotes on later emissions.
            WeNoteOptions.INSTANCE.setArchiveSortInfo(SortInfo.None);
        }
    }

    /**
     * Keeps the menu items found in onPrepareActionMode along with the desired states. Each setter
     * stores its state and updates the item only if the item exists, so states set before the menu
     * is prepared are applied when onPrepareActionMode calls the setters.
     */
    private final class ActionModeCallback implements ActionMode.Callback
    {
        private MenuItem labelItem;
        private MenuItem checkItem;
        private MenuItem lockItem;
        private MenuItem shareItem;
        private boolean labelChecked;
        private boolean checkedState;
        private boolean lockedState;
        private int selectedCount;

        public ActionModeCallback(boolean labelChecked, boolean checkedState, boolean lockedState)
        {
            this.labelChecked = labelChecked;
            this.checkedState = checkedState;
            this.lockedState = lockedState;
            // The count starts at 1, so share is visible when the menu is first prepared, until
            // setSelectedCount reports otherwise.
            this.selectedCount = 1;
        }

        public void setSelectedCount(int count)
        {
            this.selectedCount = count;

            if(shareItem != null)
            {
                // Share is offered for exactly one note. shareSelectedNote also returns early for
                // any other count.
                if(this.selectedCount == 1)
                {
                    shareItem.setVisible(true);
                }
                else
                {
                    shareItem.setVisible(false);
                }
            }
        }

        public void setLabelChecked(boolean labelChecked)
        {
            this.labelChecked = labelChecked;
            if(labelItem != null)
            {
                // If any selected note already has a label, the item reads "change label";
                // otherwise it reads "add label".
                if(labelChecked)
                {
                    labelItem.setTitle(R.string.action_change_label);
                }
                else
                {
                    labelItem.setTitle(R.string.action_add_label);
                }
            }
        }

        public void setCheckedState(boolean checked)
        {
            this.checkedState = checked;
            if(checkItem != null)
            {
                // The title names the opposite action: when every selected note is checked, the
                // item offers to uncheck.
                if(checked)
                {
                    checkItem.setTitle(R.string.action_uncheck);
                }
                else
                {
                    checkItem.setTitle(R.string.action_check);
                }
            }
        }

        public void setLockedState(boolean locked)
        {
            this.lockedState = locked;
            if(lockItem != null)
            {
                // As with the check item, an all-locked selection offers unlock and anything else
                // offers lock.
                if(locked)
                {
                    lockItem.setTitle(R.string.action_unlock);
                }
                else
                {
                    lockItem.setTitle(R.string.action_lock);
                }
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            MenuInflater menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.archive_action_mode_menu, menu);

            Activity activity = getActivity();
            if(activity != null)
            {
                // The status bar switches to the action-mode color resolved from the theme in
                // onCreate. onDestroyActionMode restores the archive color.
                getMainActivity().setStatusBarColor(actionModeStatusBarColor);
            }

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // The items are looked up on every prepare. The stored states are then reapplied
            // through the setters so the titles and share visibility match the selection.
            labelItem = menu.findItem(R.id.action_label);
            checkItem = menu.findItem(R.id.action_check);
            lockItem = menu.findItem(R.id.action_lock);
            shareItem = menu.findItem(R.id.action_share);

            MenuItem pinItem = menu.findItem(R.id.action_pin);
            // The pin icon is tinted white with SRC_ATOP and given the pin title each time the
            // menu is prepared.
            pinItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            pinItem.setTitle(R.string.action_pin);

            setLabelChecked(labelChecked);
            setCheckedState(checkedState);
            setLockedState(lockedState);
            setSelectedCount(selectedCount);

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            // Each known item runs its action, logs an event named after the item and returns true
            // to mark the click as handled. Unknown ids return false.
            switch(item.getItemId())
            {
                case R.id.action_check:
                    toggleCheckSelected();
                    ObjectUtils.logEvent("ArchiveFragment", "action_mode", "action_check");
                    return true;
                case R.id.action_color:
                    showColorPicker();
                    ObjectUtils.logEvent("ArchiveFragment", "action_mode", "action_color");
                    return true;
                case R.id.action_delete:
                    trashSelectedNotes();
                    ObjectUtils.logEvent("ArchiveFragment", "action_mode", "action_delete");
                    return true;
                case R.id.action_label:
                    showLabelDialog();
                    ObjectUtils.logEvent("ArchiveFragment", "action_mode", "action_label");
                    return true;
                case R.id.action_make_a_copy:
                    makeCopyOfSelected();
                    ObjectUtils.logEvent("ArchiveFragment", "action_mode", "action_make_a_copy");
                    return true;
                case R.id.action_lock:
                    lock();
                    ObjectUtils.logEvent("ArchiveFragment", "action_mode", "action_lock");
                    return true;
                case R.id.action_pin:
                    pinSelectedNotes();
                    ObjectUtils.logEvent("ArchiveFragment", "action_mode", "action_pin");
                    return true;
                case R.id.action_reminder:
                    showReminderDialog();
                    ObjectUtils.logEvent("ArchiveFragment", "action_mode", "action_reminder");
                    return true;
                case R.id.action_share:
                    shareSelectedNote();
                    ObjectUtils.logEvent("ArchiveFragment", "action_mode", "action_share");
                    return true;
                case R.id.action_unarchive:
                    unarchiveSelectedNotes();
                    ObjectUtils.logEvent("ArchiveFragment", "action_mode", "action_unarchive");
                    return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            getMainActivity().dismissActionMode();

            // Selection is cleared whatever ended the mode: a finished action, a drag, or an
            // emptied selection.
            noteSection.clearSelection();

            // needsReload is true by default. Actions that change data set it to false before
            // dismissing, because their change comes back as a new emission and is diffed. In that
            // case the flag is only reset here. Otherwise every item is rebound after the
            // selection is cleared.
            if(needsReload)
            {
                adapter.notifyDataSetChanged();
            }
            else
            {
                needsReload = true;
            }

            // Turns long-press dragging back on after onRefresh turned it off while action mode
            // was shown.
            selectionEnabler.setLongPressDragEnabled(true);

            Activity activity = getActivity();
            if(activity != null)
            {
                getMainActivity().setStatusBarColor(archiveStatusBarColor);
            }
        }
    }

    /**
     * A snapshot made with Note.copy by saveDisplayState. It is the "old" side of the next diff,
     * kept apart from notes, whose Note objects some actions change in place.
     */
    private final List<Note> savedNotes = new ArrayList<>();
    /**
     * Records whether the current LinearLayoutManager is showing the compact list. Switching
     * between List and CompactList keeps the same manager, and this flag tells applyLayoutManager
     * to rebind all items.
     */
    private boolean compactListMode;
    private RecyclerView recyclerView;
    SectionedRecyclerViewAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * The ItemTouchHelper callback. Its long-press drag is turned off by onRefresh during action
     * mode and back on by onDestroyActionMode.
     */
    private ListItemTouchCallback selectionEnabler;
    /**
     * The note section's state at the last snapshot, passed to NoteDiffCallback as the old state.
     */
    private Section.State lastLoadState;

    /**
     * The three colors are resolved from theme attributes once in onCreate.
     */
    private int actionModeStatusBarColor;
    private int archiveStatusBarColor;
    private int colorPickerBorderColor;

    /**
     * The note palette, loaded lazily from PlainNote.getColors by showColorPicker or indexOfColor,
     * whichever runs first.
     */
    private int[] colors;

    private NoteSection noteSection;

    private PaddingSectionAdapter topSpacingDecoration;
    private PaddingSectionAdapter bottomSpacingDecoration;

    private NoteListViewModel2 notesViewModel;
    private TabInfoViewModel labelViewModel;
    private SearchStateViewModel copyViewModel;

    /**
     * The visibility of the top and bottom padding sections at the last snapshot, compared with
     * the current visibility in the next diff.
     */
    private boolean savedHeaderVisible;
    private boolean savedFooterVisible;

    /**
     * A single listener instance, returned by getSectionListener, so its actionModeCallback field
     * stays the same across calls.
     */
    private final NoteSectionListener sectionListener = new SectionListener();

    /**
     * Starts true. Each data-changing action sets it to false just before dismissing action mode,
     * and onDestroyActionMode sets it back to true.
     */
    private boolean needsReload = true;

    private final NotesObserver notesObserver = new NotesObserver();

    /**
     * The list shown right now. getSectionNotes returns this very object, so reloadNotes clears
     * and refills it in place rather than replacing the reference.
     */
    private final List<Note> notes = new ArrayList<>();
    
    public static ArchiveFragment newInstance()
    {
        return new ArchiveFragment();
    }

    /**
     * Undo refreshes each stored note's alarm, then writes the stored notes back through
     * undoTrashToArchive with the current time.
     */
    private void showTrashUndoSnackbar(
            @NonNull final List<NoteRefAlt> notesUndo,
            @NonNull String message)
    {
        View.OnClickListener onClickListener = view ->
        {
            for(NoteRefAlt undoNoteRef : notesUndo)
            {
                // Each restored note's alarm is refreshed from the copy, which still holds the
                // reminder as it was before trashing.
                ReminderUtils.refreshReminderAlarm(undoNoteRef.note);
            }

            long timestamp = System.currentTimeMillis();
            notesViewModel.undoTrashToArchive(notesUndo, Collections.emptyList(), timestamp);
        };

        MainActivity mainActivity = (MainActivity)getActivity();
        // The snackbar is shown through MainActivity, with Undo running the listener above.
        mainActivity.showSnackbar(message, R.string.undo, onClickListener);
    }

    private void onNoteDeleted(@NonNull Intent data)
    {
        // The note comes back from the editor as a parcelable extra and is deleted through the
        // view model, with no undo.
        Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
        notesViewModel.deleteNote(note);
    }

    /**
     * An empty selection returns before any dialog. With no password set, setup is shown first.
     * Otherwise the dialog type follows anyUnlocked: a mixed selection asks to lock.
     */
    private void showPasswordDialog(Password password)
    {
        ArrayList<Note> notes = (ArrayList<Note>)noteSection.getSelectedNotes();
        if(notes.isEmpty())
        {
            return;
        }

        // With no password set, the setup dialog is shown without a note. Request 9 leads back to
        // the lock branch of onPasswordEntered.
        if(password == null)
        {
            SetupPasswordDialogFragment dialog = SetupPasswordDialogFragment.newInstance(null);
            dialog.setTargetFragment(this, 9);
            dialog.show(getParentFragmentManager(), "SETUP_PASSWORD_DIALOG_FRAGMENT");
            ObjectUtils.trackScreen(getActivity(), "SetupPasswordDialogFragment");
        }
        else
        {
            // Example: one locked and one unlocked note give anyUnlocked true, so the Lock dialog
            // is shown. When every selected note is locked, the Unlock dialog is shown instead.
            boolean anyUnlocked = anyUnlocked(notes);
            InputPasswordDialogType type = anyUnlocked ?
                    InputPasswordDialogType.Lock : InputPasswordDialogType.Unlock;
            PasswordUtils.showInputPasswordDialog(
                    password, type, null, this, 9, getActivity());
        }
    }

    private void reloadNotes(@NonNull List<Note> notes)
    {
        // Callers that pass only a list always sort first.
        reloadNotes(notes, true);
    }

    /**
     * Undo archives the same ids again with a fresh timestamp.
     */
    private void showUndoSnackbar(
            @NonNull final List<Long> noteIds,
            @NonNull String message)
    {
        View.OnClickListener onClickListener = view ->
        {
            long timestamp = System.currentTimeMillis();
            // Undo archives exactly the ids whose removal from the archive produced this snackbar.
            notesViewModel.archive(noteIds, timestamp);
        };

        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.showSnackbar(message, R.string.undo, onClickListener);
    }

    private void showColorPicker()
    {
        if(colors == null)
        {
            colors = PlainNote.getColors();
        }

        // Preselects a color only when every selected note shares it. Example: colors 5 and 5 give
        // 5 with checked true; 5 and 7 give 0 with checked false. An empty selection also gives 0
        // and false.
        boolean checked = false;
        Integer legacyColor = null;

        List<Note> selectedNotes = noteSection.getSelectedNotes();
        for(Note note : selectedNotes)
        {
            PlainNote plainNote = note.getPlainNote();

            if(legacyColor == null)
            {
                legacyColor = plainNote.getColor();
                checked = true;
            }
            else if(plainNote.getColor() != legacyColor)
            {
                legacyColor = 0;
                checked = false;
                break;
            }
        }

        if(legacyColor == null)
        {
            legacyColor = 0;
            checked = false;
        }

        // Request 0 with type Note. The chosen color arrives in onColorSelected.
        ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstance(
                ColorPickerDialogFragment.Type.Note, 0,
                colors, PlainNote.getColorStringResourceIds(), legacyColor, checked);
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), "COLOR_PICKER_DIALOG_FRAGMENT");
    }

    private void onNoteTrashed(@NonNull Intent data)
    {
        Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
        PlainNote plainNote = note.getPlainNote();
        // A note returned to this path must not already be trashed or carry a trashed timestamp.
        ObjectUtils.check(plainNote.isTrashed() == false && plainNote.getTrashedTimestamp() == 0);

        List<NoteRefAlt> notesUndo = new ArrayList<>();
        // The copy is taken before any change, so undo restores the note's earlier reminder,
        // archived and pinned state.
        NoteRefAlt noteNoteRef = NoteRefAlt.of(note.copy());
        notesUndo.add(noteNoteRef);

        // Set the trashed, unpinned, unarchived state.
        plainNote.setTrashed(true);

        // The reminder is cleared and its alarm refreshed before saving, so the alarm matches the
        // note's cleared reminder.
        ReminderUtils.clearReminder(note);
        ReminderUtils.refreshReminderAlarm(note);

        plainNote.setArchived(false);
        plainNote.setPinned(false);

        // One timestamp is used for both the trashed and the synced time.
        long now = System.currentTimeMillis();
        plainNote.setTrashedTimestamp(now);
        plainNote.setSyncedTimestamp(now);
        notesViewModel.saveNote(note);

        // The plural is picked with quantity 1 and formatted with 1, since only one note was
        // trashed.
        String message = getResources().getQuantityString(
                R.plurals.moved_to_trash_template, 1, 1);
        showTrashUndoSnackbar(notesUndo, message);
    }

    private void onNoteClickChecked(@NonNull Note note)
    {
        PlainNote plainNote = note.getPlainNote();
        // A locked note is opened only after the stored password is read once through observeOnce.
        // The password dialog then decides how to continue.
        if(plainNote.isLocked())
        {
            PasswordRepository passwordRepository = PasswordRepository.INSTANCE;
            LiveData<Password> liveData = passwordRepository.getPassword();
            ObjectUtils.observeOnce(liveData, this, password ->
                    showEditPasswordDialog(note, password));
        }
        else
        {
            openNoteEditor(note);
        }
    }

    private void showEditPasswordDialog(Note note, Password password)
    {
        // With no password set, the setup dialog gets the note. Request 10 then goes to
        // onPasswordEntered, which opens the editor.
        if(password == null)
        {
            SetupPasswordDialogFragment dialog = SetupPasswordDialogFragment.newInstance(note);
            dialog.setTargetFragment(this, 10);
            dialog.show(getParentFragmentManager(), "SETUP_PASSWORD_DIALOG_FRAGMENT");

            ObjectUtils.trackScreen(getActivity(), "SetupPasswordDialogFragment");
        }
        else
        {
            PasswordUtils.showInputPasswordDialog(password, InputPasswordDialogType.Edit, note,
                    this, 10, getActivity());
        }
    }

    /**
     * Returns true at the first unlocked note. It returns false for an empty list and for a list
     * in which every note is locked.
     */
    private static boolean anyUnlocked(@NonNull List<Note> notes)
    {
        for(Note note : notes)
        {
            PlainNote plainNote = note.getPlainNote();
            if(plainNote.isLocked() == false)
            {
                return true;
            }
        }

        return false;
    }

    private void trashSelectedNotes()
    {
        List<Note> selectedNotes = noteSection.getSelectedNotes();

        List<Long> noteIds = new ArrayList<>();
        List<NoteRefAlt> notesUndo = new ArrayList<>();

        // Each note's reminder is cleared and its alarm refreshed before ids are collected. The
        // same time is then passed twice to trash.
        for(Note note : selectedNotes)
        {
            noteIds.add(note.getPlainNote().getId());
            // Copies are taken before the reminders are cleared, so undo can restore the old
            // reminders and alarms.
            notesUndo.add(NoteRefAlt.of(note.copy()));

            ReminderUtils.clearReminder(note);
            ReminderUtils.refreshReminderAlarm(note);
        }

        // The trash arrives as a new emission, so onDestroyActionMode is told not to call
        // notifyDataSetChanged.
        needsReload = false;
        getMainActivity().dismissActionMode();

        long now = System.currentTimeMillis();
        notesViewModel.trash(noteIds, now, now);
        // The message counts the notes that were selected. Example: 3 selected notes pick the
        // plural for 3 and format it with 3.
        int count = selectedNotes.size();
        String message = getResources().getQuantityString(
                R.plurals.moved_to_trash_template, count, count);
        showTrashUndoSnackbar(notesUndo, message);
    }

    private void onNoteSaved(@NonNull Intent data)
    {
        Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
        PlainNote plainNote = note.getPlainNote();
        // An edited note saved from the archive must not be trashed. Only its synced timestamp is
        // updated before saving.
        ObjectUtils.check(plainNote.isTrashed() == false && plainNote.getTrashedTimestamp() == 0);
        long now = System.currentTimeMillis();
        note.getPlainNote().setSyncedTimestamp(now);
        notesViewModel.saveNote(note);
    }

    private void openNoteEditor(@NonNull Note note)
    {
        ObjectUtils.check(note != null);

        Intent intent = new Intent(getContext(), NewGenericFragmentActivity.class);
        intent.putExtra("INTENT_EXTRA_NOTE", note);
        // Request 1 sends the editor's result to the first case of onActivityResult. The Archive
        // fragment type is passed along with the note.
        intent.putExtra("INTENT_EXTRA_FRAGMENT_TYPE", (Parcelable)FragmentType.Archive);
        this.startActivityForResult(intent, 1);

        dismissSnackbar();
    }

    /**
     * With no password set, the setup dialog gets the note. Request 12 routes back to shareNote
     * through onPasswordEntered.
     */
    private void showSharePasswordDialog(Note note, Password password)
    {
        if(password == null)
        {
            SetupPasswordDialogFragment dialog = SetupPasswordDialogFragment.newInstance(note);
            dialog.setTargetFragment(this, 12);
            dialog.show(getParentFragmentManager(), "SETUP_PASSWORD_DIALOG_FRAGMENT");
            ObjectUtils.trackScreen(getActivity(), "SetupPasswordDialogFragment");
        }
        else
        {
            PasswordUtils.showInputPasswordDialog(
                    password, InputPasswordDialogType.Share, note,
                    this, 12, getActivity());
        }
    }

    private void updateLoadingState()
    {
        // Both padding sections are shown only when the note section is LOADED. They are hidden
        // while LOADING or EMPTY.
        if(noteSection.getState() == Section.State.LOADED)
        {
            topSpacingDecoration.setVisible(true);
            bottomSpacingDecoration.setVisible(true);
        }
        else
        {
            topSpacingDecoration.setVisible(false);
            bottomSpacingDecoration.setVisible(false);
        }
    }

    private void onNoteUnarchived(@NonNull Intent data)
    {
        Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
        PlainNote plainNote = note.getPlainNote();
        // The editor reports an unarchive only for a note that is still archived. Its undo
        // snackbar re-archives that single id.
        ObjectUtils.check(plainNote.isArchived());

        plainNote.setArchived(false);
        long now = System.currentTimeMillis();
        plainNote.setSyncedTimestamp(now);
        notesViewModel.saveNote(note);

        String message;
        // A note that is also pinned gets the "unarchived and pinned" wording instead of the plain
        // one.
        if(plainNote.isPinned())
        {
            message = getResources().getQuantityString(R.plurals.unarchived_and_pinned_template,
                    1, 1);
        }
        else
        {
            message = getResources().getQuantityString(R.plurals.unarchived_template, 1, 1);
        }

        List<Long> noteIds = new ArrayList<>();
        noteIds.add(note.getPlainNote().getId());
        showUndoSnackbar(noteIds, message);
    }

    private void shareNote(Note note)
    {
        PlainNote plainNote = note.getPlainNote();

        String title = plainNote.getTitle();
        String body;
        // Text notes share their plain body. Any other type shares its checklists turned into
        // sorted text. Attachments are passed along either way.
        if(plainNote.getType() == PlainNote.Type.Text)
        {
            body = plainNote.getPlainBody();
        }
        else
        {
            body = ObjectUtils.checklistsToTextSorted(plainNote.getChecklists());
        }
        AttachmentUtils.shareAttachments(this, this.getContext(), title, body, note.getAttachments());

        ObjectUtils.logEvent("ArchiveFragment", "share", null);
    }

    private void updateEmptyState()
    {
        // The section state follows the list: EMPTY for no notes, LOADED otherwise.
        // updateLoadingState and applyLayoutManager both read this state afterwards.
        if(notes.isEmpty())
        {
            noteSection.setState(Section.State.EMPTY);
        }
        else
        {
            noteSection.setState(Section.State.LOADED);
        }
    }

    private boolean handleEmptySelection()
    {
        // When the selection has become empty, action mode is dismissed and true tells the caller
        // to stop.
        if(noteSection.getSelectedCount() <= 0)
        {
            MainActivity mainActivity = (MainActivity)getActivity();
            mainActivity.dismissActionMode();
            return true;
        }

        return false;
    }

    /**
     * Matches exact classes, so a subclass of either grid manager falls through to the check. It
     * returns -1 when no manager is set. applyLayoutManager calls it only after checking the
     * manager's class.
     */
    private int getSpanCount()
    {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager == null)
        {
            return -1;
        }

        if(StaggeredGridLayoutManager.class.equals(layoutManager.getClass()))
        {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)layoutManager;
            return staggeredGridLayoutManager.getSpanCount();
        }
        else if(GridLayoutManager.class.equals(layoutManager.getClass()))
        {
            GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
            return gridLayoutManager.getSpanCount();
        }
        else
        {
            ObjectUtils.check(false);
        }

        return -1;
    }

    /**
     * Blank labels are skipped. It returns the one non-blank label all labeled notes share, or
     * null if two differ or none has a label. Example: "Work", blank, "Work" gives "Work"; "Work"
     * and "Home" give null.
     */
    private String getCommonLabel()
    {
        List<Note> selectedNotes = noteSection.getSelectedNotes();

        String legacyLabel = null;
        for(Note note : selectedNotes)
        {
            PlainNote plainNote = note.getPlainNote();
            String label = plainNote.getLabel();
            if(ObjectUtils.isBlank(label))
            {
                continue;
            }

            if(legacyLabel == null)
            {
                legacyLabel = label;
            }
            else if(legacyLabel.equals(label) == false)
            {
                return null;
            }
        }

        return legacyLabel;
    }

    private Class getLayoutManagerClass()
    {
        // Returns null when no manager is set yet. Callers compare the result with equals against
        // exact classes.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager == null)
        {
            return null;
        }

        return layoutManager.getClass();
    }

    /**
     * Returns the palette index of color, or -1 if the palette does not contain it.
     */
    private int indexOfColor(int color)
    {
        if(colors == null)
        {
            colors = PlainNote.getColors();
        }

        for(int i = 0, length = colors.length; i < length; ++i)
        {
            if(colors[i] == color)
            {
                return i;
            }
        }

        return -1;
    }

    private MainActivity getMainActivity()
    {
        return ((MainActivity)getActivity());
    }

    private Reminder getSelectedReminder()
    {
        // Find the first note with active reminder.
        List<Note> selectedNotes = noteSection.getSelectedNotes();
        Note activeReminderNote = null;
        for(Note selectedNote : selectedNotes)
        {
            if(ReminderUtils.hasActiveReminder(selectedNote))
            {
                activeReminderNote = selectedNote;
                break;
            }
        }

        // With no active reminder in the selection, the dialog starts from a None reminder with
        // zero times and frequency and no weekdays.
        Reminder reminder;
        if(activeReminderNote == null)
        {
            reminder = Reminder.newInstance(Reminder.Type.None, Repeat.None,
                    0, 0L, 0,
                    DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE);
        }
        else
        {
            PlainNote plainNote = activeReminderNote.getPlainNote();
            reminder = Reminder.newInstance(plainNote.getReminderType(),
                    plainNote.getReminderRepeat(),
                    plainNote.getReminderTimestamp(),
                    plainNote.getReminderEndTimestamp(),
                    plainNote.getReminderRepeatFrequency(),
                    plainNote.getReminderDayOfWeekBitwise());
        }

        return reminder;
    }

    private void dismissSnackbar()
    {
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.dismissSnackbar();
    }

    /**
     * The password is read once. The result, which may be null, decides between the setup and
     * input dialogs in showPasswordDialog.
     */
    private void lock()
    {
        PasswordRepository passwordRepository = PasswordRepository.INSTANCE;
        LiveData<Password> liveData = passwordRepository.getPassword();
        ObjectUtils.observeOnce(liveData, this, password ->
                showPasswordDialog(password));
    }

    /**
     * Uses getContext, so it needs an attached fragment, as in onCreate. One TypedValue is reused,
     * and each resolve fills its data before it is read.
     */
    private void resolveThemeColors()
    {
        Context context = getContext();
        TypedValue temporaryValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        theme.resolveAttribute(R.attr.actionModeStatusBarColor, temporaryValue, true);
        actionModeStatusBarColor = temporaryValue.data;

        theme.resolveAttribute(R.attr.archiveStatusBarColor, temporaryValue, true);
        archiveStatusBarColor = temporaryValue.data;

        theme.resolveAttribute(R.attr.colorPickerBorderColor, temporaryValue, true);
        colorPickerBorderColor = temporaryValue.data;
    }

    private void showLabelDialog()
    {
        LiveData<List<TabInfo>> liveData = labelViewModel.getTabs();
        // The label list is read once. The dialog preselects the label the selected notes share,
        // if any, and reports back through onLabelSelected.
        ObjectUtils.observeOnce(liveData, this, tabNames ->
        {
            MoveToLabelDialog dialog = MoveToLabelDialog.newInstance(
                    getCommonLabel(), (ArrayList<TabInfo>)tabNames);
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), "LABEL_DIALOG_FRAGMENT");
            ObjectUtils.trackScreen(getActivity(), "LabelDialogFragment");
        });
    }

    private void makeCopyOfSelected()
    {
        // Copies of the selected notes are handed to BackupUtils.restoreNotesAsync with the
        // activity-scoped copyViewModel. needsReload stays true here, so onDestroyActionMode
        // rebinds every item.
        BackupUtils.restoreNotesAsync(copyViewModel, noteSection.getSelectedNotes());

        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.dismissActionMode();
    }

    private void applyLayoutManager()
    {
        // Called from reloadNotes and onLayoutSelected, possibly before the view exists, so a
        // missing RecyclerView makes it a no-op.
        if(recyclerView == null)
        {
            return;
        }

        if(noteSection.getState() != Section.State.LOADED)
        {
            // Any state other than loaded uses a linear layout manager.
            if(LinearLayoutManager.class.equals(getLayoutManagerClass()) == false)
            {
                LinearLayoutManager uniformLayoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(uniformLayoutManager);
            }
            return;
        }

        // All layout options are read under LayoutType.All. A layout manager is replaced only when
        // its exact class or column count differs from what the option asks for.
        LayoutType layoutType = getLayoutType();
        Layout layout = WeNoteOptions.INSTANCE.getLayout(layoutType);
        switch(layout)
        {
            case List:
                if(LinearLayoutManager.class.equals(getLayoutManagerClass()) == false)
                {
                    LinearLayoutManager uniformLayoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(uniformLayoutManager);
                }
                else if(compactListMode)
                {
                    adapter.notifyDataSetChanged();
                }
                compactListMode = false;
                break;
            case CompactList:
                if(LinearLayoutManager.class.equals(getLayoutManagerClass()) == false)
                {
                    LinearLayoutManager uniformLayoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(uniformLayoutManager);
                }
                else if(compactListMode == false)
                {
                    adapter.notifyDataSetChanged();
                }
                compactListMode = true;
                break;
            case Grid:
                if(GridLayoutManager.class.equals(getLayoutManagerClass())
                        && ObjectUtils.getGridColumnCount(layoutType) == getSpanCount())
                {
                    // the layout manager already applied
                }
                else
                {
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(
                            getContext(), ObjectUtils.getGridColumnCount(layoutType));
                    // Grid uses ArchiveSpanSizeLookup, CompactGrid uses ArchiveSpanSizeLookupAlt,
                    // and StaggeredGrid sets no lookup.
                    gridLayoutManager.setSpanSizeLookup(new ArchiveSpanSizeLookup(this, gridLayoutManager));
                    recyclerView.setLayoutManager(gridLayoutManager);
                }
                break;
            case CompactGrid:
                if(GridLayoutManager.class.equals(getLayoutManagerClass())
                        && ObjectUtils.getGridColumnCount(layoutType) == getSpanCount())
                {
                    // the layout manager already applied
                }
                else
                {
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(
                            getContext(), ObjectUtils.getGridColumnCount(layoutType));
                    gridLayoutManager.setSpanSizeLookup(new ArchiveSpanSizeLookupAlt(this, gridLayoutManager));
                    recyclerView.setLayoutManager(gridLayoutManager);
                }
                break;
            case StaggeredGrid:
                if(StaggeredGridLayoutManager.class.equals(getLayoutManagerClass())
                        && ObjectUtils.getGridColumnCount(layoutType) == getSpanCount())
                {
                    // the layout manager already applied
                }
                else
                {
                    StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                            ObjectUtils.getGridColumnCount(layoutType),
                            StaggeredGridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(staggeredGridLayoutManager);
                }
                break;
            default:
                ObjectUtils.check(false);
                break;
        }
    }

    private void showReminderDialog()
    {
        // The dialog opens with the first active reminder among the selected notes, or an empty
        // None reminder.
        Reminder initialReminder = getSelectedReminder();
        ReminderDialogFragment dialog = ReminderDialogFragment.newInstance(initialReminder);
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), "REMINDER_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(getActivity(), "ReminderDialogFragment");
    }

    private void unarchiveSelectedNotes()
    {
        List<Note> selectedNotes = noteSection.getSelectedNotes();

        List<Long> noteIds = new ArrayList<>();
        for(Note note : selectedNotes)
        {
            noteIds.add(note.getPlainNote().getId());
        }

        // The change arrives as a new emission, so onDestroyActionMode only resets needsReload.
        needsReload = false;
        getMainActivity().dismissActionMode();

        long now = System.currentTimeMillis();
        notesViewModel.updateNotesDeleted(noteIds, now);
        int count = selectedNotes.size();
        String message = getResources().getQuantityString(R.plurals.unarchived_template, count, count);
        // The undo snackbar reuses the same id list, so Undo archives exactly these notes again.
        showUndoSnackbar(noteIds, message);
    }

    private void pinSelectedNotes()
    {
        List<Note> selectedNotes = noteSection.getSelectedNotes();

        List<Long> noteIds = new ArrayList<>();
        for(Note note : selectedNotes)
        {
            noteIds.add(note.getPlainNote().getId());
        }

        needsReload = false;
        getMainActivity().dismissActionMode();

        long now = System.currentTimeMillis();
        // The selected notes leave the archive and are pinned in a single view-model call. The
        // message uses the "unarchived and pinned" plural.
        notesViewModel.unarchiveAndPin(noteIds, now);
        int count = selectedNotes.size();
        String message = getResources().getQuantityString(R.plurals.unarchived_and_pinned_template,
                count, count);
        showUndoSnackbar(noteIds, message);
    }

    /**
     * Records what the adapter currently shows: padding visibility, copies of the notes and the
     * section state. reloadNotes diffs against this snapshot and then calls it again.
     */
    private void saveDisplayState()
    {
        savedHeaderVisible = topSpacingDecoration.isVisible();
        savedFooterVisible = bottomSpacingDecoration.isVisible();
        savedNotes.clear();
        savedNotes.addAll(Note.copy(notes));
        lastLoadState = noteSection.getState();
    }

    private void updateActionModeTitle()
    {
        String title = Integer.toString(noteSection.getSelectedCount());
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.setActionModeTitle(title);
    }

    private void toggleCheckSelected()
    {
        List<Long> noteIds = new ArrayList<>();
        List<Note> notes = noteSection.getSelectedNotes();

        // The new state is true if any selected note is unchecked. A mixed selection becomes all
        // checked; an all-checked selection becomes all unchecked.
        boolean checked = false;
        for(Note note : notes)
        {
            if(note.getPlainNote().isChecked() == false)
            {
                checked = true;
                break;
            }
        }

        List<NoteReminder> notesToSync = new ArrayList<>();
        for(Note note : notes)
        {
            PlainNote plainNote = note.getPlainNote();
            // The in-memory notes are changed too, before the view model persists the change.
            plainNote.setChecked(checked);
            long noteId = plainNote.getId();
            noteIds.add(noteId);

            // Checklist bodies are rewritten when their order changes.
            if(plainNote.getType() != PlainNote.Type.Checklist)
            {
                continue;
            }
            String plainNoteBody = plainNote.getBody();
            // For checklists, ObjectUtils.getExportBody produces the reordered body. Only notes
            // whose stored body differs get a sync entry with the new body and share text.
            String sortedBody = ObjectUtils.getExportBody(note);
            if(ObjectUtils.equalsNullSafe(plainNoteBody, sortedBody))
            {
                continue;
            }

            PlainNote.Type type = plainNote.getType();
            String title = plainNote.getTitle();
            boolean locked = plainNote.isLocked();
            String shareText = ObjectUtils.buildShareText(type, locked, title, sortedBody);
            notesToSync.add(NoteReminder.create(noteId, sortedBody, shareText));
            plainNote.setBody(sortedBody);
            plainNote.setSearchedString(shareText);
        }

        needsReload = false;
        getMainActivity().dismissActionMode();

        long now = System.currentTimeMillis();
        // The ids, the new checked state, the rewritten checklist bodies and one timestamp go to
        // the view model together.
        notesViewModel.updateChecked(noteIds, checked, notesToSync, now);
    }

    private void shareSelectedNote()
    {
        List<Note> selectedNotes = noteSection.getSelectedNotes();
        // Sharing works on exactly one selected note; any other count does nothing.
        if(selectedNotes.size() != 1)
        {
            return;
        }

        Note note = selectedNotes.get(0);
        PlainNote plainNote = note.getPlainNote();
        if(plainNote.isLocked())
        {
            PasswordRepository passwordRepository = PasswordRepository.INSTANCE;
            LiveData<Password> liveData = passwordRepository.getPassword();
            ObjectUtils.observeOnce(liveData, this, password -> {
                showSharePasswordDialog(note, password);
            });
        }
        else
        {
            shareNote(note);
        }
    }

    @Override
    public void deleteReminder()
    {
        // Each selected note has its reminder cleared and alarm refreshed. All of them get the
        // same synced timestamp, which is also passed to clearReminders.
        List<Note> selectedNotes = noteSection.getSelectedNotes();
        List<Long> noteIds = new ArrayList<>();
        long now = System.currentTimeMillis();
        for(Note note : selectedNotes)
        {
            ReminderUtils.clearReminder(note);
            ReminderUtils.refreshReminderAlarm(note);

            PlainNote plainNote = note.getPlainNote();
            plainNote.setSyncedTimestamp(now);
            noteIds.add(plainNote.getId());
        }

        needsReload = false;
        getMainActivity().dismissActionMode();

        notesViewModel.clearReminders(noteIds, Collections.emptyList(), now);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ObjectUtils.trackScreen(getActivity(), "ArchiveFragment");
    }

    public boolean isEmpty()
    {
        // Reflects the list that reloadNotes last applied, not the view model's latest emission.
        return notes.isEmpty();
    }
    
    public void showLayoutDialog()
    {
        // The dialog starts on the layout stored for LayoutType.All, and the choice arrives in
        // onLayoutSelected.
        Layout currentLayout = WeNoteOptions.INSTANCE.getLayout(getLayoutType());
        LayoutDialog dialog = LayoutDialog.newInstanceWithAllLayouts(currentLayout);
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), "LAYOUT_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(getActivity(), "LayoutDialogFragment");
    }
    
    public void refreshAdapter()
    {
        // The adapter is created in onCreateView, so calls made before the view exists are
        // ignored.
        if(adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public long getSectionId(@NonNull NoteSection noteSection)
    {
        // Only one NoteSection is created here, so a constant id is returned for it.
        return 0;
    }

    @Nullable
    @Override
    public Note getCurrentNote()
    {
        return null;
    }

    @Override
    public boolean hasPendingChanges()
    {
        return true;
    }

    @Nullable
    @Override
    public View.OnClickListener getClickListener()
    {
        return null;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View inflatedView = inflater.inflate(R.layout.archive_fragment, container, false);

        recyclerView = inflatedView.findViewById(R.id.recycler_view);
        // The adapter holds three sections in the order added below, and adapter positions count
        // all three.
        adapter = new NoteItemIdAdapter();
        // The top padding section is given 8dp and the bottom one 16dp.
        topSpacingDecoration = new PaddingSectionAdapter(this,
                ObjectUtils.dpToPixelsInt(8), getLayoutType());
        bottomSpacingDecoration = new PaddingSectionAdapter(this,
                ObjectUtils.dpToPixelsInt(16), getLayoutType());
        noteSection = new NoteSection(this, R.layout.archive_empty_section, NoteSection.Type.Archive);
        // Sections in order: top padding, notes, bottom padding.
        adapter.addSection(topSpacingDecoration);
        adapter.addSection(noteSection);
        adapter.addSection(bottomSpacingDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration());

        // The note section starts in LOADING, so both padding sections are hidden and a linear
        // manager is set until the first list arrives.
        noteSection.setState(Section.State.LOADING);
        noteSection.setHasHeader(false);
        noteSection.setHasFooter(false);
        updateLoadingState();
        applyLayoutManager();
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator)recyclerView.getItemAnimator();
        // Change animations are turned off on the item animator, so updated items are rebound
        // without a change animation.
        itemAnimator.setSupportsChangeAnimations(false);
        // Long-press drag starts enabled. onRefresh turns it off while action mode is shown.
        selectionEnabler = new ListItemTouchCallback(false, noteSection);
        itemTouchHelper = new ItemTouchHelper(selectionEnabler);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The initial LOADING state is captured before observing, so the first diff compares the
        // first list against an empty, loading display.
        saveDisplayState();

        LiveData<List<Note>> liveData = notesViewModel.getNotes();
        // The observer is owned by the fragment, not by its view. Removing the old one before
        // observing again prevents a second observer when the view is recreated.
        liveData.removeObservers(this);
        liveData.observe(this, notesObserver);
        MainActivity mainActivity = (MainActivity)getActivity();
        // MainActivity is told that the Archive fragment is now active.
        mainActivity.applyFragmentType(FragmentType.Archive);

        return inflatedView;
    }

    /**
     * Request 1 is the note editor. Result codes RESULT_OK, 2, 4 and 7 go to the saved, trashed,
     * unarchived and deleted handlers. Other codes under request 1 are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            case 1:
                if(resultCode == Activity.RESULT_OK)
                {
                    onNoteSaved(data);
                }
                else if(resultCode == 2)
                {
                    onNoteTrashed(data);
                }
                else if(resultCode == 4)
                {
                    onNoteUnarchived(data);
                }
                else if(resultCode == 7)
                {
                    onNoteDeleted(data);
                }
                break;
            case 12:
            {
                // For request 12 on KITKAT or lower, read permission is revoked for every
                // attachment URI of the single selected note, then action mode ends.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                {
                    Context context = getContext();
                    List<Note> selectedNotes = noteSection.getSelectedNotes();
                    if(selectedNotes.size() == 1)
                    {
                        for(Uri uri : AttachmentUtils.getAttachmentUris(getContext(),
                                selectedNotes.get(0).getAttachments()))
                        {
                            context.revokeUriPermission(uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                }
                MainActivity mainActivity = getMainActivity();
                mainActivity.dismissActionMode();
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onPasswordEntered(int requestCode,
                                  @Nullable Note note)
    {
        // Request 9 locks or unlocks the whole selection. If any note is unlocked, all become
        // locked; otherwise all become unlocked.
        if(requestCode == 9)
        {
            List<Long> noteIds = new ArrayList<>();
            List<Note> selectedNotes = noteSection.getSelectedNotes();
            boolean anyUnlocked = anyUnlocked(selectedNotes);
            List<NoteReminder> notesToSync = new ArrayList<>();
            for(Note selectedNote : selectedNotes)
            {
                PlainNote plainNote = selectedNote.getPlainNote();
                long noteId = plainNote.getId();
                noteIds.add(noteId);

                // Only notes whose state actually changes get a sync entry. Example: with locked A
                // and unlocked B, anyUnlocked is true, so A is skipped and B's body is encrypted.
                if(plainNote.isLocked() != anyUnlocked)
                {
                    String body = plainNote.getPlainBody();
                    if(anyUnlocked)
                    {
                        // The body is encrypted only when locking. When unlocking, getPlainBody is
                        // used as returned.
                        body = PasswordUtils.encrypt(body);
                    }

                    PlainNote.Type type = plainNote.getType();
                    String title = plainNote.getTitle();
                    String shareBody = ObjectUtils.buildShareText(type, anyUnlocked, title, body);
                    notesToSync.add(NoteReminder.create(noteId, body, shareBody));
                }
            }

            needsReload = false;
            getMainActivity().dismissActionMode();

            long now = System.currentTimeMillis();
            notesViewModel.updateLocked(noteIds, anyUnlocked, notesToSync, now);
        }
        else if(requestCode == 10)
        {
            // Request 10 came from opening a locked note, so the editor opens with the note the
            // dialog passed back.
            openNoteEditor(note);
        }
        else if(requestCode == 12)
        {
            // Request 12 came from sharing a locked note, which is shared once the password is
            // accepted.
            shareNote(note);
        }
        else
        {
            ObjectUtils.check(false);
        }
    }

    @Override
    public void onLayoutSelected(@NonNull Layout layout)
    {
        // The layout is stored for LayoutType.All and applied to the RecyclerView right away.
        WeNoteOptions.INSTANCE.setLayout(getLayoutType(), layout);
        applyLayoutManager();
    }

    @Override
    public void onSortSelected(@NonNull SortInfo sortInfo)
    {
        WeNoteOptions.INSTANCE.setArchiveSortInfo(sortInfo);
        // The list may be null before the first emission. Otherwise it is reloaded with sorting,
        // so the new sort takes effect at once.
        List<Note> notes = notesViewModel.getNotes().getValue();
        if (notes != null)
        {
            reloadNotes(notes);
        }
    }

    @Override
    public void updateNote(@NonNull Note note)
    {
    }

    @Override
    public int getSectionSize(@NonNull NoteSection noteSection)
    {
        return 0;
    }

    @Override
    @NonNull
    public List<Note> getSectionNotes(@NonNull NoteSection noteSection)
    {
        // The fragment creates only an Archive section. The live notes field is returned, not a
        // copy.
        ObjectUtils.check(noteSection.getSectionType() == NoteSection.Type.Archive);
        return notes;
    }

    @Override
    public CharSequence getSectionTitle(@NonNull NoteSection noteSection)
    {
        return null;
    }

    @Override
    public int getSectionPosition(@NonNull NoteSection noteSection)
    {
        return 0;
    }

    @Override
    public void bindFooterViewHolder(NoteSection.FooterViewHolder viewHolder)
    {
    }

    @Override
    @Nullable
    public RecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    @Override
    public void onLayoutChanged()
    {
        // With a staggered grid, span assignments are invalidated so items are placed again after
        // a layout change.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof StaggeredGridLayoutManager)
        {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)layoutManager;
            staggeredGridLayoutManager.invalidateSpanAssignments();
        }
    }

    @Override
    public SectionedRecyclerViewAdapter getAdapter()
    {
        return adapter;
    }

    @Override
    @NonNull
    public DateDisplayMode getDateDisplayMode()
    {
        return DateDisplayMode.ACTIVE_DATE_TIME;
    }

    @Override
    @NonNull
    public NoteSectionListener getSectionListener()
    {
        return sectionListener;
    }

    @Override
    @NonNull
    public LayoutType getLayoutType()
    {
        return LayoutType.All;
    }

    @Override
    public boolean isMultiSelectMode()
    {
        return true;
    }

    @Override
    public boolean isDragEnabled()
    {
        // Dragging is allowed exactly while action mode is shown. onItemsSwapped relies on this to
        // end the mode after a drag.
        MainActivity mainActivity = (MainActivity)getActivity();
        return mainActivity.isActionModeShown();
    }

    @Override
    public void onDismissedWithoutSuccess()
    {
        // When a password dialog closes without success, this fragment is reattached to
        // PasswordListenerRegistry.
        PasswordListenerRegistry.attachListener(this);
    }

    @Override
    public void onColorSelected(int requestCode, int color)
    {
        // colorIndex comes from the palette lookup. When ThemeUtils.isColorUnset reports it as not
        // unset, the custom color passed on is 0.
        int colorIndex = indexOfColor(color);
        if(ThemeUtils.isColorUnset(colorIndex) == false)
        {
            color = 0;
        }

        // The resulting index and custom color are saved as the selected defaults, then applied to
        // every selected note.
        WeNoteOptions.setSelectedColorIndex(colorIndex);
        WeNoteOptions.setSelectedCustomColor(color);

        List<Long> noteIds = new ArrayList<>();
        List<Note> selectedNotes = noteSection.getSelectedNotes();
        for(Note note : selectedNotes)
        {
            PlainNote plainNote = note.getPlainNote();
            noteIds.add(plainNote.getId());
        }

        // The color change arrives as a new emission, so onDestroyActionMode does not rebind all
        // items.
        needsReload = false;
        getMainActivity().dismissActionMode();

        long now = System.currentTimeMillis();
        notesViewModel.updateColor(noteIds, colorIndex, color, Collections.emptyList(), now);
    }

    @Override
    public void saveReminder(Reminder reminder)
    {
        List<Note> notesToSave = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Each selected note gets the reminder applied and its alarm refreshed, with one shared
        // synced timestamp. The whole notes, not just their ids, are passed on.
        for(Note note : noteSection.getSelectedNotes())
        {
            ReminderUtils.applyReminder(note, reminder);
            ReminderUtils.refreshReminderAlarm(note);
            note.getPlainNote().setSyncedTimestamp(now);
            notesToSave.add(note);
        }

        needsReload = false;
        getMainActivity().dismissActionMode();

        notesViewModel.updateReminders(notesToSave, Collections.emptyList());
    }

    @Override
    public void onLabelSelected(String label)
    {
        // Every selected note receives the chosen label in one view-model call with one timestamp.
        List<Long> noteIds = new ArrayList<>();
        for(Note note : noteSection.getSelectedNotes())
        {
            noteIds.add(note.getPlainNote().getId());
        }

        needsReload = false;
        getMainActivity().dismissActionMode();

        long now = System.currentTimeMillis();
        notesViewModel.updateLabel(noteIds, label, now);
    }

    @Override
    public boolean isNoteSelectable(@NonNull NoteSection noteSection, int position)
    {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Theme colors are resolved here, before action mode or the status bar needs them.
        resolveThemeColors();

        FragmentActivity activity = getActivity();
        // The view models are scoped to the activity, so other fragments of the same activity that
        // ask the same provider get the same instances.
        ViewModelProvider provider = ViewModelProviders.of(activity);
        notesViewModel = provider.get(NoteListViewModel2.class);
        labelViewModel = provider.get(TabInfoViewModel.class);
        copyViewModel = provider.get(SearchStateViewModel.class);
    }

    public void showSortDialog()
    {
        // The dialog targets request 0, and the chosen sort arrives in onSortSelected.
        SortDialog dialog = SortDialog.newInstanceForFragment(FragmentType.Archive);
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), "SORT_INFO_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(getActivity(), "SortInfoDialogFragment");
    }

    /**
     * The toolbar's sort action (MainActivity).
     */
    public void sort()
    {
        showSortDialog();
    }

    /**
     * The toolbar's layout action (MainActivity).
     */
    public void changeLayout()
    {
        showLayoutDialog();
    }

    /**
     * Every emission passes through here. With sortFirst, the notes are first sorted by the
     * archive sort setting. If sorting yields keys to store, only updateOrders is called and the
     * shown list stays unchanged. The display is refreshed only when a later list sorts with no
     * keys, or when the caller passes false.
     */
    private void reloadNotes(@NonNull List<Note> newNotes, boolean sortFirst)
    {
        if(sortFirst)
        {
            SortInfo sortInfo = WeNoteOptions.INSTANCE.getArchiveSortInfo();
            List<TabInfoItemKey> noteMoveKeys = ObjectUtils.sortNotes(newNotes, sortInfo);
            if(noteMoveKeys.isEmpty() == false)
            {
                notesViewModel.updateOrders(noteMoveKeys);
                return;
            }
        }

        // The contents are replaced in place because getSectionNotes hands out this same list
        // object.
        notes.clear();
        notes.addAll(newNotes);

        // The order matters: the empty check sets the section state, which both the padding
        // visibility and the layout manager choice then read.
        updateEmptyState();
        updateLoadingState();
        applyLayoutManager();

        Section.State state = noteSection.getState();
        boolean oldHeaderVisible = savedHeaderVisible;
        boolean oldFooterVisible = savedFooterVisible;
        boolean headerVisible = topSpacingDecoration.isVisible();
        boolean footerVisible = bottomSpacingDecoration.isVisible();
        List<Note> oldNotes = savedNotes;
        List<Note> notes1 = notes;
        Section.State oldState = lastLoadState;
        // The callback compares the current notes, padding visibility and state with the snapshot.
        // DiffUtil then sends only the differences to the adapter, and the snapshot is refreshed
        // for the next call.
        NoteDiffCallback callback = new NoteDiffCallback(
                headerVisible, oldHeaderVisible,
                footerVisible, oldFooterVisible,
                notes1, oldNotes, state, oldState);
        DiffUtil.calculateDiff(callback).dispatchUpdatesTo(adapter);
        saveDisplayState();

        MainActivity mainActivity = (MainActivity)getActivity();
        // Menu items are refreshed after each applied list.
        mainActivity.updateMenuItems(FragmentType.Archive);
    }
}
