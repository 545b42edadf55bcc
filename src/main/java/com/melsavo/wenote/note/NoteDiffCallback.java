/*
 * Compares two snapshots of a sectioned note list for DiffUtil: the right-side fields describe the
 * old list and the left-side fields the new one. Each list is an optional header row, an optional
 * message row, then a head section and a tail section, then an optional footer row. A section is
 * either one EMPTY or LOADING placeholder row, or an optional section header row followed by its
 * notes. The constructor rejects inconsistent flags, the size methods count these rows, and the
 * view-type methods map a position back to a row kind, which the item and content checks compare
 * before resolving note rows to indexes in the note lists.
 */
package com.melsavo.wenote.note;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.message.MessageInfo;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;

import java.util.List;

public class NoteDiffCallback extends DiffUtil.Callback
{
    /**
     * Only left fields feed getNewListSize and leftViewType, and only right fields feed
     * getOldListSize and rightViewType.
     */
    private final boolean leftHeaderShown;
    private final boolean rightHeaderShown;
    private final boolean leftFooterShown;
    private final boolean rightFooterShown;
    /**
     * Head notes fill the first section and tail notes the second; each list is indexed after its
     * section's optional header row.
     */
    @NonNull
    private final List<Note> leftHeadNotes;
    @NonNull
    private final List<Note> rightHeadNotes;
    @NonNull
    private final List<Note> leftTailNotes;
    @NonNull
    private final List<Note> rightTailNotes;
    @NonNull
    private final MessageInfo leftMessage;
    @NonNull
    private final MessageInfo rightMessage;
    /**
     * A true loaded flag adds a section header row in front of that section's notes: type 1 for
     * the head, 2 for the tail.
     */
    private final boolean leftHeadLoaded;
    private final boolean rightHeadLoaded;
    private final boolean leftTailLoaded;
    private final boolean rightTailLoaded;
    /**
     * EMPTY or LOADING collapses a section to a single placeholder row whatever its notes list
     * holds; any other state shows the notes.
     */
    @NonNull
    private final Section.State leftHeadState;
    @NonNull
    private final Section.State rightHeadState;
    @NonNull
    private final Section.State leftTailState;
    @NonNull
    private final Section.State rightTailState;

    /**
     * Grid column count; below 2 the column check in areContentsTheSame is skipped.
     */
    private final int spanCount;

    public NoteDiffCallback(
            boolean leftHeaderShown,
            boolean rightHeaderShown,
            boolean leftFooterShown,
            boolean rightFooterShown,
            @NonNull List<Note> leftHeadNotes,
            @NonNull List<Note> rightHeadNotes,
            @NonNull List<Note> leftTailNotes,
            @NonNull List<Note> rightTailNotes,
            @NonNull MessageInfo leftMessage,
            @NonNull MessageInfo rightMessage,
            boolean leftHeadLoaded,
            boolean rightHeadLoaded,
            boolean leftTailLoaded,
            boolean rightTailLoaded,
            @NonNull Section.State leftHeadState,
            @NonNull Section.State rightHeadState,
            @NonNull Section.State leftTailState,
            @NonNull Section.State rightTailState,
            int spanCount
    )
    {
        this.leftHeaderShown = leftHeaderShown;
        this.rightHeaderShown = rightHeaderShown;
        this.leftFooterShown = leftFooterShown;
        this.rightFooterShown = rightFooterShown;
        this.leftHeadNotes = leftHeadNotes;
        this.rightHeadNotes = rightHeadNotes;
        this.leftTailNotes = leftTailNotes;
        this.rightTailNotes = rightTailNotes;
        this.leftMessage = leftMessage;
        this.rightMessage = rightMessage;
        this.leftHeadLoaded = leftHeadLoaded;
        this.rightHeadLoaded = rightHeadLoaded;
        this.leftTailLoaded = leftTailLoaded;
        this.rightTailLoaded = rightTailLoaded;
        this.leftHeadState = leftHeadState;
        this.rightHeadState = rightHeadState;
        this.leftTailState = leftTailState;
        this.rightTailState = rightTailState;
        this.spanCount = spanCount;

        // The head header row exists exactly when the head has notes: loaded must be true for a
        // non-empty list and false for an empty one.
        if (this.leftHeadLoaded == leftHeadNotes.isEmpty())
        { throw new IllegalArgumentException(); }

        // A tail header row is allowed only when tail notes exist, and then it is required exactly
        // when head notes exist too, so tail notes shown without head notes get no header row.
        if (leftTailNotes.isEmpty())
        {
            if (this.leftTailLoaded)
            { throw new IllegalArgumentException(); }
        }
        else
        {
            if (this.leftTailLoaded == leftHeadNotes.isEmpty())
            { throw new IllegalArgumentException(); }
        }

        // The right side obeys the same rules as the left.
        if (this.rightHeadLoaded == rightHeadNotes.isEmpty())
        { throw new IllegalArgumentException(); }

        if (rightTailNotes.isEmpty())
        {
            if (this.rightTailLoaded)
            { throw new IllegalArgumentException(); }
        }
        else
        {
            if (this.rightTailLoaded == rightHeadNotes.isEmpty())
            { throw new IllegalArgumentException(); }
        }

        // A header row may only be claimed by a section in LOADED state, so the EMPTY and LOADING
        // branches in the view-type methods never meet a loaded flag.
        if (leftHeadLoaded)
        {
            if (leftHeadState != Section.State.LOADED)
            { throw new IllegalArgumentException(); }
        }

        if (leftTailLoaded)
        {
            if (leftTailState != Section.State.LOADED)
            { throw new IllegalArgumentException(); }
        }

        if (rightHeadLoaded)
        {
            if (rightHeadState != Section.State.LOADED)
            { throw new IllegalArgumentException(); }
        }

        if (rightTailLoaded)
        {
            if (rightTailState != Section.State.LOADED)
            { throw new IllegalArgumentException(); }
        }
    }

