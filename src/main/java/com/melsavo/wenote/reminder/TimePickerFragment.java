/*
 * Shows a time picker preset to the hour and minute stored by newInstance, using the app's 12- or
 * 24-hour setting. The chosen time goes to the target fragment only if that fragment implements
 * TimeSetListener; otherwise it is dropped.
 */
package com.melsavo.wenote.reminder;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.melsavo.wenote.WeNoteOptions;

/**
 * Time picker dialog that reports the chosen time to the fragment returned by getTargetFragment().
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

  public static TimePickerFragment newInstance(int hourOfDay, int minute) {
    TimePickerFragment frag = new TimePickerFragment();
    Bundle b = new Bundle();
    // These keys must match the ones read in onCreateDialog, which rebuilds the preset from the
    // arguments on each creation.
    b.putInt("INTENT_EXTRA_DEFAULT_HOUR_OF_DAY", hourOfDay);
    b.putInt("INTENT_EXTRA_DEFAULT_MINUTE", minute);
    frag.setArguments(b);
    return frag;
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle a = getArguments();
    int hour = a.getInt("INTENT_EXTRA_DEFAULT_HOUR_OF_DAY");
    int minute = a.getInt("INTENT_EXTRA_DEFAULT_MINUTE");
    return new TimePickerDialog(getActivity(), this, hour, minute, WeNoteOptions.is24HourClock());
  }

  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    Fragment f = getTargetFragment();
    if (f instanceof TimeSetListener) {
      ((TimeSetListener) f).onTimeSet(hourOfDay, minute);
    }
  }
}
