/*
 * Spinner adapter offering one ReminderTime per ReminderTime.Type, in enum order, from an
 * unmodifiable list. The closed spinner shows the formatted time. Each dropdown row shows the
 * type's label with the time beneath it, and the time is hidden for Custom. isEnabled reads the
 * fragment's calendar on every call, so preset times already past on the chosen day appear
 * disabled while Custom stays enabled.
 */
package com.melsavo.wenote.reminder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ReminderTimeAdapter extends ArrayAdapter<ReminderTime> {

  /**
   * Stored in the view's tag so recycled views skip findViewById.
   */
  private static class ViewHolder {
    public TextView text;
  }

  private static class DropDownViewHolder {
    public CheckedTextView primaryText;
    public CheckedTextView secondaryText;
  }

  /**
   * Read on every isEnabled call for the day currently chosen in the fragment.
   */
  private ReminderDialogFragment timeProvider;

  public ReminderTimeAdapter(ReminderDialogFragment timeProvider) {
    super(
        timeProvider.getContext(),
        R.layout.reminder_time_spinner_item,
        buildTimes());
    setDropDownViewResource(R.layout.reminder_time_spinner_dropdown_item);
    this.timeProvider = timeProvider;
  }

  /**
   * Static because it runs inside the super(...) call, before any instance method can be used.
   */
  private static List<ReminderTime> buildTimes() {
    List<ReminderTime> times = new ArrayList<>();
    for (@NonNull ReminderTime.Type type : ReminderTime.Type.values()) {
      times.add(new ReminderTime(type));
    }

    return Collections.unmodifiableList(times);
  }

  @Override
  public View getDropDownView(int p, View v, ViewGroup g) {
    View view = v;
    if (view == null) {
      LayoutInflater inflater =
          (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Only new views are inflated; a recycled view is assumed to carry a DropDownViewHolder from
      // this method.
      view = inflater.inflate(R.layout.reminder_time_spinner_dropdown_item, g, false);

      DropDownViewHolder viewHolder = new DropDownViewHolder();
      viewHolder.primaryText = (CheckedTextView) view.findViewById(R.id.checked_text_view_0);
      viewHolder.secondaryText = (CheckedTextView) view.findViewById(R.id.checked_text_view_1);

      ObjectUtils.setTypefaceRecursive(view, ObjectUtils.robotoRegular);
      view.setTag(viewHolder);
    }

    DropDownViewHolder holder = (DropDownViewHolder) view.getTag();
    CheckedTextView primary = holder.primaryText;
    CheckedTextView secondary = holder.secondaryText;

    @NonNull ReminderTime time = getItem(p);
    primary.setText(time.getType().stringResourceId);

    if (time.getType() != ReminderTime.Type.Custom) {
      secondary.setText(time.formatTime());
      secondary.setVisibility(View.VISIBLE);
    } else {
      secondary.setText(null);
      // INVISIBLE keeps Custom's row the same height as the others.
      secondary.setVisibility(View.INVISIBLE);
    }

    boolean isEnabled = isEnabled(p);
    primary.setEnabled(isEnabled);
    secondary.setEnabled(isEnabled);

    return view;
  }

  @Override
  public View getView(int p, View v, ViewGroup g) {
    View view = v;

    if (view == null) {
      LayoutInflater inflater =
          (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.reminder_time_spinner_item, g, false);

      ViewHolder viewHolder = new ViewHolder();
      viewHolder.text = (TextView) view.findViewById(R.id.text_view_0);

      ObjectUtils.setTypefaceRecursive(view, ObjectUtils.robotoRegular);
      view.setTag(viewHolder);
    }

    ViewHolder holder = (ViewHolder) view.getTag();
    TextView text = holder.text;

    @NonNull ReminderTime time = getItem(p);
    text.setText(time.formatTime());

    return view;
  }

  /**
   * Sets the chosen day's date with the preset hour and minute, zeroing seconds and milliseconds,
   * in the default time zone; a time equal to now is still enabled. At 14:30 on the chosen day, a
   * 09:00 preset is disabled; if the chosen day is tomorrow, it is enabled.
   */
  @Override
  public boolean isEnabled(int p) {
    @NonNull
    ReminderTime time = getItem(p);
    @NonNull
    ReminderTime.Type type = time.getType();
    if (type == ReminderTime.Type.Custom) {
      return true;
    }

    long now = System.currentTimeMillis();

    Calendar calendar = timeProvider.getCalendar();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    int hour = time.getHour();
    int minute = time.getMinute();

    Calendar other = Calendar.getInstance();
    other.set(year, month, day, hour, minute, 0);
    other.set(Calendar.MILLISECOND, 0);

    if (other.getTimeInMillis() >= now) {
      return true;
    } else {
      return false;
    }
  }
}
