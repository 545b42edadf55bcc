/*
 * A row view for one recording inside NewNoteFragment: a play/pause button, two progress bars, a
 * duration label and a delete button. Both buttons delegate to the host. The host drives playback
 * state through the show* methods, which swap the icon, set the paused flag and start or stop
 * runnables that copy host.getPlaybackPosition into the bars every 250 ms. Colours follow the host
 * note's colour and are recomputed by updateColors. Only one of the two bars is visible at a time,
 * chosen by whether that colour is light.
 */
package com.melsavo.wenote.recording;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.Theme;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.note.NewNoteFragment;
import com.melsavo.wenote.ui.ThemeUtils;

public class RecordingItemView extends FrameLayout {
    private final LinearLayout sectionLayout;
    private final ImageButton playButton;
    /**
     * Both bars always receive the same max and progress, so switching visibility after a colour
     * change shows the right position.
     */
    private final ProgressBar lightProgressBar;
    private final ProgressBar darkProgressBar;
    private final TextView lengthText;
    private final ImageButton deleteButton;
    /**
     * volatile so reads through isPaused see the latest write from any thread.
     */
    private volatile boolean paused = false;

    /**
     * Each runnable reposts itself on its own bar; removeCallbacks with the same instance is what
     * ends the loop.
     */
    private final LightProgressUpdater lightUpdater = new LightProgressUpdater();
    private final DarkProgressUpdater darkUpdater = new DarkProgressUpdater();

    private final NewNoteFragment host;
    private final Recording recording;

    /**
     * Resource ids of actionBarItemBackground resolved from the Brown and Dark main themes, used
     * on light and dark note colours respectively.
     */
    private int lightBackgroundRes;
    private int darkBackgroundRes;

    /**
     * A single instance tinted with the accent colour. updateColors checks it by identity to tell
     * whether the pause icon is showing.
     */
    private Drawable pauseDrawable;

    public RecordingItemView(NewNoteFragment host, Recording recording) {
        super(host.getContext());

        // Runs before inflation; it needs only the application context and fills the backgrounds
        // and pauseDrawable that updateColors uses at the end of the constructor.
        loadThemeResources();

        inflate(getContext(), R.layout.recording_item_section, this);

        this.host = host;
        this.sectionLayout = findViewById(R.id.linear_layout);
        this.playButton = findViewById(R.id.play_image_button);
        this.lightProgressBar = findViewById(R.id.progress_bar_light);
        this.darkProgressBar = findViewById(R.id.progress_bar_dark);
        this.lengthText = findViewById(R.id.text_view);
        this.deleteButton = findViewById(R.id.delete_image_button);

        this.recording = recording;

        ObjectUtils.setTypefaceRecursive(this.lengthText, ObjectUtils.robotoRegular);
        this.lengthText.setText(RecordingUtils.formatDuration(recording.getLength()));

        this.playButton.setOnClickListener(v -> host.playOrPauseRecording(recording));

        this.deleteButton.setOnClickListener(v -> host.removeRecording(recording));

        updateColors();
    }

    private int getItemBackground(int colorForPicBackground) {
        if (ThemeUtils.isLightColor(colorForPicBackground)) {
            return this.lightBackgroundRes;
        }

        return this.darkBackgroundRes;
    }

    private int getColorForOptimized() {
        // Read from the host note on every call, so updateColors picks up a changed note colour.
        return this.host.getNote().getPlainNote().getColor();
    }

    private void loadThemeResources() {
        Resources resources = WeNoteApplication.getInstance().getResources();

        ContextThemeWrapper mainThemeContextWrapper =
                new ContextThemeWrapper(
                        WeNoteApplication.getInstance(),
                        ThemeUtils.getThemeStyle(
                                ThemeType.Main,
                                WeNoteOptions.INSTANCE.getTheme()));

        ContextThemeWrapper brownMainThemeContextWrapper =
                new ContextThemeWrapper(
                        WeNoteApplication.getInstance(),
                        ThemeUtils.getThemeStyle(
                                ThemeType.Main,
                                Theme.Brown));

        ContextThemeWrapper darkMainThemeContextWrapper =
                new ContextThemeWrapper(
                        WeNoteApplication.getInstance(),
                        ThemeUtils.getThemeStyle(
                                ThemeType.Main,
                                Theme.Dark));

        // The same TypedValue serves both lookups; each resourceId is copied out before the next
        // resolveAttribute overwrites it.
        TypedValue typedValueActionBarItemBackground = new TypedValue();

        brownMainThemeContextWrapper
                .getTheme()
                .resolveAttribute(
                        android.R.attr.actionBarItemBackground,
                        typedValueActionBarItemBackground,
                        true);
        this.lightBackgroundRes = typedValueActionBarItemBackground.resourceId;

        darkMainThemeContextWrapper
                .getTheme()
                .resolveAttribute(
                        android.R.attr.actionBarItemBackground,
                        typedValueActionBarItemBackground,
                        true);
        this.darkBackgroundRes = typedValueActionBarItemBackground.resourceId;

        this.pauseDrawable = resources.getDrawable(R.drawable.baseline_pause_circle_filled_white_24);

        TypedValue typedValueAccentColor = new TypedValue();
        mainThemeContextWrapper
                .getTheme()
                .resolveAttribute(
                        R.attr.colorAccent,
                        typedValueAccentColor,
                        true);
        // The accent comes from the user's chosen main theme, not from the Brown or Dark wrappers.
        final int accentColor = typedValueAccentColor.data;
        androidx.core.graphics.drawable.DrawableCompat.setTint(
                this.pauseDrawable,
                accentColor);
    }

