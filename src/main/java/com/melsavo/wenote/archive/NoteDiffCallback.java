/*
 * Lets DiffUtil compare two snapshots of a single archive section. Each snapshot is described by a
 * header flag, a footer flag, a Section.State and a note list, and becomes a row list: an optional
 * header, then one row for EMPTY or LOADING or one row per note otherwise, then an optional
 * footer. DiffUtil's old list is counted from the new* fields and its new list from the old*
 * fields, and every method keeps that pairing. Note rows are the same item when both ids are
 * positive and equal, or otherwise when their uuids match. They have the same contents when their
 * PlainNotes are equal.
 */
package com.melsavo.wenote.archive;

import androidx.recyclerview.widget.DiffUtil;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;

import java.util.List;

public class NoteDiffCallback extends DiffUtil.Callback {

    /**
     * Row kinds used only inside this class; they are compared only with each other, never with
     * adapter view types.
     */
    private static final int EMPTY_VIEW_TYPE = 1;
    private static final int LOADING_VIEW_TYPE = 2;
    private static final int NOTE_VIEW_TYPE = 3;
    private static final int HEADER_VIEW_TYPE = 4;
    private static final int FOOTER_VIEW_TYPE = 5;

    private final boolean oldHasHeader;
    private final boolean newHasHeader;

    private final boolean oldHasFooter;
    private final boolean newHasFooter;

    /**
     * Indexed by row position minus the header, and read only for rows classified as notes.
     */
    private final List<Note> oldNotes;
    private final List<Note> newNotes;

    private final Section.State oldState;
    private final Section.State newState;

    public NoteDiffCallback(
            boolean oldHasHeader,
            boolean newHasHeader,
            boolean oldHasFooter,
            boolean newHasFooter,
            List<Note> oldNotes,
            List<Note> newNotes,
            Section.State oldState,
            Section.State newState) {
        this.oldHasHeader = oldHasHeader;
        this.newHasHeader = newHasHeader;
        this.oldHasFooter = oldHasFooter;
        this.newHasFooter = newHasFooter;
        this.oldNotes = oldNotes;
        this.newNotes = newNotes;
        this.oldState = oldState;
        this.newState = newState;
    }

    /**
     * Classifies a row of the old* snapshot. Position 0 is the header if there is one. The last
     * position, getNewListSize() - 1 (which counts the old* fields), is the footer if there is
     * one. Any other row is shifted down by one past a header. A shifted position of 0 is the
     * EMPTY or LOADING row when the state says so; all remaining rows are notes. Example: header,
     * no footer, state EMPTY gives size 2, and pos 1 shifts to 0 and returns EMPTY_VIEW_TYPE.
     */
    private int oldViewType(int pos) {
        if (pos == 0) {
            if (oldHasHeader) {
                return HEADER_VIEW_TYPE;
            }
        }
        else if (oldHasFooter && pos == getNewListSize() - 1) {
            return FOOTER_VIEW_TYPE;
        }
        else {
            if (oldHasHeader){
                --pos;
            }
        }

        // Also reached for pos 0 with no header, where row 0 is the empty or loading row itself.
        if (pos == 0) {
            if (oldState == Section.State.EMPTY) {
                return EMPTY_VIEW_TYPE;
            }
            else if (oldState == Section.State.LOADING) {
                return LOADING_VIEW_TYPE;
            }
        }

        return NOTE_VIEW_TYPE;
    }

    /**
     * Mirrors oldViewType for the new* fields; the footer is checked against getOldListSize() - 1,
     * which counts the new* fields. Example: no header, a footer and 2 notes give size 3, so pos 2
     * is the footer and pos 0 and 1 are notes.
     */
    private int newViewType(int pos) {
        if (pos == 0) {
            if (newHasHeader) {
                return HEADER_VIEW_TYPE;
            }
        }
        else if (newHasFooter && pos == getOldListSize() - 1) {
            return FOOTER_VIEW_TYPE;
        }
        else {
            if (newHasHeader){
                --pos;
            }
        }

        if (pos == 0) {
            if (newState == Section.State.EMPTY) {
                return EMPTY_VIEW_TYPE;
            }
            else if (newState == Section.State.LOADING) {
                return LOADING_VIEW_TYPE;
            }
        }

        return NOTE_VIEW_TYPE;
    }

