/*
 * Turns a widget tap into a new note holding a voice recording. It checks that the Recording
 * feature is unlocked and that RECORD_AUDIO is granted, then resets the mic directory and shows
 * RecordingDialogFragment. When the dialog asks to stop, a FileObserver waits for a close-write on
 * the mic path. That event submits handleRecording to a background executor, which publishes a
 * Recording, or null, through LiveData held in the activity-scoped RecordingViewModel.
 * RecordingObserver turns a Recording into a note and opens the note editor. A null value, a
 * denial or a dismissal finishes the host activity instead. The fragment is retained and marks its
 * arguments, so recording starts only on its first creation.
 */
package com.melsavo.wenote.widget;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.FileObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.UserDataDirectory;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.billing.BillingUtils;
import com.melsavo.wenote.billing.Feature;
import com.melsavo.wenote.billing.Shop;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.note.NewNoteChecklistLauncherFragmentActivity;
import com.melsavo.wenote.recording.RecordingDialogFragment;
import com.melsavo.wenote.recording.RecordingDialogListener;
import com.melsavo.wenote.recording.RecordingUtils;
import com.melsavo.wenote.recording.RecordingViewModel;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.ui.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

public class RecordingLauncherFragment extends Fragment implements DialogInterface.OnDismissListener, RecordingDialogListener {

    /**
     * Created once in the constructor, so onCreate reattaches the same observer instance after
     * removing old ones.
     */
    private final RecordingObserver recordingObserver;
    private RecordingViewModel viewModel;
    /**
     * Copied from the arguments and set on the new note; may be null.
     */
    private String label;
    /**
     * True when the arguments already carried the launched flag, meaning recording was started by
     * an earlier onCreate.
     */
    private boolean launchedFromIntent;
    /**
     * Watches the mic path for CLOSE_WRITE; it is stopped before each new dialog and rearmed on
     * each stop request.
     */
    private final RecordingFileObserver fileObserver;
    private MediaPlayer mediaPlayer;

    public RecordingLauncherFragment() {
        recordingObserver = new RecordingObserver();
        fileObserver = new RecordingFileObserver();
    }

