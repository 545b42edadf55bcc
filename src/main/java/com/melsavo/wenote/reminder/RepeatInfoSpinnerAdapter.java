/*
 * Supplies the rows of the reminder dialog's repeat spinner: one per Repeat value, with
 * Repeat.None last as the custom row. Each row and drop-down entry uses a holder stored in the
 * view tag, so recycled views skip the lookups. The closed view shows an attached reminder's
 * description when the row has one, and the drop-down shows fixed labels.
 */
package com.melsavo.wenote.reminder;

import android.content.Context;
import android.text.TextUtils;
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

public class RepeatInfoSpinnerAdapter extends ArrayAdapter<RepeatInfo> {

    private static class RepeatViewHolder {

        public TextView text;
    }

    private static class RepeatDropDownHolder {

        public CheckedTextView checkedText;
    }

    /**
     * Builds one row per Repeat except None, then appends None, so the custom row is always last.
     * ReminderDialogFragment looks for it there. Each row starts with no reminder, and the list is
     * unmodifiable, so ArrayAdapter's add or remove would throw.
     */
    private static List<RepeatInfo> getRepeatItems() {
        List<RepeatInfo> repeatInfos = new ArrayList<>();
        for (Repeat repeat : Repeat.values()) {
            if (repeat == Repeat.None) {
                continue;
            }

            RepeatInfo repeatInfo = new RepeatInfo(repeat, null);
            repeatInfos.add(repeatInfo);
        }

        RepeatInfo repeatInfo = new RepeatInfo(Repeat.None, null);
        repeatInfos.add(repeatInfo);

        List<RepeatInfo> immutable = Collections.unmodifiableList(repeatInfos);
        return immutable;
    }

    public RepeatInfoSpinnerAdapter(Context activity) {
        super(
                activity,
                R.layout.reminder_repeat_spinner_item,
                getRepeatItems());
        this.setDropDownViewResource(R.layout.reminder_repeat_spinner_dropdown_item);
    }

    /**
     * A recycled view already carries its RepeatDropDownHolder, so only a newly inflated view
     * needs the lookup and the typeface.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.reminder_repeat_spinner_dropdown_item, parent, false);

            RepeatInfoSpinnerAdapter.RepeatDropDownHolder holder = new RepeatInfoSpinnerAdapter.RepeatDropDownHolder();
            holder.checkedText = (CheckedTextView) v.findViewById(R.id.checked_text_view_0);
            ObjectUtils.setTypefaceRecursive(v, ObjectUtils.robotoRegular);
            v.setTag(holder);
        } else {
            v = convertView;
        }

        RepeatInfoSpinnerAdapter.RepeatDropDownHolder holder =
                (RepeatInfoSpinnerAdapter.RepeatDropDownHolder) v.getTag();

        CheckedTextView textView = holder.checkedText;
        RepeatInfo item = (RepeatInfo) this.getItem(position);
        final int stringResourceId = item.repeat.dropDownStringResourceId;
        // A drop-down resource id of 0 marks the custom row, which shows the generic custom label
        // instead.
        if (stringResourceId == 0) {
            textView.setText(R.string.custom);
        } else {
            textView.setText(stringResourceId);
        }

        return v;
    }

    /**
     * The closed spinner reuses the time spinner's item layout, allowing two lines ellipsized at
     * the end because a custom description can be long.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.reminder_time_spinner_item, parent, false);

            RepeatInfoSpinnerAdapter.RepeatViewHolder holder = new RepeatInfoSpinnerAdapter.RepeatViewHolder();
            holder.text = (TextView) v.findViewById(R.id.text_view_0);
            holder.text.setSingleLine(false);
            holder.text.setMaxLines(2);
            holder.text.setEllipsize(TextUtils.TruncateAt.END);
            ObjectUtils.setTypefaceRecursive(v, ObjectUtils.robotoRegular);
            v.setTag(holder);
        } else {
            v = convertView;
        }

        RepeatInfoSpinnerAdapter.RepeatViewHolder holder =
                (RepeatInfoSpinnerAdapter.RepeatViewHolder) v.getTag();

        TextView textView = holder.text;
        RepeatInfo item = (RepeatInfo) this.getItem(position);

        // Only the custom row gets a reminder (see updateCustomRepeat), so the other rows fall
        // back to their repeat's label.
        Reminder reminder = item.getReminder();
        if (reminder != null) {
            String s = ReminderUtils.getReminderDescription(reminder);
            textView.setText(s);
        } else {
            textView.setText(item.repeat.stringResourceId);
        }

        return v;
    }
}
