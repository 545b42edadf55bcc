/*
 * Gives each thread its own reminder-date formatter, built from a string resource when that thread
 * first uses it, because SimpleDateFormat is not thread-safe.
 */
package com.melsavo.wenote.reminder;

import android.content.Context;

import com.milo.postNotes.R;
import com.melsavo.wenote.WeNoteApplication;

import java.text.SimpleDateFormat;

final class ReminderDateFormat extends ThreadLocal<SimpleDateFormat> {
    @Override
    protected SimpleDateFormat initialValue() {
        Context context = WeNoteApplication.getInstance();
        return new SimpleDateFormat(context.getString(R.string.date_format_for_reminder_date));
    }
}
