/*
 * Tells DiffUtil how two snapshots of the trash list differ, where each snapshot is a flat row
 * list. That list holds an optional header (type 4), a message row (type 0) when its MessageInfo
 * is visible, then a single empty (1) or loading (2) placeholder or one row (3) per note, and an
 * optional footer (5) last. DiffUtil's old list is described by the new* fields and its new list
 * by the old* fields, and every size and type helper keeps that pairing. Row types are decided
 * first; only note rows are then compared by id or content.
 */
package com.melsavo.wenote.trash;

import androidx.recyclerview.widget.DiffUtil;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.message.MessageInfo;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;

import java.util.List;

public class TrashedNoteDiffCallback extends DiffUtil.Callback {

    /**
     * Header and footer flags add one row each at the start or the end of their snapshot.
     */
    private final boolean oldHasHeader;
    private final boolean newHasHeader;
    private final boolean oldHasFooter;
    private final boolean newHasFooter;
    private final List<Note> oldNotes;
    private final List<Note> newNotes;
    /**
     * A visible MessageInfo adds the message row right after the header.
     */
    private final MessageInfo oldHeaderInfo;
    private final MessageInfo newHeaderInfo;
    /**
     * EMPTY or LOADING gives one placeholder row in place of the notes; any other state lists
     * every note.
     */
    private final Section.State oldFooterState;
    private final Section.State newFooterState;

    public TrashedNoteDiffCallback(
            boolean oldHasHeader,
            boolean newHasHeader,
            boolean oldHasFooter,
            boolean newHasFooter,
            List<Note> oldNotes,
            List<Note> newNotes,
            MessageInfo oldHeaderInfo,
            MessageInfo newHeaderInfo,
            Section.State oldFooterState,
            Section.State newFooterState) {
        this.oldHasHeader = oldHasHeader;
        this.newHasHeader = newHasHeader;
        this.oldHasFooter = oldHasFooter;
        this.newHasFooter = newHasFooter;
        this.oldNotes = oldNotes;
        this.newNotes = newNotes;
        this.oldHeaderInfo = oldHeaderInfo;
        this.newHeaderInfo = newHeaderInfo;
        this.oldFooterState = oldFooterState;
        this.newFooterState = newFooterState;
    }

    /**
     * Counts the snapshot built from the old* fields. Example: header and footer present, a
     * visible message, a loaded state and 3 notes give 1 + 1 + 1 + 3 = 6 rows.
     */
    @Override
    public int getNewListSize() {
        int count = 0;

        count += this.getOldHeaderCount();
        count += this.getOldFooterCount();

        if (this.oldHeaderInfo.isVisible()) {
            ++count;
        }

        if (this.oldFooterState == Section.State.EMPTY) {
            ++count;
        } else if (this.oldFooterState == Section.State.LOADING) {
            ++count;
        } else {
            count += this.oldNotes.size();
        }

        return count;
    }

    /**
     * Same count as getNewListSize, taken over the new* fields.
     */
    @Override
    public int getOldListSize() {
        int count = 0;

        count += this.getNewHeaderCount();
        count += this.getNewFooterCount();

        if (this.newHeaderInfo.isVisible()) {
            ++count;
        }

        if (this.newFooterState == Section.State.EMPTY) {
            ++count;
        } else if (this.newFooterState == Section.State.LOADING) {
            ++count;
        } else {
            count += this.newNotes.size();
        }

        return count;
    }

