/*
 * Spinner adapter offering every Repeat value except NotRepeat and None, in enum order. The closed
 * view and the drop-down rows both show each constant's string resource, reusing recycled rows
 * through holders kept in the view tag.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RepeatSpinnerAdapter extends ArrayAdapter<Repeat> {

    private static class ViewHolder {

        public TextView text;
    }

    private static class DropDownHolder {

        public CheckedTextView checkedText;
    }

    /**
     * Because two values are skipped, an adapter position is not the enum ordinal, so map
     * positions with getItem or getPosition. The list is unmodifiable, so adding or removing items
     * through the adapter throws.
     */
    private static List<Repeat> getRepeatChoices() {
        List<Repeat> choices = new ArrayList<>();
        for (Repeat repeat : Repeat.values()) {
            if (repeat == Repeat.NotRepeat || repeat == Repeat.None) {
                continue;
            }
            choices.add(repeat);
        }
        List<Repeat> immutable = Collections.unmodifiableList(choices);
        return immutable;
    }

    public RepeatSpinnerAdapter(Context activity) {
        super(
                activity,
                R.layout.reminder_repeat_spinner_item,
                getRepeatChoices());
        this.setDropDownViewResource(R.layout.reminder_repeat_spinner_dropdown_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v;

        // The holder and typeface are set up only when a new row is inflated. The cast below
        // requires a recycled row to carry a DropDownHolder tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.reminder_repeat_spinner_dropdown_item, parent, false);

            RepeatSpinnerAdapter.DropDownHolder holder = new RepeatSpinnerAdapter.DropDownHolder();
            holder.checkedText = (CheckedTextView) v.findViewById(R.id.checked_text_view_0);
            ObjectUtils.setTypefaceRecursive(v, ObjectUtils.robotoRegular);
            v.setTag(holder);
        } else {
            v = convertView;
        }

        RepeatSpinnerAdapter.DropDownHolder holder = (RepeatSpinnerAdapter.DropDownHolder) v.getTag();

        Repeat item = this.getItem(position);
        // Passing an int loads the string resource, so the label follows the current locale.
        holder.checkedText.setText(item.stringResourceId);

        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // Uses the same reuse pattern as the drop-down, with a ViewHolder tag for the closed
        // spinner row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.reminder_time_spinner_item, parent, false);

            RepeatSpinnerAdapter.ViewHolder holder = new RepeatSpinnerAdapter.ViewHolder();
            holder.text = (TextView) v.findViewById(R.id.text_view_0);
            ObjectUtils.setTypefaceRecursive(v, ObjectUtils.robotoRegular);
            v.setTag(holder);
        } else {
            v = convertView;
        }

        RepeatSpinnerAdapter.ViewHolder holder = (RepeatSpinnerAdapter.ViewHolder) v.getTag();

        Repeat item = this.getItem(position);
        holder.text.setText(item.stringResourceId);

        return v;
    }
}
