/*
 * Renders label choices for a list dialog as icon-and-text rows, where a null item shows the "no
 * label" string with its icon hidden. Theme colors and the pressable background are resolved once
 * in the constructor and reused by every getView call. The row at selectedIndex gets fixed
 * highlight colors. Other rows get state-dependent icon and text colors, built in code before
 * Android M and taken from selector resources on M and later. Rows are recycled, so each branch
 * resets the background, icon, tint and text color that the other branch sets.
 */
package com.melsavo.wenote.note.label;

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
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class LabelArrayAdapter extends ArrayAdapter<TabInfo> {

    /**
     * Row position to highlight. MoveToLabelDialog passes -1 when no label matches, and no
     * position equals -1, so then no row is highlighted.
     */
    private final int selectedIndex;
    private int primaryTextColor;
    private int selectedTextColor;
    private int selectedIconColor;
    private int selectedBackgroundColor;
    private int selectableBackground;
    private int greyIconColor;
    private int iconResource;
    private int iconSelectorResource;

    public LabelArrayAdapter(Context context, List<TabInfo> objects, int selectedIndex) {
        // The list is copied, so changes the adapter makes to its items do not reach the caller's
        // list.
        super(context, R.layout.label_array_adapter, new ArrayList<>(objects));
        this.selectedIndex = selectedIndex;
        loadThemeAttributes();
    }

    private void loadThemeAttributes() {
        iconResource = R.drawable.ic_label_white_24dp;
        iconSelectorResource = R.drawable.label_icon_selector;
        Context context = getContext();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        // With resolveRefs true, each color attribute ends up as a packed color int in data.
        theme.resolveAttribute(R.attr.primaryTextColor, typedValue, true);
        primaryTextColor = typedValue.data;

        theme.resolveAttribute(R.attr.selectedTextColor, typedValue, true);
        selectedTextColor = typedValue.data;

        theme.resolveAttribute(R.attr.selectedIconColor, typedValue, true);
        selectedIconColor = typedValue.data;

        theme.resolveAttribute(R.attr.selectedItemBackgroundColor, typedValue, true);
        selectedBackgroundColor = typedValue.data;

        // This attribute names a drawable, so its resource id is kept instead of data; getView
        // applies it with setBackgroundResource.
        theme.resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        selectableBackground = typedValue.resourceId;

        theme.resolveAttribute(R.attr.greyIconColor, typedValue, true);
        greyIconColor = typedValue.data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        View view = convertView;
        LabelViewHolder viewHolder;
        if (view == null) {
            // A freshly inflated row gets a holder that caches its two child views and is stored
            // in the view's tag for later reuse.
            view = LayoutInflater.from(context).inflate(R.layout.label_array_adapter, null);
            viewHolder = new LabelViewHolder(view);
            view.setTag(viewHolder);
        } else {
            // A recycled view always carries the holder that was set when it was inflated.
            viewHolder = (LabelViewHolder) view.getTag();
        }
        TabInfo tabInfo = getItem(position);
        // The null item is the no-label entry. INVISIBLE keeps the icon's space, so its text
        // starts where the other names do. Visibility is set on both paths because rows are
        // reused.
        if (tabInfo == null) {
            viewHolder.iconView.setVisibility(View.INVISIBLE);
            viewHolder.textView.setText(R.string.no_label);
        } else {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.textView.setText(tabInfo.getName());
        }

        // The selected row uses the plain icon tinted with a single color and a fixed text color,
        // not state lists.
        if (position == selectedIndex) {
            view.setBackgroundColor(selectedBackgroundColor);
            viewHolder.textView.setTextColor(selectedTextColor);
            viewHolder.iconView.setImageResource(iconResource);
            viewHolder.iconView.setColorFilter(selectedIconColor);
        } else {
            view.setBackgroundResource(selectableBackground);
            // Removes any tint a recycled, previously selected row may still hold.
            viewHolder.iconView.clearColorFilter();
            Resources res = context.getResources();
            // Below M, the icon selector pairing the grey and selected colors, and the text color
            // list, are built in code from the resolved theme values. On M and later they come
            // from the selector resources.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                viewHolder.iconView.setImageDrawable(
                        ThemeUtils.createColorSelector(context.getResources(),
                                iconResource, greyIconColor, selectedIconColor));

                ColorStateList colorStateList = ThemeUtils.createColorStateList(res, primaryTextColor, selectedTextColor);
                viewHolder.textView.setTextColor(colorStateList);
            } else {
                viewHolder.iconView.setImageResource(iconSelectorResource);

                ColorStateList colorStateList = ResourcesCompat.getColorStateList(res, R.color.text_view_color_selector, context.getTheme());
                viewHolder.textView.setTextColor(colorStateList);
            }
        }
        return view;
    }

    private static class LabelViewHolder {

        public final ImageView iconView;
        public final TextView textView;

        public LabelViewHolder(View view) {
            super();
            iconView = (ImageView) view.findViewById(R.id.image_view);
            textView = (TextView) view.findViewById(R.id.text_view);
            ObjectUtils.setTypefaceRecursive(textView, ObjectUtils.robotoRegular);
        }
    }
}
