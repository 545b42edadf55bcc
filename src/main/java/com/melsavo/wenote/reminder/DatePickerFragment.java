/*
 * Dialog fragment that shows a date picker with a lower date limit and the user's chosen first day
 * of the week. It passes the picked date to its target fragment through DateSetCallback. The
 * factory methods store the default date and the limit in the arguments bundle, so they survive
 * the fragment being recreated.
 */
package com.melsavo.wenote.reminder;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.calendar.FirstDayOfWeek;

import java.util.Calendar;

import org.threeten.bp.LocalDate;

public class DatePickerFragment
        extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {
    /**
     * Month follows DatePickerDialog's convention, where January is 0. minTimestamp is the
     * earliest selectable date in epoch milliseconds.
     */
    public static DatePickerFragment newInstance(
            int defaultYear, int defaultMonth, int defaultDayOfMonth, long minTimestamp) {
        DatePickerFragment frag = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("INTENT_EXTRA_DEFAULT_YEAR", defaultYear);
        bundle.putInt("INTENT_EXTRA_DEFAULT_MONTH", defaultMonth);
        bundle.putInt("INTENT_EXTRA_DEFAULT_DAY_OF_MONTH", defaultDayOfMonth);
        bundle.putLong("INTENT_EXTRA_MIN_TIMESTAMP", minTimestamp);
        frag.setArguments(bundle);
        return frag;
    }

    public static DatePickerFragment newInstanceWithMinToday(
            int defaultYear, int defaultMonth, int defaultDayOfMonth) {
        // The start of today in TimeZones.systemZone(), as epoch milliseconds, so today stays
        // selectable while earlier days are blocked.
        long minTimestamp =
                LocalDate
                .now()
                .atStartOfDay(TimeZones.systemZone())
                .toInstant()
                .toEpochMilli();

        return newInstance(defaultYear, defaultMonth, defaultDayOfMonth, minTimestamp);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int defaultYear = bundle.getInt("INTENT_EXTRA_DEFAULT_YEAR");
        int defaultMonth = bundle.getInt("INTENT_EXTRA_DEFAULT_MONTH");
        int defaultDayOfMonth = bundle.getInt("INTENT_EXTRA_DEFAULT_DAY_OF_MONTH");
        long minTimestamp = bundle.getLong("INTENT_EXTRA_MIN_TIMESTAMP");

        DatePickerDialog pickerDialog = new DatePickerDialog(
                getActivity(),
                this,
                defaultYear,
                defaultMonth,
                defaultDayOfMonth);

        // Dates before minTimestamp cannot be chosen in the picker.
        pickerDialog.getDatePicker().setMinDate(minTimestamp);

        // DatePicker.setFirstDayOfWeek exists only from API 21, so older devices keep the locale's
        // default first day.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FirstDayOfWeek firstDayOfWeek = WeNoteOptions.INSTANCE.getFirstDayOfWeek();

            if (firstDayOfWeek == FirstDayOfWeek.Sunday) {
                pickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.SUNDAY);
            }
            else if (firstDayOfWeek == FirstDayOfWeek.Monday) {
                pickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
            }
            else {
                // Only three values are handled. Anything other than Sunday or Monday is checked
                // to be Saturday before it is applied.
                ObjectUtils.check(firstDayOfWeek == FirstDayOfWeek.Saturday);
                pickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.SATURDAY);
            }
        }

        return pickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Fragment fragment = getTargetFragment();
        // The date is delivered only when the target fragment implements DateSetCallback. With no
        // target, or a target of another type, it is dropped silently.
        if (fragment instanceof DateSetCallback) {
            ((DateSetCallback)fragment).onDateChosen(year, month, dayOfMonth);
        }
    }
}
