/*
 * Hosts the editor for one note: its body text, colour, label, reminder, pinned, locked and
 * checked flags, and its image, drawing, photo and audio attachments. The note comes from the
 * fragment arguments, and user actions change its PlainNote and lists in place, while the host
 * activity reads the results through the NoteHost getters. Imports of images, drawings, photos and
 * recordings run on executor threads, and each result is posted to an activity-scoped view model's
 * LiveData. The observers registered in onCreateView then merge that result into the note and
 * refresh the views. onCreate must run before onCreateView, because it loads the theme attributes,
 * the note and both view models that view setup reads.
 */
package com.melsavo.wenote.note;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.TooltipCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.divyanshu.draw.activity.DrawingActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.FragmentType;
import com.melsavo.wenote.NewGenericFragmentActivity;
import com.melsavo.wenote.NoteHost;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.UserDataDirectory;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.attachment.AttachmentPair;
import com.melsavo.wenote.attachment.AttachmentUtils;
import com.melsavo.wenote.attachment.AttachmentViewModel;
import com.melsavo.wenote.attachment.CollageView;
import com.melsavo.wenote.attachment.CollageViewListener;
import com.melsavo.wenote.attachment.GlideImageLoader;
import com.melsavo.wenote.attachment.ScreenSlidePagerActivity;
import com.melsavo.wenote.billing.BillingUtils;
import com.melsavo.wenote.billing.Feature;
import com.melsavo.wenote.billing.Shop;
import com.melsavo.wenote.color.ColorPickerDialogFragment;
import com.melsavo.wenote.color.ColorPickerListener;
import com.melsavo.wenote.font.Typefaces;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.model.TabInfoViewModel;
import com.melsavo.wenote.note.label.MoveToLabelDialog;
import com.melsavo.wenote.note.label.OnLabelSelectedListener;
import com.melsavo.wenote.password.InputPasswordDialogType;
import com.melsavo.wenote.password.PasswordListenerRegistry;
import com.melsavo.wenote.password.PasswordResultListener;
import com.melsavo.wenote.password.PasswordUtils;
import com.melsavo.wenote.password.SetupPasswordDialogFragment;
import com.melsavo.wenote.recording.RecordingDialogFragment;
import com.melsavo.wenote.recording.RecordingDialogListener;
import com.melsavo.wenote.recording.RecordingItemView;
import com.melsavo.wenote.recording.RecordingUtils;
import com.melsavo.wenote.recording.RecordingViewModel;
import com.melsavo.wenote.reminder.Reminder;
import com.melsavo.wenote.reminder.ReminderDialogFragment;
import com.melsavo.wenote.reminder.ReminderDialogListener;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.reminder.Repeat;
import com.melsavo.wenote.repository.PasswordRepository;
import com.melsavo.wenote.doubletap.EditCallback;
import com.melsavo.wenote.doubletap.ItemTouchListener;
import com.melsavo.wenote.ui.ThemeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Besides acting as the note host, the fragment is the target fragment for the colour, label,
 * reminder, password and recording dialogs, and gets their results through the listener interfaces
 * it implements.
 */
