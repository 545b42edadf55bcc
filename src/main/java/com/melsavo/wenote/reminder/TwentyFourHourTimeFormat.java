/*
 * Gives each thread its own 24-hour SimpleDateFormat, pattern HH:mm, because SimpleDateFormat is
 * not thread-safe.
 */
package com.melsavo.wenote.reminder;

import java.text.SimpleDateFormat;

final class TwentyFourHourTimeFormat extends ThreadLocal<SimpleDateFormat> {

    @Override
    protected SimpleDateFormat initialValue() {
        return new SimpleDateFormat("HH:mm");
    }
}
