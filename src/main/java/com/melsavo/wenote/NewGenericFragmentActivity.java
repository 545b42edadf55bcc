/*
 * Runs the note editor screen: a title field in the toolbar plus one note fragment, text or
 * checklist, reached through the NoteHost interface. onCreate copies the incoming note as a
 * baseline, takes the fragment type and double-tap mode from saved state or intent extras, and
 * attaches the fragment. The fragment then calls the public methods to read or set the title and
 * refresh the UI. onPause rebuilds the note from the title and fragment and saves it in the
 * background when it changed. Each finishing path returns either the rebuilt note or the baseline
 * under a result code.
 */
package com.melsavo.wenote;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.snackbar.Snackbar;
import com.milo.postNotes.R;
import com.melsavo.wenote.checklist.Checklist;
import com.melsavo.wenote.checklist.NewChecklistFragment;
import com.melsavo.wenote.doubletap.EditCallback;
import com.melsavo.wenote.doubletap.ItemTouchListener;
import com.melsavo.wenote.font.Typefaces;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.model.TimestampViewModel;
import com.melsavo.wenote.note.NewNoteFragment;
import com.melsavo.wenote.note.NoteSaveTask;
import com.melsavo.wenote.password.PasswordUtils;
import com.melsavo.wenote.repository.BackupSync;
import com.melsavo.wenote.ui.Focused;
import com.melsavo.wenote.ui.FocusedInfo;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.List;

/**
 * The two dialog listener interfaces supply the callbacks further down: onDialogPositive and
 * onDialogCancelled for the confirm dialogs, and onDeleteConfirmed and onKeepConfirmed for the
 * checked-items question.
 */