    private void startRecording() {
        // A locked feature shows the shop dialog with this fragment passed in and returns, so the
        // microphone permission is never requested in that case.
        if (!BillingUtils.isFeatureUnlocked(Feature.Recording)) {
            BillingUtils.showShopDialogFor(getParentFragmentManager(), Shop.Recording, this);
            ObjectUtils.trackScreen(getActivity(), "ShopDialogFragment");
            return;
        }

        releaseMediaPlayer();

        int recordAudioPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            // Whether or not the rationale is shown, the request is still issued, both from Yes
            // and from cancelling the explanation, so the flow continues in
            // onRequestPermissionsResult.
            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.get_record_audio_permission_rationale_recording);
                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.yes,((dialog, which) -> {
                    // Request code 26 is the one matched in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                            26);
                }));
                builder.setOnCancelListener(dialog -> {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                            26);
                });
                builder.create().show();
            } else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 26);
            }
        } else {
            showRecordingDialog();
        }
    }

    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void handleRecording() {
        // Runs on the executor thread. A null result posts null, which makes RecordingObserver
        // finish the activity; postValue is used because this is off the main thread.
        RecordingUtils.RecordingFile recordingFile = RecordingUtils.saveRecording(Collections.emptyList());

        if (recordingFile == null) {
            ObjectUtils.showShortToast(R.string.invalid_recording);
            viewModel.getSavedRecording().postValue(null);
            return;
        }

        saveRecording(recordingFile.file, recordingFile.length);
        WeNoteOptions.setShouldDeleteOrphanRecordings(true);

        ObjectUtils.logEvent("RecordingLauncherFragment", "handleRecording", null);
    }

    private void saveRecording(final File file, final long durationMs) {
        // Builds the model from the file and its duration in milliseconds. On a null result the
        // file is deleted, so no audio file is kept without a note referring to it.
        Recording recording = com.melsavo.wenote.recording.RecordingUtils.createRecording(file, durationMs);
        if (recording == null) {
            file.delete();
            viewModel.getSavedRecording().postValue(null);
            return;
        }

        MutableLiveData<Recording> liveDataRecording = viewModel.getSavedRecording();
        // setValue must run on the main thread, hence the hop through runOnUiThread; the null
        // paths use postValue, which makes the same hop itself.
        ThemeUtils.runOnUiThread(() -> liveDataRecording.setValue(recording));
    }

    private void startRecordingInBackground() {
        // The Future is kept in the view model so showRecordingDialog can refuse to start while a
        // save is still pending; pruning finished tasks afterwards stops the list growing across
        // recordings.
        Future<?> task = ObjectUtils.getExecutor().submit(this::handleRecording);
        viewModel.addTask(task);
        viewModel.removeCompletedTasks();
    }

    private void showRecordingDialog() {
        // Refuses to start while an earlier background save is still running; the user sees a busy
        // toast and the activity closes.
        if(!viewModel.allTasksDone()) {
            ObjectUtils.showShortToast(R.string.system_busy);
            finishActivity();
            return;
        }

        if (!ObjectUtils.hasExternalStorage()) {
            ObjectUtils.showShortToast(R.string.recording_failed);
            finishActivity();
            return;
        }

        // Disarms any earlier watch before the directory is wiped and the new recording is
        // written, so only the close that follows a stop request starts a save.
        fileObserver.stopWatching();

        String micFilePath = UserDataDirectory.Mic.get();
        // Empties and recreates the mic directory, so each recording starts from a fresh
        // directory.
        ObjectUtils.deleteRecursivelyPath(micFilePath, false);
        ObjectUtils.ensureDirectoryPath(micFilePath);

        FragmentManager fm = getParentFragmentManager();
        RecordingDialogFragment dialogFragment = RecordingDialogFragment.newInstance();
        // Sets this fragment as the dialog's target fragment, so the dialog can reach it as its
        // RecordingDialogListener.
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(fm, "RECORDING_DIALOG_FRAGMENT");
    }

    private void releaseMediaPlayer() {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    public static RecordingLauncherFragment newInstance(Bundle bundle) {
        RecordingLauncherFragment recordingDialogFragment = new RecordingLauncherFragment();
        // A null bundle becomes an empty one because onCreate reads and writes the arguments
        // without a null check.
        if (bundle == null) {
            recordingDialogFragment.setArguments(new Bundle());
        } else {
            recordingDialogFragment.setArguments(bundle);
        }
        return recordingDialogFragment;
    }

    @Override
    public void onStopRequested() {
        // Stopping before starting avoids a double watch; the recorder's final close of the file
        // then fires CLOSE_WRITE.
        fileObserver.stopWatching();
        fileObserver.startWatching();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 26: {
                // An empty grantResults array, which the platform returns when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showRecordingDialog();
                } else {
                    // After a denial, true means the user can still be asked later, so the
                    // activity simply closes. False after a denial means further prompts are
                    // blocked, so the dialog points the user to the app settings.
                    boolean shouldShowRequest = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
                    if (shouldShowRequest) {
                        finishActivity();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(R.string.grant_record_audio_to_perform_recording);
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.permissions,((dialog, which) -> {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                ObjectUtils.openAppSettings(activity);
                                finishActivity();
                            }
                        }));
                        builder.setOnCancelListener(dialog -> {
                            if (getActivity() != null) {
                                finishActivity();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Retained so the fields and the running flow survive configuration changes.
        setRetainInstance(true);

        Bundle args = getArguments();
        label = args.getString("INTENT_EXTRA_LABEL");
        // Remember in the arguments that recording was already started once.
        launchedFromIntent = args.getBoolean("_INTENT_EXTRA_LAUNCHED", false);
        args.putBoolean("_INTENT_EXTRA_LAUNCHED", true);
        // Activity scope lets the retained fragment and its background save share one view model
        // and one saved-recording LiveData.
        viewModel = ViewModelProviders.of(getActivity()).get(RecordingViewModel.class);
        // Removing this owner's observers first means a repeated onCreate never registers the
        // observer twice.
        viewModel.getSavedRecording().removeObservers(this);
        viewModel.getSavedRecording().observe(this, recordingObserver);

        // Recording starts only on a fresh creation with no launched flag. The first onCreate sees
        // false and starts recording, while any later onCreate sees true and skips it.
        if (savedInstance == null) {
            if (!launchedFromIntent) {
                startRecording();
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Any dialog that reports its dismissal to this fragment ends the host activity.
        finishActivity();
    }

    private final class RecordingObserver implements Observer<Recording> {

        @Override
        public void onChanged(@Nullable Recording recording) {
            // Null is the failure signal posted by handleRecording and saveRecording.
            if (recording == null) {
                finishActivity();
                return;
            }

            // Builds a text note whose only recording is the new one, using the current colour
            // options and this fragment's label.
            Intent intent = new Intent(getActivity(), NewNoteChecklistLauncherFragmentActivity.class);

            Note note = new Note();
            List<Recording> recordingList = new ArrayList<>();
            recordingList.add(recording);
            note.setRecordings(recordingList);

            PlainNote plainNote = note.getPlainNote();
            plainNote.setLabel(label);
            plainNote.setType(PlainNote.Type.Text);
            plainNote.setColorIndex(WeNoteOptions.getSelectedColorIndex());
            plainNote.setCustomColor(WeNoteOptions.getSelectedCustomColor());
            plainNote.setCreatedTimestamp(System.currentTimeMillis());

            // Clears the reminder on the new note before it is handed to the editor.
            ReminderUtils.clearReminder(note);

            intent.putExtra("INTENT_EXTRA_NOTE", note);
            // getActivity is used unchecked because a lifecycle-bound LiveData observer is only
            // called while this fragment is started.
            getActivity().startActivity(intent);

            finishActivity();
        }
    }

    private class RecordingFileObserver extends FileObserver {

        @SuppressWarnings("deprecation")
        public RecordingFileObserver() {
            // Watches only CLOSE_WRITE on the mic path; the path-based constructor is deprecated,
            // hence the suppression.
            super(RecordingUtils.getMicFilePath(), FileObserver.CLOSE_WRITE);
        }

        @Override
        public void onEvent(int event, @Nullable String path) {
            switch (event) {
                case FileObserver.CLOSE_WRITE: {
                    // A null path means the event concerns the watched path itself. Stopping first
                    // keeps a second close from starting another save, and the save then runs on
                    // the executor.
                    if (path == null) {
                        stopWatching();
                        startRecordingInBackground();
                    }
                    break;
                }
            }
        }
    }
}
