/*
 * Edits one checklist note inside a NewGenericFragmentActivity host: its checklist items,
 * attachments, audio recordings, color, label, reminder, pin and lock state. The note arrives as a
 * Parcelable argument, and its checklist, attachment and recording lists are changed in place,
 * while the host is told of edits through onNoteChanged. One SectionedRecyclerViewAdapter holds
 * three sections in a fixed order: unchecked items, checked items and recordings. Every refresh
 * diffs the current lists and section flags against snapshots saved after the previous refresh.
 * Image imports, drawings and finished recordings are processed on executor threads and come back
 * through activity-scoped LiveData observed here, which adds the results to the note, while
 * playback state lives in one MediaPlayer and the shared recordingInfo read by the recording rows.
 */
package com.melsavo.wenote.checklist;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.divyanshu.draw.activity.DrawingActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.milo.postNotes.R;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.FragmentType;
import com.melsavo.wenote.NewGenericFragmentActivity;
import com.melsavo.wenote.NoteHost;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.UserDataDirectory;
import com.melsavo.wenote.attachment.AttachmentPair;
import com.melsavo.wenote.attachment.AttachmentUtils;
import com.melsavo.wenote.attachment.AttachmentViewModel;
import com.melsavo.wenote.attachment.GlideImageLoader;
import com.melsavo.wenote.attachment.ScreenSlidePagerActivity;
import com.melsavo.wenote.billing.BillingUtils;
import com.melsavo.wenote.billing.Feature;
import com.melsavo.wenote.billing.Shop;
import com.melsavo.wenote.color.ColorPickerDialogFragment;
import com.melsavo.wenote.color.ColorPickerListener;
import com.melsavo.wenote.font.Typefaces;
import com.melsavo.wenote.listitem.ListItemTouchCallback;
import com.melsavo.wenote.listitem.Marker;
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
import com.melsavo.wenote.recording.RecordingAdapter;
import com.melsavo.wenote.recording.RecordingAdapterHost;
import com.melsavo.wenote.recording.RecordingDialogFragment;
import com.melsavo.wenote.recording.RecordingDialogListener;
import com.melsavo.wenote.recording.RecordingInfo;
import com.melsavo.wenote.recording.RecordingUtils;
import com.melsavo.wenote.recording.RecordingViewModel;
import com.melsavo.wenote.reminder.Reminder;
import com.melsavo.wenote.reminder.ReminderDialogFragment;
import com.melsavo.wenote.reminder.ReminderDialogListener;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.reminder.Repeat;
import com.melsavo.wenote.repository.PasswordRepository;
import com.melsavo.wenote.ui.Focused;
import com.melsavo.wenote.ui.FocusedInfo;
import com.melsavo.wenote.ui.ThemeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Dialogs opened from here target this fragment through setTargetFragment and report back through
 * the implemented listener interfaces, for example onColorSelected, onLabelSelected, saveReminder,
 * deleteReminder and onPasswordEntered.
 */
