/*
 * Tells DiffUtil how two checklist screens differ, each laid out as rows of headers, footers,
 * checklist items, sub-checklist items and recordings. Each callback first maps a position to a
 * row type with checkedItemTypeAt or uncheckedItemTypeAt. For item and recording rows, it then
 * subtracts the header and earlier block counts to get an index into the matching list. The count
 * helpers supply both the list sizes and the block boundaries, so they must agree with the type
 * mapping.
 */
package com.melsavo.wenote.checklist;

import androidx.recyclerview.widget.DiffUtil;

import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.recording.RecordingInfo;

import java.util.List;

import static com.melsavo.wenote.ObjectUtils.check;
import static com.melsavo.wenote.ObjectUtils.equalsNullSafe;
import static com.melsavo.wenote.ObjectUtils.isPositive;

/**
 * Compares two row layouts. In areContentsTheSame(int, int) and areItemsTheSame(int, int), the first position follows the
 * checked-side fields and the second follows the unchecked-side fields. Each side runs: header,
 * checklists, footer, sub-header, visible sub-checklists, recording header, recordings, recording
 * footer. Each header and footer is present only when its flag is set.
 */
public class ChecklistDiffCallback extends DiffUtil.Callback
{
    // Row types of the combined list.
    private static final class ItemType
    {
        static final int HEADER = 0;
        static final int FOOTER = 1;
        /**
         * Returned for the sub-header row on both sides, not only on the checked side.
         */
        static final int CHECKED_HEADER = 2;
        static final int ITEM = 3;
        static final int RECORDING_HEADER = 4;
        static final int RECORDING_FOOTER = 5;
        static final int RECORDING = 6;
    }

    private final List<Checklist> uncheckedChecklists;
    private final List<Checklist> checkedChecklists;
    private final List<Checklist> uncheckedSubChecklists;
    private final List<Checklist> checkedSubChecklists;
    /**
     * Compared only for HEADER rows in areContentsTheSame, so a changed attachment list marks the
     * top header row as changed.
     */
    private final List<Attachment> oldAttachments;
    private final List<Attachment> newAttachments;
    private final List<Recording> recordings;
    private final List<Recording> checkedRecordings;
    /**
     * Each header's itemVisible decides whether its sub-checklists take rows; the two headers are
     * also compared for the sub-header row's contents.
     */
    private final HeaderInfo uncheckedHeader;
    private final HeaderInfo checkedHeader;
    /**
     * Used only when comparing recording contents, and only for the recording that its
     * getRecording() matches.
     */
    private final RecordingInfo newRecordingInfo;
    private final RecordingInfo oldRecordingInfo;
    /**
     * Each has-flag adds exactly one row at its fixed place in the layout.
     */
    private final boolean hasUncheckedHeader;
    private final boolean hasCheckedHeader;
    private final boolean hasUncheckedFooter;
    private final boolean hasCheckedFooter;
    private final boolean hasUncheckedSubHeader;
    private final boolean hasCheckedSubHeader;
    private final boolean hasRecordingHeader;
    private final boolean hasCheckedRecordingHeader;
    private final boolean hasRecordingFooter;
    private final boolean hasCheckedRecordingFooter;

    public ChecklistDiffCallback(
        List<Checklist> uncheckedChecklists,
        List<Checklist> checkedChecklists,
        List<Checklist> uncheckedSubChecklists,
        List<Checklist> checkedSubChecklists,
        List<Attachment> oldAttachments,
        List<Attachment> newAttachments,
        List<Recording> recordings,
        List<Recording> checkedRecordings,
        HeaderInfo uncheckedHeader,
        HeaderInfo checkedHeader,
        RecordingInfo newRecordingInfo,
        RecordingInfo oldRecordingInfo,
        boolean hasUncheckedHeader,
        boolean hasCheckedHeader,
        boolean hasUncheckedFooter,
        boolean hasCheckedFooter,
        boolean hasUncheckedSubHeader,
        boolean hasCheckedSubHeader,
        boolean hasRecordingHeader,
        boolean hasCheckedRecordingHeader,
        boolean hasRecordingFooter,
        boolean hasCheckedRecordingFooter)
    {
        // Lists are stored by reference with no copies made, so the caller must leave them
        // unchanged while DiffUtil runs the callbacks.
        this.uncheckedChecklists = uncheckedChecklists;
        this.checkedChecklists = checkedChecklists;
        this.uncheckedSubChecklists = uncheckedSubChecklists;
        this.checkedSubChecklists = checkedSubChecklists;
        this.oldAttachments = oldAttachments;
        this.newAttachments = newAttachments;
        this.recordings = recordings;
        this.checkedRecordings = checkedRecordings;
        this.uncheckedHeader = uncheckedHeader;
        this.checkedHeader = checkedHeader;
        this.newRecordingInfo = newRecordingInfo;
        this.oldRecordingInfo = oldRecordingInfo;
        this.hasUncheckedHeader = hasUncheckedHeader;
        this.hasCheckedHeader = hasCheckedHeader;
        this.hasUncheckedFooter = hasUncheckedFooter;
        this.hasCheckedFooter = hasCheckedFooter;
        this.hasUncheckedSubHeader = hasUncheckedSubHeader;
        this.hasCheckedSubHeader = hasCheckedSubHeader;
        this.hasRecordingHeader = hasRecordingHeader;
        this.hasCheckedRecordingHeader = hasCheckedRecordingHeader;
        this.hasRecordingFooter = hasRecordingFooter;
        this.hasCheckedRecordingFooter = hasCheckedRecordingFooter;

        // Each recording header or footer flag must match whether its list is non-empty, so a
        // recording block is either absent or framed by both; 0 recordings give 0 rows, and 2 give
        // 4.
        check(!this.hasRecordingHeader && this.recordings.isEmpty() ||
            this.hasRecordingHeader && !this.recordings.isEmpty());
        check(!this.hasCheckedRecordingHeader && this.checkedRecordings.isEmpty() ||
            this.hasCheckedRecordingHeader && !this.checkedRecordings.isEmpty());
        check(!this.hasRecordingFooter && this.recordings.isEmpty() ||
            this.hasRecordingFooter && !this.recordings.isEmpty());
        check(!this.hasCheckedRecordingFooter && this.checkedRecordings.isEmpty() ||
            this.hasCheckedRecordingFooter && !this.checkedRecordings.isEmpty());
    }