    /**
     * Non-note rows match when both sides have the same type, and message rows also need equal
     * MessageInfo. Note rows compare their PlainNote values, and a note row against any other type
     * never matches.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        boolean found;

        int viewType = this.getNewItemType(oldItemPosition);
        if (viewType != 3) {
            found = this.getOldItemType(newItemPosition) == viewType;
            if (found) {
                if (viewType == 0) {
                    found = this.oldHeaderInfo.equals(this.newHeaderInfo);
                }
            }
        } else {
            int old = this.getOldItemType(newItemPosition);
            if (old == 3) {
                // Strips the header and message rows from each position to get a note index; in
                // the 6-row example, position 3 becomes note 1.
                if (this.newHasHeader) {
                    --oldItemPosition;
                }

                if (this.oldHasHeader) {
                    --newItemPosition;
                }

                if (this.newHeaderInfo.isVisible()) {
                    --oldItemPosition;
                }

                if (this.oldHeaderInfo.isVisible()) {
                    --newItemPosition;
                }

                Note newNote = this.newNotes.get(oldItemPosition);
                Note oldNote = this.oldNotes.get(newItemPosition);
                PlainNote newPlainNote = newNote.getPlainNote();
                PlainNote oldPlainNote = oldNote.getPlainNote();
                found = newPlainNote.equals(oldPlainNote);
            } else {
                found = false;
            }
        }

        return found;
    }

    /**
     * Note rows are the same item when their row ids are equal, which is used when both ids pass
     * ObjectUtils.isPositive; otherwise their UUIDs are compared null-safely.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        boolean found;

        int viewType = this.getNewItemType(oldItemPosition);
        if (viewType != 3) {
            found = this.getOldItemType(newItemPosition) == viewType;
        } else {
            int old = this.getOldItemType(newItemPosition);
            if (old == 3) {
                if (this.newHasHeader) {
                    --oldItemPosition;
                }

                if (this.oldHasHeader) {
                    --newItemPosition;
                }

                if (this.newHeaderInfo.isVisible()) {
                    --oldItemPosition;
                }

                if (this.oldHeaderInfo.isVisible()) {
                    --newItemPosition;
                }

                Note newNote = this.newNotes.get(oldItemPosition);
                Note oldNote = this.oldNotes.get(newItemPosition);
                PlainNote newPlainNote = newNote.getPlainNote();
                PlainNote oldPlainNote = oldNote.getPlainNote();

                long newRowId = newPlainNote.getId();
                long oldRowId = oldPlainNote.getId();
                if (ObjectUtils.isPositive(newRowId) && ObjectUtils.isPositive(oldRowId)) {
                    found = newRowId == oldRowId;
                } else {
                    found = ObjectUtils.equalsNullSafe(newPlainNote.getUuid(), oldPlainNote.getUuid());
                }
            } else {
                found = false;
            }
        }

        return found;
    }

    /**
     * Maps a position in the old* snapshot to its row type. Position 0 is the header when there is
     * one, and the last position is the footer when there is one. Other positions drop the header
     * offset before the message-row and placeholder checks. In the 6-row example, positions 0 to 5
     * give 4, 0, 3, 3, 3, 5.
     */
    private int getOldItemType(int position) {
        int viewType;

        if (position == 0) {
            if (this.oldHasHeader) {
                return 4;
            }
        } else if (this.oldHasFooter && position == this.getNewListSize() - 1) {
            return 5;
        } else {
            if (this.oldHasHeader) {
                --position;
            }
        }

        if (this.oldHeaderInfo.isVisible()) {
            if (position == 0) {
                return 0;
            }
            --position;
        }

        // After the offsets, only index 0 can be a placeholder; later rows are always notes.
        if (position == 0) {
            if (this.oldFooterState == Section.State.EMPTY) {
                viewType = 1;
            } else if (this.oldFooterState == Section.State.LOADING) {
                viewType = 2;
            } else {
                viewType = 3;
            }
        } else {
            viewType = 3;
        }

        return viewType;
    }

    /**
     * Mirror of getOldItemType for the new* snapshot, whose size getOldListSize gives.
     */
    private int getNewItemType(int position) {
        int viewType;

        if (position == 0) {
            if (this.newHasHeader) {
                return 4;
            }
        } else if (this.newHasFooter && position == this.getOldListSize() - 1) {
            return 5;
        } else {
            if (this.newHasHeader) {
                --position;
            }
        }

        if (this.newHeaderInfo.isVisible()) {
            if (position == 0) {
                return 0;
            }
            --position;
        }

        if (position == 0) {
            if (this.newFooterState == Section.State.EMPTY) {
                viewType = 1;
            } else if (this.newFooterState == Section.State.LOADING) {
                viewType = 2;
            } else {
                viewType = 3;
            }
        } else {
            viewType = 3;
        }

        return viewType;
    }

    /**
     * Each of these four helpers returns 1 when its flag is set and 0 otherwise.
     */
    private int getOldFooterCount() {
        int count = 0;

        if (this.oldHasFooter) {
            ++count;
        }

        return count;
    }

    private int getOldHeaderCount() {
        int count = 0;

        if (this.oldHasHeader) {
            ++count;
        }

        return count;
    }

    private int getNewFooterCount() {
        int count = 0;

        if (this.newHasFooter) {
            ++count;
        }

        return count;
    }

    private int getNewHeaderCount() {
        int count = 0;

        if (this.newHasHeader) {
            ++count;
        }

        return count;
    }
}
