/*
 * Gives each thread its own 12-hour SimpleDateFormat, pattern h:mm a, because SimpleDateFormat is
 * not thread-safe.
 */
package com.melsavo.wenote.reminder;

import java.text.SimpleDateFormat;

final class TwelveHourTimeFormat extends ThreadLocal<SimpleDateFormat> {

    @Override
    protected SimpleDateFormat initialValue() {
        return new SimpleDateFormat("h:mm a");
    }
}
