/*
 * Keeps one MutableLiveData of CalendarData; the getter hands out that same instance, so callers
 * can both observe and set it.
 */
package com.melsavo.wenote.calendar;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class CalendarViewModel extends ViewModel
{
    private final MutableLiveData<CalendarData> calendarData = new MutableLiveData<>();

    public MutableLiveData<CalendarData> getCalendarData() { return calendarData; }
}
