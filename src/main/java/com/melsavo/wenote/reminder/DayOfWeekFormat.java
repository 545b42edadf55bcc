/*
 * Gives each thread its own full weekday-name formatter, because SimpleDateFormat is not
 * thread-safe.
 */
package com.melsavo.wenote.reminder;

import java.text.SimpleDateFormat;

final class DayOfWeekFormat extends ThreadLocal<SimpleDateFormat> {
    @Override
    protected SimpleDateFormat initialValue() {
        return new SimpleDateFormat("EEEE");
    }
}
