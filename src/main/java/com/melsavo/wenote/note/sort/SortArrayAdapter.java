/*
 * Renders sort options as icon-and-text rows, each using the option's own string and icons. Theme
 * colors and the pressable background are resolved once at construction. getView then inflates or
 * recycles a row and styles it. The option identical to selectedSortInfo gets fixed highlight
 * colors and a tinted plain icon. Other options get state-dependent colors, from a selector built
 * in code before Android M or from the option's selector resource on M and later. Because rows are
 * recycled, each branch resets the background, icon, tint and text color the other branch sets.
 */
package com.melsavo.wenote.note.sort;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.milo.postNotes.R;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ui.ThemeUtils;

public class SortArrayAdapter extends ArrayAdapter<SortInfo> {

    /**
     * Compared with == in getView, so only the identical instance is highlighted, not merely an
     * equal one.
     */
    private final SortInfo selectedSortInfo;
    private int primaryTextColor;
    private int selectedTextColor;
    private int selectedIconColor;
    private int selectedBackgroundColor;
    private int selectableBackground;
    private int greyIconColor;

    public SortArrayAdapter(Context context, SortInfo[] objects, SortInfo selectedSortInfo) {
        // The same row resource that getView inflates itself.
        super(context, R.layout.sort_info_array_adapter, objects);
        this.selectedSortInfo = selectedSortInfo;
        loadThemeAttributes();
    }

    private void loadThemeAttributes() {
        Context context = getContext();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        theme.resolveAttribute(R.attr.primaryTextColor, typedValue, true);
        primaryTextColor = typedValue.data;

        theme.resolveAttribute(R.attr.selectedTextColor, typedValue, true);
        selectedTextColor = typedValue.data;

        theme.resolveAttribute(R.attr.selectedIconColor, typedValue, true);
        selectedIconColor = typedValue.data;

        theme.resolveAttribute(R.attr.selectedItemBackgroundColor, typedValue, true);
        selectedBackgroundColor = typedValue.data;

        theme.resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        // A drawable reference, so the resource id is kept rather than data.
        selectableBackground = typedValue.resourceId;

        theme.resolveAttribute(R.attr.greyIconColor, typedValue, true);
        greyIconColor = typedValue.data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();

        View view = convertView;
        SortViewHolder viewHolder;
        if (view == null) {
            // With a null parent, the root's XML layout params are not applied, so a full-width
            // 56dp row height is set below on fresh views only.
            view = LayoutInflater.from(context).inflate(R.layout.sort_info_array_adapter, null);

            viewHolder = new SortViewHolder(view);
            view.setTag(viewHolder);

            AbsListView.LayoutParams layoutParams =
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ObjectUtils.dpToPixelsInt(56.0F));
            view.setLayoutParams(layoutParams);
        } else {
            viewHolder = (SortViewHolder)view.getTag();
        }

        // Text and icons come from the option itself.
        SortInfo sortInfo = getItem(position);
        viewHolder.textView.setText(sortInfo.stringResourceId);

        if (sortInfo == selectedSortInfo) {
            view.setBackgroundColor(selectedBackgroundColor);
            viewHolder.textView.setTextColor(selectedTextColor);
            viewHolder.iconView.setImageResource(sortInfo.iconResourceId);
            viewHolder.iconView.setColorFilter(selectedIconColor);
        } else {
            view.setBackgroundResource(selectableBackground);
            // Removes any tint left on a recycled row that was previously the selected one.
            viewHolder.iconView.clearColorFilter();

            Resources res = context.getResources();

            // Below M, the grey/selected icon selector and the text color list are built in code
            // from the resolved theme colors. On M and later the option's selector resource and
            // the text color selector resource are used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                viewHolder.iconView.setImageDrawable(
                    ThemeUtils.createColorSelector(
                        context.getResources(),
                        sortInfo.iconResourceId,
                        greyIconColor,
                        selectedIconColor));

                ColorStateList colorStateList = ThemeUtils.createColorStateList(res,
                        primaryTextColor,
                        selectedTextColor);
                viewHolder.textView.setTextColor(colorStateList);
            } else {
                viewHolder.iconView.setImageResource(sortInfo.iconSelectorResourceId);

                ColorStateList colorStateList =
                        ResourcesCompat.getColorStateList(res, R.color.text_view_color_selector, context.getTheme());
                viewHolder.textView.setTextColor(colorStateList);
            }
        }

        return view;
    }

    private static class SortViewHolder {

        public final ImageView iconView;
        public final TextView textView;

        public SortViewHolder(View view) {
            super();
            iconView = (ImageView) view.findViewById(R.id.image_view);
            textView = (TextView) view.findViewById(R.id.text_view);
            ObjectUtils.setTypefaceRecursive(textView, ObjectUtils.robotoRegular);
        }
    }
}
