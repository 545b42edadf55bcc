/*
 * The host contract a NoteSection works against. Through it the section gets its listener and its
 * notes, its title, size, id and position, selection and drag state, layout type, date display
 * mode, and the context, RecyclerView and adapter. It also inherits StaggeredListener's methods.
 */
package com.melsavo.wenote.note;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.melsavo.wenote.LayoutType;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.staggered.StaggeredListener;

import java.util.List;

public interface NoteSectionCallbacks extends StaggeredListener {
    NoteSectionListener getSectionListener();
    List<Note> getSectionNotes(NoteSection section);
    boolean isDragEnabled();
    boolean isNoteSelectable(NoteSection section, int localAdapterPosition);
    boolean isMultiSelectMode();
    void updateNote(Note updatedNote);
    boolean hasPendingChanges();
    /**
     * Binds the section's empty-state row (the footer layout id given to NoteSection), e.g. its
     * label text, each time it is shown.
     */
    void bindFooterViewHolder(NoteSection.FooterViewHolder footerViewHolder);
    CharSequence getSectionTitle(NoteSection section);
    int getSectionSize(NoteSection section);
    long getSectionId(NoteSection section);
    int getSectionPosition(NoteSection section);
    /**
     * This does nothing by default, so a host that never drags can leave it out.
     */
    default void startDrag(NoteSection.ItemViewHolder holder) {
    }
    DateDisplayMode getDateDisplayMode();
    Context getContext();
    LayoutType getLayoutType();
    View.OnClickListener getClickListener();
    RecyclerView getRecyclerView();
    SectionedRecyclerViewAdapter getAdapter();
    Note getCurrentNote();

    /**
     * The three ways a note card can show its date: not at all, as a time, or as an active date
     * and time.
     */
    enum DateDisplayMode {
        GONE,
        TIME,
        ACTIVE_DATE_TIME;
    }
}
