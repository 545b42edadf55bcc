/*
 * Supplies the End choices to a spinner. The constructor fixes the list and the dropdown layout,
 * while getView and getDropDownView build their own rows. Each of those two methods inflates a row
 * only when no recycled one is given, caches its text view in a holder stored as the row's tag,
 * and then sets the label of the End at the given position.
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

import java.util.Arrays;
import java.util.List;

/**
 * Lists the End values in declaration order. The collapsed row shows stringResourceId and the
 * dropdown row shows dropDownStringResourceId.
 */
public class EndSpinnerAdapter extends ArrayAdapter<End> {
    /**
     * Kept in the collapsed row's tag, so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        public TextView textView;
    }

    /**
     * The same caching for dropdown rows, whose layout holds a CheckedTextView.
     */
    private static class DropDownHolder {
        public CheckedTextView checkedTextView;
    }

    /**
     * Because the list comes from End.values(), getItem(position) returns the End constant at that
     * position in declaration order.
     */
    public EndSpinnerAdapter(Context context) {
        super(context, R.layout.reminder_repeat_spinner_item, createRepeatList());
        this.setDropDownViewResource(R.layout.reminder_repeat_spinner_dropdown_item);
    }

    private static List<End> createRepeatList() {
        // Arrays.asList is fixed-size, so calling add or remove on this adapter throws
        // UnsupportedOperationException.
        return Arrays.asList(End.values());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DropDownHolder holder;
        // The typeface is set once when a row is inflated, and recycled rows reuse the holder.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.reminder_repeat_spinner_dropdown_item, parent, false);
            holder = new DropDownHolder();
            holder.checkedTextView = row.findViewById(R.id.checked_text_view_0);
            ObjectUtils.setTypefaceRecursive(row, ObjectUtils.robotoRegular);
            row.setTag(holder);
        }
        else {
            // A recycled dropdown row was built in the branch above, so its tag holds a
            // DropDownHolder.
            holder = (DropDownHolder) row.getTag();
        }
        End end = getItem(position);
        // dropDownStringResourceId is an int, so setText(int) looks up the string resource.
        holder.checkedTextView.setText(end.dropDownStringResourceId);
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.reminder_time_spinner_item, parent, false);
            holder = new ViewHolder();
            holder.textView = row.findViewById(R.id.text_view_0);
            ObjectUtils.setTypefaceRecursive(row, ObjectUtils.robotoRegular);
            row.setTag(holder);
        }
        else {
            // A recycled collapsed row was built in the branch above, so its tag holds a
            // ViewHolder.
            holder = (ViewHolder) row.getTag();
        }
        End repeat = getItem(position);
        holder.textView.setText(repeat.stringResourceId);
        return row;
    }
}
