/*
 * Renders the rows of the tab switch list, where each row shows an icon and a label chosen by tab
 * type. The row at selectedIndex is drawn with the theme's selected colors. The colors are read
 * from the theme once in the constructor and reused for every row, and rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.melsavo.wenote.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class TabListAdapter extends ArrayAdapter<TabInfo> {

    /**
     * This is the position of the highlighted row. A value outside the list highlights no row.
     */
    private final int selectedIndex;

    private int primaryTextColor;
    private int selectedTextColor;
    private int selectedIconColor;
    private int selectedBackgroundColor;
    /**
     * Holds a drawable resource id rather than a color, since this attribute names a background
     * drawable.
     */
    private int selectableBackgroundRes;
    private int greyIconColor;

    public TabListAdapter(Context context, List<TabInfo> tabs, int selectedIndex) {
        // The adapter works on its own copy of tabs, so later edits to the caller's list do not
        // change the rows.
        super(context, R.layout.switch_tab_array_adapter, new ArrayList<>(tabs));
        this.selectedIndex = selectedIndex;
        // This call must come after super, since it reads the theme through getContext.
        loadThemeColors();
    }

    private void loadThemeColors() {
        Context context = getContext();
        // One TypedValue is reused for every attribute. Each field is read right after its
        // resolveAttribute call, before the next call overwrites the value.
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
        selectableBackgroundRes = typedValue.resourceId;

        theme.resolveAttribute(R.attr.greyIconColor, typedValue, true);
        greyIconColor = typedValue.data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int iconIndex;
        int iconSelector;
        // A new row is inflated once and given a ViewHolder; a recycled row reuses the holder from
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.switch_tab_array_adapter, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        TabInfo tabInfo = getItem(position);
        TabInfo.Type tabInfoType = tabInfo.getType();
        // All, Calendar and Settings use fixed labels. Any other type shows the tab's own name
        // with the label icon.
        if (tabInfoType == TabInfo.Type.All) {
            iconIndex = R.drawable.ic_content_paste_white_24dp;
            iconSelector = R.drawable.all_icon_selector;
            viewHolder.textView.setText(R.string.all);
        } else if (tabInfoType == TabInfo.Type.Calendar) {
            iconIndex = R.drawable.baseline_calendar_today_white_24;
            iconSelector = R.drawable.calendar_icon_selector;
            viewHolder.textView.setText(R.string.calendar);
        } else if (tabInfoType == TabInfo.Type.Settings) {
            iconIndex = R.drawable.baseline_settings_white_24;
            iconSelector = R.drawable.settings_icon_selector;
            viewHolder.textView.setText(R.string.nav_settings);
        } else {
            viewHolder.textView.setText(tabInfo.getName());
            iconIndex = R.drawable.ic_label_white_24dp;
            iconSelector = R.drawable.label_icon_selector;
        }

        // A recycled row may have been the selected row before. Each branch therefore sets the
        // background, text color and icon again.
        if (position == selectedIndex) {
            convertView.setBackgroundColor(selectedBackgroundColor);
            viewHolder.textView.setTextColor(selectedTextColor);
            viewHolder.imageView.setImageResource(iconIndex);
            viewHolder.imageView.setColorFilter(selectedIconColor);
        } else {
            convertView.setBackgroundResource(selectableBackgroundRes);
            // Clearing the filter stops the selected tint from staying on a recycled row.
            viewHolder.imageView.clearColorFilter();

            Context context = getContext();
            Resources resources = context.getResources();
            // Selector drawables with theme colors need API 23; build them by hand below that.
            if (Build.VERSION.SDK_INT < 23) {
                // Below API 23, the icon gets a selector built from the plain icon with the grey
                // and selected colors, and the text gets a matching color list.
                viewHolder.imageView.setImageDrawable(
                        ThemeUtils.createColorSelector(context.getResources(),
                                iconIndex, greyIconColor, selectedIconColor));
                ColorStateList textColorStateList = ThemeUtils.createColorStateList(resources,
                        primaryTextColor, selectedTextColor);
                viewHolder.textView.setTextColor(textColorStateList);
            } else {
                // From API 23, the selector drawable and the color list resource resolve the theme
                // colors themselves.
                viewHolder.imageView.setImageResource(iconSelector);
                ColorStateList textColorStateList = ResourcesCompat.getColorStateList(resources,
                        R.color.text_view_color_selector, context.getTheme());
                viewHolder.textView.setTextColor(textColorStateList);
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        public final ImageView imageView;
        public final TextView textView;

        public ViewHolder(View view) {
            imageView = view.findViewById(R.id.image_view);
            textView = view.findViewById(R.id.text_view);
            // The typeface is set once when the holder is made, so recycled rows keep it.
            ObjectUtils.setTypefaceRecursive(textView, ObjectUtils.robotoRegular);
        }
    }
}