    @NonNull
    private SpanPosition spanPositionOf(int position)
    {
        // Callers reach this only when spanCount is at least 2.
        ObjectUtils.check(spanCount >= 2);

        // With spanCount 3, index 4 gives 1 (Middle) and index 5 gives 2 (Right); with spanCount 2
        // every index is Left or Right.
        int m = position % spanCount;
        if (m == 0) { return SpanPosition.Left; }
        else if (m == spanCount - 1) { return SpanPosition.Right; }
        else { return SpanPosition.Middle; }
    }

    // View types: 8 header, 9 footer, 0 message, 3/5/1 head section rows,
    // 4/6/2 tail section rows, 7 note.
    private int leftViewType(int position)
    {
        // Position 0 is the header row when one is shown; without a header it falls through
        // unchanged and is read as the message or the first section row.
        if (position == 0)
        {
            if (leftHeaderShown) { return 8; }
        }
        else if (leftFooterShown && position == getNewListSize() - 1)
        {
            return 9;
        }
        else
        {
            // From here on, position counts rows from just below the header.
            position = leftHeaderShown ? position - 1 : position;
        }

        // The message row, when visible, sits first below the header; removing it makes position
        // count from the head section.
        if (leftMessage.isVisible())
        {
            if (position == 0)
            {
                return 0;
            }

            position--;
        }

        // First row of the head section: a placeholder for EMPTY or LOADING, or its header row
        // when loaded; a LOADED head without notes has a count of 0 and falls through to the tail
        // checks.
        if (position == 0)
        {
            if (leftHeadState == Section.State.EMPTY)
            {
                return 3;
            }
            else if (leftHeadState == Section.State.LOADING)
            {
                return 5;
            }
            else if (leftHeadLoaded)
            {
                return 1;
            }
        }

        // Example: head LOADED with 3 notes and its header row gives a count of 4, so shifted
        // positions 1 to 3 are notes and position 4 is the tail's first row.
        int leftHeadCount = leftHeadCount();
        if (position < leftHeadCount)
        {
            return 7;
        }

        // The row right after the head section is the tail's placeholder or header row when it has
        // one; otherwise it is a note like every row after it.
        if (position == leftHeadCount)
        {
            if (leftTailState == Section.State.EMPTY)
            {
                return 4;
            }
            else if (leftTailState == Section.State.LOADING)
            {
                return 6;
            }
            else if (leftTailLoaded)
            {
                return 2;
            }
        }

        return 7;
    }

    private int leftFooterCount()
    {
        if (leftFooterShown) { return 1; }
        return 0;
    }

