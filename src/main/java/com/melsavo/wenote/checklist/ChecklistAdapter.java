/*
 * Gives every row of the sectioned checklist list a stable id, so RecyclerView can track rows
 * across updates. Rows of view type 0 and 1 get fixed values near Long.MAX_VALUE. Checklist rows
 * use each checklist's own id. Recording rows count down from a fixed base by the recording's
 * stable id.
 */
package com.melsavo.wenote.checklist;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.recording.RecordingAdapter;

import static com.melsavo.wenote.ObjectUtils.check;

public class ChecklistAdapter extends SectionedRecyclerViewAdapter
{
    public ChecklistAdapter()
    {
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position)
    {
        int viewType = getSectionItemViewType(position);
        final Section section = getSectionForPosition(position);

        // View type 1 gets one fixed id per section kind: Long.MAX_VALUE for a ChecklistSection,
        // and one less for a RecordingAdapter.
        if (1 == viewType)
        {
            if (section instanceof ChecklistSection)
            {
                return Long.MAX_VALUE;
            }
            else
            {
                check(section instanceof RecordingAdapter);
                return Long.MAX_VALUE - 1;
            }
        }

        long sectionSpace;
        long offset;
        if (viewType == 0)
        {
            // viewType 0 counts down from Long.MAX_VALUE - 2 by the section's getSectionPosition() value.
            sectionSpace = Long.MAX_VALUE - 2;
            offset = getSectionPosition(section);
        }
        else
        {
            int sectionRelativePosition = getPositionInSection(position);
            if (section instanceof ChecklistSection)
            {
                ChecklistSection checklistSection = (ChecklistSection) section;
                return ((Checklist) checklistSection.getItems().get(sectionRelativePosition)).getId();
            }

            check(section instanceof RecordingAdapter);
            RecordingAdapter recordingAdapter = (RecordingAdapter) section;
            sectionSpace = Long.MAX_VALUE - 5;
            offset = ((Recording) recordingAdapter.getRecordings().get(sectionRelativePosition)).getStableId();
        }

        // Counts down from the base; for example, a type-0 row in section position 2 gets
        // Long.MAX_VALUE - 4, and a recording with stable id 3 gets Long.MAX_VALUE - 8.
        return sectionSpace - offset;
    }
}
