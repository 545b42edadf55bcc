package com.melsavo.wenote.calendar;

import com.haibin.calendarview.Calendar;
import com.melsavo.wenote.model.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CalendarData
{
    public final Map<String, Calendar> schemes;
    public final YearMonth listener;
    public final Map<Long, ArrayList<Note>> notesByDate;
    public final Map<Long, CalendarDay> dayInfoByDate;

    public CalendarData(YearMonth listener)
    {
        this.schemes = new HashMap<>();
        this.listener = listener;
        this.notesByDate = new HashMap<>();
        this.dayInfoByDate = new HashMap<>();
    }
}