    /**
     * Same layout as leftViewType, read from the right-side fields and sized by getOldListSize().
     */
    private int rightViewType(int position)
    {
        if (position == 0)
        {
            if (rightHeaderShown)
            {
                return 8;
            }
        }
        else if (rightFooterShown && position == getOldListSize() - 1)
        {
            return 9;
        }
        else
        {
            position = rightHeaderShown ? position - 1 : position;
        }

        if (rightMessage.isVisible())
        {
            if (position == 0)
            {
                return 0;
            }

            position--;
        }

        if (position == 0)
        {
            if (rightHeadState == Section.State.EMPTY)
            {
                return 3;
            }
            else if (rightHeadState == Section.State.LOADING)
            {
                return 5;
            }
            else if (rightHeadLoaded)
            {
                return 1;
            }
        }

        int rightHeadCount = rightHeadCount();
        if (position < rightHeadCount)
        {
            return 7;
        }

        if (position == rightHeadCount)
        {
            if (rightTailState == Section.State.EMPTY)
            {
                return 4;
            }
            else if (rightTailState == Section.State.LOADING)
            {
                return 6;
            }
            else if (rightTailLoaded)
            {
                return 2;
            }
        }

        return 7;
    }

    private int leftMessageCount()
    {
        if (leftMessage.isVisible()) { return 1; }
        return 0;
    }

    /**
     * Placeholder states count as one row; otherwise the count is the notes plus one header row
     * when loaded.
     */
    private int leftHeadCount()
    {
        if (leftHeadState == Section.State.EMPTY) { return 1; }
        if (leftHeadState == Section.State.LOADING) { return 1; }

        int sum = 0;
        sum += leftHeadNotes.size();
        if (leftHeadLoaded) { sum++; }
        return sum;
    }

    private int leftHeaderCount()
    {
        if (leftHeaderShown) { return 1; }
        return 0;
    }

    private int rightFooterCount()
    {
        if (rightFooterShown) { return 1; }
        return 0;
    }

    private int rightMessageCount()
    {
        if (rightMessage.isVisible()) { return 1; }
        return 0;
    }

    private int rightHeadCount()
    {
        if (rightHeadState == Section.State.EMPTY) { return 1; }
        if (rightHeadState == Section.State.LOADING) { return 1; }

        int sum = 0;
        sum += rightHeadNotes.size();
        if (rightHeadLoaded) { sum++; }
        return sum;
    }

    private int rightHeaderCount()
    {
        if (rightHeaderShown) { return 1; }
        return 0;
    }

