package com.melsavo.wenote.reminder;

import android.view.View;

import com.melsavo.wenote.AppUtils;

import f.b.a.h;
import f.b.a.k;

/**
 * Opens a date picker for the end date, preset to the date of defaultEndTimestamp in the system
 * zone. The reminder's timestamp, reduced to its local date, is passed as ts.
 */
class DateClickListener implements View.OnClickListener {

    final ReminderRepeatDialog fragment;

    DateClickListener(ReminderRepeatDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        long time = fragment.reminder.getTimestamp();
        k localDate = ReminderUtils.toLocalDateOf(time);
        long ts = ReminderUtils.toEpochMillis(localDate);

        k endLocalDate = h.a(fragment.defaultEndTimestamp).a(TimeZones.systemZone()).toLocalDate();

        int year = endLocalDate.f();
        // The month is reduced by one before it reaches the picker, e.g. 3 becomes 2.
        int month = endLocalDate.d().a() - 1;
        int day = endLocalDate.a();
        DatePickerFragment datePickerFragment
                = DatePickerFragment.newInstance(year, month, day, ts);
        datePickerFragment.a(fragment, 0);
        datePickerFragment.a(fragment.Y(), "DATE_PICKER_DIALOG_FRAGMENT");
        AppUtils.trackScreen(fragment.N(), "DatePickerDialogFragment");
    }
}