public class NewGenericFragmentActivity extends AppCompatActivity
                                        implements DeleteDialogListener, RequestDialogListener
{
    // region Fields
    private final DoubleTapHintRunnable doubleTapHintRunnable = new DoubleTapHintRunnable();
    /**
     * Each ItemTouchListener built in setDoubleTapEnabled gets this callback together with the
     * hint runnable; this one ends read-only mode through editNote().
     */
    private final NoteEditCallback noteEditCallback = new NoteEditCallback();
    /**
     * The focus listener in setupTitle attaches this watcher only while the title has focus, so
     * text set in code while the field is unfocused does not freeze the title.
     */
    private final TitleWatcher titleWatcher = new TitleWatcher();
    /**
     * Watches the view model's timestamp LiveData; each positive value it receives is stored in
     * noteId.
     */
    private final IdObserver idObserver = new IdObserver();

    /**
     * The current fragment. switchNoteType replaces it, and onCreate looks it up again after the
     * activity is recreated.
     */
    private NoteHost fragment;
    /**
     * Passed into every NoteSaveTask started from onPause, and observed for the id that ends up in
     * noteId.
     */
    private TimestampViewModel viewModel;

    private EditText titleEditText;
    private Snackbar snackbar;
    private View doubleTapToEditView;
    private View readonlyView;

    /**
     * Baseline copy of the intent's note, taken in onCreate. finish and onPause compare rebuilt
     * notes against it. The cancel, delete and restore paths return it as it is. buildNote falls
     * back to its values when the editor is empty.
     */
    private Note note;
    /**
     * Zero until IdObserver receives a positive value. Once positive, every rebuilt note gets this
     * id, and both finish and onPause treat the note as changed. onSaveInstanceState stores it
     * under ON_PAUSE_ID_KEY.
     */
    private long noteId;
    /**
     * True while the note is shown read-only behind the double-tap overlay. editNote() clears it,
     * and it survives recreation through DOUBLE_TAP_TO_EDIT_KEY.
     */
    private boolean doubleTapToEdit;
    /**
     * Decides the enabled state of the title, the read-only overlay and which menu items are
     * visible. Only moveToTrash and restoreNote change it after onCreate.
     */
    private FragmentType fragmentType;
    /**
     * Once true, setTitleText ignores calls, so loaded or typed titles are never overwritten.
     */
    private boolean titleFrozen = false;

    /**
     * Theme colours are resolved by loadThemeColors in onCreate, before any view is inflated, and
     * are then used by updateTitleColor and showSnackbar.
     */
    private int primaryTitleTextColor;
    private int secondaryTitleTextColor;

    private int snackbarActionTextColor;
    private int titleHighlightColor;

    /**
     * All menu items stay null until onCreateOptionsMenu fills them together. For that reason
     * updateForFragmentType and setDoubleTapEnabled check a single item for null before touching
     * the rest.
     */
    private MenuItem pinMenuItem;
    private MenuItem checkMenuItem;
    private MenuItem editMenuItem;
    private MenuItem lockMenuItem;
    private MenuItem shareMenuItem;
    private MenuItem checkboxesMenuItem;
    private MenuItem archiveMenuItem;
    private MenuItem deleteMenuItem;
    private MenuItem cancelMenuItem;
    private MenuItem restoreMenuItem;
    private MenuItem deleteForeverMenuItem;
    private MenuItem restoreBackupMenuItem;
    // endregion

    public void focusTitle()
    {
        titleEditText.requestFocus();
    }

    public void clearTitleFocus()
    {
        titleEditText.clearFocus();
    }

    public FocusedInfo getFocusedInfo()
    {
        // Returns null whenever the title lacks focus. When it has focus, the result uses type
        // Title, index -1, and the selection bounds. For example, a cursor after the fifth
        // character gives start 5 and end 5.
        if (titleEditText.isFocused())
        {
            Focused titleFocused = Focused.newInstance
                (
                    titleEditText.getSelectionStart(),
                    titleEditText.getSelectionEnd()
                );

            return FocusedInfo.newInstance(FocusedInfo.Type.Title, -1, titleFocused);
        }

        return null;
    }

    public String getTitleText()
    {
        return titleEditText.getText().toString();
    }

    public boolean isDoubleTapToEdit()
    {
        return doubleTapToEdit;
    }

    public boolean isTitleFrozen()
    {
        return titleFrozen;
    }

    public void finishWithUnarchive()
    {
        // The rebuilt note, not the baseline, goes back with result code 4. Calling super.finish()
        // skips the overriding finish() and its comparison, so the flag is cleared here.
        Note note = getNoteSnapshot();
        if (note == null)
        {
            ObjectUtils.check(false);
        }

        Intent intent = new Intent();
        intent.putExtra("INTENT_EXTRA_NOTE", note);
        setResult(4, intent);
        WeNoteOptions.setNoteEditorOpen(false);
        super.finish();
    }

    public void moveToTrash()
    {
        // Moves the screen into Trash mode: this disables the title, shows the read-only overlay
        // and swaps in the trash menu items.
        fragmentType = FragmentType.Trash;
        updateForFragmentType(fragmentType);
    }

    public void showDoubleTapHint()
    {
        showSnackbar(getString(R.string.double_tap_to_edit), 0,  true, null);
    }

    public void showCantEditMessage()
    {
        // In Backup mode a plain message is shown. Any other caller is expected to be in Trash
        // mode, and there the snackbar offers a Restore action that runs restoreNote(false).
        if (fragmentType == FragmentType.Backup)
        {
            showSnackbar(getString(R.string.cant_edit_in_backup), 0, false, null);
        }
        else
        {
            ObjectUtils.check(fragmentType == FragmentType.Trash);
            showSnackbar
            (
                getString(R.string.cant_edit_in_trash),
                R.string.action_restore,
                false,
                v ->
                {
                    restoreNote(false);
                    ObjectUtils.logEvent("NewGenericFragmentActivity", "snackbar", "restore");
                }
            );
        }
    }

    public void updateUi()
    {
        // Called back by the fragment. It returns early, logging an event, while the fragment or
        // its note is null, so updateTitleColor never sees a null fragment from here.
        if (fragment == null)
        {
            ObjectUtils.logEvent("NewGenericFragmentActivity", "updateUIBasedOnCheck", "fatal_0");
            return;
        }

        if (fragment.getNote() == null)
        {
            ObjectUtils.logEvent("NewGenericFragmentActivity", "updateUIBasedOnCheck", "fatal_1");
            return;
        }

        updateTitleColor();
    }

    private void toggleChecked()
    {
        fragment.toggleChecked();
    }

    private void lockNote()
    {
        fragment.lock();
    }

    /**
     * The type changes before fragment.restoreNote() restores the note, so the title and menu
     * become editable first.
     */
    private void restoreNote(boolean withMessage)
    {
        // Switching the type first re-enables the title and menu, and only then does the fragment
        // restore its note.
        fragmentType = FragmentType.Notes;
        updateForFragmentType(fragmentType);

        fragment.restoreNote(withMessage);
    }

    private void pinNote()
    {
        fragment.pin();
    }

    public void setTitleText(String text)
    {
        // A frozen title ignores text set from outside, such as an automatic title from the
        // fragment. An unfrozen one takes the text and gets the search keyword highlighted again.
        if (!titleFrozen)
        {
            titleEditText.setText(text);
            highlightSearch(titleEditText.getText());
        }
    }

    private Note getNoteSnapshot()
    {
        // With fork false, buildNote writes into the fragment's own note object and returns it. It
        // returns null when the editor and the baseline are both empty.
        return buildNote(true, false);
    }

    private Note getNoteCopy()
    {
        // Forks a copy, so the note handed to the background save in onPause is not the object the
        // fragment keeps editing.
        return buildNote(true, true);
    }

    public void editNote()
    {
        // The persistent double-tap hint snackbar is dismissed first. Then the flag, the overlay
        // and the fragment's read-only state all switch off together.
        if (snackbar != null)
        {
            snackbar.dismiss();
            snackbar = null;
        }
        doubleTapToEdit = false;
        setDoubleTapEnabled(doubleTapToEdit);
        fragment.setReadOnly(doubleTapToEdit);
    }

    // region Calls from the note fragments

    public void edit()
    {
        editNote();
    }

    public String getNoteTitle()
    {
        return getTitleText();
    }

    public void setNoteTitle(String text)
    {
        setTitleText(text);
    }

    /**
     * A frozen title was typed or loaded, so auto-title leaves it alone.
     */
    public boolean isTitleModified()
    {
        // Reports the frozen flag, so the fragment leaves a loaded or typed title alone.
        return isTitleFrozen();
    }

    /**
     * Read-only here means the double-tap-to-edit mode, which editNote() ends.
     */
    public boolean isReadOnly()
    {
        // Read-only mode and selection mode both report the double-tap flag.
        return isDoubleTapToEdit();
    }

    public boolean isSelectionMode()
    {
        return isDoubleTapToEdit();
    }

    /**
     * A single tap on a read-only note shows the double-tap hint.
     */
    public void handleSingleTap()
    {
        showDoubleTapHint();
    }

    public void handleChecklistTap()
    {
        showDoubleTapHint();
    }

    public void onReadOnlyViewClicked()
    {
        // A tap on the overlay in Trash or Backup mode explains why editing is blocked.
        showCantEditMessage();
    }

    public void onTopLayoutClicked()
    {
        clearTitleFocus();
    }

    public void onEditorDone()
    {
        clearTitleFocus();
    }

    public void onEditorUpdated()
    {
        updateUi();
    }

    public void onNoteChanged()
    {
        updateUi();
    }

    public void refreshCheckedState()
    {
        updateUi();
    }

    /**
     * Undoing a restore puts the note back into the trash.
     */
    public void onRestoreUndone()
    {
        // Undoing a restore turns the screen back to Trash mode; the fragment keeps its own note
        // state.
        moveToTrash();
    }

    /**
     * A pinned note cannot stay archived, so the note leaves the archive.
     */
    public void onArchivedNotePinned()
    {
        // Pinning an archived note ends the screen through the unarchive result.
        finishWithUnarchive();
    }

    // endregion

    public void showDeleteForeverDialog()
    {
        // Request code 22 comes back through onDialogPositive and leads to finishWithDelete. The
        // plural string is built for a count of 1.
        ConfirmDialog.newInstance
        (
            null,
            getResources().getQuantityString(R.plurals.delete_forever_template, 1, 1),
            getString(R.string.delete),
            getString(android.R.string.cancel),
            22
        ).show(getSupportFragmentManager(), "GENERIC_CONFIRM_DIALOG_FRAGMENT");
    }

    public void showSnackbar
    (
        String text,
        int actionText,
        boolean persist,
        View.OnClickListener l
    )
    {
        // The action text is applied only when a listener is given, so callers pass 0 when there
        // is none. A persistent snackbar is kept so that dispatchTouchEvent or editNote can
        // dismiss it later. A non-persistent one clears the field, and any earlier persistent
        // snackbar is no longer tracked.
        Snackbar snackbar = Snackbar.make
        (
            findViewById(R.id.content),
            text,
            Snackbar.LENGTH_LONG
        );

        snackbar.setActionTextColor(snackbarActionTextColor);

        if (l != null)
        {
            snackbar.setAction(actionText, l);
        }

        snackbar.show();

        if (persist)
        {
            this.snackbar = snackbar;
        }
        else
        {
            this.snackbar = null;
        }
    }

    @Override
    public void onDialogPositive(int requestCode)
    {
        // Code 21 comes from showRestoreBackupDialog and code 22 from showDeleteForeverDialog. Any
        // other code goes to ObjectUtils.check(false).
        if (requestCode == 21)
        {
            finishWithRestore();
        }
        else if (requestCode == 22)
        {
            finishWithDelete();
        }
        else
        {
            ObjectUtils.check(false);
        }
    }

    @Override
    public void onDialogCancelled(int requestCode)
    {
        // Cancellations are handed to DialogResultDispatcher together with their request code.
        DialogResultDispatcher.dispatchResult(this, requestCode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // On touch down, a touch above the top edge of a kept snackbar dismisses it. For example,
        // with the snackbar top at y 1700, a touch at 400 dismisses it and a touch at 1750 does
        // not. The fragment also sees every down event before normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (snackbar != null)
            {
                View snackbarView = snackbar.getView();

                if (    snackbarView != null &&
                        ev.getY() < snackbarView.getY())
                {
                    snackbar.dismiss();
                    snackbar = null;
                }
            }

            fragment.dispatchTouchEvent(ev);
        }

        try
        {
            // An IllegalArgumentException from normal dispatch is logged, and the event is still
            // reported as handled.
            return super.dispatchTouchEvent(ev);
        }
        catch (IllegalArgumentException e)
        {
            Log.e("NewGenericFragmentActivity", "", e);
            ObjectUtils.logEvent("NewGenericFragmentActivity", "dispatchTouchEvent", "fatal");
        }

        return true;
    }

    @Override
    public void finish()
    {
        try
        {
            // A null snapshot means the editor and the baseline are both empty, so the result
            // stays RESULT_CANCELED.
            Note note = getNoteSnapshot();
            boolean isIdentical = true;

            // Compare current note copy with the note copy from starting
            // time.
            if (note != null)
            {
                // A positive noteId means a background save already ran during a pause, so the
                // note counts as changed even if it equals the baseline.
                if (ObjectUtils.isPositive(this.noteId))
                {
                    isIdentical = false;
                }
                else if(!this.note.equals(note))
                {
                    isIdentical = false;

                    if (fragmentType == FragmentType.Trash)
                    {
                        ObjectUtils.check(false);
                    }

                    if (fragmentType == FragmentType.Backup)
                    {
                        ObjectUtils.check(false);
                    }
                }
            }

            if (isIdentical)
            {
                // An unchanged note tells the caller there is nothing to update.
                setResult(RESULT_CANCELED);
            }
            else
            {
                Intent data = new Intent();
                data.putExtra("INTENT_EXTRA_NOTE", note);
                setResult(RESULT_OK, data);
            }
        }
        finally
        {
            // The finally block clears the editor-open flag even when building the snapshot
            // throws.
            WeNoteOptions.setNoteEditorOpen(false);
        }

        super.finish();
    }

    private void finishWithArchive()
    {
        // Returns the rebuilt note with result code 3, bypassing the overriding finish().
        Note note = getNoteSnapshot();
        if (note == null)
        {
            ObjectUtils.check(false);
        }

        Intent intent = new Intent();
        intent.putExtra("INTENT_EXTRA_NOTE", note);
        setResult(3, intent);
        WeNoteOptions.setNoteEditorOpen(false);
        super.finish();
    }

    private void archiveAndFinish()
    {
        // Reads the archived flag from the baseline, not from the fragment, so the action toggles
        // the state the note was opened with.
        if (note.getPlainNote().isArchived())
        {
            finishWithUnarchive();
        }
        else
        {
            finishWithArchive();
        }
    }

    private void cancelEdit()
    {
        try
        {
            // Discards the edits. A restore-from-trash result takes priority; otherwise a result
            // is set only when a background save already produced a positive noteId.
            if (!restoreFromTrash())
            {
                if (ObjectUtils.isPositive(noteId))
                {
                    // If the baseline already had an id, returning it with RESULT_OK reverts the
                    // stored note. If the note was new, the baseline takes the saved id and goes
                    // back with code 7.
                    if (ObjectUtils.isPositive(note.getPlainNote().getId()))
                    {
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_EXTRA_NOTE", note);
                        setResult(RESULT_OK, intent);
                    }
                    else
                    {
                        note.getPlainNote().setId(noteId);

                        Intent intent = new Intent();
                        intent.putExtra("INTENT_EXTRA_NOTE", note);
                        setResult(7, intent);
                    }
                }
            }
        }
        finally
        {
            WeNoteOptions.setNoteEditorOpen(false);
        }

        super.finish();
        // The slide-discard animation is set after super.finish(), replacing the default exit
        // transition.
        overridePendingTransition(0, R.anim.slide_discard);
    }

    private void finishWithDelete()
    {
        // Returns the baseline, not the edited note, with code 7.
        Intent intent = new Intent();
        intent.putExtra("INTENT_EXTRA_NOTE", note);
        setResult(7, intent);
        WeNoteOptions.setNoteEditorOpen(false);
        super.finish();
    }

    private void finishWithRestore()
    {
        // Returns the baseline with code 6 after the restore-backup confirmation.
        Intent intent = new Intent();
        intent.putExtra("INTENT_EXTRA_NOTE", note);
        setResult(6, intent);
        WeNoteOptions.setNoteEditorOpen(false);
        super.finish();
    }

    private void deleteAndFinish()
    {
        // Returns the rebuilt note with code 2, so edits made before deleting travel with it.
        Note note = getNoteSnapshot();
        if (note == null)
        {
            ObjectUtils.check(false);
        }

        Intent intent = new Intent();
        intent.putExtra("INTENT_EXTRA_NOTE", note);
        setResult(2, intent);
        WeNoteOptions.setNoteEditorOpen(false);
        super.finish();
    }

    private boolean restoreFromTrash()
    {
        Note forkNote = fragment.getNote();

        // True only when the baseline was trashed but the fragment's note no longer is. In that
        // case the baseline's trash flag and timestamp are cleared and it goes back with
        // RESULT_OK, keeping the restore but dropping other edits.
        if (!forkNote.getPlainNote().isTrashed() && note.getPlainNote().isTrashed())
        {
            Intent intent = new Intent();
            note.getPlainNote().setTrashed(false);
            note.getPlainNote().setTrashedTimestamp(0);
            intent.putExtra("INTENT_EXTRA_NOTE", note);
            setResult(RESULT_OK, intent);
            return true;
        }

        return false;
    }

    private void loadThemeColors()
    {
        // One TypedValue is reused, so each colour is read from data right after its own
        // resolveAttribute call.
        TypedValue value = new TypedValue();
        Resources.Theme theme = getTheme();

        theme.resolveAttribute(R.attr.primaryTitleTextColor, value, true);
        primaryTitleTextColor = value.data;

        theme.resolveAttribute(R.attr.secondaryTitleTextColor, value, true);
        secondaryTitleTextColor = value.data;

        theme.resolveAttribute(R.attr.snackbarActionTextColor, value, true);
        snackbarActionTextColor = value.data;

        theme.resolveAttribute(R.attr.titleHighlightColor, value, true);
        titleHighlightColor = value.data;
    }

    private void setupTitle()
    {
        // Next on the keyboard moves focus into the note content and consumes the action. Every
        // other action returns false and keeps its default handling.
        titleEditText.setOnEditorActionListener
        (
            (TextView v, int actionId, KeyEvent event) ->
            {
                // Next on the keyboard is consumed here after fragment.focusContent() runs, so
                // the default focus move does not happen.
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    fragment.focusContent();
                    return true;
                }

                return false;
            }
        );

        // Typing freezes the title only while the field has focus, because the watcher is attached
        // and detached with focus.
        titleEditText.setOnFocusChangeListener
        (
            (View v, boolean hasFocus) ->
            {
                if (hasFocus)
                {
                    titleEditText.addTextChangedListener(titleWatcher);
                }
                else
                {
                    titleEditText.removeTextChangedListener(titleWatcher);
                }
            }
        );

        ObjectUtils.setTypefaceRecursive(titleEditText, Typefaces.getBoldTypeface());

        PlainNote plainNote = note.getPlainNote();

        // A saved note, or a new one that already has a title, loads that title and freezes it. A
        // new note with only body text or attachments is frozen with an empty title. A wholly
        // empty new note stays unfrozen, so the fragment can still fill the title in.
        if (ObjectUtils.hasValidNoteId(note))
        {
            titleEditText.setText(plainNote.getTitle());
            highlightSearch(titleEditText.getText());
            titleFrozen = true;
        }
        else if (!ObjectUtils.isBlank(plainNote.getTitle()))
        {
            titleEditText.setText(plainNote.getTitle());
            highlightSearch(titleEditText.getText());
            titleFrozen = true;
        }
        else if (   !ObjectUtils.isBlank(plainNote.getBody()) ||
                    !note.getAttachments().isEmpty())
        {
            titleFrozen = true;
        }
    }

    private boolean isEditable()
    {
        // Only notes with a valid id can start in double-tap read-only mode.
        return ObjectUtils.hasValidNoteId(note);
    }

    private Note getNote(boolean creation)
    {
        // Builds from the fragment's live note with no emptiness check and no timestamp update.
        return buildNote(creation, false);
    }

    private Note buildNote(boolean creation, boolean fork)
    {
        // Merges the toolbar title and the fragment's body into one note. Text notes take the
        // fragment's body text; checklist notes serialise the checklists of the fragment's live
        // note. With fork true a copy is filled, otherwise the fragment's own note.
        Note note;

        if (fork)
        {
            note = fragment.getNote().copy();
        }
        else
        {
            note = fragment.getNote();
        }

        PlainNote plainNote = note.getPlainNote();

        PlainNote.Type noteType = plainNote.getType();
        String title = getTitleText();
        String body;

        if (noteType == PlainNote.Type.Text)
        {
            body = fragment.getBodyText();
        }
        else
        {
            ObjectUtils.check(noteType == PlainNote.Type.Checklist);

            body = ObjectUtils.checklistsToTextOrNull(fragment.getNote().getPlainNote().getChecklists());
        }

        if (creation)
        {
            List<Attachment> checkIfEmptyAttachments = note.getAttachments();
            List<Recording> checkIfEmptyRecordings = note.getRecordings();

            // An empty editor falls back to the baseline's type, title, body, attachments and
            // recordings. For example, a note opened with a body that the user then clears still
            // yields the baseline's body.
            if (ObjectUtils.isBlank(title) && ObjectUtils.isBlank(body) &&
                    checkIfEmptyAttachments.isEmpty() && checkIfEmptyRecordings.isEmpty())
            {
                noteType = this.note.getPlainNote().getType();
                title = this.note.getPlainNote().getTitle();
                body = this.note.getPlainNote().getPlainBody();
                checkIfEmptyAttachments = this.note.getAttachments();
                checkIfEmptyRecordings = this.note.getRecordings();
            }

            // If the baseline is empty too, null is returned. finish then reports RESULT_CANCELED
            // and onPause saves nothing.
            if (ObjectUtils.isBlank(title) && ObjectUtils.isBlank(body) &&
                    checkIfEmptyAttachments.isEmpty() && checkIfEmptyRecordings.isEmpty())
            {
                return null;
            }
            else
            {
                // Whichever lists were chosen, the fragment's or the baseline's, are written back
                // onto the built note.
                note.setAttachments(checkIfEmptyAttachments);
                note.setRecordings(checkIfEmptyRecordings);
            }
        }

        plainNote.setType(noteType);
        plainNote.setTitle(title);
        plainNote.setLocked(fragment.isLocked());

        // The lock state comes from the fragment. A locked note stores its body encrypted through
        // PasswordUtils.
        if (plainNote.isLocked())
        {
            plainNote.setBody(PasswordUtils.encrypt(body));
        }
        else
        {
            plainNote.setBody(body);
        }

        // The searched string is built from the stored body, which is the encrypted one when the
        // note is locked.
        plainNote.setSearchedString(ObjectUtils.buildShareText(plainNote.getType(), plainNote.isLocked(), plainNote.getTitle(), plainNote.getBody()));

        if (creation)
        {
            // The modified timestamp moves only on creation builds whose content differs from the
            // baseline.
            if (Note.isModified(this.note, note))
            {
                long current = System.currentTimeMillis();
                note.getPlainNote().setModifiedTimestamp(current);
            }
        }

        // Once a background save has produced an id, every build carries it, including builds of
        // notes that were new.
        if (ObjectUtils.isPositive(noteId))
        {
            note.getPlainNote().setId(noteId);
        }

        return note;
    }

    private void applyTheme(Context context)
    {
        // Applied before super.onCreate and setContentView, so the inflated views pick up the
        // chosen theme.
        context.setTheme(ThemeUtils.getCurrentThemeStyle(ThemeType.Main));
    }

    private void highlightSearch(Editable editable)
    {
        String searched = note.getPlainNote().getSearchedKeyword();

        // Highlighting needs a searched keyword, non-blank text and a Spannable. Old highlights
        // are removed first, so repeated watcher calls do not stack them.
        if (    !ObjectUtils.isBlank(searched) &&
                !ObjectUtils.isBlank(editable.toString()) &&
                (editable instanceof Spannable))
        {
            ObjectUtils.removeHighlights(editable);
            ObjectUtils.highlightText(editable, searched, titleHighlightColor);
        }
    }

    private void updateForFragmentType(FragmentType fragmentType)
    {
        // Trash and Backup disable the title and show the overlay, whose click explains why
        // editing is blocked. Notes and Archive enable the title and show the same menu set. Trash
        // adds Restore and Delete forever; Backup shows only Restore backup.
        if (fragmentType == FragmentType.Trash)
        {
            titleEditText.setEnabled(false);
            updateTitleColor();

            // The menu may not exist yet when onCreate runs this; onCreateOptionsMenu calls it
            // again once the items are found.
            if (pinMenuItem != null)
            {
                pinMenuItem.setVisible(false);
                checkMenuItem.setVisible(false);
                lockMenuItem.setVisible(false);
                shareMenuItem.setVisible(false);
                checkboxesMenuItem.setVisible(false);
                archiveMenuItem.setVisible(false);
                deleteMenuItem.setVisible(false);
                cancelMenuItem.setVisible(false);
                restoreMenuItem.setVisible(true);
                deleteForeverMenuItem.setVisible(true);
                restoreBackupMenuItem.setVisible(false);
            }

            readonlyView.setVisibility(View.VISIBLE);
            readonlyView.setOnClickListener((View v) -> showCantEditMessage());
        }
        else if (fragmentType == FragmentType.Notes)
        {
            titleEditText.setEnabled(true);
            updateTitleColor();

            if (pinMenuItem != null)
            {
                pinMenuItem.setVisible(true);
                checkMenuItem.setVisible(true);
                lockMenuItem.setVisible(true);
                shareMenuItem.setVisible(true);
                checkboxesMenuItem.setVisible(true);
                archiveMenuItem.setVisible(true);
                deleteMenuItem.setVisible(true);
                cancelMenuItem.setVisible(true);
                restoreMenuItem.setVisible(false);
                deleteForeverMenuItem.setVisible(false);
                restoreBackupMenuItem.setVisible(false);
            }

            readonlyView.setVisibility(View.GONE);
            readonlyView.setOnClickListener(null);
        }
        else if (fragmentType == FragmentType.Archive)
        {
            titleEditText.setEnabled(true);
            updateTitleColor();

            if (pinMenuItem != null)
            {
                pinMenuItem.setVisible(true);
                checkMenuItem.setVisible(true);
                lockMenuItem.setVisible(true);
                shareMenuItem.setVisible(true);
                checkboxesMenuItem.setVisible(true);
                archiveMenuItem.setVisible(true);
                deleteMenuItem.setVisible(true);
                cancelMenuItem.setVisible(true);
                restoreMenuItem.setVisible(false);
                deleteForeverMenuItem.setVisible(false);
                restoreBackupMenuItem.setVisible(false);
            }

            readonlyView.setVisibility(View.GONE);
            readonlyView.setOnClickListener(null);
        }
        else if (fragmentType == FragmentType.Backup)
        {
            titleEditText.setEnabled(false);
            updateTitleColor();

            if (pinMenuItem != null)
            {
                pinMenuItem.setVisible(false);
                checkMenuItem.setVisible(false);
                lockMenuItem.setVisible(false);
                shareMenuItem.setVisible(false);
                checkboxesMenuItem.setVisible(false);
                archiveMenuItem.setVisible(false);
                deleteMenuItem.setVisible(false);
                cancelMenuItem.setVisible(false);
                restoreMenuItem.setVisible(false);
                deleteForeverMenuItem.setVisible(false);
                restoreBackupMenuItem.setVisible(true);
            }

            readonlyView.setVisibility(View.VISIBLE);
            readonlyView.setOnClickListener((View v) -> showCantEditMessage());
        }
        else
        {
            ObjectUtils.check(false);
        }
    }

    private void toggleCheckboxes()
    {
        // A text note is converted directly. A checklist with no checked items is converted too.
        // Otherwise a dialog is shown with the checked count, for example 3 of 5 items gives 3.
        Note note = getNote(false);
        ObjectUtils.check(note != null);

        PlainNote plainNote = note.getPlainNote();
        PlainNote.Type noteType = note.getPlainNote().getType();

        if (plainNote.getType() == PlainNote.Type.Text)
        {
            switchNoteType(note, false);
        }
        else
        {
            int count = 0;
            for (Checklist checklist : plainNote.getChecklists())
            {
                if (checklist.isChecked())
                {
                    ++count;
                }
            }

            if (count == 0)
            {
                switchNoteType(note, false);
            }
            else
            {
                // Ask what to do with the checked items before hiding the checkboxes.
                DeleteCheckedDialog.newInstance(count).show
                (
                    getSupportFragmentManager(),
                    "CONFIRM_DELETE_CHECKED_ITEM_DIALOG_FRAGMENT"
                );
            }
        }

    }

    @SuppressWarnings("ConstantConditions")
    private void switchNoteType(Note note, boolean confirmed)
    {
        PlainNote plainNote = note.getPlainNote();
        String plainBody = plainNote.getPlainBody();
        boolean checked = plainNote.isChecked();
        String body;

        // Text becomes a checklist by parsing the plain body with the note's checked flag. A
        // checklist becomes text, with confirmed passed on to checklistsToText.
        if (plainNote.getType() == PlainNote.Type.Text)
        {
            List<Checklist> checklists = ObjectUtils.parseChecklists(plainBody, checked);
            body = ObjectUtils.checklistsToTextOrNull(checklists);
            plainNote.setType(PlainNote.Type.Checklist);
        }
        else
        {
            body = ObjectUtils.checklistsToText(plainNote.getChecklists(), confirmed);
            plainNote.setType(PlainNote.Type.Text);
        }

        // The new body is encrypted again when the note is locked, and the searched string is
        // rebuilt from it.
        if (plainNote.isLocked())
        {
            plainNote.setBody(PasswordUtils.encrypt(body));
        }
        else
        {
            plainNote.setBody(body);
        }

        plainNote.setSearchedString(ObjectUtils.buildShareText(plainNote.getType(), plainNote.isLocked(), plainNote.getTitle(), plainNote.getBody()));

        PlainNote.Type finalNoteType = plainNote.getType();
        // The converted note goes into the intent's extras under the same key, so the new fragment
        // starts from it instead of the original.
        Bundle bundle = getIntent().getExtras();
        bundle.putParcelable("INTENT_EXTRA_NOTE", note);

        if (finalNoteType == PlainNote.Type.Text)
        {
            fragment = NewNoteFragment.newInstance(bundle);
        }
        else
        {
            ObjectUtils.check(finalNoteType == PlainNote.Type.Checklist);
            fragment = NewChecklistFragment.newInstance(bundle);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replacing the content container drops the old fragment. The field now points at the new
        // one for every later call.
        transaction.replace(R.id.content, (Fragment)fragment);
        transaction.commit();
    }

    private void setDoubleTapEnabled(boolean enabled)
    {
        // The overlay covers the title. One ItemTouchListener, given the title field, the hint
        // runnable and the edit callback, handles both clicks and touches on it. Disabling clears
        // both listeners.
        if (enabled)
        {
            if (editMenuItem != null)
            {
                editMenuItem.setVisible(true);
            }
            doubleTapToEditView.setVisibility(View.VISIBLE);
            ItemTouchListener l = new ItemTouchListener(titleEditText, doubleTapHintRunnable, noteEditCallback);
            doubleTapToEditView.setOnClickListener(l);
            doubleTapToEditView.setOnTouchListener(l);
        }
        else
        {
            if (editMenuItem != null)
            {
                editMenuItem.setVisible(false);
            }
            doubleTapToEditView.setVisibility(View.GONE);
            doubleTapToEditView.setOnClickListener(null);
            doubleTapToEditView.setOnTouchListener(null);
        }
    }

    private void showRestoreBackupDialog()
    {
        // Request code 21 comes back through onDialogPositive and leads to finishWithRestore.
        ConfirmDialog.newInstanceFromResources
        (
            0,
            R.string.restore_this_note_message,
            R.string.action_restore_backup,
            android.R.string.cancel,
            21
        ).show(getSupportFragmentManager(), "GENERIC_CONFIRM_DIALOG_FRAGMENT");
    }

    private void shareNote()
    {
        fragment.share();
    }

    private void updateTitleColor()
    {
        // Trash and Backup always use the secondary colour. In other modes a checked note gets the
        // secondary colour with strike-through, and an unchecked one the primary colour without
        // it. The strike flag is OR'd in or masked out, so other paint flags are kept.
        Note note = fragment.getNote();

        if (note == null)
        {
            return;
        }

        // Read-only notes always use the secondary color; checked notes are struck through.
        if (fragmentType == FragmentType.Trash || fragmentType == FragmentType.Backup)
        {
            if (note.getPlainNote().isChecked())
            {
                titleEditText.setTextColor(secondaryTitleTextColor);
                titleEditText.setPaintFlags(titleEditText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else
            {
                titleEditText.setTextColor(secondaryTitleTextColor);
                titleEditText.setPaintFlags(titleEditText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }
        else
        {
            if (note.getPlainNote().isChecked())
            {
                titleEditText.setTextColor(secondaryTitleTextColor);
                titleEditText.setPaintFlags(titleEditText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else
            {
                titleEditText.setTextColor(primaryTitleTextColor);
                titleEditText.setPaintFlags(titleEditText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }
    }

    @Override
    public void onDeleteConfirmed()
    {
        // Both confirmation answers convert the checklist to text: here with confirmed false, and
        // in onKeepConfirmed with true.
        Note note = getNote(false);
        ObjectUtils.check(note != null);

        switchNoteType(note, false);
    }

    @Override
    public void onKeepConfirmed()
    {
        Note note = getNote(false);
        ObjectUtils.check(note != null);

        switchNoteType(note, true);
    }

    @Override
    public void onBackPressed()
    {
        // While fragment.onBackPressed() is true, the back press is swallowed.
        if (fragment.onBackPressed())
        {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The theme must come before super.onCreate, and the colours must be loaded before views
        // need them.
        applyTheme(this);
        super.onCreate(bundle);
        WeNoteOptions.setNoteEditorOpen(true);
        loadThemeColors();

        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        // The baseline is a copy, so edits made through the fragment's note never change it.
        note = ((Note)args.getParcelable("INTENT_EXTRA_NOTE")).copy();

        if (bundle != null)
        {
            // After recreation, the four saved values replace whatever the intent would give.
            titleFrozen = bundle.getBoolean("TITLE_FREEZE_KEY");
            noteId = bundle.getLong("ON_PAUSE_ID_KEY", 0);
            fragmentType = bundle.getParcelable("FRAGMENT_TYPE_KEY");
            doubleTapToEdit = bundle.getBoolean("DOUBLE_TAP_TO_EDIT_KEY");
        }
        else
        {
            fragmentType = args.getParcelable("INTENT_EXTRA_FRAGMENT_TYPE");

            // Double-tap mode starts only when the option is on, the note has a valid id and the
            // type is Notes or Archive. A new note, or any note in Trash or Backup, opens
            // editable.
            if (WeNoteOptions.isDoubleTapToEditEnabled())
            {
                boolean editable = isEditable();
                if (    editable &&
                        (   fragmentType == FragmentType.Notes ||
                            fragmentType == FragmentType.Archive))
                {
                    doubleTapToEdit = true;
                }
                else
                {
                    doubleTapToEdit = false;
                }
            }
            else
            {
                doubleTapToEdit = false;
            }
        }

        setContentView(R.layout.new_note_fragment_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleEditText = toolbar.findViewById(R.id.title_edit_text);
        doubleTapToEditView = toolbar.findViewById(R.id.double_tap_to_edit_view);
        readonlyView = toolbar.findViewById(R.id.readonly_view);

        setupTitle();

        // A fresh start picks the fragment class from the note type and hands it the intent
        // extras.
        if (bundle == null)
        {
            PlainNote.Type type = note.getPlainNote().getType();
            if (type == PlainNote.Type.Text)
            {
                fragment = NewNoteFragment.newInstance(args);
            }
            else
            {
                ObjectUtils.check(type == PlainNote.Type.Checklist);
                fragment = NewChecklistFragment.newInstance(args);
            }

            FragmentManager manager = getSupportFragmentManager();

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.content, (Fragment)fragment);
            transaction.commit();
        }
        else
        {
            FragmentManager fm = getSupportFragmentManager();
            // After recreation the fragment manager restores the existing fragment, so it is
            // looked up instead of being created twice.
            fragment = (NoteHost)fm.findFragmentById(R.id.content);
        }

        updateForFragmentType(fragmentType);
        setDoubleTapEnabled(doubleTapToEdit);
        // The observer is bound to this activity's lifecycle and feeds positive timestamps into
        // noteId.
        viewModel = ViewModelProviders.of(this).get(TimestampViewModel.class);
        viewModel.getTimestamp().observe(this, idObserver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // After the items are stored, the mode and double-tap visibility are applied again,
        // because the calls in onCreate ran without a menu.
        getMenuInflater().inflate(R.menu.new_generic_menu, menu);
        editMenuItem = menu.findItem(R.id.action_edit);
        pinMenuItem = menu.findItem(R.id.action_pin);
        checkMenuItem = menu.findItem(R.id.action_check);
        lockMenuItem = menu.findItem(R.id.action_lock);
        shareMenuItem = menu.findItem(R.id.action_share);
        checkboxesMenuItem = menu.findItem(R.id.action_checkboxes);
        archiveMenuItem = menu.findItem(R.id.action_archive);
        deleteMenuItem = menu.findItem(R.id.action_delete);
        cancelMenuItem = menu.findItem(R.id.action_cancel);
        restoreMenuItem = menu.findItem(R.id.action_restore);
        deleteForeverMenuItem = menu.findItem(R.id.action_delete_forever);
        restoreBackupMenuItem = menu.findItem(R.id.action_restore_backup);
        updateForFragmentType(fragmentType);
        setDoubleTapEnabled(doubleTapToEdit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every handled item runs its action, logs a menu event and returns true. Unknown ids go
        // to the superclass.
        switch (item.getItemId())
        {
            case R.id.action_archive:
                archiveAndFinish();
                ObjectUtils.logEvent("NewGenericFragmentActivity", "menu", "action_archive");
                return true;
            case R.id.action_cancel:
                cancelEdit();
                ObjectUtils.logEvent("NewGenericFragmentActivity", "menu", "action_cancel");
                return true;
            case R.id.action_check:
                toggleChecked();
                ObjectUtils.logEvent("NewGenericFragmentActivity", "menu", "action_check");
                return true;
            case R.id.action_checkboxes:
                toggleCheckboxes();
                ObjectUtils.logEvent("NewGenericFragmentActivity", "menu", "action_checkboxes");
                return true;
            case R.id.action_delete:
                deleteAndFinish();
                ObjectUtils.logEvent("NewGenericFragmentActivity", "menu", "action_delete");
                return true;
            case R.id.action_delete_forever:
                showDeleteForeverDialog();
                ObjectUtils.logEvent("NewGenericFragmentActivity", "menu", "action_delete_forever");
                return true;
            case R.id.action_edit:
                editNote();
                ObjectUtils.logEvent("NewGenericFragmentActivity", "menu", "action_edit");
                return true;
            case R.id.action_lock:
                lockNote();
                ObjectUtils.logEvent("NewGenericFragmentActivity", "menu", "action_lock");
                return true;
            case R.id.action_pin:
                pinNote();
                ObjectUtils.logEvent("NewGenericFragmentActivity", "menu", "action_pin");
                return true;
            case R.id.action_restore:
                restoreNote(true);
                ObjectUtils.logEvent("NewGenericFragmentActivity", "menu", "action_restore");
                return true;
            case R.id.action_restore_backup:
                showRestoreBackupDialog();
                ObjectUtils.logEvent("NewGenericFragmentActivity", "menu", "action_restore_backup");
                return true;
            case R.id.action_share:
                shareNote();
                ObjectUtils.logEvent("NewGenericFragmentActivity", "menu", "action_share");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Finishing paths set their own result, so no save starts while finishing.
        if (isFinishing())
        {
            return;
        }

        // A forked copy goes to the background save, so later edits do not change the note being
        // written.
        Note current = getNoteCopy();
        boolean isIdentical = true;

        // Compare current note copy with the note copy from starting
        // time.
        if (current != null)
        {
            if (ObjectUtils.isPositive(this.noteId))
            {
                isIdentical = false;
            }
            else if(!this.note.equals(current))
            {
                isIdentical = false;

                if (fragmentType == FragmentType.Trash)
                {
                    ObjectUtils.check(false);
                }

                if (fragmentType == FragmentType.Backup)
                {
                    ObjectUtils.check(false);
                }
            }
        }

        if (!isIdentical)
        {
            // NoteSaveTask runs on the BackupSync executor with the view model, and IdObserver
            // picks up any positive id the view model then emits.
            BackupSync.getExecutor().execute(new NoteSaveTask(viewModel, current));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Titles follow the fragment's live note. Delete and Archive are hidden while the baseline
        // has no valid id.
        PlainNote plainNote = fragment.getNote().getPlainNote();

        if (pinMenuItem != null)
        {
            if (plainNote.isPinned())
            {
                pinMenuItem.setTitle(getString(R.string.action_unpin));
            }
            else
            {
                pinMenuItem.setTitle(getString(R.string.action_pin));
            }
        }

        if (deleteMenuItem != null)
        {
            if (!ObjectUtils.hasValidNoteId(note))
            {
                deleteMenuItem.setVisible(false);
            }
        }

        if (checkMenuItem != null)
        {
            // The check title depends on both state and type: a checked text note shows uncheck,
            // while a checked checklist shows uncheck all.
            if (plainNote.isChecked())
            {
                if (plainNote.getType() == PlainNote.Type.Text)
                {
                    checkMenuItem.setTitle(getString(R.string.action_uncheck));
                }
                else
                {
                    checkMenuItem.setTitle(getString(R.string.action_uncheck_all));
                }
            }
            else
            {
                if (plainNote.getType() == PlainNote.Type.Text)
                {
                    checkMenuItem.setTitle(getString(R.string.action_check));
                }
                else
                {
                    checkMenuItem.setTitle(getString(R.string.action_check_all));
                }
            }
        }

        if (lockMenuItem != null)
        {
            if (fragment.isLocked())
            {
                lockMenuItem.setTitle(getString(R.string.action_unlock));
            }
            else
            {
                lockMenuItem.setTitle(getString(R.string.action_lock));
            }
        }

        if (checkboxesMenuItem != null)
        {
            if (plainNote.getType() == PlainNote.Type.Text)
            {
                checkboxesMenuItem.setTitle(getString(R.string.action_checkboxes));
            }
            else
            {
                checkboxesMenuItem.setTitle(getString(R.string.action_hide_checkboxes));
            }
        }

        if (archiveMenuItem != null)
        {
            if (!ObjectUtils.hasValidNoteId(note))
            {
                archiveMenuItem.setVisible(false);
            }
            else
            {
                if (plainNote.isArchived())
                {
                    archiveMenuItem.setTitle(getString(R.string.action_unarchive));
                }
                else
                {
                    archiveMenuItem.setTitle(getString(R.string.action_archive));
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These four keys are the ones onCreate reads back when the bundle is non-null.
        outState.putBoolean("TITLE_FREEZE_KEY", titleFrozen);
        outState.putLong("ON_PAUSE_ID_KEY", noteId);
        outState.putParcelable("FRAGMENT_TYPE_KEY", fragmentType);
        outState.putBoolean("DOUBLE_TAP_TO_EDIT_KEY", doubleTapToEdit);
    }

    private class DoubleTapHintRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // ItemTouchListener runs this to show the hint as a persistent snackbar.
            showDoubleTapHint();
        }
    }

    private class NoteEditCallback implements EditCallback
    {
        @Override
        public void edit()
        {
            // Runs when the double-tap is recognised and leaves read-only mode.
            editNote();
        }
    }

    private class TitleWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Any edit made while the field has focus freezes the title and re-applies the search
            // highlight.
            titleFrozen = true;
            highlightSearch(s);
        }
    }

    private class IdObserver implements Observer<Long>
    {
        @Override
        public void onChanged(Long value)
        {
            // Null and non-positive timestamps are ignored, so noteId never goes back to zero once
            // it is set.
            if (value == null || !ObjectUtils.isPositive(value))
            {
                return;
            }

            noteId = value;
        }
    }
}
