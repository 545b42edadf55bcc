/*
 * Supplies RecordingAdapter with the note whose color styles the rows, the recording list, the
 * playback state, and the views it needs to turn clicks into positions within the section, which
 * togglePlayback and deleteRecording receive.
 */
package com.melsavo.wenote.recording;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Recording;

import java.util.List;

public interface RecordingAdapterHost {
    boolean isDeleteButtonHidden();

    RecyclerView getRecyclerView();

    SectionedRecyclerViewAdapter getSectionedAdapter();

    boolean isPlaying(Recording recording);

    Note getNote();

    void togglePlayback(int position);

    void deleteRecording(int position);

    List<Recording> getRecordings();
    RecordingInfo getRecordingInfo();
}
