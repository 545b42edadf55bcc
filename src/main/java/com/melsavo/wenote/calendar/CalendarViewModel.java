package com.melsavo.wenote.calendar;

import androidx.lifecycle.J;
import androidx.lifecycle.w;

public class CalendarViewModel extends J
{
    /**
     * Created once per view model, so every caller gets the same instance.
     */
    private final w<CalendarData> calendarData = new w<>();

    public w<CalendarData> getCalendarData() { return calendarData; }
}
