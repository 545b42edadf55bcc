package com.melsavo.wenote.calendar;

import a.g.i.d_2;

import c.a.a.a.b_2;
import c.a.a.a.f_2;

import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.note.NoteSection;

import java.util.List;

public class NoteCalendarAdapter extends f_2
{
    private final CalendarFragment sectionSource;

    public NoteCalendarAdapter(CalendarFragment sectionSource)
    {
        a(true);
        this.sectionSource = sectionSource;
    }

    @Override
    public long a(int position)
    {
        b_2 baseSection = f(position);
        int sectionIndex = c(baseSection);
        int itemType = g(position);

        // Header-style ids count down from Long.MAX_VALUE and from 2^62 - 1, one per section, so
        // the two kinds stay 2^62 apart.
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
            List<d_2<CalendarDay, List<Note>>> data = sectionSource.getNotesByDay();
            // A section past the end of the current data gets -1.
            if (sectionIndex >= data.size())
                return -1L;

            d_2<CalendarDay, List<Note>> calendarMap = data.get(sectionIndex);
            long id = calendarMap.a_5.julianDay;

            int itemIndex = e(position);
            // This cast assumes every item row belongs to a NoteSection.
            Note cur_note = (Note)((NoteSection)baseSection).t().get(itemIndex);

            // Note id times 32 plus the julian day: note 3 on day 2459000 gives 96 + 2459000 =
            // 2459096.
            return (cur_note.getPlainNote().getId() << 5) + id;
        }
    }
}