public class NewChecklistFragment extends Fragment implements
        NoteHost,
        ColorPickerListener,
        OnLabelSelectedListener,
        ReminderDialogListener,
        PasswordResultListener,
        RecordingAdapterHost,
        RecordingDialogListener
{
    /**
     * The note being edited; the lists read from it are live, so edits made through them change
     * the note itself.
     */
    private Note note;
    /**
     * Lock state as edited in this screen; it starts from the note on a fresh start and comes from
     * LOCKED_KEY after recreation.
     */
    private boolean locked;
    /**
     * Which list the note was opened from; Trash and Backup make the editor read-only through
     * isReadOnly.
     */
    private FragmentType fragmentType;
    private BottomSheetBehavior bottomSheet;
    private ListItemTouchCallback dragHelper;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Palette cache, filled lazily by colorIndex or showColorPicker.
     */
    private int[] colors;
    private SectionedRecyclerViewAdapter adapter;
    /**
     * The same list object as the note's checklists, fetched and identity-checked in onCreate and
     * again in onResume.
     */
    private List<Checklist> checklists;
    /**
     * Highest checklist id handed out so far; each new item takes the next value.
     */
    private long checklistIdCounter;
    /**
     * Highest recording stable id so far; addRecording takes the next value.
     */
    private long recordingIdCounter;
    /**
     * Theme values resolved once in onCreate, before any view exists, and used while building the
     * view and the animator.
     */
    private int shortAnimTime;
    private int smallIconRes;
    private int accentColor;
    /**
     * Non-null only while a recording is preparing, playing or paused; every release path sets it
     * back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Focusable placeholder that takes focus away from edit fields whenever the keyboard is
     * hidden.
     */
    private FrameLayout dummyFrameLayout;
    private RelativeLayout topLayout;
    private LinearLayout attachmentSheet;
    private LinearLayout contentLayout;
    private RecyclerView recyclerView;
    private TextView labelTextView;
    private ImageView pinImageView;
    private ImageView lockedImageView;
    private ImageView reminderImageView;
    private ImageView reminderRepeatImageView;
    private TextView dateTimeTextView;
    /**
     * Set only when the recording feature was locked at view creation, so toggleAddSheet can later
     * strip the lock icon once it is unlocked.
     */
    private TextView recordingTextView;
    private ImageButton colorImageButton;
    private ImageButton labelImageButton;
    private ImageButton reminderImageButton;
    private ImageButton attachmentImageButton;
    private ImageButton confirmImageButton;
    private AttachmentViewModel attachmentModel;
    private RecordingViewModel recordingModel;
    /**
     * Kept as fields so the same observer instance is registered again each time the view is
     * built.
     */
    private final AttachmentObserver attachmentObserver = new AttachmentObserver();
    private final RecordingObserver recordingObserver = new RecordingObserver();

    /**
     * Checked-section header state; its item-visible flag starts from the saved option and decides
     * whether checked items are visible when they are moved to the bottom.
     */
    private final HeaderInfo headerInfo = HeaderInfo.newInstance(null, WeNoteOptions.isChecklistItemVisible());
    /**
     * Playback state shared with the recording rows; no recording, max and progress -1 and not
     * paused is the idle state that stopPlayback restores.
     */
    private final RecordingInfo recordingInfo = RecordingInfo.newInstance(null, -1, -1, false);

    /**
     * Created in onCreateView, so code that touches sections must not run before the view exists.
     */
    private ChecklistSection uncheckedSection;
    private ChecklistSection checkedSection;
    private RecordingAdapter recordingSection;

    /**
     * Copies of the data captured by saveSnapshot after each refresh; updateAdapter diffs the live
     * data against these to emit item-level changes.
     */
    private final List<Checklist> uncheckedSnapshot = new ArrayList<>();
    private final List<Checklist> checkedSnapshot = new ArrayList<>();
    private final List<Attachment> attachmentsSnapshot = new ArrayList<>();
    private final List<Recording> recordingsSnapshot = new ArrayList<>();

    /**
     * Section flags and header state at the last snapshot, compared with the current values by
     * ChecklistDiffCallback.
     */
    private HeaderInfo lastHeaderInfo;
    private RecordingInfo lastRecordingInfo;
    private boolean lastUncheckedHasItems;
    private boolean lastUncheckedExpanded;
    private boolean lastCheckedHasItems;
    private boolean lastRecordingsHasItems;
    private boolean lastRecordingsExpanded;

    /**
     * Partitions rebuilt by partitionChecklists; they hold the same Checklist objects as
     * checklists, so editing an item in a partition edits the note.
     */
    private final List<Checklist> uncheckedItems = new ArrayList<>();
    private final List<Checklist> checkedItems = new ArrayList<>();

    private final ViewHolderCallback holderCallback = new ViewHolderCallback();
    private final ReminderClickListener reminderClickListener = new ReminderClickListener();
    private final RecordingDirectoryObserver recordingDirectoryObserver = new RecordingDirectoryObserver();

    /**
     * Time of the last accepted image click in elapsedRealtime milliseconds; zero lets the first
     * click through.
     */
    private long lastClickTime = 0;

    /**
     * The arguments must carry the note under INTENT_EXTRA_NOTE and, for a fresh start, the type
     * under INTENT_EXTRA_FRAGMENT_TYPE; onCreate reads both.
     */
    public static NewChecklistFragment newInstance(Bundle args)
    {
        NewChecklistFragment fragment = new NewChecklistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    /**
     * Chooses the initial focus. On first creation, a note without a valid id and with a blank
     * body gets focus on the title or the first unchecked row, per the cursor option; otherwise
     * the keyboard is hidden. After recreation the focus saved in onSaveInstanceState is put back.
     */
    private void restoreFocus(View view, Bundle savedInstanceState)
    {
        if (savedInstanceState == null) {
            if (!this.isNoteEmpty() && !this.hasBodyText()) {
                if (WeNoteOptions.isCursorStartsAtTitle()) {
                    this.getHostActivity().focusTitle();
                }
                else {
                    // Row 0 with the caret at offset 0; onCreate adds a blank item under this same
                    // condition when the list is empty, so row 0 exists.
                    this.uncheckedSection.setFocusedPosition(0, Focused.newInstance(0, 0));
                }
            }
            else {
                // Hide the keyboard and park the focus once the layout has been posted.
                this.dummyFrameLayout.post(() -> {
                    // The posted action can run after the fragment was detached, when getActivity
                    // returns null.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                    this.dummyFrameLayout.requestFocus();
                });
            }
        }
        else {
            FocusedInfo focusedInfo = savedInstanceState.getParcelable("FOCUSED_INFO_KEY");
            if (focusedInfo == null) {
                // A null FocusedInfo means nothing had focus when state was saved, so the keyboard
                // stays hidden and the placeholder takes focus.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                this.dummyFrameLayout.requestFocus();
            }
            else {
                FocusedInfo.Type type = focusedInfo.type;
                if (type == FocusedInfo.Type.Title) {
                    this.getHostActivity().focusTitle();
                }
                else if (type == FocusedInfo.Type.UncheckedSection) {
                    this.uncheckedSection.setFocusedPosition(focusedInfo.position, focusedInfo.focused);
                }
                else if (type == FocusedInfo.Type.CheckedSection) {
                    this.checkedSection.setFocusedPosition(focusedInfo.position, focusedInfo.focused);
                }
                else {
                    // Any other focus type is treated as a broken invariant.
                    ObjectUtils.check(false);
                }
            }
        }
    }

    /**
     * Finds the palette slot of a color by exact value, returning -1 for a color outside the
     * palette. Example: with palette [A, B, C], B gives 1 and any other value gives -1.
     */
    private int colorIndex(int externalColor)
    {
        if (this.colors == null) {
            this.colors = PlainNote.getColors();
        }

        int colorCount = this.colors.length;
        for (int i = 0; i < colorCount; ++i) {
            if (this.colors[i] == externalColor) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the largest checklist id, or -1 for an empty list or when every id is below -1, so
     * the first new item gets id 0. Example: ids 3 and 7 give 7, and the next added item gets 8.
     */
    private static long maxChecklistId(List<Checklist> checklists)
    {
        long maxId = Long.MIN_VALUE;
        for (Checklist checklist : checklists) {
            maxId = Math.max(checklist.getId(), maxId);
        }
        return Math.max(-1L, maxId);
    }

    /**
     * Numbers recordings 1, 2, 3 and so on in list order, giving each a distinct stable id;
     * onCreate runs it only on a fresh start.
     */
    private static void assignRecordingIds(List<Recording> recordings)
    {
        long counter = 0;
        for (Recording recording : recordings) {
            recording.setStableId(++counter);
        }
    }

    /**
     * Largest stable id, floored at 0. Example: three recordings numbered by assignRecordingIds
     * give 3, so the next new recording gets 4; an empty list gives 0 and the first recording gets
     * 1.
     */
    private static long maxRecordingStableId(List<Recording> recordings)
    {
        long maxId = Long.MIN_VALUE;
        for (Recording recording : recordings) {
            maxId = Math.max(recording.getStableId(), maxId);
        }
        return Math.max(0L, maxId);
    }

    /**
     * Returns the live list shared with the note, not a copy.
     */
    public List<Checklist> getAllChecklists()
    {
        return this.checklists;
    }

    private void addChecklistItemAtEnd(String text, boolean checked, boolean itemVisible)
    {
        this.addChecklistItem(this.checklists.size(), text, checked, itemVisible);
    }

    /**
     * Inserts at the given index, shifting later items, with a fresh id. Partitioning must run
     * before updateCheckedState, which reads the partitions when checked items move to the bottom.
     * The adapter is not refreshed here; only the host is notified, so callers refresh the rows
     * themselves.
     */
    public Checklist addChecklistItem(int index, String text, boolean checked, boolean itemVisible)
    {
        Checklist checklist = new Checklist(++this.checklistIdCounter, text, checked);
        checklist.setVisible(itemVisible);

        this.checklists.add(index, checklist);
        this.partitionChecklists();
        this.updateCheckedState();
        updateNoteChanged();
        return checklist;
    }

    /**
     * Removes by equality and then follows the same partition, checked-state and host-notify order
     * as adding.
     */
    public void removeChecklist(Checklist checklist)
    {
        this.checklists.remove(checklist);
        this.partitionChecklists();
        this.updateCheckedState();
        updateNoteChanged();
    }

    /**
     * True only for the recording held in recordingInfo while the player is actively playing. As a
     * side effect it copies the player's current position into recordingInfo, so a row that polls
     * this method also refreshes the progress it shows.
     */
    @Override
    public boolean isPlaying(Recording recording)
    {
        if (!recording.equals(this.recordingInfo.getRecording())) {
            return false;
        }

        if (mediaPlayer == null) {
            return false;
        }

        if (mediaPlayer.isPlaying()) {
            int progress = mediaPlayer.getCurrentPosition();
            recordingInfo.setProgress(progress);
            return true;
        }

        return false;
    }

    /**
     * Called by the reminder dialog; the date line and the button tooltip are redrawn from the
     * updated note.
     */
    @Override
    public void saveReminder(Reminder reminder)
    {
        ReminderUtils.applyReminder(this.note, reminder);
        this.updateDateTime();
        this.updateReminderButton();
    }

    @Override
    public void deleteReminder()
    {
        ReminderUtils.clearReminder(this.note);
        this.updateDateTime();
        this.updateReminderButton();
    }

    /**
     * Delegates to playRecording, which already pauses or resumes the active recording.
     */
    public void togglePlayback(int position)
    {
        this.playRecording(position);
    }

    /**
     * Three cases: the active recording toggles between pause and play in place; another recording
     * first stops the current player; with no player a new one is built. Preparation is
     * asynchronous, so recordingInfo holds the item with max and progress -1 until the prepared
     * callback fills them in.
     */
    public void playRecording(int position)
    {
        ObjectUtils.logEvent("NewChecklistFragment", "playOrPauseRecording", null);

        List<Recording> recordings = this.getRecordings();
        Recording item = recordings.get(position);
        if (mediaPlayer != null) {
            // Pause and resume reuse the prepared player, so only that row needs rebinding and the
            // method returns early.
            if (item.equals(this.recordingInfo.getRecording())) {
                if (this.recordingInfo.isPause()) {
                    mediaPlayer.start();

                    this.recordingInfo.setPause(false);
                }
                else {
                    mediaPlayer.pause();

                    this.recordingInfo.setPause(true);
                }

                this.notifyRecordingItemChanged(position);
                return;
            }
            else {
                this.stopPlayback();
            }
        }

        mediaPlayer = new MediaPlayer();
        try {
            // setDataSource can fail for a missing or unreadable file; the new player is then
            // released and the field cleared so later calls see no player.
            mediaPlayer.setDataSource(item.getPath());
        }
        catch (IOException e) {
            ObjectUtils.showShortToast(R.string.play_recording_failed);

            ObjectUtils.logEvent("playOrPauseRecording", "fatal", e.getMessage());
            Log.e("NewChecklistFragment", "", e);
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }

        // Runs once preparation completes; only then are the duration and current position known.
        mediaPlayer.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.start();

            this.recordingInfo.setRecording(item);
            this.recordingInfo.setMax(mediaPlayer.getDuration());
            this.recordingInfo.setProgress(mediaPlayer.getCurrentPosition());
            this.recordingInfo.setPause(false);

            this.notifyRecordingChanged(item);
        });
        // On completion the row is first shown at full progress, with progress equal to max, and
        // the posted stopPlayback then resets it to idle on a later pass of the main loop.
        mediaPlayer.setOnCompletionListener(mediaPlayer -> {
            final int max = mediaPlayer.getDuration();

            // The player is released here, so the posted stopPlayback finds no player and only
            // resets recordingInfo.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }

            this.recordingInfo.setRecording(item);
            this.recordingInfo.setMax(max);
            this.recordingInfo.setProgress(max);
            this.recordingInfo.setPause(false);

            this.notifyRecordingChanged(item);

            this.recyclerView.post(this::stopPlayback);
        });
        mediaPlayer.prepareAsync();

        // Marks the row as loading until the prepared callback replaces the -1 values.
        this.recordingInfo.setRecording(item);
        this.recordingInfo.setMax(-1);
        this.recordingInfo.setProgress(-1);
        this.recordingInfo.setPause(false);

        this.notifyRecordingChanged(item);
    }

    /**
     * Removes the recording from the note; playback stops only if the removed one was active, so
     * another recording keeps playing. The diff in refreshAdapter then removes the row.
     */
    @Override
    public void deleteRecording(int position)
    {
        List<Recording> recordings = this.getRecordings();
        Recording removedItem = recordings.remove(position);
        if (removedItem.equals(this.recordingInfo.getRecording())) {
            this.stopPlayback();
        }

        this.refreshAdapter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Needs the attached context, which is already available in onCreate.
        this.loadThemeResources();

        Bundle args = this.getArguments();
        // The parcelled note is used directly; its lists back the whole editor.
        this.note = args.getParcelable("INTENT_EXTRA_NOTE");

        // A fresh start takes lock state and type from the note and arguments; recreation takes
        // them from the saved bundle, since both may have been changed in this screen.
        if (savedInstanceState == null) {
            this.locked = this.note.getPlainNote().isLocked();
            this.fragmentType = args.getParcelable("INTENT_EXTRA_FRAGMENT_TYPE");

            assignRecordingIds(getRecordings());
        }
        else {
            this.locked = savedInstanceState.getBoolean("LOCKED_KEY");
            this.fragmentType = savedInstanceState.getParcelable("FRAGMENT_TYPE_KEY");
        }

        FragmentActivity activity = this.getActivity();
        // Activity-scoped models, so pending import and recording results outlive a recreation of
        // this fragment.
        this.attachmentModel = ViewModelProviders.of(activity).get(AttachmentViewModel.class);
        this.recordingModel = ViewModelProviders.of(activity).get(RecordingViewModel.class);

        this.checklists = this.note.getPlainNote().getChecklists();
        // The editor depends on sharing this list with the note; the assertion fails if the getter
        // hands out a different list object.
        ObjectUtils.check(this.checklists == this.note.getPlainNote().getChecklists());

        // Counters continue from the existing ids so new items and recordings never reuse one.
        this.checklistIdCounter = maxChecklistId(this.checklists);
        this.recordingIdCounter = maxRecordingStableId(getRecordings());

        // An empty list gets one blank item unless the note has a valid id or carries body text;
        // in those cases the sections start empty.
        if (this.checklists.isEmpty()) {
            if (this.isNoteEmpty() || this.hasBodyText()) {
                this.partitionChecklists();
            }
            else {
                this.addChecklistItemAtEnd(null, false, true);
            }
        }
        else {
            this.partitionChecklists();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ObjectUtils.trackScreen(this.getActivity(), "NewChecklistFragment");

        this.checklists = this.note.getPlainNote().getChecklists();
        ObjectUtils.check(this.checklists == this.note.getPlainNote().getChecklists());
    }

    /**
     * Playback never continues once the fragment is stopped.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        this.stopPlayback();
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.new_checklist_fragment, container, false);

        this.dummyFrameLayout = rootView.findViewById(R.id.dummy_frame_layout);
        this.topLayout = rootView.findViewById(R.id.top_relative_layout);
        this.attachmentSheet = rootView.findViewById(R.id.add_attachment_bottom_sheet_linear_layout);
        this.contentLayout = rootView.findViewById(R.id.linear_layout);
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        this.labelTextView = rootView.findViewById(R.id.label_text_view);
        this.pinImageView = rootView.findViewById(R.id.pin_image_view);
        this.lockedImageView = rootView.findViewById(R.id.locked_image_view);
        this.reminderImageView = rootView.findViewById(R.id.reminder_image_view);
        this.reminderRepeatImageView = rootView.findViewById(R.id.reminder_repeat_image_view);
        this.dateTimeTextView = rootView.findViewById(R.id.date_time_text_view);
        this.colorImageButton = rootView.findViewById(R.id.color_image_button);
        this.labelImageButton = rootView.findViewById(R.id.label_image_button);
        this.confirmImageButton = rootView.findViewById(R.id.confirm_image_button);
        this.reminderImageButton = rootView.findViewById(R.id.reminder_image_button);
        this.attachmentImageButton = rootView.findViewById(R.id.attachment_image_button);

        this.reminderImageView.setOnClickListener(this.reminderClickListener);
        this.reminderRepeatImageView.setOnClickListener(this.reminderClickListener);

        this.bottomSheet = BottomSheetBehavior.from(this.attachmentSheet);
        // The attachment sheet starts hidden; toggleAddSheet, onBackPressed and the outside-touch
        // check move it between expanded and collapsed.
        this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        this.adapter = new ChecklistAdapter();
        // Both checklist sections use this fragment as host; the boolean marks which one shows
        // checked items.
        this.uncheckedSection  = new ChecklistSection(this, false);
        this.checkedSection = new ChecklistSection(this, true);
        this.recordingSection = new RecordingAdapter(this);

        // The unchecked section carries the footer; its header is switched on by updateEmptyStates
        // only when the note has attachments.
        this.uncheckedSection.setHasFooter(true);
        this.uncheckedSection.setHasHeader(false);
        this.checkedSection.setHasFooter(false);

        // The order of addSection fixes adapter positions: unchecked rows first, then checked
        // rows, then recordings.
        this.adapter.addSection(this.uncheckedSection);
        this.adapter.addSection(this.checkedSection);
        this.adapter.addSection(this.recordingSection);
        this.recyclerView.setAdapter(this.adapter);

        // Header and footer flags are set before the first layout so the initial rows match the
        // data.
        this.updateEmptyStates();

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));

        DefaultItemAnimator animator = (DefaultItemAnimator) this.recyclerView.getItemAnimator();
        // With change animations off, an item change rebinds the row in place without a
        // cross-fade.
        animator.setSupportsChangeAnimations(false);
        animator.setAddDuration(this.shortAnimTime);
        animator.setRemoveDuration(this.shortAnimTime);
        animator.setMoveDuration(this.shortAnimTime);
        animator.setChangeDuration(this.shortAnimTime);

        // Long-press dragging is off; a drag starts only when a row calls
        // ViewHolderCallback.startDrag.
        this.dragHelper = new ListItemTouchCallback(true, this.uncheckedSection, this.checkedSection);
        this.dragHelper.setLongPressDragEnabled(false);
        this.itemTouchHelper = new ItemTouchHelper(this.dragHelper);
        this.itemTouchHelper.attachToRecyclerView(this.recyclerView);

        ObjectUtils.setTypefaceRecursive(this.labelTextView, Typefaces.getRegularTypeface());
        ObjectUtils.setTypefaceRecursive(this.dateTimeTextView, Typefaces.getRegularTypeface());

        ObjectUtils.setTypefaceRecursive(this.attachmentSheet.findViewById(R.id.choose_image_text_view), ObjectUtils.robotoMedium);
        ObjectUtils.setTypefaceRecursive(this.attachmentSheet.findViewById(R.id.take_photo_text_view), ObjectUtils.robotoMedium);
        ObjectUtils.setTypefaceRecursive(this.attachmentSheet.findViewById(R.id.drawing_text_view), ObjectUtils.robotoMedium);
        TextView tv = this.attachmentSheet.findViewById(R.id.recording_text_view);
        ObjectUtils.setTypefaceRecursive(tv, ObjectUtils.robotoMedium);
        if (!BillingUtils.isFeatureUnlocked(Feature.Recording)) {
            // Show a tinted lock icon next to the locked recording feature.
            this.recordingTextView = tv;
            this.recordingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.smallIconRes, 0);
            // Index 2 is the end drawable just set; mutate keeps the tint from spreading to other
            // users of the same drawable.
            Drawable drawable = this.recordingTextView.getCompoundDrawables()[2].mutate();
            DrawableCompat.setTint(drawable, this.accentColor);
        }
        else {
            this.recordingTextView = null;
        }

        // The update and init calls below need every view bound above.
        this.updateColor();
        this.updateColorViews();
        this.updateLabelText();
        this.updateDateTime();
        this.initTopLayout();
        this.initColorButton();
        this.initLabelButton();
        this.initReminderButton();
        this.initAttachmentButtons();
        this.initConfirmButton();
        this.updateNoteChanged();
        this.updatePinIcon();
        this.updateLockedIcon();
        // Focus is restored after the sections exist, since it may target a row in either
        // checklist section.
        this.restoreFocus(rootView, savedInstanceState);
        this.applyFragmentType(this.fragmentType);
        // Baseline for the first updateAdapter diff; the snapshot lists start empty, so without
        // this the first diff would compare against nothing.
        this.saveSnapshot();

        // Removing earlier registrations for this owner first keeps one observer per LiveData when
        // the view is rebuilt.
        this.attachmentModel.getResultLiveData().removeObservers(this);
        this.attachmentModel.getResultLiveData().observe(this, this.attachmentObserver);

        this.recordingModel.getSavedRecording().removeObservers(this);
        this.recordingModel.getSavedRecording().observe(this, this.recordingObserver);

        return rootView;
    }

    /**
     * Each sheet row starts one attachment flow; their results come back through onActivityResult
     * or, for recordings, through the file observer and RecordingObserver.
     */
    private void initAttachmentButtons()
    {
        this.attachmentImageButton.setOnClickListener(view -> NewChecklistFragment.this.toggleAddSheet());
        TooltipCompat.setTooltipText(this.attachmentImageButton, this.getString(R.string.action_add_attachment));
        this.attachmentSheet.findViewById(R.id.choose_image_linear_layout).setOnClickListener(view -> this.chooseImage());
        this.attachmentSheet.findViewById(R.id.take_photo_linear_layout).setOnClickListener(view -> this.takePhoto());
        this.attachmentSheet.findViewById(R.id.drawing_linear_layout).setOnClickListener(view -> this.openDrawing());
        this.attachmentSheet.findViewById(R.id.recording_linear_layout).setOnClickListener(view -> NewChecklistFragment.this.startRecordingFlow());
    }

    private void initColorButton()
    {
        this.colorImageButton.setOnClickListener(view -> {
            this.showColorPicker();
        });
        TooltipCompat.setTooltipText(this.colorImageButton, this.getString(R.string.action_color));
    }

    private void initLabelButton()
    {
        this.labelImageButton.setOnClickListener(view -> {
            NewChecklistFragment.this.showLabelDialog();
        });
        this.updateLabelButton();
    }

    private void initReminderButton()
    {
        this.reminderImageButton.setOnClickListener(view -> {
            NewChecklistFragment.this.showReminderDialog();
        });
        this.updateReminderButton();
    }

    /**
     * In read-only modes applyFragmentType replaces this tooltip with the close text.
     */
    private void initConfirmButton()
    {
        this.confirmImageButton.setOnClickListener(view -> {
            NewChecklistFragment.this.getActivity().finish();
        });
        TooltipCompat.setTooltipText(this.confirmImageButton, this.getString(R.string.save_checklist));
    }

    /**
     * A tap on the header area drops focus from the title and both sections, then rebinds the rows
     * so they reflect the cleared focus.
     */
    private void initTopLayout()
    {
        this.topLayout.setOnClickListener(view -> {
            this.hideKeyboardFor();
            this.getHostActivity().clearTitleFocus();

            this.checkedSection.clearAllFocus();
            this.uncheckedSection.clearAllFocus();
            this.refreshAdapter();
        });
    }

    private void updatePinIcon()
    {
        PlainNote plainNote = this.note.getPlainNote();
        if (plainNote.isPinned()) {
            this.pinImageView.setVisibility(View.VISIBLE);
        }
        else {
            this.pinImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the fragment's locked field rather than the note's stored flag.
     */
    private void updateLockedIcon()
    {
        if (this.isLocked()) {
            this.lockedImageView.setVisibility(View.VISIBLE);
        }
        else {
            this.lockedImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Trash and Backup disable the header views and hide the editing buttons; Notes and Archive
     * enable and show them. Every branch sets the same views, so switching type in either
     * direction leaves a complete state. All rows are rebound at the end so they redraw for the
     * new mode.
     */
    private void applyFragmentType(FragmentType fragmentType)
    {
        if (fragmentType == FragmentType.Trash) {
            this.hideKeyboardFor();

            this.contentLayout.setEnabled(false);
            this.labelTextView.setEnabled(false);
            this.pinImageView.setEnabled(false);
            this.lockedImageView.setEnabled(false);
            this.reminderImageView.setEnabled(false);
            this.reminderRepeatImageView.setEnabled(false);
            this.dateTimeTextView.setEnabled(false);
            this.colorImageButton.setVisibility(View.GONE);
            this.labelImageButton.setVisibility(View.GONE);
            this.reminderImageButton.setVisibility(View.GONE);
            this.attachmentImageButton.setVisibility(View.GONE);
            TooltipCompat.setTooltipText(this.confirmImageButton, this.getString(R.string.close));
        }
        else if (fragmentType == FragmentType.Notes) {
            this.contentLayout.setEnabled(true);
            this.labelTextView.setEnabled(true);
            this.pinImageView.setEnabled(true);
            this.lockedImageView.setEnabled(true);
            this.reminderImageView.setEnabled(true);
            this.reminderRepeatImageView.setEnabled(true);
            this.dateTimeTextView.setEnabled(true);
            this.colorImageButton.setVisibility(View.VISIBLE);
            this.labelImageButton.setVisibility(View.VISIBLE);
            this.reminderImageButton.setVisibility(View.VISIBLE);
            this.attachmentImageButton.setVisibility(View.VISIBLE);
            TooltipCompat.setTooltipText(this.confirmImageButton, this.getString(R.string.save_checklist));
        }
        else if (fragmentType == FragmentType.Archive) {
            this.contentLayout.setEnabled(true);
            this.labelTextView.setEnabled(true);
            this.pinImageView.setEnabled(true);
            this.lockedImageView.setEnabled(true);
            this.reminderImageView.setEnabled(true);
            this.reminderRepeatImageView.setEnabled(true);
            this.dateTimeTextView.setEnabled(true);
            this.colorImageButton.setVisibility(View.VISIBLE);
            this.labelImageButton.setVisibility(View.VISIBLE);
            this.reminderImageButton.setVisibility(View.VISIBLE);
            this.attachmentImageButton.setVisibility(View.VISIBLE);
            TooltipCompat.setTooltipText(this.confirmImageButton, this.getString(R.string.save_checklist));
        }
        else if (fragmentType == FragmentType.Backup) {
            this.hideKeyboardFor();

            this.contentLayout.setEnabled(false);
            this.labelTextView.setEnabled(false);
            this.pinImageView.setEnabled(false);
            this.lockedImageView.setEnabled(false);
            this.reminderImageView.setEnabled(false);
            this.reminderRepeatImageView.setEnabled(false);
            this.dateTimeTextView.setEnabled(false);
            this.colorImageButton.setVisibility(View.GONE);
            this.labelImageButton.setVisibility(View.GONE);
            this.reminderImageButton.setVisibility(View.GONE);
            this.attachmentImageButton.setVisibility(View.GONE);
            TooltipCompat.setTooltipText(this.confirmImageButton, this.getString(R.string.close));
        }
        else {
            // Any other fragment type is treated as a broken invariant.
            ObjectUtils.check(false);
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Returns the note's live attachment list.
     */
    public List<Attachment> getAttachments()
    {
        return this.note.getAttachments();
    }

    /**
     * Diffs without keeping the layout manager's scroll state; updateAdapter(true) is the variant
     * that keeps it.
     */
    public void refreshAdapter()
    {
        this.updateAdapter(false);
    }

    @Override
    public RecyclerView getRecyclerView()
    {
        return this.recyclerView;
    }

    /**
     * Saves the focused field, the lock state and the type; the note itself is read again from the
     * arguments in onCreate.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        FocusedInfo focusedInfo = this.getFocusedInfo();
        outState.putParcelable("FOCUSED_INFO_KEY", focusedInfo);
        outState.putBoolean("LOCKED_KEY", this.locked);
        outState.putParcelable("FRAGMENT_TYPE_KEY", this.fragmentType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        switch (requestCode) {
            // Camera capture: on success the photo is imported in the background from the fixed
            // camera file.
            case 5: {
                if (resultCode == Activity.RESULT_OK) {
                    this.submitTakePhoto();
                }
                else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    if (this.attachmentModel.allFuturesDone()) {
                        this.getContext().revokeUriPermission(AttachmentUtils.getCameraImageUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                break;
            }
            // Image picker: each chosen URI becomes its own background import.
            case 6: {
                if (resultCode == Activity.RESULT_OK) {
                    for (Uri uri : Matisse.obtainResult(data)) {
                        this.submitChosenImage(uri);
                    }
                }
                break;
            }
            // Image viewer: it returns the attachment list, possibly changed, so the note's list
            // is replaced, rows are refreshed and orphan cleanup is flagged.
            case 8: {
                if (resultCode == Activity.RESULT_OK) {
                    List<Attachment> attachments = data.getParcelableArrayListExtra("INTENT_EXTRA_ATTACHMENTS");
                    this.note.setAttachments(attachments);
                    this.refreshAdapter();

                    WeNoteOptions.setShouldDeleteOrphanAttachments(true);
                }
                break;
            }
            // New drawing: the returned bitmap bytes are saved in the background as a new Drawing
            // attachment.
            case 18: {
                if (resultCode == Activity.RESULT_OK) {
                    byte[] bytes = data.getByteArrayExtra("INTENT_EXTRA_BITMAP");
                    this.submitDrawing(bytes);
                }
                break;
            }
            // Edit of an existing drawing: the saved image replaces the attachment whose path
            // matches the original file.
            case 19: {
                if (resultCode == Activity.RESULT_OK) {
                    byte[] bytes = data.getByteArrayExtra("INTENT_EXTRA_BITMAP");
                    String originalFilePath = data.getStringExtra("INTENT_EXTRA_ORIGINAL_FILEPATH");
                    this.submitEditDrawing(bytes, originalFilePath);
                }
                else if (resultCode == 2) {
                    // The drawing was deleted in the editor.
                    String originalFilePath = data.getStringExtra("INTENT_EXTRA_ORIGINAL_FILEPATH");
                    this.removeAttachment(originalFilePath);
                }
                break;
            }
            // Request 12: on KitKat or older, read grants on every attachment URI are revoked,
            // whatever the result code.
            case 12: {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    List<Attachment> attachments = this.getAttachments();
                    List<Uri> uris = com.melsavo.wenote.attachment2.AttachmentUtils.getAttachmentUris(this.getContext(), attachments);
                    Context context = this.getContext();
                    for (Uri uri : uris) {
                        context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults)
    {
        switch (requestCode) {
            // Record-audio request made by startRecordingFlow.
            case 26: {
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before indexing.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    this.startRecording();
                }
                else {
                    // No rationale can be shown any more, so point the user to the app settings.
                    boolean doNotAskAgain = !this.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
                    if (doNotAskAgain) {
                        Activity activity = this.getActivity();
                        if (activity instanceof NewGenericFragmentActivity) {
                            ((NewGenericFragmentActivity) activity).showSnackbar(
                                this.getString(R.string.grant_record_audio_to_perform_recording),
                                R.string.permissions,
                                false,
                                view -> ObjectUtils.openAppSettings(activity));
                        }
                        else {
                            ObjectUtils.showShortToast(
                                R.string.recording_failed_because_no_record_audio_permission);
                        }
                    }
                }
                break;
            }
            // Storage request made by chooseImage; a grant opens the picker right away.
            case 7: {
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    this.openImagePicker();
                }
                else {
                    // No rationale can be shown any more, so point the user to the app settings.
                    boolean doNotAskAgain = !this.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (doNotAskAgain) {
                        Activity activity = this.getActivity();
                        if (activity instanceof NewGenericFragmentActivity) {
                            ((NewGenericFragmentActivity) activity).showSnackbar(
                                this.getString(R.string.grant_storage_permission_to_choose_image),
                                R.string.permissions,
                                false,
                                view -> ObjectUtils.openAppSettings(activity));
                        }
                        else {
                            ObjectUtils.showShortToast(
                                R.string.choose_image_failed_because_no_external_storage_permission);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onColorSelected(
            int dialogId,
            int color)
    {
        // -1 when the picked color is not one of the palette colors.
        int colorIndex = this.colorIndex(color);
        // When ThemeUtils.isColorUnset does not accept the index, the custom color is stored as 0,
        // so only the index carries the choice. The same pair is saved both as the selected option
        // and on the note.
        if (!ThemeUtils.isColorUnset(colorIndex)) {
            color = 0;
        }

        PlainNote plainNote = this.note.getPlainNote();

        // The same choice is stored in the options as the last selected color and then applied to
        // this note.
        WeNoteOptions.setSelectedColorIndex(colorIndex);
        WeNoteOptions.setSelectedCustomColor(color);

        plainNote.setColorIndex(colorIndex);
        plainNote.setCustomColor(color);

        // Background, secondary text and icon variants all follow the new color, and rows are
        // rebound to pick it up.
        this.updateColor();
        this.updateColorViews();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onLabelSelected(String label)
    {
        this.note.getPlainNote().setLabel(label);
        this.updateLabelText();
        this.updateLabelButton();
    }

    /**
     * Request 9 comes from handlePasswordSetup; once the dialog reports success, the lock state is
     * flipped and the icon redrawn.
     */
    @Override
    public void onPasswordEntered(int requestCode, Note note)
    {
        if (requestCode == 9) {
            boolean currentLockedState = this.isLocked();
            this.setLocked(!currentLockedState);
            this.updateLockedIcon();
        }
        else {
            ObjectUtils.check(false);
        }
    }

    /**
     * Rows are rebound so they pick up the current mode.
     */
    @Override
    public void setReadOnly(boolean isReadOnly)
    {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Finds the recording's position by equality; one no longer in the list gives -1, which
     * notifyRecordingItemChanged ignores.
     */
    private void notifyRecordingChanged(Recording recording)
    {
        if (recording == null) {
            return;
        }

        List<Recording> recordings = this.getRecordings();
        int position = recordings.indexOf(recording);
        this.notifyRecordingItemChanged(position);
    }

    /**
     * Shows the next reminder time when one exists and makes it clickable to edit the reminder;
     * otherwise it shows the edit time, or the creation time when the modified timestamp is 0,
     * with no click action.
     */
    private void updateDateTime()
    {
        long nextReminderTime = ReminderUtils.getNextReminderTime(note);
        Repeat repeat = note.getPlainNote().getReminderRepeat();

        if (nextReminderTime > 0) {
            this.reminderImageView.setVisibility(View.VISIBLE);
            // The repeat icon appears only for repeating reminders.
            this.reminderRepeatImageView.setVisibility(ReminderUtils.isNonRepeating(repeat) ? View.GONE : View.VISIBLE);
        }
        else {
            this.reminderImageView.setVisibility(View.GONE);
            this.reminderRepeatImageView.setVisibility(View.GONE);
        }

        if (nextReminderTime > 0) {
            String dateTime = ObjectUtils.formatTimestamp(nextReminderTime, true, true, false);

            this.dateTimeTextView.setText(dateTime);
            this.dateTimeTextView.setOnClickListener(this.reminderClickListener);
        }
        else {
            PlainNote plainNote = this.note.getPlainNote();
            if (plainNote.getModifiedTimestamp() > 0) {
                String dateTime = this.getString(R.string.edited_template, ObjectUtils.formatTimestamp(
                        plainNote.getModifiedTimestamp(),
                        false,
                        false,
                        false));
                this.dateTimeTextView.setText(dateTime);
            }
            else {
                String dateTime = ObjectUtils.formatTimestamp(
                        plainNote.getCreatedTimestamp(),
                        false,
                        true,
                        false);
                this.dateTimeTextView.setText(dateTime);
            }

            this.dateTimeTextView.setOnClickListener(null);
        }
    }

    /**
     * Waits for the first tabs value, so the dialog opens only once the label list is available,
     * and passes the current label along with it.
     */
    private void showLabelDialog()
    {
        TabInfoViewModel model = ViewModelProviders.of(this.getActivity()).get(TabInfoViewModel.class);

        ObjectUtils.observeOnce(model.getTabs(), this, tabs-> {
            MoveToLabelDialog dialog = MoveToLabelDialog.newInstance(this.note.getPlainNote().getLabel(), (ArrayList) tabs);
            dialog.setTargetFragment(this, 0);
            dialog.show(this.getParentFragmentManager(), "LABEL_DIALOG_FRAGMENT");
            ObjectUtils.trackScreen(this.getActivity(), "LabelDialogFragment");
        });
    }

    /**
     * Builds the dialog's starting Reminder from every reminder field of the note; the result
     * returns through saveReminder or deleteReminder.
     */
    private void showReminderDialog()
    {
        PlainNote plainNote = this.note.getPlainNote();
        Reminder reminder = Reminder.newInstance(
                plainNote.getReminderType(),
                plainNote.getReminderRepeat(),
                plainNote.getReminderTimestamp(),
                plainNote.getReminderEndTimestamp(),
                plainNote.getReminderRepeatFrequency(),
                plainNote.getReminderDayOfWeekBitwise());
        ReminderDialogFragment dialog = ReminderDialogFragment.newInstance(reminder);
        dialog.setTargetFragment(this, 0);
        dialog.show(this.getParentFragmentManager(), "REMINDER_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(this.getActivity(), "ReminderDialogFragment");
    }

    private void updateReminderButton()
    {
        if (ReminderUtils.hasActiveReminder(this.note)) {
            TooltipCompat.setTooltipText(this.reminderImageButton, this.getString(R.string.edit_reminder));
        }
        else {
            TooltipCompat.setTooltipText(this.reminderImageButton, this.getString(R.string.action_add_reminder));
        }
    }

    private void takePhoto()
    {
        this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // One camera import at a time, because the camera directory is cleared below and a running
        // import still reads the file in it.
        if (!this.attachmentModel.allFuturesDone()) {
            ObjectUtils.showShortToast(R.string.system_busy);
            return;
        }

        if (!ObjectUtils.hasExternalStorage()) {
            ObjectUtils.showShortToast(R.string.take_photo_failed);
            return;
        }

        String cameraFilePath = UserDataDirectory.Camera.get();
        // The directory is emptied and recreated, so the capture lands in a fresh file behind the
        // known URI.
        ObjectUtils.deleteRecursivelyPath(cameraFilePath, false);

        ObjectUtils.ensureDirectoryPath(cameraFilePath);
        Uri cameraUri = AttachmentUtils.getCameraImageUri();
        if (cameraUri == null) {
            ObjectUtils.showShortToast(R.string.take_photo_failed);
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // On KitKat and older, read access is granted explicitly to every package that can handle
        // the capture intent; it is revoked after the import or on cancel.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            Context context = this.getContext();
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : resolveInfoList) {
                context.grantUriPermission(info.activityInfo.packageName, cameraUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        this.startActivityForResult(intent, 5);
    }

    /**
     * READ_EXTERNAL_STORAGE was introduced in Jelly Bean, so older versions open the picker
     * without a check.
     */
    private void chooseImage()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.openImagePicker();
        }
        else if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due it is shown first; confirming and cancelling the dialog both
            // go on to the system request with code 7.
            if (this.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setMessage(R.string.get_read_external_storage_permission_rationale_choose_image);
                builder.setCancelable(true);
                builder.setPositiveButton(
                        android.R.string.yes,
                        (dialog, which) -> NewChecklistFragment.this.requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                7));
                builder.setOnCancelListener(dialog -> NewChecklistFragment.this.requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        7));

                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else {
                this.requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        7);
            }
        }
        else {
            this.openImagePicker();
        }
    }

    /**
     * Opens a multi-select image picker with no upper limit; the results return under request 6.
     */
    private void openImagePicker()
    {
        this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        SelectionCreator creator = Matisse.from(this).choose(MimeType.ofImage());
        creator.showSingleMediaType(true);
        creator.theme(ThemeUtils.getCurrentThemeStyle(ThemeType.Matisse));
        creator.countable(true);
        creator.maxSelectable(Integer.MAX_VALUE);
        creator.imageEngine(new GlideImageLoader());
        creator.thumbnailScale(1.0f);
        creator.forResult(6);
    }

    /**
     * The current color is passed so the picker can mark it; the choice returns through
     * onColorSelected.
     */
    private void showColorPicker()
    {
        if (this.colors == null) {
            this.colors = PlainNote.getColors();
        }
        int selectedColor = this.note.getPlainNote().getColor();
        ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstance(ColorPickerDialogFragment.Type.Note, 0, this.colors, PlainNote.getColorStringResourceIds(), selectedColor, true);
        dialog.setTargetFragment(this, 0);
        dialog.show(this.getParentFragmentManager(), "COLOR_PICKER_DIALOG_FRAGMENT");
    }

    /**
     * Starts a blank drawing; request 18 returns its bitmap bytes.
     */
    private void openDrawing()
    {
        this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        Intent intent = new Intent(this.getContext(), DrawingActivity.class);
        this.startActivityForResult(intent, 18);
    }

    /**
     * Casts the attached activity; it is null after detach, which showDoubleTapHint checks.
     */
    private NewGenericFragmentActivity getHostActivity()
    {
        return (NewGenericFragmentActivity) this.getActivity();
    }

    /**
     * A locked feature leads to the shop instead. Any playback is stopped before the permission
     * check, so it does not overlap a new recording.
     */
    private void startRecordingFlow()
    {
        if (!BillingUtils.isFeatureUnlocked(Feature.Recording)) {
            this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            BillingUtils.showShopDialog(this.getParentFragmentManager(), Shop.Recording);
            ObjectUtils.trackScreen(this.getActivity(), "ShopDialogFragment");
            return;
        }

        this.stopPlayback();

        if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            if (this.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setMessage(R.string.get_record_audio_permission_rationale_recording);
                builder.setCancelable(true);
                builder.setPositiveButton(
                        android.R.string.yes,
                        (dialog, which) -> NewChecklistFragment.this.requestPermissions(
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                26));
                builder.setOnCancelListener(dialog -> NewChecklistFragment.this.requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        26));

                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else {
                this.requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        26);
            }
        }
        else {
            this.startRecording();
        }
    }

    /**
     * Collapses the sheet, refuses while a previous recording is still being saved, then empties
     * the mic directory and opens the recording dialog.
     */
    private void startRecording()
    {
        this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        if (!this.recordingModel.allTasksDone()) {
            ObjectUtils.showShortToast(R.string.system_busy);
            return;
        }

        if (!ObjectUtils.hasExternalStorage()) {
            ObjectUtils.showShortToast(R.string.recording_failed);
            return;
        }

        // Watching stops while the mic directory is cleared and recreated; onStopRequested starts
        // it again.
        this.recordingDirectoryObserver.stopWatching();

        String recordingFilePath = UserDataDirectory.Mic.get();
        ObjectUtils.deleteRecursivelyPath(recordingFilePath, false);
        ObjectUtils.ensureDirectoryPath(recordingFilePath);

        FragmentManager fm = this.getParentFragmentManager();
        RecordingDialogFragment recordingDialogFragment = RecordingDialogFragment.newInstance();
        recordingDialogFragment.setTargetFragment(this, 0);
        recordingDialogFragment.show(fm, "RECORDING_DIALOG_FRAGMENT");
    }

    /**
     * Releases the player if there is one and resets recordingInfo to idle; the recording captured
     * before the reset tells which row to rebind.
     */
    private void stopPlayback()
    {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        Recording recording = this.recordingInfo.getRecording();
        this.recordingInfo.setRecording(null);
        this.recordingInfo.setMax(-1);
        this.recordingInfo.setProgress(-1);
        this.recordingInfo.setPause(false);

        this.notifyRecordingChanged(recording);
    }

    /**
     * Handed to rows through getHolderCallback; a drag handle starts a drag through the shared
     * ItemTouchHelper.
     */
    public class ViewHolderCallback implements Marker
    {
        @Override
        public void startDrag(RecyclerView.ViewHolder viewHolder)
        {
            NewChecklistFragment.this.itemTouchHelper.startDrag(viewHolder);
        }
    }

    /**
     * Passed touches by the host; only a down event while the sheet is expanded is examined, and
     * the event is never consumed here.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.bottomSheet != null) {
                if (this.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    Rect outRectAttachmentSheet = new Rect();
                    Rect outRectAttachmentImageButton = new Rect();
                    this.attachmentSheet.getGlobalVisibleRect(outRectAttachmentSheet);
                    this.attachmentImageButton.getGlobalVisibleRect(outRectAttachmentImageButton);

                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    // Collapse the sheet when touching outside of it and its toggle button.
                    if (!outRectAttachmentSheet.contains(x, y) && !outRectAttachmentImageButton.contains(x, y)) {
                        this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
            }
        }
    }

    /**
     * lastRecordingInfo is updated together with the direct notification, so the next diff does
     * not report the same row change again.
     */
    private void notifyRecordingItemChanged(int position)
    {
        if (position < 0) {
            return;
        }

        this.adapter.notifyItemChangedInSection(this.recordingSection, position);
        this.lastRecordingInfo = this.recordingInfo.copy();
    }

    /**
     * Receives each finished import on the main thread. LiveData hands its latest value to every
     * new registration, so an attachment already in the list is skipped rather than added twice.
     */
    private final class AttachmentObserver implements Observer<AttachmentPair>
    {
        public AttachmentObserver() {}

        @Override
        public void onChanged(
                AttachmentPair pair)
        {
            Attachment finalItem = pair.attachment;
            String filePathToReplace = pair.text;

            List<Attachment> attachments = NewChecklistFragment.this.note.getAttachments();

            if (AttachmentUtils.containsAttachment(attachments, finalItem)) {
                return;
            }

            // An edited drawing replaces the attachment at the old path, keeping its position; if
            // that path is no longer present, the result is appended.
            if (filePathToReplace != null) {
                int index = -1;
                int count = attachments.size();
                for (int i = 0; i < count; ++i) {
                    Attachment attachment = attachments.get(i);
                    if (!attachment.getPath().equals(filePathToReplace)) {
                        continue;
                    }

                    index = i;
                    break;
                }

                if (index >= 0) {
                    attachments.set(index, finalItem);
                }
                else {
                    attachments.add(finalItem);
                }

                NewChecklistFragment.this.refreshAttachments();
            }
            else {
                attachments.add(finalItem);

                NewChecklistFragment.this.refreshAttachments();
            }
        }
    }

    private void refreshAttachments()
    {
        this.refreshAdapter();
    }

    /**
     * Removes the first attachment whose path equals the given one; when none matches, nothing
     * changes and no cleanup is flagged.
     */
    private void removeAttachment(String originalFilePath)
    {
        ObjectUtils.check(originalFilePath != null);

        List<Attachment> attachments = this.note.getAttachments();

        int index = -1;
        int count = attachments.size();
        for (int i = 0; i < count; ++i) {
            Attachment attachment = attachments.get(i);
            if (!attachment.getPath().equals(originalFilePath)) {
                continue;
            }

            index = i;
            break;
        }

        if (index >= 0) {
            attachments.remove(index);

            this.refreshAttachments();

            WeNoteOptions.setShouldDeleteOrphanAttachments(true);
        }
    }

    /**
     * Runs on an executor thread. A file that cannot become an attachment is deleted; otherwise
     * the result is posted to the main thread, where setValue must be called, and
     * AttachmentObserver adds it to the note.
     */
    private void addImageAttachment(
            File file,
            int width,
            int height,
            Attachment.Type type,
            String filePathToReplace)
    {
        Attachment item = AttachmentUtils.createAttachment(file, width, height, type);

        if (item == null) {
            file.delete();
            return;
        }

        MutableLiveData<AttachmentPair> model = this.attachmentModel.getResultLiveData();
        ThemeUtils.runOnUiThread(() -> model.setValue(AttachmentPair.of(item, filePathToReplace)));
    }

    /**
     * Background job for one picked URI; a failed import only shows a toast and leaves the note
     * unchanged.
     */
    private void handleChosenImage(Uri imageUri)
    {
        AttachmentUtils.ImageInfo imageInfo = AttachmentUtils.importImageFromUri(
                imageUri,
                this.note.getAttachments(),
                NewChecklistFragment.this.getContext());
        if (imageInfo == null) {
            ObjectUtils.showShortToast(R.string.invalid_image);
            return;
        }

        NewChecklistFragment.this.addImageAttachment(
                imageInfo.file,
                imageInfo.width,
                imageInfo.height,
                Attachment.Type.Image,
                null);

        WeNoteOptions.setShouldDeleteOrphanAttachments(true);
        ObjectUtils.logEvent("NewChecklistFragment", "handleRequestChooseImage", null);
    }

    /**
     * Background import of the camera file; the finally block revokes the KitKat read grant even
     * when the import fails or throws.
     */
    private void handleTakePhoto()
    {
        try {
            AttachmentUtils.ImageInfo imageInfo = AttachmentUtils.importCameraImage(this.note.getAttachments());
            if (imageInfo == null) {
                ObjectUtils.showShortToast(R.string.invalid_image);
                return;
            }

            NewChecklistFragment.this.addImageAttachment(
                    imageInfo.file,
                    imageInfo.width,
                    imageInfo.height,
                    Attachment.Type.Photo,
                    null);

            WeNoteOptions.setShouldDeleteOrphanAttachments(true);
            ObjectUtils.logEvent("NewChecklistFragment", "handleRequestTakePhoto", null);
        }
        finally {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                this.getContext().revokeUriPermission(AttachmentUtils.getCameraImageUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    /**
     * Background job started once the watched mic file is closed; on success the file and its
     * length go to addRecording and orphan recording cleanup is flagged.
     */
    private void handleRecording()
    {
        RecordingUtils.RecordingFile recordingFile = RecordingUtils.saveRecording(this.getRecordings());
        if (recordingFile == null) {
            ObjectUtils.showShortToast(R.string.invalid_recording);

            ObjectUtils.logEvent("NewChecklistFragment", "handleRecording", "failed");
            return;
        }

        this.addRecording(recordingFile.file, recordingFile.length);

        WeNoteOptions.setShouldDeleteOrphanRecordings(true);
        ObjectUtils.logEvent("NewChecklistFragment", "handleRecording", "success");
    }

    private void handleDrawing(byte[] bytes)
    {
        AttachmentUtils.ImageInfo imageInfo = AttachmentUtils.saveImageBytes(bytes, this.note.getAttachments());
        if (imageInfo == null) {
            ObjectUtils.showShortToast(R.string.invalid_image);
            return;
        }

        NewChecklistFragment.this.addImageAttachment(
                imageInfo.file,
                imageInfo.width,
                imageInfo.height,
                Attachment.Type.Drawing,
                null);

        WeNoteOptions.setShouldDeleteOrphanAttachments(true);
        ObjectUtils.logEvent("NewChecklistFragment", "handleRequestDrawing", null);
    }

    /**
     * Like handleDrawing, but it carries the original path so AttachmentObserver replaces the old
     * attachment instead of appending a new one.
     */
    private void handleEditDrawing(byte[] bytes, String filePathToReplace)
    {
        AttachmentUtils.ImageInfo imageInfo = AttachmentUtils.saveImageBytes(bytes, this.note.getAttachments());
        if (imageInfo == null) {
            ObjectUtils.showShortToast(R.string.invalid_image);
            return;
        }

        NewChecklistFragment.this.addImageAttachment(
                imageInfo.file,
                imageInfo.width,
                imageInfo.height,
                Attachment.Type.Drawing,
                filePathToReplace);

        WeNoteOptions.setShouldDeleteOrphanAttachments(true);
        ObjectUtils.logEvent("NewChecklistFragment", "handleRequestEditDrawing", null);
    }

    /**
     * Each job's future is tracked in the activity-scoped model, which then prunes finished ones;
     * allFuturesDone gates takePhoto and the revoke on cancel.
     */
    private void submitChosenImage(Uri imageUri)
    {
        Future future = AttachmentUtils.getExecutor().submit(() -> handleChosenImage(imageUri));

        this.attachmentModel.addFuture(future);
        this.attachmentModel.removeDoneFutures();
    }

    private void submitTakePhoto()
    {
        Future future = AttachmentUtils.getExecutor().submit(() -> handleTakePhoto());

        this.attachmentModel.addFuture(future);
        this.attachmentModel.removeDoneFutures();
    }

    private void submitDrawing(byte[] bytes)
    {
        Future future = AttachmentUtils.getExecutor().submit(() -> handleDrawing(bytes));

        this.attachmentModel.addFuture(future);
        this.attachmentModel.removeDoneFutures();
    }

    private void submitEditDrawing(byte[] bytes, String filePathToReplace)
    {
        Future future = AttachmentUtils.getExecutor().submit(() -> handleEditDrawing(bytes, filePathToReplace));

        this.attachmentModel.addFuture(future);
        this.attachmentModel.removeDoneFutures();
    }

    /**
     * Uses the same duplicate guard as AttachmentObserver, since a new registration receives the
     * last saved recording again.
     */
    private final class RecordingObserver implements Observer<Recording>
    {
        public RecordingObserver() {}

        @Override
        public void onChanged(Recording recording)
        {
            List<Recording> recordings = NewChecklistFragment.this.getRecordings();
            if (RecordingUtils.containsRecording(recordings, recording)) {
                return;
            }

            recordings.add(recording);
            NewChecklistFragment.this.refreshRecordings();
        }
    }

    private void refreshRecordings()
    {
        this.refreshAdapter();
    }

    /**
     * Runs on the executor thread; a file that cannot become a recording is deleted. The stable id
     * is assigned before posting, so the row has its id when it first appears.
     */
    private void addRecording(
            File file,
            long duration)
    {
        Recording recording = RecordingUtils.createRecording(file, duration);

        if (recording == null) {
            file.delete();
            return;
        }

        recording.setStableId(++this.recordingIdCounter);

        MutableLiveData<Recording> model = this.recordingModel.getSavedRecording();
        ThemeUtils.runOnUiThread(() -> model.setValue(recording));
    }

    /**
     * Called from the file observer's thread; the tracked task makes startRecording refuse a new
     * recording until this save finishes.
     */
    private void submitRecording()
    {
        Future future = ObjectUtils.getExecutor().submit(() -> handleRecording());

        this.recordingModel.addTask(future);
        this.recordingModel.removeCompletedTasks();
    }

    private void toggleAddSheet()
    {
        if (this.bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            // Drops the lock icon once the recording feature has been unlocked since the view was
            // built; clearing the field stops this check from repeating.
            if (this.recordingTextView != null) {
                if (BillingUtils.isFeatureUnlocked(Feature.Recording)) {
                    this.recordingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    this.recordingTextView = null;
                }
            }

            this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        else {
            this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // The keyboard is hidden on both opening and closing.
        ObjectUtils.hideKeyboardFor(this);
    }

    /**
     * Focus moves to the placeholder so no edit field keeps it after the keyboard goes away.
     */
    public void hideKeyboardFor()
    {
        ObjectUtils.hideKeyboardFor(this);
        this.dummyFrameLayout.requestFocus();
    }

    public void notifyEditorDone()
    {
        this.getHostActivity().onEditorDone();
    }

    public void notifyEditorUpdated()
    {
        this.getHostActivity().onEditorUpdated();
    }

    /**
     * Flips the note-level check, copies it to every item, and then lets updateCheckedState
     * recompute it from the items. Example: with no items the flip sets true, but
     * updateCheckedState finds nothing checked and sets it back to false.
     */
    @Override
    public void toggleChecked()
    {
        PlainNote plainNote = this.note.getPlainNote();
        boolean checked = !plainNote.isChecked();
        plainNote.setChecked(checked);
        for (Checklist checklist : this.checklists) {
            checklist.setChecked(checked);
        }

        this.partitionChecklists();
        this.updateCheckedState();
        this.refreshAdapter();
        updateNoteChanged();

        ObjectUtils.logEvent("NewChecklistFragment", "check", Boolean.toString(checked));
    }

    /**
     * Pinning or unpinning an archived note is also reported to the host.
     */
    @Override
    public void pin()
    {
        PlainNote plainNote = this.note.getPlainNote();
        boolean pinned = !this.note.getPlainNote().isPinned();
        plainNote.setPinned(pinned);
        this.updatePinIcon();
        if (plainNote.isArchived()) {
            this.getHostActivity().onArchivedNotePinned();
        }

        ObjectUtils.logEvent("NewChecklistFragment", "pin", Boolean.toString(pinned));
    }

    /**
     * Locking asks for a password first: the stored password is read once and handlePasswordSetup
     * shows the matching dialog, whose success returns through onPasswordEntered. Unlocking takes
     * effect at once.
     */
    @Override
    public void lock()
    {
        boolean newLockedState = !this.isLocked();
        if (newLockedState) {
            ObjectUtils.observeOnce(PasswordRepository.INSTANCE.getPassword(), this, password -> handlePasswordSetup(password));
        }
        else {
            this.setLocked(newLockedState);
            this.updateLockedIcon();
        }

        ObjectUtils.logEvent("NewChecklistFragment", "lock", Boolean.toString(newLockedState));
    }

    /**
     * With no stored password the setup dialog is shown; otherwise the input dialog in Lock or
     * Unlock mode, chosen from the current state. Both use request code 9.
     */
    private void handlePasswordSetup(Password password)
    {
        if (password == null) {
            SetupPasswordDialogFragment dialog = SetupPasswordDialogFragment.newInstance((Note) null);
            dialog.setTargetFragment(this, 9);
            dialog.show(this.getParentFragmentManager(), "SETUP_PASSWORD_DIALOG_FRAGMENT");
            ObjectUtils.trackScreen(this.getActivity(), "SetupPasswordDialogFragment");
        }
        else {
            InputPasswordDialogType type = (!this.isLocked()) ? InputPasswordDialogType.Lock : InputPasswordDialogType.Unlock;
            PasswordUtils.showInputPasswordDialog(password, type, null, this, 9, this.getActivity());
        }
    }

    @Override
    public boolean isLocked()
    {
        return this.locked;
    }

    /**
     * Shares the title from the host, the items as text through checklistsToTextSorted, and all
     * attachments.
     */
    @Override
    public void share()
    {
        String title = this.getHostActivity().getTitleText();
        String body = ObjectUtils.checklistsToTextSorted(this.checklists);
        List<Attachment> attachments = this.note.getAttachments();

        com.melsavo.wenote.attachment2.AttachmentUtils.shareAttachments(this, this.getContext(), title, body, attachments);
        ObjectUtils.logEvent("NewChecklistFragment", "share", null);
    }

    @Override
    public void onDismissedWithoutSuccess()
    {
        this.onDismiss();
    }

    /**
     * Registers this fragment again as the password listener after a dialog closes.
     */
    public void onDismiss()
    {
        PasswordListenerRegistry.attachListener(this);
    }

    public HeaderInfo getHeaderInfo()
    {
        return headerInfo;
    }

    @Override
    public RecordingInfo getRecordingInfo()
    {
        return this.recordingInfo;
    }

    public List<Checklist> getUncheckedItems()
    {
        return this.uncheckedItems;
    }

    public List<Checklist> getCheckedItems()
    {
        return this.checkedItems;
    }

    @Override
    public Note getNote()
    {
        return this.note;
    }

    public ViewHolderCallback getHolderCallback() {
        return this.holderCallback;
    }

    /**
     * Recordings cannot be deleted while the note is read-only.
     */
    public boolean isDeleteButtonHidden()
    {
        return this.isReadOnly();
    }

    /**
     * Trash and Backup are read-only; Notes and Archive are editable.
     */
    public boolean isReadOnly()
    {
        return (this.fragmentType == FragmentType.Trash) || (this.fragmentType == FragmentType.Backup);
    }

    @Override
    public List<Recording> getRecordings()
    {
        return this.note.getRecordings();
    }

    /**
     * Restarting resets any earlier watch, so the mic file being closed after writing triggers
     * submitRecording once.
     */
    @Override
    public void onStopRequested()
    {
        this.recordingDirectoryObserver.stopWatching();
        this.recordingDirectoryObserver.startWatching();
    }

    /**
     * Back first collapses an expanded sheet and consumes the press; otherwise the host handles
     * it.
     */
    @Override
    public boolean onBackPressed()
    {
        if (this.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }

        return false;
    }

    /**
     * Both accessors return the same single adapter.
     */
    public SectionedRecyclerViewAdapter getSectionedAdapter()
    {
        return this.getIndexer();
    }

    public SectionedRecyclerViewAdapter getIndexer()
    {
        return this.adapter;
    }

    /**
     * Checks the title first, then the unchecked section, then the checked one; null means nothing
     * holds focus, which restoreFocus treats as keyboard hidden.
     */
    private FocusedInfo getFocusedInfo()
    {
        FocusedInfo focusedInfo = this.getHostActivity().getFocusedInfo();
        if (focusedInfo != null) {
            return focusedInfo;
        }

        focusedInfo = this.uncheckedSection.getFocusedInfo();
        if (focusedInfo != null) {
            return focusedInfo;
        }

        focusedInfo = this.checkedSection.getFocusedInfo();
        if (focusedInfo != null) {
            return focusedInfo;
        }

        return null;
    }

    /**
     * The TypedValue is reused, so smallIconRes must be read before the second resolve overwrites
     * it. The icon is taken as a resource id and the accent as its resolved color data.
     */
    private void loadThemeResources()
    {
        Context context = this.getContext();

        TypedValue value = new TypedValue();
        Resources.Theme theme = context.getTheme();

        this.shortAnimTime = this.getResources().getInteger(android.R.integer.config_shortAnimTime);

        theme.resolveAttribute(R.attr.smallLockedIcon, value, true);
        this.smallIconRes = value.resourceId;

        theme.resolveAttribute(R.attr.colorAccent, value, true);
        this.accentColor = value.data;
    }

    /**
     * Refills the checklist snapshots from the current partitions; clearing first keeps them in
     * step with only the latest state.
     */
    public void snapshotLists()
    {
        this.uncheckedSnapshot.clear();
        this.checkedSnapshot.clear();
        this.uncheckedSnapshot.addAll(Checklist.copy(uncheckedItems));
        this.checkedSnapshot.addAll(Checklist.copy(checkedItems));
    }

    /**
     * Applies every pending change to the RecyclerView in one diff. updateEmptyStates runs first
     * so the section flags read below are current. The diff compares each list and flag with its
     * snapshot and dispatches inserts, removals, moves and changes, and saveSnapshot then makes
     * the current state the next baseline.
     */
    public void updateAdapter(final boolean saveHorizontalAndVerticalOffset)
    {
        this.updateEmptyStates();

        // These flags follow the data as set by updateEmptyStates: the unchecked header follows
        // attachments, the checked header follows checked items, and both recording flags follow
        // recordings.
        boolean uncheckedSectionHasItems = this.uncheckedSection.hasHeader();
        boolean uncheckedSectionExpanded = this.uncheckedSection.hasFooter();
        boolean checkedSectionHasItems = this.checkedSection.hasHeader();
        boolean recordingSectionHasItems = this.recordingSection.hasHeader();
        boolean recordingSectionExpanded = this.recordingSection.hasFooter();

        ChecklistDiffCallback callback = new ChecklistDiffCallback(
                this.uncheckedItems,
                this.uncheckedSnapshot,
                this.checkedItems,
                this.checkedSnapshot,
                this.getAttachments(),
                this.attachmentsSnapshot,
                this.getRecordings(),
                this.recordingsSnapshot,
                this.headerInfo,
                this.lastHeaderInfo,
                this.recordingInfo,
                this.lastRecordingInfo,
                uncheckedSectionHasItems,
                this.lastUncheckedHasItems,
                uncheckedSectionExpanded,
                this.lastUncheckedExpanded,
                checkedSectionHasItems,
                this.lastCheckedHasItems,
                recordingSectionHasItems,
                this.lastRecordingsHasItems,
                recordingSectionExpanded,
                this.lastRecordingsExpanded);

        Parcelable parcelable = null;
        // Inserts above the viewport can shift the list, so when asked the layout manager state is
        // saved before the dispatch and restored after it to keep the scroll offset.
        if (saveHorizontalAndVerticalOffset) {
            parcelable = this.recyclerView.getLayoutManager().onSaveInstanceState();
        }
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);
        diffResult.dispatchUpdatesTo(this.adapter);
        if (saveHorizontalAndVerticalOffset) {
            this.recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
        }

        // Without this, the next diff would report these same changes again.
        this.saveSnapshot();
    }

    public boolean isSelectionMode()
    {
        return this.getHostActivity().isSelectionMode();
    }

    /**
     * Checklist notes expose no body text through this method; it always throws.
     */
    @Override
    public String getBodyText()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Captures every input that ChecklistDiffCallback compares; any new input to the diff needs a
     * matching capture here.
     */
    private void saveSnapshot()
    {
        this.snapshotLists();

        this.attachmentsSnapshot.clear();
        this.recordingsSnapshot.clear();
        this.attachmentsSnapshot.addAll(Attachment.copy(this.getAttachments()));
        this.recordingsSnapshot.addAll(Recording.copy(this.getRecordings()));

        this.lastHeaderInfo = this.headerInfo.copy();
        this.lastRecordingInfo = this.recordingInfo.copy();
        this.lastUncheckedHasItems = this.uncheckedSection.hasHeader();
        this.lastUncheckedExpanded = this.uncheckedSection.hasFooter();
        this.lastCheckedHasItems = this.checkedSection.hasHeader();
        this.lastRecordingsHasItems = this.recordingSection.hasHeader();
        this.lastRecordingsExpanded = this.recordingSection.hasFooter();
    }

    public void onImageClicked(int imageIndex)
    {
        List<Attachment> attachments = this.note.getAttachments();

        // An index outside the list is logged and ignored.
        if ((imageIndex < 0) || (imageIndex >= attachments.size())) {
            ObjectUtils.logEvent("onImageViewClicked", "fatal", Integer.toString(imageIndex));
            return;
        }

        // Ignore repeated clicks in quick succession.
        long clickDeltaMS = SystemClock.elapsedRealtime() - this.lastClickTime;
        // Example: an accepted click at 10,000 ms followed by one at 11,500 ms gives a delta of
        // 1,500, below 2,048, so the second is dropped; the time is only updated for accepted
        // clicks.
        if (clickDeltaMS < 2048L) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();

        Attachment attachment = attachments.get(imageIndex);
        boolean isReadOnly = this.isReadOnly();

        // Editable drawings open the drawing editor under request 19 unless the note is read-only
        // or DrawingActivity rejects the size; anything else opens the pager viewer under request
        // 8 with the read-only flag.
        if (attachment.getType() == Attachment.Type.Drawing &&
                !isReadOnly &&
                DrawingActivity.isEditable(this.getContext(), attachment.getWidth(), attachment.getHeight())) {
            Intent intent = new Intent(this.getContext(), DrawingActivity.class);
            intent.putExtra("INTENT_EXTRA_ORIGINAL_FILEPATH", attachment.getPath());
            this.startActivityForResult(intent, 19);
        }
        else {
            Intent intent = new Intent(this.getContext(), ScreenSlidePagerActivity.class);
            intent.putParcelableArrayListExtra("INTENT_EXTRA_ATTACHMENTS", (ArrayList<Attachment>) attachments);
            intent.putExtra("INTENT_EXTRA_INDEX", imageIndex);
            intent.putExtra("INTENT_EXTRA_READONLY", isReadOnly);
            this.startActivityForResult(intent, 8);
        }
    }

    /**
     * Rows are shown locked (disabled, greyed, with a read-only overlay) while the note is
     * read-only.
     */
    public boolean isLocked2()
    {
        return this.isReadOnly();
    }

    public List<Checklist> getChecklists2()
    {
        return this.getAllChecklists();
    }

    /**
     * Called when no checklist item holds focus any more, so the title field takes it.
     */
    public void focusEditor()
    {
        this.getHostActivity().focusTitle();
    }

    public void notifyNoteChanged()
    {
        this.updateNoteChanged();
    }

    /**
     * A tap on the read-only overlay of a row: the host explains why the note cannot be edited.
     */
    public void notifyHostChanged()
    {
        this.getHostActivity().showCantEditMessage();
    }

    /**
     * A double tap on a row in double-tap-to-edit mode: the host starts editing.
     */
    public void refreshHostChecklists()
    {
        this.getHostActivity().editNote();
    }

    /**
     * This can run after the fragment is detached, when the host activity is null.
     */
    public void showDoubleTapHint()
    {
        NewGenericFragmentActivity activity = this.getHostActivity();
        if (activity == null) {
            return;
        }

        activity.handleChecklistTap();
    }

    /**
     * Brings a trashed note back to the normal notes layout: editing controls reappear and the
     * trash flags are cleared at once. The old trash timestamp is captured first, so the undo
     * action can put it back. Undo also clears the reminder and returns to the trash layout. The
     * snackbar appears only when withUndo is true, but the restore happens either way.
     */
    @Override
    public void restoreNote(boolean withUndo)
    {
        this.fragmentType = FragmentType.Notes;
        this.applyFragmentType(this.fragmentType);

        PlainNote plainNote = this.note.getPlainNote();
        long dummyTrashTs = plainNote.getTrashedTimestamp();

        plainNote.setTrashed(false);
        plainNote.setTrashedTimestamp(0L);

        // Quantity 1 selects the single-note form of the message.
        String message = this.getResources().getQuantityString(
                R.plurals.restore_template,
                1,
                1);

        if (withUndo) {
            NewGenericFragmentActivity activity = this.getHostActivity();
            activity.showSnackbar(
                message,
                R.string.undo,
                true,
                view -> {
                    plainNote.setTrashed(true);
                    ReminderUtils.clearReminder(this.note);
                    plainNote.setTrashedTimestamp(dummyTrashTs);
                    this.fragmentType = FragmentType.Trash;
                    this.applyFragmentType(this.fragmentType);

                    activity.onRestoreUndone();
                });
        }
    }

    /**
     * Derives the note-level check from its items. With moving to bottom off it scans the whole
     * list and sets true only when there is at least one item and every item is checked. Example:
     * [checked, unchecked] sets true on the first item and breaks to false on the second. With
     * moving on it reads the partitions, so partitionChecklists must run first.
     */
    public void updateCheckedState()
    {
        if (!WeNoteOptions.isMoveCheckedItemToBottom()) {
            boolean checked = false;
            for (Checklist checklist : this.checklists) {
                if (!checklist.isChecked()) {
                    checked = false;
                    break;
                }
                checked = true;
            }
            if (checked) {
                this.note.getPlainNote().setChecked(true);
            }
            else {
                this.note.getPlainNote().setChecked(false);
            }
        }
        else {
            if (this.checkedItems.isEmpty() || !this.uncheckedItems.isEmpty())
            {
                this.note.getPlainNote().setChecked(false);
            }
            else {
                this.note.getPlainNote().setChecked(true);
            }
        }
    }

    /**
     * Rebuilds both partitions from checklists in list order. With moving to bottom on, checked
     * items go to the checked section and take their visibility from the header's item-visible
     * flag, while unchecked items are always visible. With it off every item stays in place in the
     * unchecked section and the checked section is empty.
     */
    public void partitionChecklists()
    {
        this.uncheckedItems.clear();
        this.checkedItems.clear();

        if (WeNoteOptions.isMoveCheckedItemToBottom()) {
            for (Checklist checklist : this.checklists) {
                if (checklist.isChecked()) {
                    checklist.setVisible(this.headerInfo.isItemVisible());
                    this.checkedItems.add(checklist);
                    continue;
                }

                checklist.setVisible(true);
                this.uncheckedItems.add(checklist);
            }
        }
        else {
            for (Checklist checklist : this.checklists) {
                checklist.setVisible(true);
                this.uncheckedItems.add(checklist);
            }
        }
    }

    /**
     * Tells the host that the note changed; this needs an attached host activity.
     */
    public void updateNoteChanged()
    {
        NewGenericFragmentActivity activity = this.getHostActivity();
        activity.onNoteChanged();
    }

    public void updateEmptyStates()
    {
        if (this.getAttachments().isEmpty()) {
            this.uncheckedSection.setHasHeader(false);
        }
        else {
            this.uncheckedSection.setHasHeader(true);
        }
        if (this.checkedItems.isEmpty()) {
            this.checkedSection.setHasHeader(false);
            this.headerInfo.setText(null);
        }
        else {
            this.checkedSection.setHasHeader(true);

            int count = this.checkedItems.size();
            // Example: three checked items give the plural template filled with the count 3.
            String headerText = this.getResources().getQuantityString(
                    R.plurals.checked_item_template,
                    count,
                    count);
            this.headerInfo.setText(headerText);
        }
        // The recording header and footer are switched on and off together.
        if (this.getRecordings().isEmpty()) {
            this.recordingSection.setHasHeader(false);
            this.recordingSection.setHasFooter(false);
        }
        else {
            this.recordingSection.setHasHeader(true);
            this.recordingSection.setHasFooter(true);
        }
    }

    /**
     * A null label hides the view; any other value, even a blank one, is shown.
     */
    public void updateLabelText()
    {
        String label = this.note.getPlainNote().getLabel();
        if (label == null) {
            this.labelTextView.setVisibility(View.GONE);
        }
        else {
            this.labelTextView.setText(label);
            this.labelTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or blank label counts as no label for the tooltip.
     */
    public void updateLabelButton()
    {
        String label = this.note.getPlainNote().getLabel();
        if (ObjectUtils.isBlank(label)) {
            TooltipCompat.setTooltipText(this.labelImageButton, this.getString(R.string.action_add_label));
        }
        else {
            TooltipCompat.setTooltipText(this.labelImageButton, this.getString(R.string.action_change_label));
        }
    }

    @Override
    public void focusContent()
    {
        List<Checklist> uncheckedItems = this.getUncheckedItems();
        if (uncheckedItems.isEmpty()) {
            return;
        }

        Checklist item = uncheckedItems.get(0);
        // The caret goes to the end of the first unchecked item's text.
        this.uncheckedSection.setItemFocus(item, ThemeUtils.createFocusAtEnd(item.getText()));
        // The version is raised before the refresh, so the comparison with the earlier snapshot
        // can see this item as changed.
        item.increaseVersion();
        this.refreshAdapter();

        int position = this.adapter.getPositionInAdapter(this.uncheckedSection, 0);
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        // Scrolls only when the row lies outside the visible range, so a row already on screen
        // does not jump.
        if (position < firstVisiblePosition || position > lastVisiblePosition) {
            this.recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Paints the content background in the note's color.
     */
    public void updateColor()
    {
        int color = this.note.getPlainNote().getColor();
        this.contentLayout.setBackgroundColor(color);
    }

    /**
     * Picks the text color and icon variants from the note's color.
     */
    public void updateColorViews()
    {
        int color = this.note.getPlainNote().getColor();
        int textColor = this.getTextColor();

        this.labelTextView.setTextColor(textColor);
        this.lockedImageView.setImageResource(ThemeUtils.getSmallLockAlphaIcon(color));
        this.reminderImageView.setImageResource(ThemeUtils.getAlarmAlphaIcon(color));
        this.reminderRepeatImageView.setImageResource(ThemeUtils.getRepeatAlphaIcon(color));
        this.dateTimeTextView.setTextColor(textColor);
    }

    private int getTextColor()
    {
        int color = this.note.getPlainNote().getColor();
        return ThemeUtils.getSecondaryTextColor(color);
    }

    /**
     * True only for a note without a valid id whose plain body is not blank; onCreate uses it to
     * skip adding the blank first item.
     */
    private boolean hasBodyText()
    {
        return (!ObjectUtils.hasValidNoteId(this.note)) && (!ObjectUtils.isBlank(this.note.getPlainNote().getPlainBody()));
    }

    /**
     * Returns whether the note has a valid id; restoreFocus and onCreate use it together with
     * hasBodyText.
     */
    private boolean isNoteEmpty()
    {
        return ObjectUtils.hasValidNoteId(this.note);
    }

    /**
     * One instance serves the reminder icon, the repeat icon and the date line.
     */
    private class ReminderClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            NewChecklistFragment.this.showReminderDialog();
        }
    }

    /**
     * Watches the fixed mic file path for a close after writing; the path is taken once, when the
     * fragment is constructed.
     */
    private class RecordingDirectoryObserver extends FileObserver
    {
        public RecordingDirectoryObserver() {
            super(RecordingUtils.getMicFilePath(), FileObserver.CLOSE_WRITE);
        }

        @Override
        public void onEvent(int event, String path) {
            switch (event) {
                case FileObserver.CLOSE_WRITE: {
                    // A null path means the watched recording file itself was closed after writing.
                    if (path == null) {
                        // Watching stops after the first event, so one finished recording is
                        // submitted only once.
                        this.stopWatching();

                        NewChecklistFragment.this.submitRecording();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
