/*
 * Binds a list of recordings, taken from the host, as the item rows of one section in a sectioned
 * RecyclerView, with a padding row above and below. Each row shows a play or pause button, the
 * formatted duration, a delete button and two progress bars. Only the bar that matches the
 * brightness of the note color is visible. When the bound row is the host's current recording and
 * it is playing, two runnables poll the host every 250 ms and refresh the bars held in this
 * section's fields. Button clicks become positions within the section and go back to the host for
 * playback and deletion.
 */
package com.melsavo.wenote.recording;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.Theme;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.List;

public class RecordingAdapter extends StatelessSection {

    /**
     * The same runnable instances are posted on whichever holder was last bound as playing, so
     * removeCallbacks on a rebound holder finds and drops them.
     */
    private final LightProgressUpdater lightProgressUpdater = new LightProgressUpdater();
    private final DarkProgressUpdater darkProgressUpdater = new DarkProgressUpdater();
    /**
     * Supplies the recordings, the note color, the playback state and the click actions; it is
     * read on every bind, so a row reflects the host's state at bind time.
     */
    private final RecordingAdapterHost host;

    /**
     * Icon button backgrounds resolved from the Brown and Dark themes; light note colors get the
     * Brown one.
     */
    private int brownBackgroundRes;
    private int darkBackgroundRes;
    /**
     * Pause drawable, tinted once with the current theme's accent color and shown by every row in
     * the playing state.
     */
    private Drawable pauseIcon;
    /**
     * Bars of the holder most recently bound while playing; the updaters read and refresh these,
     * so only that row animates.
     */
    private ProgressBar lightProgressBar;
    private ProgressBar darkProgressBar;

    public RecordingAdapter(RecordingAdapterHost host) {
        // The padding layout serves two row kinds; HeaderViewHolder and FooterViewHolder set them
        // to 16 dp and 8 dp. getFooterViewHolder hands out the 16 dp one, getHeaderViewHolder the
        // 8 dp one.
        super(SectionParameters
                .builder()
                .itemResourceId(R.layout.recording_item_section)
                .headerResourceId(R.layout.padding_item_section)
                .footerResourceId(R.layout.padding_item_section)
                .build());

        this.host = host;

        // Runs only here, so the backgrounds and the pause tint stay as they were resolved when
        // the section was built.
        loadResources();
    }

