/*
 * Runs one voice capture in a dialog. A start sound plays, and when it ends MediaRecorder records
 * microphone audio to the mic file path, while a timer shows the elapsed time and the ripple
 * background animates from this fragment's amplitude readings. Tapping the microphone, reaching
 * the two-minute limit, cancelling, or pausing outside a configuration change dismisses the
 * dialog. cleanUp then notifies the target fragment through onStopRequested, plays a done sound
 * and stops the recorder. The instance is retained, and the recording flag lets a recreated view
 * resume the timer and the stop button without starting a new capture.
 */
package com.melsavo.wenote.recording;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteApplication;

import java.io.IOException;

public class RecordingDialogFragment
        extends DialogFragment
        implements AmplitudeSource {

    private RippleBackground rippleBackground;
    private ImageView micImage;
    private MediaRecorder mediaRecorder;
    private int micRedIconRes;
    private int micBorderIconRes;
    private TextView timerText;
    private final TimerRunnable timerRunnable = new TimerRunnable();
    /**
     * Wall-clock start of the capture; it is kept across view recreation, so the timer continues
     * rather than restarting at zero.
     */
    private long startTime = 0L;
    /**
     * Player for the start sound only; the done sound uses its own player, which releases itself.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Cleared by stopTimer so that TimerRunnable stops re-posting after its next run.
     */
    private volatile boolean timerRunning = false;
    /**
     * True only from a successful beginRecording until cleanUp; it blocks a second start and
     * decides whether cleanUp has a capture to stop.
     */
    private volatile boolean recording = false;

    public static RecordingDialogFragment newInstance() {
        return new RecordingDialogFragment();
    }

    private static String formatElapsed(long currentTime, long startTime) {
        return RecordingUtils.formatDuration(currentTime - startTime);
    }

    /**
     * Uses the context passed in, the application context, so the sound can finish after the
     * dialog is gone.
     */
    private static void playDoneSound(Context context) {
        final MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.cortana_done);
        mediaPlayer.setOnCompletionListener(mp -> {
            mp.stop();
            mp.release();
        });
        mediaPlayer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps the recorder and the timing fields through a configuration change;
        // onPause relies on this to keep recording while the view is rebuilt.
        setRetainInstance(true);
        resolveThemeIcons();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here because a window feature must be set before the dialog gets its content
        // view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // When getRetainInstance() holds, the dismiss message is cleared before the superclass call, so no stored
        // message is sent on a later dismiss.
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return createView(inflater, container);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // cleanUp runs here and again from onDismiss; the second call finds recording false and
        // only releases the player, which is already cleared.
        cleanUp();
        dismiss();
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        cleanUp();
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen ends the capture. A configuration change only stops the timer loop
        // and resets the visuals; the recorder keeps running, and createView restores the timer
        // and the stop button.
        if (!getActivity().isChangingConfigurations()) {
            dismiss();
        } else {
            stopTimer();
            resetIdleState();
        }
    }

    @Override
    public int getAmplitude() {
        return mediaRecorder.getMaxAmplitude();
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.recording_dialog_fragment, container,
                false);

        timerText = (TextView) view.findViewById(R.id.timer_text_view);
        rippleBackground = (RippleBackground) view.findViewById(R.id.ripple_background);
        micImage = (ImageView) view.findViewById(R.id.image_view);
        ObjectUtils.setTypefaceRecursive(timerText, ObjectUtils.robotoMonoRegular);

        // An instance that is already recording resumes the timer with the old start time instead
        // of playing the start sound again.
        if (recording) {
            micImage.setImageResource(micRedIconRes);
            startTimer(false);
            setupStopButton();
        } else {
            micImage.setImageResource(micBorderIconRes);
            playStartSound();
        }

        return view;
    }

    private void resolveThemeIcons() {
        final Context context = getContext();
        final TypedValue typedValue = new TypedValue();
        final Resources.Theme theme = context.getTheme();

        theme.resolveAttribute(R.attr.micRedIcon, typedValue, true);
        micRedIconRes = typedValue.resourceId;

        theme.resolveAttribute(R.attr.micBorderIcon, typedValue, true);
        micBorderIconRes = typedValue.resourceId;
    }

    /**
     * Scans the device's encoders for an AAC codec that offers the HE or HE-PS profile and returns
     * true at the first match. MediaCodecList needs API 16, so older devices get false.
     */
    private boolean isHeAacSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            for (int i = 0, count = MediaCodecList.getCodecCount(); i < count; ++i) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);

                if (!info.isEncoder()) {
                    continue;
                }

                for (String type : info.getSupportedTypes()) {

                    if (type.equalsIgnoreCase("audio/mp4a-latm")) {

                        MediaCodecInfo.CodecCapabilities capabilities =
                                info.getCapabilitiesForType("audio/mp4a-latm");

                        for (MediaCodecInfo.CodecProfileLevel level : capabilities.profileLevels) {

                            if (  (level.profile == MediaCodecInfo.CodecProfileLevel.AACObjectHE)
                                    || (level.profile == MediaCodecInfo.CodecProfileLevel.AACObjectHE_PS)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    private void setupStopButton() {
        micImage.setImageResource(micRedIconRes);

        micImage.setOnClickListener(view -> {
            dismiss();
        });

        rippleBackground.startRippleAnimation(this);
    }

    /**
     * Setter order follows MediaRecorder's state machine: the audio source before the output
     * format, the encoder and the file after it, and prepare last. Audio is mono, 8000 Hz and
     * 32000 bit/s.
     */
    private void startRecording() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        mediaRecorder.setAudioChannels(1);

        mediaRecorder.setAudioSamplingRate(8000);
        mediaRecorder.setAudioEncodingBitRate(32000);

        // The limit is in milliseconds, two minutes; reaching it fires the info listener below,
        // which dismisses the dialog.
        mediaRecorder.setMaxDuration(120000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (isHeAacSupported()) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
                ObjectUtils.logEvent("startMediaRecorder", "setAudioEncoder", "HE_AAC");
            } else {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                ObjectUtils.logEvent("startMediaRecorder", "setAudioEncoder", "AAC");
            }
        } else {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            ObjectUtils.logEvent("startMediaRecorder", "setAudioEncoder", "AAC");
        }

        mediaRecorder.setOutputFile(RecordingUtils.getMicFilePath());

        mediaRecorder.setOnInfoListener((mr, what, extra) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                dismiss();
            }
        });

        // On failure a toast and a log follow, and the recorder is released and cleared, so
        // beginRecording dismisses the dialog without setting recording.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | IllegalStateException e) {
            ObjectUtils.showShortToast(R.string.recording_failed);
            Log.e("RecordingDialogFragment", "", e);
            ObjectUtils.logEvent("RecordingDialogFragment", "startMediaRecorder", "fatal");
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Releases any player left from an earlier view first; recording begins only when the sound
     * completes.
     */
    private void playStartSound() {
        releasePlayer();
        mediaPlayer = MediaPlayer.create(getContext(), R.raw.cortana_start);
        mediaPlayer.setOnCompletionListener(mp -> beginRecording());
        mediaPlayer.start();
    }

    /**
     * Entered when the start sound completes. The flag is set last, so a failed start leaves it
     * false and the cleanUp run by the dismissal has no recorder to stop.
     */
    private void beginRecording() {
        if (recording) {
            return;
        }

        startRecording();
        if (mediaRecorder == null) {
            dismiss();
            return;
        }
        startTimer(true);
        setupStopButton();
        recording = true;
    }

    /**
     * Changes only the visuals; the recorder is left running.
     */
    private void resetIdleState() {
        rippleBackground.stopRippleAnimation();
        micImage.setImageResource(micBorderIconRes);
    }

    private void releasePlayer() {
        MediaPlayer mediaPlayer = this.mediaPlayer;

        if (mediaPlayer == null) return;

        mediaPlayer.stop();
        mediaPlayer.release();
        this.mediaPlayer = null;
    }

    /**
     * stop throws when no valid data was captured, for example when it is called right after
     * start. The error is logged and the recorder is released either way.
     */
    private void stopRecorder() {
        MediaRecorder mediaRecorder = this.mediaRecorder;

        if (mediaRecorder == null) return;

        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e("RecordingDialogFragment", "", e);
        } finally {
            mediaRecorder.release();
        }

        this.mediaRecorder = null;
    }

    /**
     * Stops an active capture in this order: notify the target fragment, play the done sound,
     * reset the visuals, stop the timer, then stop and release the recorder. Resetting recording
     * to false makes a repeat call skip this block.
     */
    private void cleanUp() {
        if (recording) {
            Fragment fragment = getTargetFragment();
            if (fragment instanceof RecordingDialogListener) {
                ((RecordingDialogListener) fragment).onStopRequested();
            }

            Context context = WeNoteApplication.getInstance();
            playDoneSound(context);

            resetIdleState();
            stopTimer();
            stopRecorder();
        }

        releasePlayer();

        recording = false;
    }

    private void stopTimer() {
        timerRunning = false;
        timerText.removeCallbacks(timerRunnable);
    }

    /**
     * resetTimer is false when a recreated view resumes, which keeps startTime. Example: a capture
     * started at t shows 1:05 on the run at t + 65000 ms.
     */
    private void startTimer(boolean resetTimer) {
        if (resetTimer) {
            startTime = System.currentTimeMillis();
        }

        timerRunning = true;
        timerText.post(timerRunnable);
    }

    /**
     * Posted once by startTimer, then once a second on the timer text while timerRunning holds.
     * The text is always computed from startTime, so late runs do not add drift.
     */
    private class TimerRunnable implements Runnable {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            String text = formatElapsed(currentTime, startTime);
            timerText.setText(text);
            if (timerRunning) {
                timerText.postDelayed(this, 1000);
            }
        }
    }
}
