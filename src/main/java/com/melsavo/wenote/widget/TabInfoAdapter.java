/*
 * RecyclerView adapter listing widget tab choices from a private copy of the given tabs. One
 * position is fixed as selected, and it is drawn with solid theme colors. Every other row gets
 * selector icons and text colors that react to press state. A click maps the row back to its tab
 * and passes it to the configure fragment through notifyTabSelected.
 */
package com.melsavo.wenote.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class TabInfoAdapter extends RecyclerView.Adapter<TabInfoAdapter.TabViewHolder> {

    /**
     * The adapter reads theme colors from this fragment's context in the constructor, so the
     * fragment must be attached when the adapter is built.
     */
    private final WidgetConfigureListFragment callback;
    private final int selectedPosition;
    private final List<TabInfo> tabs;

    private int primaryTextColor;
    private int selectedTextColor;
    private int selectedIconColor;
    private int selectedItemBackgroundColor;
    private int selectableItemBackgroundResId;
    private int greyIconColor;

    public TabInfoAdapter(
            WidgetConfigureListFragment callback,
            List<TabInfo> tabs,
            int selectedPosition)
    {

        super();

        this.callback = callback;
        // The copy keeps later changes to the caller's list from shifting positions under this
        // adapter.
        this.tabs = new ArrayList<>(tabs);
        this.selectedPosition = selectedPosition;

        loadThemeAttributes();
    }

    private void loadThemeAttributes() {

        Context context = callback.getContext();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        theme.resolveAttribute(R.attr.primaryTextColor, typedValue, true);
        primaryTextColor = typedValue.data;
        theme.resolveAttribute(R.attr.selectedTextColor, typedValue, true);
        selectedTextColor = typedValue.data;
        theme.resolveAttribute(R.attr.selectedIconColor, typedValue, true);
        selectedIconColor = typedValue.data;
        theme.resolveAttribute(R.attr.selectedItemBackgroundColor, typedValue, true);
        selectedItemBackgroundColor = typedValue.data;
        theme.resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        selectableItemBackgroundResId = typedValue.resourceId;
        theme.resolveAttribute(R.attr.greyIconColor, typedValue, true);
        greyIconColor = typedValue.data;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {

        View itemView = holder.itemView;
        ImageView icon = holder.icon;
        TextView text = holder.text;

        TabInfo tabInfo = tabs.get(position);
        TabInfo.Type tabType = tabInfo.getType();
        String tabName = tabInfo.getName();

        // Each tab type gets a plain icon, used for the selected row and for building pre-API-23
        // selectors, and a selector resource used from API 23. Any type other than All, Calendar
        // or Settings falls through to the label icons.
        final int iconImageResId;
        final int iconSelectorResId ;
        if (tabType == TabInfo.Type.All) {
            iconImageResId = R.drawable.ic_content_paste_white_24dp;
            iconSelectorResId = R.drawable.all_icon_selector;
        } else if (tabType == TabInfo.Type.Calendar) {
            iconImageResId = R.drawable.ic_alarm_white_24dp;
            iconSelectorResId = R.drawable.reminder_icon_selector;
        } else if (tabType == TabInfo.Type.Settings) {
            iconImageResId = R.drawable.baseline_settings_white_24;
            iconSelectorResId = R.drawable.settings_icon_selector;
        } else {
            iconImageResId = R.drawable.ic_label_white_24dp;
            iconSelectorResId = R.drawable.label_icon_selector;
        }

        text.setText(WidgetUtils.getTabTitle(tabType, tabName));

        // The selected row uses fixed colors plus a color filter on the plain icon. Other rows
        // clear that filter first, because a recycled view may still carry it.
        if (position == selectedPosition) {
            itemView.setBackgroundColor(selectedItemBackgroundColor);
            text.setTextColor(selectedTextColor);
            icon.setImageResource(iconImageResId);
            icon.setColorFilter(selectedIconColor);
        } else {
            itemView.setBackgroundResource(selectableItemBackgroundResId);
            icon.clearColorFilter();

            Context context = itemView.getContext();
            Resources resources = context.getResources();

            // Before API 23, the selectors are built in code from the theme colors, with grey as
            // the normal icon color. From API 23, the XML selector resources are used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                icon.setImageDrawable(ThemeUtils.createColorSelector(context.getResources(), iconImageResId, greyIconColor, selectedIconColor));
                text.setTextColor(ThemeUtils.createColorStateList(resources, primaryTextColor, selectedTextColor));
            } else {

                icon.setImageResource(iconSelectorResId);
                text.setTextColor(ResourcesCompat.getColorStateList(resources, R.color.text_view_color_selector, context.getTheme()));
            }
        }
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;

        itemView = inflater.inflate(R.layout.note_list_type_array_adapter, parent, false);

        itemView.setOnClickListener(view -> {

            // The position is looked up at click time from the view, not captured at bind time, so
            // it always matches the tab now shown in that row.
            int position = callback.getRecyclerView().getChildAdapterPosition(view);

            TabInfo tabInfo = tabs.get(position);

            callback.notifyTabSelected(tabInfo);
        });

        return new TabViewHolder(itemView);
    }

    static class TabViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView text;

        public TabViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_view);
            text = itemView.findViewById(R.id.text_view);
            ObjectUtils.setTypefaceRecursive(text, ObjectUtils.robotoRegular);
        }
    }
}
