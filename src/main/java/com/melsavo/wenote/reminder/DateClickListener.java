/*
 * Opens a date picker for the repeat end date when its view is clicked. It passes the owning
 * ReminderRepeatDialog's reminder timestamp, run through ReminderUtils, to the picker. It
 * preselects the dialog's default end date, read in the system time zone, and targets the picker
 * back at the dialog so the chosen date is returned there.
 */
package com.melsavo.wenote.reminder;

import android.view.View;

import com.melsavo.wenote.ObjectUtils;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

class DateClickListener implements View.OnClickListener {

    final ReminderRepeatDialog fragment;

    DateClickListener(ReminderRepeatDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        long time = fragment.reminder.getTimestamp();
        ZonedDateTime localDate = ReminderUtils.toLocalDateOf(time);
        long ts = ReminderUtils.toEpochMillis(localDate);

        LocalDate endLocalDate = Instant.ofEpochMilli(fragment.defaultEndTimestamp).atZone(TimeZones.systemZone()).toLocalDate();

        int year = endLocalDate.getYear();
        // Converts the 1-based java.time month to a zero-based month for the picker, e.g. March
        // (3) becomes 2.
        int month = endLocalDate.getMonth().getValue() - 1;
        int day = endLocalDate.getDayOfMonth();
        DatePickerFragment datePickerFragment
                = DatePickerFragment.newInstance(year, month, day, ts);
        // Request code 0; the target fragment is how the picker finds the dialog to report back
        // to.
        datePickerFragment.setTargetFragment(fragment, 0);
        datePickerFragment.show(fragment.getFragmentManager(), "DATE_PICKER_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(fragment.getActivity(), "DatePickerDialogFragment");
    }
}