    /**
     * Applies the note-color styling to a row. A null recordingInfo means the row is not the
     * current recording and always gets the play icon. Otherwise the pause icon shows unless the
     * info reports a pause. A light color gets the Brown-theme icon backgrounds and the light bar;
     * a dark color gets the Dark-theme backgrounds and the dark bar.
     */
    private void bindRecordingViewHolder(
            RecordingViewHolder recordingViewHolder,
            RecordingInfo recordingInfo) {
        int noteColor = getNoteColor();
        recordingViewHolder.layout.setBackgroundResource(ThemeUtils.getRecordingBackground(noteColor));

        if (recordingInfo == null) {
            recordingViewHolder.playButton.setImageResource(ThemeUtils.getPlayIcon(noteColor));
        } else {
            if (recordingInfo.isPause()) {
                recordingViewHolder.playButton.setImageResource(ThemeUtils.getPlayIcon(noteColor));
            } else {
                recordingViewHolder.playButton.setImageDrawable(pauseIcon);
            }
        }

        recordingViewHolder.playButton.setBackgroundResource(getIconBackgroundResource(noteColor));

        recordingViewHolder.durationText.setTextColor(ThemeUtils.getPrimaryTextColor(noteColor));

        recordingViewHolder.deleteButton.setImageResource(ThemeUtils.getCloseIcon(noteColor));
        recordingViewHolder.deleteButton.setBackgroundResource(getIconBackgroundResource(noteColor));

        if (ThemeUtils.isLightColor(noteColor)) {
            recordingViewHolder.lightProgressBar.setVisibility(View.VISIBLE);
            recordingViewHolder.darkProgressBar.setVisibility(View.GONE);
        } else {
            recordingViewHolder.lightProgressBar.setVisibility(View.GONE);
            recordingViewHolder.darkProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private int getIconBackgroundResource(int color) {
        if (ThemeUtils.isLightColor(color)) {
            return brownBackgroundRes;
        } else {
            return darkBackgroundRes;
        }
    }

    private int getNoteColor() {
        return host.getNote().getPlainNote().getColor();
    }

    /**
     * One TypedValue is reused for every lookup, so each field copies its result before the next
     * resolveAttribute overwrites it.
     */
    private void loadResources() {
        Resources resources = WeNoteApplication.getInstance().getResources();

        androidx.appcompat.view.ContextThemeWrapper themeWrapper = new androidx.appcompat.view.ContextThemeWrapper(WeNoteApplication.getInstance(), ThemeUtils.getThemeStyle(ThemeType.Main, WeNoteOptions.INSTANCE.getTheme()));
        androidx.appcompat.view.ContextThemeWrapper brownThemeWrapper = new androidx.appcompat.view.ContextThemeWrapper(WeNoteApplication.getInstance(), ThemeUtils.getThemeStyle(ThemeType.Main, Theme.Brown));
        androidx.appcompat.view.ContextThemeWrapper darkThemeWrapper = new androidx.appcompat.view.ContextThemeWrapper(WeNoteApplication.getInstance(), ThemeUtils.getThemeStyle(ThemeType.Main, Theme.Dark));

        TypedValue typedValue = new TypedValue();
        brownThemeWrapper.getTheme().resolveAttribute(android.R.attr.actionBarItemBackground, typedValue, true);
        brownBackgroundRes = typedValue.resourceId;

        darkThemeWrapper.getTheme().resolveAttribute(android.R.attr.actionBarItemBackground, typedValue, true);
        darkBackgroundRes = typedValue.resourceId;

        pauseIcon = resources.getDrawable(R.drawable.baseline_pause_circle_filled_white_24);
        // The accent is taken from data because it resolves to a color value, while the two
        // backgrounds above use resourceId.
        themeWrapper.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        int pauseIconColor = typedValue.data;
        androidx.core.graphics.drawable.DrawableCompat.setTint(pauseIcon, pauseIconColor);
    }

    @Override
    public int getContentItemsTotal() {
        return getRecordings().size();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Recording recording = getRecordings()
                .get(position);

        RecordingViewHolder recordingViewHolder = (RecordingViewHolder) holder;

        RecordingInfo recordingInfo = host.getRecordingInfo();

        // Holders are recycled, so any progress loop still posted on these bars for an earlier row
        // is removed before the bars are reused.
        recordingViewHolder.lightProgressBar.removeCallbacks(lightProgressUpdater);
        recordingViewHolder.darkProgressBar.removeCallbacks(darkProgressUpdater);
        // The tag tells the updater runnables which recording the bar belongs to when they ask the
        // host whether it is still playing.
        recordingViewHolder.lightProgressBar.setTag(recording);
        recordingViewHolder.darkProgressBar.setTag(recording);

        // Only the host's current recording gets real progress; every other row shows 0 and,
        // because its info is nulled below, the play icon.
        if (recording.equals(recordingInfo.getRecording())) {
            int max = recordingInfo.getMax();

            // With a max of zero or less the bars are zeroed but the info is kept, so the icon
            // still follows isPause. Example: max 90000 with progress 30000 fills a third of each
            // bar.
            if (max > 0) {
                boolean isPlaying = host.isPlaying(recording);

                recordingViewHolder.lightProgressBar.setMax(max);
                recordingViewHolder.lightProgressBar.setProgress(recordingInfo.getProgress());

                recordingViewHolder.darkProgressBar.setMax(max);
                recordingViewHolder.darkProgressBar.setProgress(recordingInfo.getProgress());

                // While the recording plays, the section's bar fields point at this holder and
                // both loops start after 250 ms. Each loop re-posts itself until the host stops
                // playing this recording.
                if (isPlaying) {
                    this.lightProgressBar = recordingViewHolder.lightProgressBar;
                    this.darkProgressBar = recordingViewHolder.darkProgressBar;
                    recordingViewHolder.lightProgressBar.postDelayed(lightProgressUpdater, 250);
                    recordingViewHolder.darkProgressBar.postDelayed(darkProgressUpdater, 250);
                }
            } else {
                recordingViewHolder.lightProgressBar.setProgress(0);
                recordingViewHolder.darkProgressBar.setProgress(0);
            }
        } else {
            recordingViewHolder.lightProgressBar.setProgress(0);
            recordingViewHolder.darkProgressBar.setProgress(0);

            recordingInfo = null;
        }

        bindRecordingViewHolder(recordingViewHolder, recordingInfo);

        recordingViewHolder.durationText.setText(RecordingUtils.formatDuration(recording.getLength()));

        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        if (host.isDeleteButtonHidden()) {
            recordingViewHolder.deleteButton.setVisibility(View.INVISIBLE);
        } else {
            recordingViewHolder.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new FooterViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new RecordingViewHolder(view);
    }

    public List<Recording> getRecordings() {
        return host.getRecordings();
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);

            itemView.getLayoutParams().height = ObjectUtils.dpToPixelsInt(16);
            // Passing the params back is what requests a new layout; changing the height on the
            // params object alone does not.
            itemView.setLayoutParams(itemView.getLayoutParams());
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);

            itemView.getLayoutParams().height = ObjectUtils.dpToPixelsInt(8);
            itemView.setLayoutParams(itemView.getLayoutParams());
        }
    }