    /**
     * Maps an unchecked-side position to its row type. Example with a header, 3 checklists, a
     * footer, a sub-header, 2 visible sub-checklists and 2 recordings with header and footer: 0
     * header, 1-3 items, 4 footer, 5 sub-header, 6-7 items, 8 recording header, 9-10 recordings,
     * 11 recording footer, so getNewListSize() is 12.
     */
    private int uncheckedItemTypeAt(int position)
    {
        if (position == 0 && this.hasUncheckedHeader)
        {
            return ItemType.HEADER;
        }

        int uncheckedItemCount = uncheckedItemCount();
        // Tested before the sub-header, whose position is uncheckedItemCount, one past this
        // footer.
        if (position == uncheckedItemCount - 1 && this.hasUncheckedFooter)
        {
            return ItemType.FOOTER;
        }

        if (position == uncheckedItemCount && this.hasUncheckedSubHeader)
        {
            return ItemType.CHECKED_HEADER;
        }

        // Only a flagged footer takes the last row; the constructor ties that flag to a non-empty
        // recording list, so this can't shadow a checklist row.
        if (position == getNewListSize() - 1 && this.hasRecordingFooter)
        {
            return ItemType.RECORDING_FOOTER;
        }

        int uncheckedSubItemCount = uncheckedSubItemCount();
        // The first row after both checklist blocks is the recording header if flagged, otherwise
        // the first recording; in the javadoc example that row is 8.
        if (position == (uncheckedItemCount + uncheckedSubItemCount))
        {
            if (this.hasRecordingHeader)
            {
                return ItemType.RECORDING_HEADER;
            }
            else
            {
                return ItemType.RECORDING;
            }
        }

        if (position > (uncheckedItemCount + uncheckedSubItemCount))
        {
            return ItemType.RECORDING;
        }

        // Anything left lies inside the main checklist block or among the visible sub-checklists;
        // callers tell these apart by comparing against uncheckedItemCount().
        return ItemType.ITEM;
    }

    /**
     * Same layout rules as uncheckedItemTypeAt, applied to the checked-side fields and getOldListSize().
     */
    private int checkedItemTypeAt(int position)
    {
        if (position == 0 && this.hasCheckedHeader)
        {
            return ItemType.HEADER;
        }

        int checkedItemCount = checkedItemCount();
        if (position == checkedItemCount - 1 && this.hasCheckedFooter)
        {
            return ItemType.FOOTER;
        }

        if (position == checkedItemCount && this.hasCheckedSubHeader)
        {
            return ItemType.CHECKED_HEADER;
        }

        // Uses getOldListSize(), the checked side's total, just as the unchecked version uses
        // getNewListSize().
        if (position == getOldListSize() - 1 && this.hasCheckedRecordingFooter)
        {
            return ItemType.RECORDING_FOOTER;
        }

        int checkedSubItemCount = checkedSubItemCount();
        if (position == (checkedItemCount + checkedSubItemCount))
        {
            if (this.hasCheckedRecordingHeader)
            {
                return ItemType.RECORDING_HEADER;
            }
            else
            {
                return ItemType.RECORDING;
            }
        }

        if (position > (checkedItemCount + checkedSubItemCount))
        {
            return ItemType.RECORDING;
        }

        return ItemType.ITEM;
    }

