/*
 * Gives each thread its own SimpleDateFormat for the formatter_with_time_only resource. The
 * pattern is read on that thread's first get(), so the application instance must exist by then.
 */
package com.melsavo.wenote;

import com.milo.postNotes.R;

import java.text.SimpleDateFormat;

final class TimeOnlyFormat extends ThreadLocal<SimpleDateFormat> {

    @Override
    protected SimpleDateFormat initialValue() {
        return new SimpleDateFormat(WeNoteApplication.getInstance().getString(R.string.formatter_with_time_only));
    }

}
