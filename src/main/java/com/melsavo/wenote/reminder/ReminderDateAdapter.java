/*
 * Spinner adapter with one ReminderDate for each ReminderDate.Type, in the enum's declaration
 * order. The closed spinner shows the formatted date, using the today or tomorrow template when
 * the date falls on the same day as, or the day after, a calendar captured when the adapter was
 * built. The open list shows each item's label. Both views reuse recycled rows through a holder
 * stored in the view tag, and set the Roboto regular typeface when a row is first inflated.
 */
package com.melsavo.wenote.reminder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ReminderDateAdapter extends ArrayAdapter<ReminderDate> {
    /**
     * Reference time fixed at construction. The today and tomorrow labels stay relative to it,
     * even if the adapter is kept past midnight.
     */
    private final Calendar calendar;

    private static class ViewHolder {
        public TextView textView;
    }

    private static class DropDownHolder {
        public CheckedTextView checkedTextView;
    }

    public ReminderDateAdapter(Context context) {
        super(context, R.layout.reminder_date_spinner_item, createDateList());

        calendar = Calendar.getInstance();
        this.setDropDownViewResource(R.layout.reminder_date_spinner_dropdown_item);
    }

    private static List<ReminderDate> createDateList() {
        List<ReminderDate> list = new ArrayList<>();

        for (ReminderDate.Type type : ReminderDate.Type.values()) {
            list.add(new ReminderDate(type));
        }

        // The list is unmodifiable, so calling add, remove or clear on this adapter throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(list);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DropDownHolder holder;
        // A recycled row already carries its holder in its tag, so inflation, view lookup and
        // typeface setup happen only once per row.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.reminder_date_spinner_dropdown_item, parent, false);
            holder = new DropDownHolder();
            holder.checkedTextView = row.findViewById(R.id.checked_text_view_0);
            ObjectUtils.setTypefaceRecursive(row, ObjectUtils.robotoRegular);
            row.setTag(holder);
        }
        else {
            holder = (DropDownHolder) row.getTag();
        }

        ReminderDate reminderDate = getItem(position);
        holder.checkedTextView.setText(reminderDate.getLabel(row.getContext()));

        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.reminder_date_spinner_item, parent, false);
            holder = new ViewHolder();
            holder.textView = row.findViewById(R.id.text_view_0);
            ObjectUtils.setTypefaceRecursive(row, ObjectUtils.robotoRegular);
            row.setTag(holder);
        }
        else {
            holder = (ViewHolder) row.getTag();
        }

        TextView textView = holder.textView;
        ReminderDate reminderDate = getItem(position);

        Calendar otherCalendar = reminderDate.getCalendar();
        // Same-day is checked before next-day. A date that matches neither is shown as the plain
        // formatted date.
        if (ReminderUtils.isSameDay(otherCalendar, calendar)) {
            textView.setText(WeNoteApplication.getInstance().getString(
                    R.string.date_string_today_template,
                    reminderDate.formatDate()));
        }
        else if (ReminderUtils.isNextDay(otherCalendar, calendar)) {
            textView.setText(WeNoteApplication.getInstance().getString(
                    R.string.date_string_tomorrow_template,
                    reminderDate.formatDate()));
        }
        else {
            textView.setText(reminderDate.formatDate());
        }

        return row;
    }
}
