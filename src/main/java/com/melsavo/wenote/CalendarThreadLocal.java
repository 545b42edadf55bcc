/*
 * Gives each thread its own Calendar, created by Calendar.getInstance() on that thread's first
 * get(), so calls on different threads never share an instance.
 */
package com.melsavo.wenote;

import java.util.Calendar;

final class CalendarThreadLocal extends ThreadLocal<Calendar> {
    @Override
    protected Calendar initialValue() {
        return Calendar.getInstance();
    }
}
