/*
 * Receives the year, month and day picked in DatePickerFragment.
 */
package com.melsavo.wenote.reminder;

public interface DateSetCallback {
    void onDateChosen(int defaultYear, int defaultMonth, int defaultDayOfMonth);
}