public class NewNoteFragment
        extends Fragment
        implements NoteHost, ColorPickerListener, OnLabelSelectedListener, ReminderDialogListener, PasswordResultListener, RecordingDialogListener
{
    /**
     * Used both as the category for logged events and as the screen name passed to screen
     * tracking.
     */
    static final String TAG = "NewNoteFragment";

    /**
     * The request codes matched in onActivityResult (5, 6, 8, 12, 18 and 19) must stay distinct,
     * because Java rejects duplicate case labels. The dialog keys set to 0 are mostly passed to
     * setTargetFragment and are not matched in that switch.
     */
    private static final int INPUT_PASSWORD_KEY = 9;
    private static final int COLOR_NOTE_KEY = 0;
    private static final int CHOOSE_IMAGE_KEY = 6;
    private static final int LABEL_DIALOG_KEY = 0;
    private static final int REMINDER_DIALOG_KEY = 0;
    private static final int DRAWING_KEY = 18;
    private static final int EDIT_DRAWING_KEY = 19;
    private static final int ATTACHMENT_KEY = 8;
    private static final int SHARE_KEY = 12;
    private static final int RECORDING_DIALOG_KEY = 0;

    private static final int TAKE_PHOTO_KEY = 5;
    /**
     * Both permission codes are matched in onRequestPermissionsResult, so they must differ from
     * each other.
     */
    private static final int PERMISSIONS_REQUEST_CHOOSE_IMAGE = 7;
    private static final int PERMISSIONS_REQUEST_RECORDING = 26;

    /**
     * Working lock state that the host reads through isLocked(). It starts from the note's own
     * flag, is restored from saved state after recreation, and is changed only through setLocked.
     * The note's PlainNote flag is never written here.
     */
    private boolean locked;
    private Note note;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Palette loaded lazily from PlainNote.getColors() by whichever of showColorPicker or
     * findColorIndex runs first.
     */
    private int[] colors;
    /**
     * Together with currentRecordingView, this is non-null only while a recording is preparing,
     * playing or paused. stopPlayback resets both.
     */
    private MediaPlayer mediaPlayer;
    private RecordingItemView currentRecordingView;
    private AttachmentViewModel attachmentViewModel;
    private RecordingViewModel recordingViewModel;
    private FragmentType fragmentType;

    /**
     * Resolved from the theme in onCreate and used in onCreateView to draw a tinted lock badge on
     * the recording entry.
     */
    private int smallLockedIconResId;
    private int accentColor;

    private FrameLayout dummyFrameLayout;
    private RelativeLayout topRelativeLayout;
    private CollageView collageView;
    /**
     * Holds one RecordingItemView per recording, kept in step with recordingViews by
     * updateRecordings.
     */
    LinearLayout recordingLinearLayout;
    private LinearLayout addAttachmentBottomSheet;
    private View readonlyView;
    private View doubleTapToEditView;
    private ConstraintLayout constraintLayout;
    private EditText bodyEditText;
    private TextView labelTextView;
    private ImageView pinImageView;
    private ImageView lockedImageView;
    private ImageView reminderImageView;
    private ImageView reminderRepeatImageView;
    private TextView dateTimeTextView;
    private ImageButton colorImageButton;
    private ImageButton labelImageButton;
    private ImageButton confirmImageButton;
    private ImageButton reminderImageButton;
    private ImageButton attachmentImageButton;
    /**
     * Non-null only while the recording entry in the bottom sheet shows the lock badge.
     * toggleAttachmentSheet clears it once the feature becomes unlocked, so the badge is removed
     * at most once.
     */
    private TextView recordingTextView;

    /**
     * These helpers are created once per fragment instance and reused each time the view is
     * rebuilt. The two observers are registered again in every onCreateView.
     */
    private final NewNoteFragment.ReadonlyClickListener readonlyClickListener = new NewNoteFragment.ReadonlyClickListener();
    private final NewNoteFragment.AttachmentObserver attachmentObserver = new NewNoteFragment.AttachmentObserver();
    private final NewNoteFragment.RecordingObserver recordingObserver = new NewNoteFragment.RecordingObserver();
    private final NewNoteFragment.AttachmentClickListener collageListener = new NewNoteFragment.AttachmentClickListener();
    /**
     * Mirrors the children added to recordingLinearLayout; updateRecordings compares it against
     * the note's recordings to decide what to add or remove.
     */
    private final List<RecordingItemView> recordingViews = new ArrayList<>();
    private final NewNoteFragment.NoteTextWatcher noteTextWatcher = new NewNoteFragment.NoteTextWatcher();
    private final NewNoteFragment.DoubleTapHintRunnable doubleTapHintRunnable = new NewNoteFragment.DoubleTapHintRunnable();
    private final NewNoteFragment.EditListener editListener = new NewNoteFragment.EditListener();
    private final NewNoteFragment.ReminderClickListener reminderClickListener = new NewNoteFragment.ReminderClickListener();
    /**
     * Built at construction time on the microphone file path and watching only CLOSE_WRITE. It is
     * started by onStopRequested and stopped before a new recording begins or after a recording is
     * picked up.
     */
    private final NewNoteFragment.RecordingDirObserver recordingDirObserver = new NewNoteFragment.RecordingDirObserver();

    /**
     * Time of the last accepted attachment click on the elapsedRealtime clock, in milliseconds; 0
     * means no click has been accepted yet.
     */
    private long lastAttachmentClickTime = 0L;

    /**
     * The bundle must carry INTENT_EXTRA_NOTE and INTENT_EXTRA_FRAGMENT_TYPE, which onCreate reads
     * back.
     */
    public static NewNoteFragment newInstance(@NonNull Bundle args)
    {
        NewNoteFragment newNoteFragment = new NewNoteFragment();
        newNoteFragment.setArguments(args);
        return newNoteFragment;
    }

    /**
     * Runs after every edit of the body. It collapses the attachment sheet, refreshes links and
     * search highlights, and, when auto-title is on, copies the first non-blank line into the host
     * activity's title.
     */
    private class NoteTextWatcher implements TextWatcher
    {
        /**
         * Cached on the first auto-title pass; stays null while the host is not a
         * NewGenericFragmentActivity, and in that case the title step is skipped.
         */
        private NewGenericFragmentActivity activity;
        private final String lineSeparator = System.getProperty("line.separator");

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s)
        {
            // Typing collapses the attachment sheet so it does not cover the text being edited.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            // Links are added again on each change, because the new text may contain new URLs or
            // phone numbers.
            if (WeNoteOptions.isAutoUrlLink() || WeNoteOptions.isAutoPhoneLink())
                Linkify.addLinks(s, ThemeUtils.getFlagsFromPreferences());

            // Keeps the search keyword highlighted while the body changes.
            ThemeUtils.highlightSearchKeyword(s, note);

            if (!WeNoteOptions.isAutoTitle())
                return;

            String bodyText = s.toString();
            if (null == activity)
            {
                Activity host = getActivity();
                if (!(host instanceof NewGenericFragmentActivity))
                    return;

                activity = (NewGenericFragmentActivity)host;
            }

            // Once the user has edited the title directly, the body no longer overwrites it.
            if (activity.isTitleModified())
                return;

            // The first non-blank line of the body becomes the title.
            String[] lines = bodyText.split(lineSeparator);
            boolean wroteTitle = false;
            // For example, the body "\n  \nShopping list \nmilk" splits into "", "  ", "Shopping
            // list " and "milk"; the first two are skipped, and the title becomes "Shopping list".
            for (String line : lines)
            {
                String trimmedLine = line.trim();
                if (trimmedLine.isEmpty())
                    continue;

                wroteTitle = true;
                activity.setNoteTitle(trimmedLine);
                break;
            }

            // A body with no non-blank line clears the title instead of leaving a stale one.
            if (!wroteTitle)
                activity.setNoteTitle("");
        }
    }

    @Override
    public boolean isLocked()
    {
        return locked;
    }

    @Override
    public String getBodyText()
    {
        return bodyEditText.getText().toString();
    }

    /**
     * Returns true when the back press was used to collapse an expanded attachment sheet, and
     * false to let the host handle it.
     */
    @Override
    public boolean onBackPressed()
    {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
        {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }

        return false;
    }

    @Override
    public Note getNote()
    {
        return note;
    }

    /**
     * Puts the caret after the last character of the body.
     */
    @Override
    public void focusContent()
    {
        bodyEditText.requestFocus();
        ObjectUtils.moveCursorToEnd(bodyEditText);
    }

    @SuppressWarnings("deprecation")
    @NonNull
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Binds the views, applies fonts, sizes and link handling, loads the body on first
        // creation, and then brings every indicator in line with the note. It ends by registering
        // the result observers.
        View view = inflater.inflate(R.layout.new_note_fragment, container, false);

        dummyFrameLayout = view.findViewById(R.id.dummy_frame_layout);
        topRelativeLayout = view.findViewById(R.id.top_relative_layout);
        collageView = view.findViewById(R.id.collage_view);
        addAttachmentBottomSheet = view.findViewById(R.id.add_attachment_bottom_sheet_linear_layout);
        readonlyView = view.findViewById(R.id.readonly_view);
        doubleTapToEditView = view.findViewById(R.id.double_tap_to_edit_view);
        constraintLayout = view.findViewById(R.id.constraint_layout);
        bodyEditText = view.findViewById(R.id.body_edit_text);
        recordingLinearLayout = view.findViewById(R.id.recording_linear_layout);
        labelTextView = view.findViewById(R.id.label_text_view);
        pinImageView = view.findViewById(R.id.pin_image_view);
        lockedImageView = view.findViewById(R.id.locked_image_view);
        reminderImageView = view.findViewById(R.id.reminder_image_view);
        reminderRepeatImageView = view.findViewById(R.id.reminder_repeat_image_view);
        dateTimeTextView = view.findViewById(R.id.date_time_text_view);
        colorImageButton = view.findViewById(R.id.color_image_button);
        labelImageButton = view.findViewById(R.id.label_image_button);
        confirmImageButton = view.findViewById(R.id.confirm_image_button);
        reminderImageButton = view.findViewById(R.id.reminder_image_button);
        attachmentImageButton = view.findViewById(R.id.attachment_image_button);

        // The editor's text size comes from preferences in sp units.
        bodyEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ThemeUtils.getEditorTextSize());

        reminderImageView.setOnClickListener(reminderClickListener);
        reminderRepeatImageView.setOnClickListener(reminderClickListener);

        // The sheet starts hidden. After that, toggleAttachmentSheet and the collapse calls only
        // move it between expanded and collapsed.
        bottomSheetBehavior = BottomSheetBehavior.from(addAttachmentBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        ObjectUtils.setTypefaceRecursive(labelTextView, Typefaces.getRegularTypeface());
        ObjectUtils.setTypefaceRecursive(dateTimeTextView, Typefaces.getRegularTypeface());
        ObjectUtils.setTypefaceRecursive(bodyEditText, Typefaces.getRegularTypeface());
        ObjectUtils.setTypefaceRecursive(addAttachmentBottomSheet.findViewById(R.id.choose_image_text_view), ObjectUtils.SECONDARY_TYPEFACE);
        ObjectUtils.setTypefaceRecursive(addAttachmentBottomSheet.findViewById(R.id.take_photo_text_view), ObjectUtils.SECONDARY_TYPEFACE);
        ObjectUtils.setTypefaceRecursive(addAttachmentBottomSheet.findViewById(R.id.drawing_text_view), ObjectUtils.SECONDARY_TYPEFACE);
        TextView recordingTextView = addAttachmentBottomSheet.findViewById(R.id.recording_text_view);
        ObjectUtils.setTypefaceRecursive(recordingTextView, ObjectUtils.SECONDARY_TYPEFACE);
        // While recording is a locked feature, the entry shows the theme's small lock icon as its
        // end drawable, tinted with the accent colour, and a reference to it is kept so the badge
        // can be removed later.
        if (!BillingUtils.isFeatureUnlocked(Feature.Recording))
        {
            this.recordingTextView = recordingTextView;
            this.recordingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, smallLockedIconResId, 0);
            // Index 2 is the end (right) drawable just set. mutate() keeps the tint from reaching
            // other users of the same drawable.
            androidx.core.graphics.drawable.DrawableCompat.setTint(this.recordingTextView.getCompoundDrawables()[2].mutate(), accentColor);
        }
        else
            this.recordingTextView = null;

        // The watcher is attached before loadBody runs, so loading the body also fires
        // afterTextChanged and the auto-title step.
        bodyEditText.addTextChangedListener(noteTextWatcher);
        collageView.setCollageViewListener(collageListener);

        if (WeNoteOptions.isAutoUrlLink() || WeNoteOptions.isAutoPhoneLink())
        {
            // Links inside the editor are not followed by the default handling. Taps on them go
            // through LinkMovement.
            bodyEditText.setLinksClickable(false);
            // The auto-link mask uses the same preference flags as the Linkify calls, so the mask
            // and the explicit linking stay consistent.
            bodyEditText.setAutoLinkMask(ThemeUtils.getFlagsFromPreferences());
            bodyEditText.setMovementMethod(LinkMovement.getInstance());
        }

        // The body is loaded only on first creation.
        if (null == savedInstanceState)
        {
            // isNoteEmpty() is true for a note with a valid id, and hasContent() for a note
            // without one whose body is not blank. Either way the body is loaded and the keyboard
            // kept down. Otherwise the note is new and blank, and the cursor goes to the title or
            // the body, as configured.
            if (isNoteEmpty() || hasContent())
            {
                loadBody();
                View dummyFrameLayout = view.findViewById(R.id.dummy_frame_layout);
                // Deferred until after layout; the soft keyboard is hidden and focus is parked on
                // the dummy frame, so opening an existing note does not focus the editor.
                dummyFrameLayout.post(() ->
                {
                    Activity activity = getActivity();
                    if (null != activity)
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    view.findViewById(R.id.dummy_frame_layout).requestFocus();
                });
            }
            else
            {
                if (WeNoteOptions.isCursorStartsAtTitle())
                    getNewGenericActivity().focusTitle();
                else
                    bodyEditText.requestFocus();
            }
        }

        // Runs on every view creation, including after recreation, so all indicators match the
        // note's current state.
        updateBackgroundColor();
        updateColors();
        updateLabelText();
        updateDateTime();
        setupDummyClickListener();
        setupColorButton();
        setupLabelButton();
        setupReminderButton();
        setupAttachmentButtons();
        setupConfirmButton();
        updateCheckedState();
        updatePinnedIcon();
        updateLockedIcon();
        updateAttachments();

        // The initial recording views are built without animation. applyFragmentType runs after
        // them so its delete-button visibility reaches every view just created.
        updateRecordings(false);
        invalidateRecordingViews();
        applyFragmentType(fragmentType);
        // Read-only mode comes from the host activity and is applied last, after the fragment type
        // has set up the other views.
        setReadOnly(isActivityReadOnly());

        // Existing observers for this owner are removed first, so rebuilding the view does not
        // register a second copy. The view models are scoped to the activity, so results posted by
        // jobs still running after recreation still arrive here.
        attachmentViewModel.getResultLiveData().removeObservers(this);
        attachmentViewModel.getResultLiveData().observe(this, attachmentObserver);

        recordingViewModel.getResultLiveData().removeObservers(this);
        recordingViewModel.getResultLiveData().observe(this, recordingObserver);

        return view;
    }

    /**
     * Asks the host activity, which differs from isReadonly(), which looks only at the fragment
     * type.
     */
    private boolean isActivityReadOnly()
    {
        return getNewGenericActivity().isReadOnly();
    }

    /**
     * The only setter of the locked flag, which isLocked() reports.
     */
    private void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    /**
     * Restarts the file watch on the microphone file, so that when the recorder closes the file,
     * the CLOSE_WRITE event imports the recording. This is called through a listener interface
     * that this class implements.
     */
    @Override
    public void onStopRequested()
    {
        recordingDirObserver.stopWatching();
        recordingDirObserver.startWatching();
    }

    /**
     * A touch down outside both the expanded sheet and the attachment button collapses the sheet.
     * Touches on the button are left alone so its own click toggles the sheet instead of
     * collapsing it and expanding it again straight away.
     */
    @Override
    public void dispatchTouchEvent(@NonNull MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
        {
            Rect outRect = new Rect();
            Rect outRect2 = new Rect();

            addAttachmentBottomSheet.getGlobalVisibleRect(outRect);
            attachmentImageButton.getGlobalVisibleRect(outRect2);

            int eventX = (int)event.getRawX();
            int eventY = (int)event.getRawY();

            boolean containsAddAttachment = outRect.contains(eventX, eventY);
            boolean containsAttachmentButton = outRect2.contains(eventX, eventY);
            if (!containsAddAttachment && !containsAttachmentButton)
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * This method and getPlaybackDuration require an active player; between playbacks mediaPlayer
     * is null.
     */
    public int getPlaybackPosition()
    {
        return mediaPlayer.getCurrentPosition();
    }

    public int getPlaybackDuration()
    {
        return mediaPlayer.getDuration();
    }

    /**
     * Returns true when the note has a valid id.
     */
    private boolean isNoteEmpty()
    {
        return ObjectUtils.hasValidNoteId(note);
    }

    /**
     * Returns true only for a note without a valid id whose plain body is not blank.
     */
    private boolean hasContent()
    {
        return !ObjectUtils.hasValidNoteId(note)
                && !ObjectUtils.isBlank(note.getPlainNote().getPlainBody());
    }

    /**
     * Receives results from the image picker, the drawing editor, the attachment pager, the camera
     * and sharing. Results that add images hand work to background jobs instead of handling it
     * inline.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        case CHOOSE_IMAGE_KEY:
            if (resultCode == Activity.RESULT_OK)
            {
                // Each selected image is imported as its own background job.
                for (Uri imageUri : com.zhihu.matisse.Matisse.obtainResult(data))
                    processChosenImage(imageUri);
            }
            break;
        case DRAWING_KEY:
            if (resultCode == Activity.RESULT_OK)
            {
                // The drawing editor returns the bitmap as a byte array extra.
                byte[] bytes = data.getByteArrayExtra("INTENT_EXTRA_BITMAP");
                processDrawing(bytes);
            }
            break;
        // RESULT_OK replaces the edited drawing with the new bytes, matched by its original path.
        // Result code 2 deletes that drawing from the note.
        case EDIT_DRAWING_KEY:
            if (resultCode == Activity.RESULT_OK)
            {
                byte[] bytes = data.getByteArrayExtra("INTENT_EXTRA_BITMAP");
                String originalPath = data.getStringExtra("INTENT_EXTRA_ORIGINAL_FILEPATH");
                processEditedDrawing(bytes, originalPath);
            }
            else
                if (resultCode == 2)
                {
                    // Remove the attachment of the original drawing.
                    String originalPath = data.getStringExtra("INTENT_EXTRA_ORIGINAL_FILEPATH");
                    removeAttachment(originalPath);
                }
            break;
        case ATTACHMENT_KEY:
            if (resultCode == Activity.RESULT_OK)
            {
                // The pager returns the full, possibly shortened attachment list, which replaces
                // the note's list and the collage contents.
                ArrayList<Attachment> changedAttachments = data.getParcelableArrayListExtra("INTENT_EXTRA_ATTACHMENTS");
                note.setAttachments(changedAttachments);
                collageView.setAttachments(changedAttachments);
                if (changedAttachments.isEmpty())
                    collageView.setVisibility(View.GONE);
                else
                    collageView.setVisibility(View.VISIBLE);
                // Marks that files no longer referenced by any attachment may need cleanup.
                WeNoteOptions.setShouldDeleteOrphanAttachments(true);
            }
            break;
        case TAKE_PHOTO_KEY:
            if (resultCode == Activity.RESULT_OK)
                processTakePhotoAsync();
            else
            {
                // On API 19 and lower, a cancelled capture revokes the read grant on the camera
                // URI, but only when no attachment job is running.
                if (Build.VERSION.SDK_INT <= 19 && attachmentViewModel.isIdle())
                {
                    Context context = getContext();
                    context.revokeUriPermission(AttachmentUtils.getCameraImageUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            break;
        case SHARE_KEY:
            // On API 19 and lower, read grants given for sharing are revoked for every attachment
            // URI once the share returns.
            if (Build.VERSION.SDK_INT <= 19)
            {
                Context context = getContext();
                for (Uri uri : com.melsavo.wenote.attachment2.AttachmentUtils.getAttachmentUris(getContext(), note.getAttachments()))
                    context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A grant continues into the action that was waiting for it. When the request is denied and
     * Android will not show a rationale again, the user is sent toward app settings through a
     * snackbar, or told by a toast if the host is not a NewGenericFragmentActivity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
        case PERMISSIONS_REQUEST_CHOOSE_IMAGE:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                openImagePicker();
            else
            {
                // After a denial, a false result here means the system will not prompt again, so
                // only app settings can grant the permission.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    Activity activity = getActivity();
                    if (activity instanceof NewGenericFragmentActivity)
                        ((NewGenericFragmentActivity)activity).showSnackbar(
                                getString(R.string.grant_storage_permission_to_choose_image),
                                R.string.permissions,
                                false,
                                view -> ObjectUtils.openAppSettings(activity));
                    else
                        ObjectUtils.showShortToast(R.string.choose_image_failed_because_no_external_storage_permission);
                }
            }
            break;
        case PERMISSIONS_REQUEST_RECORDING:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startRecording();
            else
            {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
                {
                    Activity activity = getActivity();
                    if (activity instanceof NewGenericFragmentActivity)
                        ((NewGenericFragmentActivity)activity).showSnackbar(
                                getString(R.string.grant_record_audio_to_perform_recording),
                                R.string.permissions,
                                false,
                                view -> ObjectUtils.openAppSettings(activity));
                    else
                        ObjectUtils.showShortToast(R.string.recording_failed_because_no_record_audio_permission);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * The listener is attached to the registry again after the password dialog closes without
     * success.
     */
    @Override
    public void onDismissedWithoutSuccess()
    {
        PasswordListenerRegistry.attachListener(this);
    }

    /**
     * A correct password flips the lock state; the same key is used for both the lock and the
     * unlock dialogs. Any other request code fails the check.
     */
    @Override
    public void onPasswordEntered(int requestCode, Note result)
    {
        switch (requestCode)
        {
        case INPUT_PASSWORD_KEY:
            setLocked(!isLocked());
            updateLockedIcon();
            break;
        default:
            ObjectUtils.check(false);
        }
    }

    /**
     * Loads the theme attributes and fragment state before any view exists; onCreateView depends
     * on all of it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadThemeAttributes();

        Bundle bundle = getArguments();
        // The note is always taken from the arguments. The lock state and fragment type come from
        // the arguments only on first creation, and from saved state after recreation.
        note = bundle.getParcelable("INTENT_EXTRA_NOTE");
        if (null == savedInstanceState)
        {
            locked = note.getPlainNote().isLocked();
            fragmentType = bundle.getParcelable("INTENT_EXTRA_FRAGMENT_TYPE");
        }
        else
        {
            locked = savedInstanceState.getBoolean("LOCKED_KEY");
            fragmentType = savedInstanceState.getParcelable("FRAGMENT_TYPE_KEY");
        }

        FragmentActivity activity = getActivity();
        // Scoped to the activity, so background jobs and their results outlive recreation of this
        // fragment.
        attachmentViewModel = ViewModelProviders.of(activity).get(AttachmentViewModel.class);
        recordingViewModel = ViewModelProviders.of(activity).get(RecordingViewModel.class);
    }

    /**
     * Flips the checked flag, then refreshes the host's checked indicator and the body
     * strike-through.
     */
    @Override
    public void toggleChecked()
    {
        PlainNote plainNote = note.getPlainNote();
        boolean isChecked = !plainNote.isChecked();
        plainNote.setChecked(isChecked);
        updateCheckedState();

        ObjectUtils.logEvent(TAG, "check", Boolean.toString(isChecked));
    }

    /**
     * Only the lock state and the fragment type are saved; the note itself is read from the
     * arguments again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean("LOCKED_KEY", locked);
        outState.putParcelable("FRAGMENT_TYPE_KEY", fragmentType);
    }

    /**
     * Leaving the screen always ends playback and releases the player.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        stopPlayback();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        ObjectUtils.trackScreen(getActivity(), TAG);
    }

    /**
     * Takes the note out of the trash. The trashed timestamp is saved first so the undo can
     * restore it. Undo is offered only when withUndo is true.
     */
    @Override
    public void restoreNote(boolean withUndo)
    {
        fragmentType = FragmentType.Notes;
        applyFragmentType(fragmentType);

        PlainNote plainNote = note.getPlainNote();

        // Kept so the undo action can put back the note's original trash time.
        long trashedTimestamp = plainNote.getTrashedTimestamp();

        plainNote.setTrashed(false);
        plainNote.setTrashedTimestamp(0L);

        // Uses the singular form of the restore message, since exactly one note is restored.
        String text = getResources().getQuantityString(R.plurals.restore_template, 1, 1);

        if (withUndo)
        {
            NewGenericFragmentActivity activity = getNewGenericActivity();
            activity.showSnackbar(
                    text,
                    R.string.undo,
                    true, view ->
                    {
                        // Undo puts the note back in the trash, clears its reminder, restores the
                        // saved timestamp and switches the UI back to trash mode before telling
                        // the host.
                        plainNote.setTrashed(true);

                        ReminderUtils.clearReminder(note);

                        plainNote.setTrashedTimestamp(trashedTimestamp);
                        fragmentType = FragmentType.Trash;
                        applyFragmentType(fragmentType);
                        activity.onRestoreUndone();
                    });
        }
    }

    /**
     * Shares the host's title, the body text and all attachments.
     */
    @Override
    public void share()
    {
        String activityTitle = getNewGenericActivity().getNoteTitle();
        String title = getBodyText();
        com.melsavo.wenote.attachment2.AttachmentUtils.shareAttachments(this, getContext(), activityTitle, title, note.getAttachments());

        ObjectUtils.logEvent(TAG, "share", null);
    }

    /**
     * Locking needs a password check, which starts with a single read of the stored password.
     * Unlocking from this action needs none and applies at once.
     */
    @Override
    public void lock()
    {
        boolean locked = !isLocked();
        if (locked)
            ObjectUtils.observeOnce(PasswordRepository.INSTANCE.getPassword(), this, password -> handlePasswordSetup(password));
        else
        {
            setLocked(locked);
            updateLockedIcon();
        }

        ObjectUtils.logEvent(TAG, "lock", Boolean.toString(locked));
    }

    /**
     * With no stored password, the setup dialog opens first. Otherwise the input dialog opens,
     * using Lock or Unlock according to the current state, and either way the result comes back
     * through onPasswordEntered with INPUT_PASSWORD_KEY.
     */
    private void handlePasswordSetup(Password password)
    {
        if (null == password)
        {
            SetupPasswordDialogFragment dialog = SetupPasswordDialogFragment.newInstance((Note)null);
            dialog.setTargetFragment(this, INPUT_PASSWORD_KEY);
            dialog.show(getFragmentManager(), "SETUP_PASSWORD_DIALOG_FRAGMENT");

            ObjectUtils.trackScreen(getActivity(), "SetupPasswordDialogFragment");
        }
        else
            PasswordUtils.showInputPasswordDialog(
                    password,
                    !isLocked() ? InputPasswordDialogType.Lock : InputPasswordDialogType.Unlock,
                    null,
                    this,
                    INPUT_PASSWORD_KEY,
                    getActivity());
    }

    /**
     * In read-only mode, an overlay passes clicks and touches to ItemTouchListener, which can
     * show the double-tap hint or start editing via the two callbacks. Leaving read-only removes
     * both listeners.
     */
    @Override
    public void setReadOnly(boolean readOnly)
    {
        if (readOnly)
        {
            doubleTapToEditView.setVisibility(View.VISIBLE);

            // A new touch listener is made on each call; the hint runnable and the edit callback
            // are the same instances each time.
            ItemTouchListener touchListener = new ItemTouchListener(bodyEditText, doubleTapHintRunnable, editListener);
            doubleTapToEditView.setOnClickListener(touchListener);
            doubleTapToEditView.setOnTouchListener(touchListener);
        }
        else
        {
            doubleTapToEditView.setVisibility(View.GONE);
            doubleTapToEditView.setOnClickListener(null);
            doubleTapToEditView.setOnTouchListener(null);
        }
    }

    /**
     * Both the host's checked indicator and the body styling depend on the checked flag, so they
     * are refreshed together.
     */
    public void updateCheckedState()
    {
        getNewGenericActivity().refreshCheckedState();
        updateBodyStrike();
    }

    /**
     * Flips the pinned flag and its icon. The host is told when an archived note is pinned.
     */
    @Override
    public void pin()
    {
        PlainNote plainNote = note.getPlainNote();
        boolean pinned = !note.getPlainNote().isPinned();
        plainNote.setPinned(pinned);
        updatePinnedIcon();

        if (plainNote.isArchived())
            getNewGenericActivity().onArchivedNotePinned();

        ObjectUtils.logEvent(TAG, "pin", Boolean.toString(pinned));
    }

    @Override
    public void onColorSelected(int dialogId, int selectedColor)
    {
        // findColorIndex returns the palette index of the colour, or -1 when it is not in the
        // palette.
        int cIndex = findColorIndex(selectedColor);
        // When isColorUnset reports the index as set, the custom colour is stored as transparent,
        // so the palette index alone identifies the colour.
        if (!ThemeUtils.isColorUnset(cIndex))
            selectedColor = Color.TRANSPARENT;

        PlainNote plainNote = note.getPlainNote();
        // The choice is also kept in WeNoteOptions as well as on this note.
        WeNoteOptions.setSelectedColorIndex(cIndex);
        WeNoteOptions.setSelectedCustomColor(selectedColor);
        plainNote.setColorIndex(cIndex);
        plainNote.setCustomColor(selectedColor);

        // Background, text colours, recording views and body styling all depend on the note
        // colour, so each is refreshed.
        updateBackgroundColor();
        updateColors();
        invalidateRecordingViews();
        updateBodyStrike();

        ThemeUtils.highlightSearchKeyword(bodyEditText.getText(), note);
    }

    /**
     * After a reminder changes, the date line and the reminder tooltip are recomputed from the
     * note.
     */
    @Override
    public void saveReminder(@NonNull Reminder reminder)
    {
        ReminderUtils.applyReminder(note, reminder);
        updateDateTime();
        updateReminderButton();
    }

    @Override
    public void deleteReminder()
    {
        ReminderUtils.clearReminder(note);
        updateDateTime();
        updateReminderButton();
    }

    /**
     * A null label hides the label view, and a blank label changes the button tooltip back to
     * "add".
     */
    @Override
    public void onLabelSelected(String label)
    {
        note.getPlainNote().setLabel(label);
        updateLabelText();
        updateLabelButton();
    }

    /**
     * Reads the current labels once from the activity-scoped TabInfoViewModel, then opens the
     * label dialog, which reports back through onLabelSelected.
     */
    private void showLabelDialog()
    {
        ObjectUtils.observeOnce(ViewModelProviders.of(getActivity()).get(TabInfoViewModel.class).getLabelsLiveData(), this, labels ->
        {
            MoveToLabelDialog dialog = MoveToLabelDialog.newInstance(
                    note.getPlainNote().getLabel(),
                    (ArrayList)labels);
            dialog.setTargetFragment(this, LABEL_DIALOG_KEY);
            dialog.show(getFragmentManager(), "LABEL_DIALOG_FRAGMENT");

            ObjectUtils.trackScreen(getActivity(), "LabelDialogFragment");
        });
    }

    /**
     * Starts a recording only when the recording view model is idle and external storage is
     * present. The microphone directory is cleared and recreated first, so the new recording has
     * nothing older beside it.
     */
    private void startRecording()
    {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        if (!recordingViewModel.isIdle())
        {
            ObjectUtils.showShortToast(R.string.system_busy);
            return;
        }

        if (!ObjectUtils.hasExternalStorage())
        {
            ObjectUtils.showShortToast(R.string.recording_failed);
            return;
        }

        // The file watch is stopped before the directory is touched; onStopRequested starts it
        // again.
        recordingDirObserver.stopWatching();
        String micDirPath = UserDataDirectory.Mic.get();
        ObjectUtils.deleteRecursivelyPath(micDirPath, false);
        ObjectUtils.ensureDirectoryPath(micDirPath);

        RecordingDialogFragment dialogFragment = RecordingDialogFragment.newInstance();
        dialogFragment.setTargetFragment(this, RECORDING_DIALOG_KEY);
        dialogFragment.show(getFragmentManager(), "RECORDING_DIALOG_FRAGMENT");
    }

    /**
     * Builds a Reminder from the note's current reminder fields so the dialog opens with the
     * existing settings.
     */
    private void showReminderDialog()
    {
        PlainNote plainNote = note.getPlainNote();

        Reminder reminder = Reminder.newInstance(
                plainNote.getReminderType(),
                plainNote.getReminderRepeat(),
                plainNote.getReminderTimestamp(),
                plainNote.getReminderEndTimestamp(),
                plainNote.getReminderRepeatFrequency(),
                plainNote.getReminderDayOfWeekBitwise());

        ReminderDialogFragment dialog = ReminderDialogFragment.newInstance(reminder);
        dialog.setTargetFragment(this, REMINDER_DIALOG_KEY);
        dialog.show(getFragmentManager(), "REMINDER_DIALOG_FRAGMENT");

        ObjectUtils.trackScreen(getActivity(), "ReminderDialogFragment");
    }

    /**
     * Casts without a check, so callers assume the host is a NewGenericFragmentActivity; a
     * detached fragment gets null here.
     */
    private NewGenericFragmentActivity getNewGenericActivity()
    {
        return (NewGenericFragmentActivity)getActivity();
    }

    private void editNote()
    {
        getNewGenericActivity().edit();
    }

    /**
     * Skips the hint when the fragment is no longer attached.
     */
    private void showDoubleTapHint()
    {
        NewGenericFragmentActivity activity = getNewGenericActivity();
        if (null != activity)
            activity.handleSingleTap();
    }

    /**
     * Launches the camera to write into a fixed camera URI, once no attachment job is running and
     * external storage is present. The camera directory is emptied and recreated first.
     */
    private void takePhoto()
    {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        if (!attachmentViewModel.isIdle())
        {
            ObjectUtils.showShortToast(R.string.system_busy);
            return;
        }

        if (!ObjectUtils.hasExternalStorage())
        {
            ObjectUtils.showShortToast(R.string.take_photo_failed);
            return;
        }

        String cameraFilePath = UserDataDirectory.Camera.get();
        ObjectUtils.deleteRecursivelyPath(cameraFilePath, false);
        ObjectUtils.ensureDirectoryPath(cameraFilePath);

        // A null URI means no capture target could be made, so the capture is abandoned.
        Uri uri = AttachmentUtils.getCameraImageUri();
        if (null == uri)
        {
            ObjectUtils.showShortToast(R.string.take_photo_failed);
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // On API 19 and lower, each app that can handle the capture intent is granted access to
        // the URI directly. The grant is revoked later in handleTakePhoto or when the capture is
        // cancelled.
        if (Build.VERSION.SDK_INT <= 19)
        {
            Context context = getContext();
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList)
            {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        startActivityForResult(intent, TAKE_PHOTO_KEY);
    }

    /**
     * Opens the image picker once storage read access is present. When a rationale is due, a
     * dialog explains it first, and both its positive button and a cancel go on to request the
     * permission.
     */
    private void requestChooseImagePermission()
    {
        // Below Jelly Bean the picker opens directly, with no runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            openImagePicker();
            return;
        }

        int permission = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (PackageManager.PERMISSION_GRANTED == permission)
            openImagePicker();
        else
        {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                builder.setMessage(R.string.get_read_external_storage_permission_rationale_choose_image);
                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.yes, (dialog, which) -> requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_CHOOSE_IMAGE));
                builder.setOnCancelListener(dialog -> requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_CHOOSE_IMAGE));
                builder.create().show();
            }
            else
                requestPermissions(
                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                        PERMISSIONS_REQUEST_CHOOSE_IMAGE);
        }
    }

    /**
     * A locked recording feature leads to the shop dialog instead of a recording. Otherwise
     * playback stops and the microphone permission is checked with the same rationale flow as
     * images.
     */
    private void requestRecordingPermission()
    {
        if (!BillingUtils.isFeatureUnlocked(Feature.Recording))
        {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            BillingUtils.showShopDialog(getFragmentManager(), Shop.Recording);

            ObjectUtils.trackScreen(getActivity(), "ShopDialogFragment");
            return;
        }

        // Stops any playback before recording starts, so the player and the recorder do not run at
        // the same time.
        stopPlayback();

        int permission = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        if (PackageManager.PERMISSION_GRANTED == permission)
            startRecording();
        else
        {
            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
            {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                builder.setMessage(R.string.get_record_audio_permission_rationale_recording);
                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.yes, (dialog, which) -> requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        PERMISSIONS_REQUEST_RECORDING));
                builder.setOnCancelListener(dialog -> requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        PERMISSIONS_REQUEST_RECORDING));
                builder.create().show();
            }
            else
                requestPermissions(
                        new String[] { Manifest.permission.RECORD_AUDIO },
                        PERMISSIONS_REQUEST_RECORDING);
        }
    }

    /**
     * Expands or collapses the sheet and always hides the keyboard.
     */
    private void toggleAttachmentSheet()
    {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else
        {
            // Drops the lock badge the first time the sheet opens after the feature is unlocked.
            if (null != recordingTextView && BillingUtils.isFeatureUnlocked(Feature.Recording))
            {
                recordingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                recordingTextView = null;
            }

            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        ObjectUtils.hideKeyboardFor(this);
    }

    /**
     * Opens the picker for images only, with numbered and unlimited selection; the chosen URIs
     * come back under CHOOSE_IMAGE_KEY.
     */
    private void openImagePicker()
    {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        com.zhihu.matisse.SelectionCreator matisse = com.zhihu.matisse.Matisse.from(this).choose(com.zhihu.matisse.MimeType.ofImage());
        matisse.showSingleMediaType(true);
        matisse.theme(ThemeUtils.getCurrentThemeStyle(ThemeType.Matisse));
        matisse.countable(true);
        matisse.maxSelectable(Integer.MAX_VALUE);
        matisse.imageEngine(new GlideImageLoader());
        matisse.thumbnailScale(1.0f);
        matisse.forResult(CHOOSE_IMAGE_KEY);
    }

    /**
     * Brings the recording views in line with note.getRecordings(). For example, with views for
     * {A, B} and recordings {B, C}, a view for C is added and A's view is removed. Membership is
     * decided by Recording's equals and hashCode.
     */
    private void updateRecordings(boolean animate)
    {
        List<Recording> recordings = note.getRecordings();

        Set<Recording> set = new HashSet<>(recordings);
        Set<Recording> existingRecordings = new HashSet<>();

        for (RecordingItemView view : recordingViews)
            existingRecordings.add(view.getRecording());

        for (Recording recording : recordings)
        {
            if (existingRecordings.contains(recording))
                continue;

            RecordingItemView view = new RecordingItemView(this, recording);
            recordingViews.add(view);

            // A new view fades in only when animating and at least one other view already exists;
            // a first recording appears at once.
            if (animate && recordingViews.size() > 1)
            {
                view.setVisibility(View.GONE);
                recordingLinearLayout.addView(view);
                ThemeUtils.fadeIn(view, new VisibleAnimatorListener(this, view));
            }
            else
                recordingLinearLayout.addView(view);
        }

        // The loop walks backwards so removing index i does not shift the indices still to be
        // visited.
        for (int i = recordingViews.size() - 1; i >= 0; --i)
        {
            RecordingItemView view = recordingViews.get(i);
            if (set.contains(view.getRecording()))
                continue;

            recordingViews.remove(i);

            // The view fades out while others remain. The last one is removed at once because the
            // layout is hidden just after.
            if (recordingViews.size() > 0)
                ThemeUtils.fadeOut(view, new HideAndRemoveAnimatorListener(this, view));
            else
                recordingLinearLayout.removeView(view);
        }

        if (recordingViews.isEmpty())
            recordingLinearLayout.setVisibility(View.GONE);
        else
            recordingLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the palette dialog with the note's current colour preselected; the choice comes back
     * through onColorSelected.
     */
    private void showColorPicker()
    {
        if (null == colors)
            colors = PlainNote.getColors();

        int customColor = note.getPlainNote().getColor();
        ColorPickerDialogFragment dialogFragment = ColorPickerDialogFragment.newInstance(
                ColorPickerDialogFragment.Type.Note,
                COLOR_NOTE_KEY,
                colors,
                PlainNote.getColorStringResourceIds(),
                customColor,
                true);
        dialogFragment.setTargetFragment(this, COLOR_NOTE_KEY);
        dialogFragment.show(getFragmentManager(), "COLOR_PICKER_DIALOG_FRAGMENT");
    }

    /**
     * Runs on an executor thread. It imports one picked image beside the existing attachments and
     * shows a toast when the image cannot be read.
     */
    private void handleRequestChooseImage(Uri srcUri)
    {
        AttachmentUtils.ImageInfo imageInfo = AttachmentUtils.importImageFromUri(srcUri, note.getAttachments(), getContext());
        if (null == imageInfo)
        {
            ObjectUtils.showShortToast(R.string.invalid_image);
            return;
        }

        addImageAttachment(imageInfo.file, imageInfo.width, imageInfo.height, Attachment.Type.Image, null);
        WeNoteOptions.setShouldDeleteOrphanAttachments(true);

        ObjectUtils.logEvent(TAG, "handleRequestChooseImage", null);
    }

    /**
     * Runs on an executor thread. It saves a new drawing from its bytes and adds it as a Drawing
     * attachment.
     */
    private void handleRequestDrawing(byte[] bytes)
    {
        AttachmentUtils.ImageInfo imageInfo = AttachmentUtils.saveImageBytes(bytes, note.getAttachments());
        if (null == imageInfo)
        {
            ObjectUtils.showShortToast(R.string.invalid_image);
            return;
        }

        addImageAttachment(imageInfo.file, imageInfo.width, imageInfo.height, Attachment.Type.Drawing, null);
        WeNoteOptions.setShouldDeleteOrphanAttachments(true);

        ObjectUtils.logEvent(TAG, "handleRequestDrawing", null);
    }

    private void openDrawing()
    {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        Intent intent = new Intent(getContext(), DrawingActivity.class);
        startActivityForResult(intent, DRAWING_KEY);
    }

    /**
     * Like handleRequestDrawing, but it passes the original path along so the observer can replace
     * the old drawing in place.
     */
    private void handleRequestEditDrawing(byte[] bytes, String originalPath)
    {
        AttachmentUtils.ImageInfo imageInfo = AttachmentUtils.saveImageBytes(bytes, note.getAttachments());
        if (null == imageInfo)
        {
            ObjectUtils.showShortToast(R.string.invalid_image);
            return;
        }

        addImageAttachment(imageInfo.file, imageInfo.width, imageInfo.height, Attachment.Type.Drawing, originalPath);
        WeNoteOptions.setShouldDeleteOrphanAttachments(true);

        ObjectUtils.logEvent(TAG, "handleRequestEditDrawing", null);
    }

    /**
     * Removes the first attachment whose path matches; a path with no match leaves everything
     * unchanged. The collage is rebuilt and hidden when the list becomes empty.
     */
    private void removeAttachment(String originalPath)
    {
        ObjectUtils.check(null != originalPath);

        int removalIndex = -1;
        List<Attachment> attachments = note.getAttachments();
        final int numberOfAttachments = attachments.size();
        for (int i = 0; i < numberOfAttachments; ++i)
        {
            Attachment attachment = attachments.get(i);
            if (attachment.getPath().equals(originalPath))
            {
                removalIndex = i;
                break;
            }
        }

        if (removalIndex < 0)
            return;

        attachments.remove(removalIndex);
        collageView.setAttachments(attachments);
        if (attachments.isEmpty())
            collageView.setVisibility(View.GONE);
        else
            collageView.setVisibility(View.VISIBLE);
        WeNoteOptions.setShouldDeleteOrphanAttachments(true);
    }

    /**
     * Each process method submits one import job, hands its future to the view model, and asks the
     * view model to forget finished jobs. The view model's isIdle() is checked before a new photo
     * or recording starts.
     */
    private void processChosenImage(Uri imageUri)
    {
        Future<?> future = AttachmentUtils.getExecutor().submit(() -> handleRequestChooseImage(imageUri));
        attachmentViewModel.setFuture(future);
        attachmentViewModel.forgetFinishedJobs();
    }

    private void processDrawing(byte[] bytes)
    {
        Future<?> future = AttachmentUtils.getExecutor().submit(() -> handleRequestDrawing(bytes));
        attachmentViewModel.setFuture(future);
        attachmentViewModel.forgetFinishedJobs();
    }

    private void processEditedDrawing(byte[] bytes, String originalPath)
    {
        Future<?> future = AttachmentUtils.getExecutor().submit(() -> handleRequestEditDrawing(bytes, originalPath));
        attachmentViewModel.setFuture(future);
        attachmentViewModel.forgetFinishedJobs();
    }

    private void processTakePhotoAsync()
    {
        Future<?> future = AttachmentUtils.getExecutor().submit(this::handleTakePhoto);
        attachmentViewModel.setFuture(future);
        attachmentViewModel.forgetFinishedJobs();
    }

    /**
     * Uses ObjectUtils' executor rather than the attachment executor, and tracks the job in the
     * recording view model.
     */
    private void processRecordingAsync()
    {
        Future<?> future = ObjectUtils.getExecutor().submit(this::handleRecording);
        recordingViewModel.setFuture(future);
        recordingViewModel.forgetFinishedJobs();
    }

    /**
     * Runs on an executor thread. It imports the camera output file as a Photo attachment.
     */
    private void handleTakePhoto()
    {
        try
        {
            AttachmentUtils.ImageInfo imageInfo = AttachmentUtils.importCameraImage(note.getAttachments());
            if (null == imageInfo)
            {
                ObjectUtils.showShortToast(R.string.invalid_image);
                return;
            }

            addImageAttachment(imageInfo.file, imageInfo.width, imageInfo.height, Attachment.Type.Photo, null);
            WeNoteOptions.setShouldDeleteOrphanAttachments(true);

            ObjectUtils.logEvent(TAG, "handleRequestTakePhoto", null);
        }
        finally
        {
            // Runs whether the import succeeds, fails or returns early, so the API 19 URI grant is
            // always revoked.
            if (Build.VERSION.SDK_INT <= 19)
            {
                Context context = getContext();
                context.revokeUriPermission(AttachmentUtils.getCameraImageUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    /**
     * Runs on an executor thread once the watched microphone file is closed. It saves the
     * recording next to the existing ones and marks recording files for orphan cleanup.
     */
    private void handleRecording()
    {
        RecordingUtils.RecordingFile recordingFile = RecordingUtils.saveRecording(note.getRecordings());
        if (null == recordingFile)
        {
            ObjectUtils.showShortToast(R.string.invalid_recording);
            return;
        }

        addRecordingAttachment(recordingFile.file, recordingFile.length);
        WeNoteOptions.setShouldDeleteOrphanRecordings(true);

        ObjectUtils.logEvent(TAG, "handleRecording", null);
    }

    /**
     * The extra argument travels as the pair's text; it is the original drawing path for edits and
     * null otherwise. A file that cannot become an attachment is deleted.
     */
    private void addImageAttachment(
            File file,
            int targetWidth,
            int targetHeight,
            Attachment.Type type,
            String extra)
    {
        Attachment attachment = AttachmentUtils.createAttachment(file, targetWidth, targetHeight, type);
        if (null == attachment)
        {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            return;
        }

        // setValue must run on the main thread, so the result is handed to the UI thread; the
        // AttachmentObserver then merges it.
        MutableLiveData resultLiveData = attachmentViewModel.getResultLiveData();
        ThemeUtils.runOnUiThread(() -> resultLiveData.setValue(AttachmentPair.of(attachment, extra)));
    }

    /**
     * Same flow as addImageAttachment, for a recording of the given length.
     */
    private void addRecordingAttachment(
            File file,
            long recordingLength)
    {
        Recording recording = RecordingUtils.createRecording(file, recordingLength);
        if (null == recording)
        {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            return;
        }

        MutableLiveData resultLiveData = recordingViewModel.getResultLiveData();
        ThemeUtils.runOnUiThread(() -> resultLiveData.setValue(recording));
    }

    /**
     * Linear search of the palette. For example, with colours {white, red, blue}, blue gives 2 and
     * any colour outside the palette gives -1.
     */
    private int findColorIndex(int customColor)
    {
        if (null == colors)
            colors = PlainNote.getColors();

        final int L = colors.length;
        for (int i = 0; i < L; i += 1)
            if (colors[i] == customColor)
                return i;

        return -1;
    }

    private void updateBackgroundColor()
    {
        constraintLayout.setBackgroundColor(note.getPlainNote().getColor());
    }

    /**
     * A null label hides the view; any other value, even an empty string, is shown.
     */
    private void updateLabelText()
    {
        String label = note.getPlainNote().getLabel();
        if (null == label)
            labelTextView.setVisibility(View.GONE);
        else
        {
            labelTextView.setText(label);
            labelTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The secondary text colour for the note background, used for metadata and for checked or
     * read-only body text.
     */
    private int getTextColor()
    {
        return ThemeUtils.getSecondaryTextColor(note.getPlainNote().getColor());
    }

    /**
     * The primary text colour for the background, used for the body of an unchecked, editable
     * note.
     */
    private int getLabelTextColor()
    {
        return ThemeUtils.getPrimaryTextColor(note.getPlainNote().getColor());
    }

    /**
     * Recolours the metadata text, the lock, alarm and repeat icons, and the editor's ruled lines
     * to suit the note background.
     */
    private void updateColors()
    {
        int color = note.getPlainNote().getColor();
        int textColor = getTextColor();

        labelTextView.setTextColor(textColor);
        lockedImageView.setImageResource(ThemeUtils.getSmallLockIcon(color));
        reminderImageView.setImageResource(ThemeUtils.getAlarmAlphaIcon(color));
        reminderRepeatImageView.setImageResource(ThemeUtils.getRepeatAlphaIcon(color));
        dateTimeTextView.setTextColor(textColor);
        ((LinedEditText)bodyEditText).setNoteLineColor(ThemeUtils.getNoteLineColor(note.getPlainNote().getColor()));
        bodyEditText.invalidate();
    }

    /**
     * Each recording view reapplies its colours for the current note background.
     */
    private void invalidateRecordingViews()
    {
        for (RecordingItemView view : recordingViews)
            view.updateColor();
    }

    /**
     * Stops playback first when the removed recording is the one playing, then removes its view
     * with animation.
     */
    public void removeRecording(Recording recording)
    {
        note.getRecordings().remove(recording);

        if (null != currentRecordingView && recording.equals(currentRecordingView.getRecording()))
            stopPlayback();

        updateRecordings(true);
    }

    /**
     * Tapping the recording that is playing pauses or resumes it. Tapping another recording stops
     * the current player and starts a new one for it.
     */
    public void playOrPauseRecording(Recording recording)
    {
        ObjectUtils.logEvent(TAG, "playOrPauseRecording", null);

        if (null != mediaPlayer)
        {
            // currentRecordingView is set in the same call that creates the player, so here it is
            // expected to refer to the loaded recording.
            if (recording.equals(currentRecordingView.getRecording()))
            {
                if (currentRecordingView.isPaused())
                {
                    mediaPlayer.start();
                    currentRecordingView.showPlaying();
                }
                else
                {
                    mediaPlayer.pause();
                    currentRecordingView.showPaused();
                }

                return;
            }

            stopPlayback();
        }

        // The field is set before preparation so later taps and stopPlayback see the new player.
        MediaPlayer mediaPlayer = new MediaPlayer();
        this.mediaPlayer = mediaPlayer;

        try
        {
            // On a bad path the player is released and the field cleared, so the fragment stays in
            // the stopped state.
            mediaPlayer.setDataSource(recording.getPath());
        }
        catch (IOException e)
        {
            ObjectUtils.showShortToast(R.string.play_recording_failed);
            ObjectUtils.logEvent("playOrPauseRecording", "fatal", e.getMessage());
            Log.e(TAG, "", e);
            mediaPlayer.release();
            this.mediaPlayer = null;
            return;
        }

        // Playback starts only after asynchronous preparation, and only then does the matching
        // view show playing.
        mediaPlayer.setOnPreparedListener(mp ->
        {
            mp.start();
            for (RecordingItemView view : recordingViews)
            {
                if (recording.equals(view.getRecording()))
                {
                    currentRecordingView = view;
                    currentRecordingView.showPlaying();
                    break;
                }
            }
        });

        // On completion the player is released here, and the view shows completed before
        // stopPlayback, posted to run later, resets it to stopped.
        mediaPlayer.setOnCompletionListener(mp ->
        {
            mp.getDuration();

            MediaPlayer completedPlayer = this.mediaPlayer;
            if (null != completedPlayer)
            {
                completedPlayer.stop();
                completedPlayer.release();
                this.mediaPlayer = null;
            }

            currentRecordingView.showCompleted();
            currentRecordingView.post(this::stopPlayback);
        });

        mediaPlayer.prepareAsync();

        // Until preparation ends, the matching view shows a preparing state.
        for (RecordingItemView view : recordingViews)
        {
            if (recording.equals(view.getRecording()))
            {
                currentRecordingView = view;
                currentRecordingView.showPreparing();
                break;
            }
        }
    }

    /**
     * Safe to call when nothing is playing; each part is reset only if present.
     */
    private void stopPlayback()
    {
        if (null != mediaPlayer)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (null != currentRecordingView)
        {
            currentRecordingView.showStopped();
            currentRecordingView = null;
        }
    }

    /**
     * Shows the next reminder time when one exists, and taps on it open the reminder dialog.
     * Otherwise it shows the edit time, or the creation time if the note was never modified, and
     * is not clickable.
     */
    private void updateDateTime()
    {
        long nextReminderTime = ReminderUtils.getNextReminderTime(note);
        Repeat repeat = note.getPlainNote().getReminderRepeat();

        if (nextReminderTime > 0L)
        {
            reminderImageView.setVisibility(View.VISIBLE);
            // The repeat icon appears only for repeating reminders.
            reminderRepeatImageView.setVisibility(ReminderUtils.isNonRepeating(repeat) ? View.GONE : View.VISIBLE);
        }
        else
        {
            reminderImageView.setVisibility(View.GONE);
            reminderRepeatImageView.setVisibility(View.GONE);
        }

        if (nextReminderTime > 0L)
        {
            String formatedDate = ObjectUtils.formatTimestamp(nextReminderTime, true, true, false);
            dateTimeTextView.setText(formatedDate);
            dateTimeTextView.setOnClickListener(reminderClickListener);
        }
        else
        {
            PlainNote plainNote = note.getPlainNote();

            // A modified timestamp of 0 means the note was never edited, so the creation time is
            // shown.
            if (plainNote.getModifiedTimestamp() > 0L)
            {
                String formatedDate = ObjectUtils.formatTimestamp(plainNote.getModifiedTimestamp(), false, false, false);
                String str = getString(R.string.edited_template, formatedDate);
                dateTimeTextView.setText(str);
            }
            else
            {
                String formatedDate = ObjectUtils.formatTimestamp(plainNote.getCreatedTimestamp(), false, true, false);
                dateTimeTextView.setText(formatedDate);
            }

            dateTimeTextView.setOnClickListener(null);
        }
    }

    /**
     * The tooltip reads "add" for a blank label and "change" for any other.
     */
    private void updateLabelButton()
    {
        String label = note.getPlainNote().getLabel();
        if (ObjectUtils.isBlank(label))
            TooltipCompat.setTooltipText(
                    labelImageButton,
                    getString(R.string.action_add_label));
        else
            TooltipCompat.setTooltipText(
                    labelImageButton,
                    getString(R.string.action_change_label));
    }

    /**
     * The tooltip reflects whether the note has an active reminder.
     */
    private void updateReminderButton()
    {
        if (ReminderUtils.hasActiveReminder(note))
            TooltipCompat.setTooltipText(
                    reminderImageButton,
                    getString(R.string.edit_reminder));
        else
            TooltipCompat.setTooltipText(
                    reminderImageButton,
                    getString(R.string.action_add_reminder));
    }

    private void updateLockedIcon()
    {
        if (isLocked())
            lockedImageView.setVisibility(View.VISIBLE);
        else
            lockedImageView.setVisibility(View.GONE);
    }

    private void updatePinnedIcon()
    {
        if (note.getPlainNote().isPinned())
            pinImageView.setVisibility(View.VISIBLE);
        else
            pinImageView.setVisibility(View.GONE);
    }

    /**
     * Adds every attachment of the note to the collage and shows the collage; an empty list hides
     * it.
     */
    private void updateAttachments()
    {
        if (note.getAttachments().isEmpty())
            collageView.setVisibility(View.GONE);
        else
        {
            collageView.setVisibility(View.VISIBLE);
            for (Attachment attachment : note.getAttachments())
            {
                collageView.addAttachment(attachment);
            }
        }
    }

    /**
     * Fills the editor from the plain body and links it when auto linking is on.
     */
    private void loadBody()
    {
        PlainNote plainNote = note.getPlainNote();
        bodyEditText.setText(plainNote.getPlainBody());

        if (WeNoteOptions.isAutoUrlLink() || WeNoteOptions.isAutoPhoneLink())
            Linkify.addLinks(bodyEditText, ThemeUtils.getFlagsFromPreferences());
    }

    /**
     * Checked notes are struck through in the secondary colour in every mode. Unchecked notes use
     * the secondary colour in trash and backup, and the primary colour elsewhere. Only the strike
     * flag is changed, and the other paint flags are kept.
     */
    private void updateBodyStrike()
    {
        if (fragmentType == FragmentType.Trash || fragmentType == FragmentType.Backup)
        {
            if (note.getPlainNote().isChecked())
            {
                bodyEditText.setTextColor(getTextColor());
                bodyEditText.setPaintFlags(bodyEditText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else
            {
                bodyEditText.setTextColor(getTextColor());
                bodyEditText.setPaintFlags(bodyEditText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
        else
        {
            if (note.getPlainNote().isChecked())
            {
                bodyEditText.setTextColor(getTextColor());
                bodyEditText.setPaintFlags(bodyEditText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else
            {
                bodyEditText.setTextColor(getLabelTextColor());
                bodyEditText.setPaintFlags(bodyEditText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    /**
     * Trash and Backup disable editing, hide the action buttons, show the read-only overlay and
     * turn the confirm tooltip into "close". Notes and Archive enable it all again. Callers pass
     * the fragmentType field, which updateBodyStrike and updateRecordingDeleteButtons read
     * directly, so the two must match.
     */
    private void applyFragmentType(FragmentType fragmentType)
    {
        if (fragmentType == FragmentType.Trash)
        {
            focusBody();
            constraintLayout.setEnabled(false);
            bodyEditText.setEnabled(false);
            labelTextView.setEnabled(false);
            pinImageView.setEnabled(false);
            lockedImageView.setEnabled(false);
            reminderImageView.setEnabled(false);
            reminderRepeatImageView.setEnabled(false);
            dateTimeTextView.setEnabled(false);
            colorImageButton.setVisibility(View.GONE);
            labelImageButton.setVisibility(View.GONE);
            reminderImageButton.setVisibility(View.GONE);
            attachmentImageButton.setVisibility(View.GONE);

            updateBodyStrike();
            updateRecordingDeleteButtons();

            readonlyView.setVisibility(View.VISIBLE);
            readonlyView.setOnClickListener(readonlyClickListener);
            TooltipCompat.setTooltipText(
                    confirmImageButton,
                    getString(R.string.close));
        }
        else if (fragmentType == FragmentType.Notes)
        {
            constraintLayout.setEnabled(true);
            bodyEditText.setEnabled(true);
            labelTextView.setEnabled(true);
            pinImageView.setEnabled(true);
            lockedImageView.setEnabled(true);
            reminderImageView.setEnabled(true);
            reminderRepeatImageView.setEnabled(true);
            dateTimeTextView.setEnabled(true);
            colorImageButton.setVisibility(View.VISIBLE);
            labelImageButton.setVisibility(View.VISIBLE);
            reminderImageButton.setVisibility(View.VISIBLE);
            attachmentImageButton.setVisibility(View.VISIBLE);

            updateBodyStrike();
            updateRecordingDeleteButtons();

            readonlyView.setVisibility(View.GONE);
            readonlyView.setOnClickListener(null);
            TooltipCompat.setTooltipText(confirmImageButton, getString(R.string.save_note));
        }
        else if (fragmentType == FragmentType.Archive)
        {
            constraintLayout.setEnabled(true);
            bodyEditText.setEnabled(true);
            labelTextView.setEnabled(true);
            pinImageView.setEnabled(true);
            lockedImageView.setEnabled(true);
            reminderImageView.setEnabled(true);
            reminderRepeatImageView.setEnabled(true);
            dateTimeTextView.setEnabled(true);
            colorImageButton.setVisibility(View.VISIBLE);
            labelImageButton.setVisibility(View.VISIBLE);
            reminderImageButton.setVisibility(View.VISIBLE);
            attachmentImageButton.setVisibility(View.VISIBLE);

            updateBodyStrike();
            updateRecordingDeleteButtons();

            readonlyView.setVisibility(View.GONE);
            readonlyView.setOnClickListener(null);
            TooltipCompat.setTooltipText(confirmImageButton, getString(R.string.save_note));
        }
        else if (fragmentType == FragmentType.Backup)
        {
            focusBody();
            constraintLayout.setEnabled(false);
            bodyEditText.setEnabled(false);
            labelTextView.setEnabled(false);
            pinImageView.setEnabled(false);
            lockedImageView.setEnabled(false);
            reminderImageView.setEnabled(false);
            reminderRepeatImageView.setEnabled(false);
            dateTimeTextView.setEnabled(false);
            colorImageButton.setVisibility(View.GONE);
            labelImageButton.setVisibility(View.GONE);
            reminderImageButton.setVisibility(View.GONE);
            attachmentImageButton.setVisibility(View.GONE);

            updateBodyStrike();
            updateRecordingDeleteButtons();

            readonlyView.setVisibility(View.VISIBLE);
            readonlyView.setOnClickListener(readonlyClickListener);
            TooltipCompat.setTooltipText(confirmImageButton, getString(R.string.close));
        }
        else
            ObjectUtils.check(false);
    }

    /**
     * In trash and backup, delete buttons become INVISIBLE rather than GONE, so the layout of each
     * recording row keeps its size.
     */
    private void updateRecordingDeleteButtons()
    {
        int visibility = (fragmentType == FragmentType.Trash || fragmentType == FragmentType.Backup)
                ? View.INVISIBLE
                : View.VISIBLE;
        for (RecordingItemView view : recordingViews)
            view.setDeleteImageButtonVisibility(visibility);
    }

    private void setupColorButton()
    {
        colorImageButton.setOnClickListener(view -> showColorPicker());
        TooltipCompat.setTooltipText(
                colorImageButton,
                getString(R.string.action_color));
    }

    private void setupLabelButton()
    {
        labelImageButton.setOnClickListener(view -> showLabelDialog());
        updateLabelButton();
    }

    /**
     * A tap on the top area hides the keyboard, moves focus off the body and tells the host.
     */
    @SuppressWarnings("ConstantConditions")
    private void setupDummyClickListener()
    {
        topRelativeLayout.setOnClickListener(view ->
        {
            focusBody();
            getNewGenericActivity().onTopLayoutClicked();
            bodyEditText.clearFocus();
        });
    }

    /**
     * Hides the keyboard and moves focus to the dummy frame layout.
     */
    private void focusBody()
    {
        ObjectUtils.hideKeyboardFor(this);
        dummyFrameLayout.requestFocus();
    }

    private void setupReminderButton()
    {
        reminderImageButton.setOnClickListener(view -> showReminderDialog());
        updateReminderButton();
    }

    private void setupAttachmentButtons()
    {
        attachmentImageButton.setOnClickListener(view -> toggleAttachmentSheet());
        TooltipCompat.setTooltipText(
                attachmentImageButton,
                getString(R.string.action_add_attachment));

        addAttachmentBottomSheet.findViewById(R.id.choose_image_linear_layout)
                .setOnClickListener(view -> requestChooseImagePermission());

        addAttachmentBottomSheet.findViewById(R.id.take_photo_linear_layout)
                .setOnClickListener(view -> takePhoto());

        addAttachmentBottomSheet.findViewById(R.id.drawing_linear_layout)
                .setOnClickListener(view -> openDrawing());

        addAttachmentBottomSheet.findViewById(R.id.recording_linear_layout)
                .setOnClickListener(view -> requestRecordingPermission());
    }

    /**
     * Confirm finishes the activity. The tooltip set here is overwritten by applyFragmentType,
     * which runs later in onCreateView.
     */
    private void setupConfirmButton()
    {
        confirmImageButton.setOnClickListener(view -> getActivity().finish());
        TooltipCompat.setTooltipText(confirmImageButton, getString(R.string.save_note));
    }

    /**
     * Must run once a context exists; onCreate calls it before any view is built.
     */
    private void loadThemeAttributes()
    {
        Context context = getContext();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.smallLockedIcon, typedValue, true);
        smallLockedIconResId = typedValue.resourceId;

        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;
    }

    /**
     * Triggered by the double-tap touch listener; it asks the host to leave read-only mode.
     */
    private class EditListener implements EditCallback
    {
        @Override
        public void edit()
        {
            editNote();
        }
    }

    /**
     * Merges a finished image job into the note on the main thread. A duplicate attachment is
     * ignored. A result that carries an original path replaces that drawing if it is still
     * present, and any other result is appended.
     */
    private class AttachmentObserver implements Observer<AttachmentPair>
    {
        @Override
        public void onChanged(AttachmentPair attachmentPair)
        {
            Attachment newAttachment = attachmentPair.attachment;
            String originalPath = attachmentPair.text;

            List<Attachment> attachments = note.getAttachments();
            if (AttachmentUtils.containsAttachment(attachments, newAttachment))
                return;

            if (null != originalPath)
            {
                int index = -1;
                for (int i = 0, size = attachments.size(); i < size; ++i)
                {
                    Attachment attachment = attachments.get(i);
                    if (attachment.getPath().equals(originalPath))
                    {
                        index = i;
                        break;
                    }
                }

                if (index >= 0)
                {
                    // Replace the edited drawing in place.
                    Attachment previousAttachment = attachments.set(index, newAttachment);
                    // When the size is unchanged, only the changed collage cell is updated;
                    // otherwise the whole collage is laid out again.
                    if (previousAttachment.getWidth() == newAttachment.getWidth()
                            && previousAttachment.getHeight() == newAttachment.getHeight())
                        collageView.setAttachment(index, newAttachment);
                    else
                        collageView.setAttachments(attachments);
                    collageView.setVisibility(View.VISIBLE);
                }
                else
                {
                    // The original drawing is gone, so the edited one is added as a new
                    // attachment.
                    attachments.add(newAttachment);
                    updateAttachments();
                }
            }
            else
            {
                attachments.add(newAttachment);
                updateAttachments();
            }
        }
    }

    /**
     * Adds a finished recording to the note unless an equal one is already there, then animates
     * its view in.
     */
    private class RecordingObserver implements Observer<Recording>
    {
        @Override
        public void onChanged(Recording recording)
        {
            List<Recording> recordings = note.getRecordings();
            if (RecordingUtils.containsRecording(recordings, recording))
                return;

            recordings.add(recording);
            updateRecordings(true);
        }
    }

    /**
     * Opens the tapped attachment: editable drawings open in the drawing editor, and everything
     * else opens in the pager with the full list.
     */
    private class AttachmentClickListener implements CollageViewListener
    {
        @Override
        public void onAttachmentClicked(int index)
        {
            List<Attachment> attachments = note.getAttachments();
            // An index outside the list is logged and ignored.
            if (index < 0 || index >= attachments.size())
            {
                ObjectUtils.logEvent("onImageViewClicked", "fatal", Integer.toString(index));
                return;
            }

            // Ignore repeated clicks.
            if ((SystemClock.elapsedRealtime() - lastAttachmentClickTime) < 2048)
                return;
            // With the 2048 ms window, a click at 10000 ms followed by one at 11500 ms ignores the
            // second (a 1500 ms gap); a click at 12100 ms is accepted. Only accepted clicks move
            // the timestamp.
            lastAttachmentClickTime = SystemClock.elapsedRealtime();

            Attachment attachment = attachments.get(index);

            boolean isReadonly = isReadonly();
            // A drawing is edited only outside read-only modes and only when the editor accepts
            // its dimensions.
            if (attachment.getType() == Attachment.Type.Drawing
                    && !isReadonly
                    && DrawingActivity.isEditable(getContext(), attachment.getWidth(), attachment.getHeight()))
            {
                Intent intent = new Intent(getContext(), DrawingActivity.class);
                intent.putExtra("INTENT_EXTRA_ORIGINAL_FILEPATH", attachment.getPath());
                startActivityForResult(intent, EDIT_DRAWING_KEY);
                return;
            }

            Intent intent = new Intent(getContext(), ScreenSlidePagerActivity.class);
            // The cast requires the note's attachment list to be an ArrayList.
            intent.putParcelableArrayListExtra("INTENT_EXTRA_ATTACHMENTS", (ArrayList<? extends Parcelable>)attachments);
            intent.putExtra("INTENT_EXTRA_INDEX", index);
            intent.putExtra("INTENT_EXTRA_READONLY", isReadonly);
            startActivityForResult(intent, ATTACHMENT_KEY);
        }
    }

    private class ReminderClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            showReminderDialog();
        }
    }

    /**
     * Clicks on the read-only overlay are passed to the host.
     */
    private class ReadonlyClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            getNewGenericActivity().onReadOnlyViewClicked();
        }
    }

    /**
     * Runs when the touch listener wants the double-tap hint shown.
     */
    private class DoubleTapHintRunnable implements Runnable
    {
        @Override
        public void run()
        {
            showDoubleTapHint();
        }
    }

    private class RecordingDirObserver extends FileObserver
    {
        public RecordingDirObserver()
        {
            // Watches the microphone file path taken from RecordingUtils, and only for
            // write-closes.
            super(RecordingUtils.getMicFilePath(), FileObserver.CLOSE_WRITE);
        }

        @Override
        public void onEvent(int event, String path)
        {
            if (event != FileObserver.CLOSE_WRITE)
                return;

            // A null path means the watched recording file itself was closed.
            if (null == path)
            {
                // Stops after the first close, so each recording is imported once, until
                // onStopRequested starts the watch again.
                stopWatching();
                processRecordingAsync();
            }
        }
    }

    /**
     * Read-only in terms of the fragment type, for trash and backup notes.
     */
    private boolean isReadonly()
    {
        return fragmentType == FragmentType.Trash
                || fragmentType == FragmentType.Backup;
    }
}