    public void finishPlayback() {
        this.paused = false;
        this.playButton.setImageResource(ThemeUtils.getPlayIcon(getColorForOptimized()));
        // Polling is stopped before the bars are filled, so a pending update cannot pull them back
        // to the player's position.
        this.lightProgressBar.removeCallbacks(this.lightUpdater);
        this.darkProgressBar.removeCallbacks(this.darkUpdater);
        this.lightProgressBar.setProgress(this.lightProgressBar.getMax());
        this.darkProgressBar.setProgress(this.darkProgressBar.getMax());
    }

    public void applyPausedState() {
        this.paused = true;
        this.lightProgressBar.removeCallbacks(this.lightUpdater);
        this.darkProgressBar.removeCallbacks(this.darkUpdater);
        this.playButton.setImageResource(ThemeUtils.getPlayIcon(getColorForOptimized()));
    }

    public void applyPreparingState() {
        this.paused = false;
        this.playButton.setImageDrawable(this.pauseDrawable);
    }

    public void startPlayback() {
        // Both bars get the host's duration as max; for example, a 10,000 ms recording means about
        // 40 updates over a full play at 250 ms each.
        int max = host.getPlaybackDuration();

        this.paused = false;
        this.playButton.setImageDrawable(this.pauseDrawable);

        this.lightProgressBar.setMax(max);
        this.darkProgressBar.setMax(max);

        // Removing before posting keeps a single polling loop per bar even when playback is
        // started again while already playing.
        this.lightProgressBar.removeCallbacks(this.lightUpdater);
        this.darkProgressBar.removeCallbacks(this.darkUpdater);

        this.lightProgressBar.post(this.lightUpdater);
        this.darkProgressBar.post(this.darkUpdater);
    }

    public void resetProgress() {
        this.paused = false;

        this.playButton.setImageResource(ThemeUtils.getPlayIcon(getColorForOptimized()));

        this.lightProgressBar.removeCallbacks(this.lightUpdater);
        this.darkProgressBar.removeCallbacks(this.darkUpdater);

        this.lightProgressBar.setProgress(0);
        this.darkProgressBar.setProgress(0);
    }

    public void updateColors() {
        final int colorForOptimized = getColorForOptimized();

        final int recordingBackground = ThemeUtils.getRecordingBackground(colorForOptimized);
        sectionLayout.setBackgroundResource(recordingBackground);

        // Keeps the pause icon while playing; otherwise the play icon is replaced by the variant
        // that suits the new note colour.
        if (this.playButton.getDrawable() == pauseDrawable) {
            this.playButton.setImageDrawable(pauseDrawable);
        }
        else {
            this.playButton.setImageResource(ThemeUtils.getPlayIcon(colorForOptimized));
        }

        int itemBackground = getItemBackground(colorForOptimized);
        playButton.setBackgroundResource(itemBackground);

        this.lengthText.setTextColor(ThemeUtils.getPrimaryTextColor(colorForOptimized));

        this.deleteButton.setImageResource(ThemeUtils.getCloseIcon(colorForOptimized));

        this.deleteButton.setBackgroundResource(itemBackground);

        // Light note colours show the light bar, all others the dark one.
        if (ThemeUtils.isLightColor(colorForOptimized)) {
            this.lightProgressBar.setVisibility(VISIBLE);
            this.darkProgressBar.setVisibility(GONE);
        } else {
            this.lightProgressBar.setVisibility(GONE);
            this.darkProgressBar.setVisibility(VISIBLE);
        }
    }

    public Recording getRecording() {
        return this.recording;
    }

    public void setDeleteImageButtonVisibility(int visibility) {
        this.deleteButton.setVisibility(visibility);
    }

    // The playback states NewNoteFragment drives. Only applyPausedState sets the paused flag, and
    // every other state clears it.

    /**
     * True after showPaused, until the next state change.
     */
    public boolean isPaused() {
        return this.paused;
    }

    /**
     * The player is being prepared: pause icon, no polling yet.
     */
    public void showPreparing() {
        applyPreparingState();
    }

    /**
     * Playback runs (first start or resume): pause icon, bars polling the host's position.
     */
    public void showPlaying() {
        startPlayback();
    }

    /**
     * Playback is paused: play icon, bars keep their position.
     */
    public void showPaused() {
        applyPausedState();
    }

    /**
     * Playback reached the end: both bars full.
     */
    public void showCompleted() {
        finishPlayback();
    }

    /**
     * Playback was stopped: play icon, both bars empty.
     */
    public void showStopped() {
        resetProgress();
    }

    /**
     * Re-applies the host note's colour.
     */
    public void updateColor() {
        updateColors();
    }

    /**
     * Runs on the UI thread through post and repeats every 250 ms until removeCallbacks.
     * finishPlayback, applyPausedState, resetProgress and startPlayback remove it, while
     * applyPreparingState leaves any running loop alone.
     */
    private class LightProgressUpdater implements Runnable {
        @Override
        public void run() {
            lightProgressBar.setProgress(host.getPlaybackPosition());
            lightProgressBar.postDelayed(this, 250);
        }
    }

    private class DarkProgressUpdater implements Runnable {
        @Override
        public void run() {
            darkProgressBar.setProgress(host.getPlaybackPosition());
            darkProgressBar.postDelayed(this, 250);
        }
    }
}
