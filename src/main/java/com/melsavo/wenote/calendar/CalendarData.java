/*
 * Groups a YearMonth with three maps that start empty: Calendar schemes keyed by String, and note
 * lists and CalendarDay values keyed by Long. The map references are final, but their contents can
 * change.
 */
package com.melsavo.wenote.calendar;

import com.haibin.calendarview.Calendar;
import com.melsavo.wenote.model.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CalendarData
{
    public final Map<String, Calendar> schemes;
    public final YearMonth yearMonth;
    public final Map<Long, ArrayList<Note>> notesByDay;
    public final Map<Long, CalendarDay> calendarDays;

    public CalendarData(YearMonth yearMonth)
    {
        this.schemes = new HashMap<>();
        this.yearMonth = yearMonth;
        this.notesByDay = new HashMap<>();
        this.calendarDays = new HashMap<>();
    }
}