    private int uncheckedSubItemCount()
    {
        // Hidden sub-checklists take no rows, but the sub-header still does; 4 sub-checklists with
        // a sub-header give 5 when shown and 1 when hidden.
        int count = this.uncheckedHeader.isItemVisible() ? this.uncheckedSubChecklists.size() : 0;
        if (this.hasUncheckedSubHeader)
        {
            count += 1;
        }

        return count;
    }

    private int uncheckedRecordingCount()
    {
        // Given the constructor's checks, this is 0 with no recordings and the size plus 2
        // otherwise.
        return (this.hasRecordingHeader ? 1 : 0) + this.recordings.size() + (this.hasRecordingFooter ? 1 : 0);
    }

    private int uncheckedItemCount()
    {
        return (this.hasUncheckedHeader ? 1 : 0) + this.uncheckedChecklists.size() + (this.hasUncheckedFooter ? 1 : 0);
    }

    private int checkedSubItemCount()
    {
        // Same rule as uncheckedSubItemCount, driven by the checked header's itemVisible.
        int count = this.checkedHeader.isItemVisible() ? this.checkedSubChecklists.size() : 0;
        if (this.hasCheckedSubHeader)
        {
            count += 1;
        }

        return count;
    }

    private int checkedRecordingCount()
    {
        return (this.hasCheckedRecordingHeader ? 1 : 0) + this.checkedRecordings.size() + (this.hasCheckedRecordingFooter ? 1 : 0);
    }

    private int checkedItemCount()
    {
        return (this.hasCheckedHeader ? 1 : 0) + this.checkedChecklists.size() + (this.hasCheckedFooter ? 1 : 0);
    }

    @Override
    public int getNewListSize()
    {
        // Sum of the unchecked side's three blocks; uncheckedItemTypeAt also calls this to find
        // the recording footer.
        return uncheckedItemCount() + uncheckedSubItemCount() + uncheckedRecordingCount();
    }

    @Override
    public boolean areContentsTheSame(int newItemPosition, int oldItemPosition)
    {
        int typeA = checkedItemTypeAt(newItemPosition);
        // Footers and recording headers and footers hold no data here, so the same type means the
        // same contents.
        if (typeA == ItemType.FOOTER)
        {
            return uncheckedItemTypeAt(oldItemPosition) == ItemType.FOOTER;
        }

        // The sub-header row is unchanged only if both HeaderInfo objects match in text and
        // itemVisible.
        if (typeA == ItemType.CHECKED_HEADER)
        {
            return uncheckedItemTypeAt(oldItemPosition) == ItemType.CHECKED_HEADER &&
                this.checkedHeader.equals(this.uncheckedHeader);
        }

        // The top header row is unchanged only if the two attachment lists are equal element by
        // element and in order, per List.equals.
        if (typeA == ItemType.HEADER)
        {
            return uncheckedItemTypeAt(oldItemPosition) == ItemType.HEADER &&
                this.newAttachments.equals(this.oldAttachments);
        }

        if (typeA == ItemType.RECORDING_HEADER)
        {
            return uncheckedItemTypeAt(oldItemPosition) == ItemType.RECORDING_HEADER;
        }

        if (typeA == ItemType.RECORDING_FOOTER)
        {
            return uncheckedItemTypeAt(oldItemPosition) == ItemType.RECORDING_FOOTER;
        }

        // From here typeA is ITEM or RECORDING, and both positions must share it.
        if (typeA != uncheckedItemTypeAt(oldItemPosition))
        {
            return false;
        }

        if (typeA == ItemType.ITEM)
        {
            int checkedItemCount = checkedItemCount();

            Checklist checklistA;
            // Below the first block's count, dropping the header gives the main list index; for
            // example, with a header, position 2 is index 1. Past that count, dropping the block
            // and the sub-header gives the sub-list index; a block count of 5 with a sub-header
            // puts position 6 at index 0.
            if (newItemPosition < checkedItemCount)
            {
                int position = this.hasCheckedHeader ? newItemPosition - 1 : newItemPosition;
                checklistA = this.checkedChecklists.get(position);
            }
            else
            {
                int position = newItemPosition - checkedItemCount;
                position = this.hasCheckedSubHeader ? position - 1 : position;
                checklistA = this.checkedSubChecklists.get(position);
            }

            Checklist checklistB;
            int uncheckedItemCount = uncheckedItemCount();
            if (oldItemPosition < uncheckedItemCount)
            {
                int position = this.hasUncheckedHeader ? oldItemPosition - 1 : oldItemPosition;
                checklistB = this.uncheckedChecklists.get(position);
            }
            else
            {
                int position = oldItemPosition - uncheckedItemCount;
                position = this.hasUncheckedSubHeader ? position - 1 : position;
                checklistB = this.uncheckedSubChecklists.get(position);
            }

            // Uses the full Checklist.equals, so text, checked, visible, focused and version all
            // count.
            return checklistA.equals(checklistB);
        }

        check(typeA == ItemType.RECORDING);
        // Strips both checklist blocks and the recording header; for example, block counts 5 and 3
        // with a recording header put position 9 at index 0.
        int newIndex = newItemPosition - checkedItemCount() - checkedSubItemCount();
        int oldIndex = oldItemPosition - uncheckedItemCount() - uncheckedSubItemCount();
        newIndex = this.hasCheckedRecordingHeader ? newIndex - 1 : newIndex;
        oldIndex = this.hasRecordingHeader ? oldIndex - 1 : oldIndex;

        Recording recording = this.checkedRecordings.get(newIndex);
        Recording newRecording = this.recordings.get(oldIndex);

        // Equal recordings can still differ in contents through their RecordingInfo.
        // oldRecordingInfo is used only when it refers to the checked-side recording, and
        // newRecordingInfo only when it refers to the other; otherwise null is passed to
        // equalsNullSafe.
        if (recording.equals(newRecording))
        {
            RecordingInfo recordingInfoA;
            RecordingInfo recordingInfoB;

            if (recording.equals(this.oldRecordingInfo.getRecording()))
            {
                recordingInfoA = this.oldRecordingInfo;
            }
            else
            {
                recordingInfoA = null;
            }

            if (newRecording.equals(this.newRecordingInfo.getRecording()))
            {
                recordingInfoB = this.newRecordingInfo;
            }
            else
            {
                recordingInfoB = null;
            }

            return equalsNullSafe(recordingInfoA, recordingInfoB);
        }
        else
        {
            return false;
        }
    }