    private int oldFooterCount() {
        return oldHasFooter? 1 : 0;
    }

    private int oldHeaderCount() {
        return oldHasHeader? 1 : 0;
    }

    private int newFooterCount() {
        return newHasFooter? 1 : 0;
    }

    private int newHeaderCount() {
        return newHasHeader? 1 : 0;
    }

    /**
     * Counts the old* snapshot: header and footer, plus one row for EMPTY or LOADING, otherwise
     * one row per note. Example: header, footer, LOADED and 3 notes give 5; the same with LOADING
     * gives 3.
     */
    @Override
    public int getNewListSize() {
        int result = 0;
        result += oldHeaderCount();
        result += oldFooterCount();

        // The note list is not read in these two states, so its size has no effect and it is never
        // touched.
        if (oldState == Section.State.EMPTY) {
            result += 1;
            return result;
        }
        else if (oldState == Section.State.LOADING) {
            result += 1;
            return result;
        }

        result += oldNotes.size();
        return result;
    }

    /**
     * Same count over the new* fields; DiffUtil takes this value as its old list size.
     */
    @Override
    public int getOldListSize() {
        int result = 0;
        result += newHeaderCount();
        result += newFooterCount();

        if (newState == Section.State.EMPTY) {
            result += 1;
            return result;
        }
        else if (newState == Section.State.LOADING) {
            result += 1;
            return result;
        }

        result += newNotes.size();
        return result;
    }

    /**
     * DiffUtil passes its old-list position first, and that position indexes the new* snapshot,
     * matching getOldListSize. Two non-note rows match only when they are of the same kind, and a
     * note row never matches a non-note row.
     */
    @Override
    public boolean areContentsTheSame(int newItemPos, int oldItemPos) {
        int newType = newViewType(newItemPos);
        if (newType != NOTE_VIEW_TYPE) {
            return oldViewType(oldItemPos) == newType;
        }
        if (oldViewType(oldItemPos) != NOTE_VIEW_TYPE) {
            return false;
        }

        // Drop the header row so the position indexes the note list; with a header, row 1 is note
        // 0.
        if (newHasHeader) {
            --newItemPos;
        }

        if (oldHasHeader) {
            --oldItemPos;
        }

        // Both indexes are in range only because both rows were classified as notes above.
        Note newNote = newNotes.get(newItemPos);
        Note oldNote = oldNotes.get(oldItemPos);

        PlainNote newPlainNote = newNote.getPlainNote();
        PlainNote oldPlainNote = oldNote.getPlainNote();

        return newPlainNote.equals(oldPlainNote);
    }

    /**
     * Uses the same row classification and header offset as areContentsTheSame, but judges note
     * rows by identity rather than content.
     */
    @Override
    public boolean areItemsTheSame(int newItemPos, int oldItemPos) {
        int newType = newViewType(newItemPos);
        if (newType != NOTE_VIEW_TYPE) {
            return oldViewType(oldItemPos) == newType;
        }
        if (oldViewType(oldItemPos) != NOTE_VIEW_TYPE) {
            return false;
        }

        if (newHasHeader) {
            --newItemPos;
        }

        if (oldHasHeader) {
            --oldItemPos;
        }

        Note newNote = newNotes.get(newItemPos);
        Note oldNote = oldNotes.get(oldItemPos);

        PlainNote newPlainNote = newNote.getPlainNote();
        PlainNote oldPlainNote = oldNote.getPlainNote();

        long newId = newPlainNote.getId();
        long oldId = oldPlainNote.getId();

        // When both ids pass isPositive, equal ids alone decide, even if the uuids differ.
        if (ObjectUtils.isPositive(newId) && ObjectUtils.isPositive(oldId)) {
            return newId == oldId;
        }

        // Notes without usable ids are matched by uuid.
        return ObjectUtils.equalsNullSafe(newPlainNote.getUuid(), oldPlainNote.getUuid());
    }
}
