package com.melsavo.wenote.checklist;

import c.a.a.a.b_2;
import c.a.a.a.f_2;

import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.recording.RecordingAdapter;

import static com.melsavo.wenote.ObjectUtils.check;

public class ChecklistAdapter extends f_2
{
    public ChecklistAdapter()
    {
        a(true);
    }

    @Override
    public long a(int position)
    {
        int viewType = g(position);
        final b_2 section = f(position);

        // viewType 1 rows get one constant per section kind: Long.MAX_VALUE for checklists, one
        // less for recordings.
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
            // viewType 0 counts down from Long.MAX_VALUE - 2 by the section's c() value.
            sectionSpace = Long.MAX_VALUE - 2;
            offset = c(section);
        }
        else
        {
            int sectionRelativePosition = e(position);
            if (section instanceof ChecklistSection)
            {
                ChecklistSection checklistSection = (ChecklistSection) section;
                // Checklist rows return the checklist id unchanged.
                return ((Checklist) checklistSection.getItems().get(sectionRelativePosition)).getId();
            }

            check(section instanceof RecordingAdapter);
            RecordingAdapter recordingAdapter = (RecordingAdapter) section;
            sectionSpace = Long.MAX_VALUE - 5;
            offset = ((Recording) recordingAdapter.getRecordings().get(sectionRelativePosition)).getStableId();
        }

        // Counts down from the chosen base; e.g. a recording with stable id 3 gives Long.MAX_VALUE
        // - 8.
        return sectionSpace - offset;
    }
}