    /**
     * Holds one row's views and wires its two buttons. Each click looks up the row's position when
     * it happens, not at bind time, so it follows insertions and removals.
     */
    private class RecordingViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout layout;
        public final ImageButton playButton;
        public final ProgressBar lightProgressBar;
        public final ProgressBar darkProgressBar;
        public final TextView durationText;
        public final ImageButton deleteButton;

        public RecordingViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.linear_layout);
            playButton = itemView.findViewById(R.id.play_image_button);
            lightProgressBar = itemView.findViewById(R.id.progress_bar_light);
            darkProgressBar = itemView.findViewById(R.id.progress_bar_dark);
            durationText = itemView.findViewById(R.id.text_view);
            deleteButton = itemView.findViewById(R.id.delete_image_button);

            ObjectUtils.setTypefaceRecursive(durationText, ObjectUtils.robotoRegular);

            playButton.setOnClickListener(v -> {
                int position = getRecordingPosition();
                // A negative value means the view has no adapter position at this moment, so the
                // click is dropped.
                if (position < 0) {
                    return;
                }

                host.togglePlayback(position);
            });
            deleteButton.setOnClickListener(v -> {
                int position = getRecordingPosition();
                if (position < 0) {
                    return;
                }

                host.deleteRecording(position);
            });
        }

        /**
         * Maps the RecyclerView adapter position, which counts the header row, to the index inside
         * this section that the host's recording list uses. Example: with the header at 0, the
         * first recording sits at adapter position 1 and section position 0. The result is -1 when
         * the view has no position.
         */
        private int getRecordingPosition() {
            int i = host.getRecyclerView().getChildAdapterPosition(itemView);
            if (i < 0) {
                return -1;
            }

            SectionedRecyclerViewAdapter sectionedAdapter = host.getSectionedAdapter();
            return sectionedAdapter.getPositionInSection(i);
        }
    }

    /**
     * Reads the recording tagged on the dark bar that was last bound as playing. While the host
     * reports that recording playing, it copies the host's progress into the bar and posts itself
     * again after 250 ms. Once playback stops, the chain ends with no further post.
     */
    private class DarkProgressUpdater implements Runnable {
        @Override
        public void run() {
            Recording recording = (Recording) darkProgressBar.getTag();
            if (host.isPlaying(recording)) {
                RecordingInfo recordingInfo = host.getRecordingInfo();
                darkProgressBar.setProgress(recordingInfo.getProgress());
                darkProgressBar.postDelayed(darkProgressUpdater, 250);
            }
        }
    }

    /**
     * Same loop as DarkProgressUpdater, on the light bar; both run together although only one bar
     * is visible.
     */
    private class LightProgressUpdater implements Runnable {
        @Override
        public void run() {
            Recording recording = (Recording) lightProgressBar.getTag();
            if (host.isPlaying(recording)) {
                RecordingInfo recordingInfo = host.getRecordingInfo();
                lightProgressBar.setProgress(recordingInfo.getProgress());
                lightProgressBar.postDelayed(lightProgressUpdater, 250);
            }
        }
    }
}
