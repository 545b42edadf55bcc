/*
 * Sectioned RecyclerView adapter with stable IDs. Row IDs come from the section position, and for
 * note rows from the note and the section's CalendarDay, taken from
 * CalendarFragment.getSections().
 */
package com.melsavo.wenote.calendar;

import androidx.core.util.Pair;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.note.NoteSection;

import java.util.List;

public class NoteCalendarAdapter extends SectionedRecyclerViewAdapter
{
    private final CalendarFragment sectionSource;

    public NoteCalendarAdapter(CalendarFragment sectionSource)
    {
        setHasStableIds(true);
        this.sectionSource = sectionSource;
    }

    @Override
    public long getItemId(int position)
    {
        Section baseSection = getSectionForPosition(position);
        int sectionIndex = getSectionPosition(baseSection);
        int itemType = getSectionItemViewType(position);

        // Item type 0 and type 1 rows count down from Long.MAX_VALUE and from half of it, keeping
        // the two ranges apart.
        if (itemType == 0)
        {
            return Long.MAX_VALUE - sectionIndex;
        }
        else if (1 == itemType)
        {
            return (Long.MAX_VALUE >>> 1) - sectionIndex;
        }
        else
        {
            List<Pair<CalendarDay, List<Note>>> data = sectionSource.getSections();
            // Assumes getSections() lines up with the adapter's sections; an index past its end
            // returns -1.
            if (sectionIndex >= data.size())
                return -1L;

            Pair<CalendarDay, List<Note>> calendarMap = data.get(sectionIndex);
            long id = calendarMap.first.julianDay;

            int itemIndex = getPositionInSection(position);
            Note cur_note = (Note)((NoteSection)baseSection).getNotes().get(itemIndex);

            // For example, note 3 on julianDay 2460000 gives 96 + 2460000 = 2460096.
            return (cur_note.getPlainNote().getId() << 5) + id;
        }
    }
}
