/*
 * Adapter for the quick-add choice list, with one row for every QuickAdd constant. The theme
 * colors and the lock icon are resolved once, at construction. getView then reuses recycled rows
 * through a view holder and sets each row's text, icon and color selectors. A lock icon marks
 * Recording while that feature is not unlocked.
 */
package com.melsavo.wenote.widget;

import android.content.Context;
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
import androidx.core.graphics.drawable.DrawableCompat;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.billing.BillingUtils;
import com.melsavo.wenote.billing.Feature;
import com.melsavo.wenote.ui.ThemeUtils;

public class QuickAddArrayAdapter extends ArrayAdapter<QuickAdd> {

    private int primaryTextColor;
    private int selectedTextColor;
    private int primaryIconTintColor;
    private int selectedIconColor;
    private int lockedIconResId;
    private int accentColor;

    public QuickAddArrayAdapter(Context context) {
        super(context, R.layout.quick_add_array_adapter, QuickAdd.values());

        // The colors must be loaded here, before any row is bound, because getView reads these
        // fields.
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
        theme.resolveAttribute(R.attr.primaryIconTintColor, typedValue, true);
        primaryIconTintColor = typedValue.data;
        theme.resolveAttribute(R.attr.selectedIconColor, typedValue, true);
        selectedIconColor = typedValue.data;
        theme.resolveAttribute(R.attr.smallLockedIcon, typedValue, true);
        lockedIconResId = typedValue.resourceId;
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context context = getContext();

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.quick_add_array_adapter, null);
            convertView.setTag(new QuickAddViewHolder(convertView));
            // A fixed 56dp row height is applied to every newly inflated row. Recycled rows keep
            // the height they were given.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ObjectUtils.dpToPixelsInt(56.0f)));
        }

        QuickAddViewHolder viewHolder = (QuickAddViewHolder) convertView.getTag();

        QuickAdd quickAdd = getItem(position);

        TextView textView = viewHolder.text;

        textView.setText(quickAdd.stringResourceId);

        Resources resources = context.getResources();

        // Before API 23, color selectors are built in code from the colors read from the theme.
        // From API 23, the selector resources are used directly, since color state lists can
        // resolve theme attributes from that level on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            viewHolder.icon.setImageDrawable(ThemeUtils.createColorSelector(context.getResources(), quickAdd.iconResourceId, primaryIconTintColor, selectedIconColor));
            textView.setTextColor(ThemeUtils.createColorStateList(resources, primaryTextColor, selectedTextColor));
        } else {

            viewHolder.icon.setImageResource(quickAdd.iconSelectorResourceId);
            textView.setTextColor(ResourcesCompat.getColorStateList(resources, R.color.text_view_color_selector, context.getTheme()));
        }

        if (quickAdd == QuickAdd.Recording && !BillingUtils.isFeatureUnlocked(Feature.Recording)) {

            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, lockedIconResId, 0);

            // mutate() gives this row its own drawable, so tinting it with the accent color does
            // not change the shared lock drawable.
            DrawableCompat.setTint(textView.getCompoundDrawables()[2].mutate(), accentColor);
        } else {

            // Clears the end drawable so a recycled row that once showed Recording's lock does not
            // keep it.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return convertView;
    }

    private static class QuickAddViewHolder {

        public final ImageView icon;

        public final TextView text;

        public QuickAddViewHolder(View view) {

            icon = view.findViewById(R.id.image_view);

            text = view.findViewById(R.id.text_view);

            ObjectUtils.setTypefaceRecursive(text, ObjectUtils.robotoRegular);
        }
    }
}