    @Override
    public int getOldListSize()
    {
        // Sum of the checked side's three blocks, matching the boundaries used by
        // checkedItemTypeAt.
        return checkedItemCount() + checkedSubItemCount() + checkedRecordingCount();
    }

    @Override
    public boolean areItemsTheSame(int c2ItemPosition, int c1ItemPosition)
    {
        int typeA = checkedItemTypeAt(c2ItemPosition);
        // Headers, footers and sub-headers have no identity beyond their type, so equal types mean
        // the same row.
        if (typeA != ItemType.ITEM && typeA != ItemType.RECORDING)
        {
            return uncheckedItemTypeAt(c1ItemPosition) == typeA;
        }

        if (typeA != uncheckedItemTypeAt(c1ItemPosition))
        {
            return false;
        }

        if (typeA == ItemType.ITEM)
        {
            // Maps positions to indexes the same way as areContentsTheSame, but compares only ids,
            // so edited text or checked state keeps the row and leaves areContentsTheSame to
            // report the change.
            int checkedItemCount = checkedItemCount();

            Checklist checklistA;
            if (c2ItemPosition < checkedItemCount)
            {
                int position = this.hasCheckedHeader ? c2ItemPosition - 1 : c2ItemPosition;
                checklistA = this.checkedChecklists.get(position);
            }
            else
            {
                int position = c2ItemPosition - checkedItemCount;
                position = this.hasCheckedSubHeader ? position - 1 : position;
                checklistA = this.checkedSubChecklists.get(position);
            }

            Checklist checklistB;
            int uncheckedItemCount = uncheckedItemCount();
            if (c1ItemPosition < uncheckedItemCount)
            {
                int position = this.hasUncheckedHeader ? c1ItemPosition - 1 : c1ItemPosition;
                checklistB = this.uncheckedChecklists.get(position);
            }
            else
            {
                int position = c1ItemPosition - uncheckedItemCount;
                position = this.hasUncheckedSubHeader ? position - 1 : position;
                checklistB = this.uncheckedSubChecklists.get(position);
            }

            return checklistA.getId() == checklistB.getId();
        }

        check(typeA == ItemType.RECORDING);
        // Same index arithmetic as in areContentsTheSame.
        int newIndex = c2ItemPosition - checkedItemCount() - checkedSubItemCount();
        int oldIndex = c1ItemPosition - uncheckedItemCount() - uncheckedSubItemCount();
        newIndex = this.hasCheckedRecordingHeader ? newIndex - 1 : newIndex;
        oldIndex = this.hasRecordingHeader ? oldIndex - 1 : oldIndex;

        Recording recording = this.checkedRecordings.get(newIndex);
        Recording newRecording = this.recordings.get(oldIndex);

        long id = recording.getId();
        long newId = newRecording.getId();

        // Ids decide only when isPositive holds for both; otherwise the recordings match by name
        // through equalsNullSafe.
        if (isPositive(id) && isPositive(newId))
        {
            return id == newId;
        }

        return equalsNullSafe(recording.getName(), newRecording.getName());
    }
}
