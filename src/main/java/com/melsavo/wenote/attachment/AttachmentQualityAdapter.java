/*
 * List adapter for the quality picker that shows every AttachmentQuality in declaration order as a
 * title with a description. Theme colors and the selectable background are resolved once in the
 * constructor. getView reuses rows through a ViewHolder kept in the view tag, highlights the row
 * at selectedPosition, and gives all other rows the theme's pressable background and a color state
 * list for their title.
 */
package com.melsavo.wenote.attachment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ui.SwitchView;

public class AttachmentQualityAdapter extends ArrayAdapter<AttachmentQuality>
{
    @ColorInt private int primaryTextColor;
    @ColorInt private int selectedTextColor;
    @ColorInt private int selectedBackgroundColor;
    private int selectableBackground;
    /**
     * Row to highlight; a value outside 0 to 3, such as the -1 the dialog passes when no level
     * matches, highlights nothing.
     */
    private final int selectedPosition;

    public AttachmentQualityAdapter(Context context, int selectedPosition)
    {
        super(context, R.layout.sort_info_array_adapter, AttachmentQuality.values());

        this.selectedPosition = selectedPosition;

        this.resolveThemeAttributes();
    }

    private void resolveThemeAttributes()
    {
        Context context = getContext();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        // With reference resolution on, data holds the final color value for the three color
        // attributes.
        theme.resolveAttribute(R.attr.primaryTextColor, typedValue, true);
        primaryTextColor = typedValue.data;

        theme.resolveAttribute(R.attr.selectedTextColor, typedValue, true);
        selectedTextColor = typedValue.data;

        theme.resolveAttribute(R.attr.selectedItemBackgroundColor, typedValue, true);
        selectedBackgroundColor = typedValue.data;

        theme.resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        // This attribute points to a drawable, so its resource id is kept instead of data.
        selectableBackground = typedValue.resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row already carries its ViewHolder, so views are looked up only when a row is
        // first inflated.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.attachment_quality_array_adapter, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        AttachmentQuality attachmentQuality = getItem(position);

        holder.textView.setText(attachmentQuality.stringResourceId);
        holder.secondaryTextView.setText(attachmentQuality.descriptionStringResourceId);

        if (position == selectedPosition)
        {
            convertView.setBackgroundColor(selectedBackgroundColor);
            holder.textView.setTextColor(selectedTextColor);
        }
        else
        {
            // Both branches set the background and the title color, so a recycled row that was
            // once highlighted loses its highlight.
            convertView.setBackgroundResource(selectableBackground);
            Context context = getContext();
            Resources resources = context.getResources();
            // Before Android M the title colors come from SwitchView.createColorStateList built
            // from the resolved theme colors; from M on, the selector resource is resolved against
            // the current theme.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                ColorStateList colorStateList = SwitchView.createColorStateList(resources, primaryTextColor, selectedTextColor);
                holder.textView.setTextColor(colorStateList);
            }
            else
            {
                ColorStateList colorStateList = androidx.core.content.res.ResourcesCompat.getColorStateList(resources, R.color.text_view_color_selector, context.getTheme());
                holder.textView.setTextColor(colorStateList);
            }
        }

        return convertView;
    }

    private static class ViewHolder
    {
        public final TextView textView;
        public final TextView secondaryTextView;

        public ViewHolder(View view)
        {
            textView = (TextView) view.findViewById(R.id.text_view);
            secondaryTextView = (TextView) view.findViewById(R.id.secondary_text_view);

            // Typefaces are applied once, when the holder is built for a newly inflated row.
            ObjectUtils.setTypefaceRecursive(textView, ObjectUtils.robotoRegular);
            ObjectUtils.setTypefaceRecursive(secondaryTextView, ObjectUtils.robotoLight);
        }
    }
}