    @Override
    public int getNewListSize()
    {
        // Example: header and footer shown, message hidden, head of 3 notes with its row (4), tail
        // of 2 notes with its row (3) give 9 rows, the footer at position 8.
        int sum = 0;

        sum += leftHeaderCount();
        sum += leftFooterCount();
        sum += leftMessageCount();

        sum += leftHeadCount();

        // The tail is counted like leftHeadCount counts the head: one placeholder row, or notes
        // plus an optional header row.
        if (leftTailState == Section.State.EMPTY)
        {
            sum += 1;
        }
        else if (leftTailState == Section.State.LOADING)
        {
            sum += 1;
        }
        else
        {
            sum += leftTailNotes.size();
            if (leftTailLoaded) { sum += 1; }
        }

        return sum;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
    {
        // Types are read from the old list first; rows other than message and note are compared by
        // type alone.
        int type = rightViewType(oldItemPosition);
        // Every view type other than message (0) and note (7)
        if (type == 8 ||
                type == 9 ||
                type == 3 ||
                type == 4 ||
                type == 1 ||
                type == 2 ||
                type == 5 ||
                type == 6)
        {
            return leftViewType(newItemPosition) == type;
        }

        ObjectUtils.check(type == 0 ||
                type == 7);

        // Rows of different types always differ, which also keeps the note lookups below from
        // mixing message and note rows.
        if (leftViewType(newItemPosition) != type)
        {
            return false;
        }

        if (type == 0)
        {
            // Message rows compare by MessageInfo equality, so a changed message is reported as
            // changed contents.
            return leftMessage.equals(rightMessage);
        }

        // Removing header and message rows makes each position count from the first row of the
        // head section.
        if (rightHeaderShown) { oldItemPosition--; }
        if (leftHeaderShown) { newItemPosition--; }

        if (rightMessage.isVisible()) { oldItemPosition--; }
        if (leftMessage.isVisible()) { newItemPosition--; }

        int rightHeadCount = rightHeadCount();
        int leftHeadCount = leftHeadCount();

        // A position below the head count lies in the head section, less its header row; otherwise
        // it is moved past the head section and the tail header row. Example: header shown, head
        // count 4, old position 6 becomes 5, then 1, then index 0 of the tail notes.
        Note oldItem;
        if (oldItemPosition < rightHeadCount)
        {
            if (rightHeadLoaded) { oldItemPosition--; }
            oldItem = rightHeadNotes.get(oldItemPosition);
        }
        else
        {
            oldItemPosition -= rightHeadCount;
            if (rightTailLoaded) { oldItemPosition--; }
            oldItem = rightTailNotes.get(oldItemPosition);
        }

        Note newItem;
        if (newItemPosition < leftHeadCount)
        {
            if (leftHeadLoaded) { newItemPosition--; }
            newItem = leftHeadNotes.get(newItemPosition);
        }
        else
        {
            newItemPosition -= leftHeadCount;
            if (leftTailLoaded) { newItemPosition--; }
            newItem = leftTailNotes.get(newItemPosition);
        }

        // The span position is taken from the index within the note list.
        if (spanCount >= 2)
        {
            // With spanCount 3, a note moving from index 3 (Left) to index 5 (Right) is reported
            // as changed even when the note itself is equal.
            if (spanPositionOf(oldItemPosition) != spanPositionOf(newItemPosition))
            {
                return false;
            }
        }

        // Equal position class leaves the decision to Note equality.
        return oldItem.equals(newItem);
    }

    /**
     * Row count of the right side, built the same way as getNewListSize().
     */
    @Override
    public int getOldListSize()
    {
        int sum = 0;

        sum += rightHeaderCount();
        sum += rightFooterCount();
        sum += rightMessageCount();

        sum += rightHeadCount();

        if (rightTailState == Section.State.EMPTY)
        {
            sum += 1;
        }
        else if (rightTailState == Section.State.LOADING)
        {
            sum += 1;
        }
        else
        {
            sum += rightTailNotes.size();
            if (rightTailLoaded) { sum += 1; }
        }

        return sum;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
    {
        int type = rightViewType(oldItemPosition);
        // Every view type other than message (0) and note (7)
        if (type == 8 ||
                type == 9 ||
                type == 3 ||
                type == 4 ||
                type == 1 ||
                type == 2 ||
                type == 5 ||
                type == 6)
        {
            return leftViewType(newItemPosition) == type;
        }

        ObjectUtils.check(type == 0 ||
                type == 7);

        if (leftViewType(newItemPosition) != type)
        {
            return false;
        }

        if (type == 0)
        {
            // Each list has at most one message row, so matching types mean the same item; its
            // contents are compared in areContentsTheSame.
            return true;
        }

        // Positions are mapped to note indexes as in areContentsTheSame, using a separate index
        // variable.
        if (rightHeaderShown) { oldItemPosition--; }
        if (leftHeaderShown) { newItemPosition--; }

        if (rightMessage.isVisible()) { oldItemPosition--; }
        if (leftMessage.isVisible()) { newItemPosition--; }

        int rightHeadCount = rightHeadCount();
        int leftHeadCount = leftHeadCount();

        Note oldItem;
        if (oldItemPosition < rightHeadCount)
        {
            int index = oldItemPosition;
            if (rightHeadLoaded) { index--; }
            oldItem = rightHeadNotes.get(index);
        }
        else
        {
            int index = oldItemPosition - rightHeadCount;
            if (rightTailLoaded) { index--; }
            oldItem = rightTailNotes.get(index);
        }

        Note newItem;
        if (newItemPosition < leftHeadCount)
        {
            int index = newItemPosition;
            if (leftHeadLoaded) { index--; }
            newItem = leftHeadNotes.get(index);
        }
        else
        {
            int index = newItemPosition - leftHeadCount;
            if (leftTailLoaded) { index--; }
            newItem = leftTailNotes.get(index);
        }

        PlainNote oldPlainNote = oldItem.getPlainNote();
        PlainNote newPlainNote = newItem.getPlainNote();

        long oldId = oldPlainNote.getId();
        long newId = newPlainNote.getId();

        // Notes are matched by ID when isPositive holds for both IDs; otherwise they are matched
        // by UUID, compared null-safely.
        if (ObjectUtils.isPositive(oldId) && ObjectUtils.isPositive(newId))
        {
            return oldId == newId;
        }

        return ObjectUtils.equalsNullSafe(oldPlainNote.getUuid(), newPlainNote.getUuid());
    }

    /**
     * Column class of a note in the grid: first column, last column, or any column between.
     */
    private enum SpanPosition
    {
        Left,
        Right,
        Middle,
    }
}
