/*
 * Gives each thread its own SimpleDateFormat, which is not thread-safe, with a year-first pattern
 * from a string resource.
 */
package com.melsavo.wenote;

import com.milo.postNotes.R;

import java.text.SimpleDateFormat;

final class YearFirstTimeFormatter extends ThreadLocal<SimpleDateFormat> {
    @Override
    protected SimpleDateFormat initialValue() {
        // Created lazily on a thread's first get; it needs the application instance to already be
        // set.
        return new SimpleDateFormat(WeNoteApplication.getInstance().getString(R.string.formatter_with_year_first_with_time));
    }
}
