/*
 * Fills a RecyclerView with one row per Theme for ThemeDialogFragment. Each row shows the theme's
 * name, optionally wrapped in a black or white icon template, and a lock drawable for premium
 * themes while the Theme feature is not unlocked. It also shows a swatch tinted with the theme's
 * color and an optional smile icon. Colors and drawables are resolved once in the constructor from
 * a context fixed to Theme_WeNote_Brown, so what the adapter supplies does not follow the app's
 * current theme. A row click hands the theme and the showThemeIcons flag back to the fragment,
 * which uses that flag to tell the first list from the icon sub-list.
 */
package com.melsavo.wenote.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.Theme;
import com.melsavo.wenote.billing.BillingUtils;
import com.melsavo.wenote.billing.Feature;
import com.melsavo.wenote.ui.ThemeUtils;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    /**
     * Looks up the row's views once when the holder is created; the Roboto Regular typeface is
     * applied here rather than on every bind.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {

        public final ImageView iconImageView;
        public final ImageView smileImageView;
        public final TextView textView;

        public ThemeViewHolder(View view) {
            super(view);
            this.iconImageView = (ImageView) view.findViewById(R.id.image_view);
            this.smileImageView = (ImageView) view.findViewById(R.id.smile_image_view);
            this.textView = (TextView) view.findViewById(R.id.text_view);
            ObjectUtils.setTypefaceRecursive(this.textView, ObjectUtils.robotoRegular);
        }
    }

    /**
     * Used for strings, colors and attribute lookups so all of them follow the fixed brown style,
     * not the dialog's own theme.
     */
    private final Context themeContext;
    /**
     * Row drawn as selected; the fragment passes -1 for the icon sub-list, which no position
     * matches, so nothing is highlighted there.
     */
    private final int selectedPosition;
    /**
     * The next four fields are filled by resolveThemeAttributes: two raw color ints and two
     * resource ids.
     */
    private int primaryTextColor;
    private int selectedItemBackgroundColor;
    private int selectableItemBackgroundResId;
    private int smallLockedIconResId;
    private final Theme[] themes;
    private final ThemeDialogFragment dialogFragment;
    /**
     * True for the icon sub-list: switches on the name templates and the smile icon, and is passed
     * to onThemeSelected as hasSubTheme.
     */
    private final boolean showThemeIcons;

    public ThemeAdapter(
            ThemeDialogFragment dialogFragment,
            Theme[] themes,
            boolean showThemeIcons,
            int selectedPosition) {
        this.dialogFragment = dialogFragment;
        Context context = this.dialogFragment.getContext();
        this.themeContext = new ContextThemeWrapper(context, R.style.Theme_WeNote_Brown);
        this.themes = themes;
        this.showThemeIcons = showThemeIcons;
        this.selectedPosition = selectedPosition;
        // Must run after themeContext is assigned, since it reads that context's theme.
        this.resolveThemeAttributes();
    }

    @Override
    public int getItemCount() {
        return this.themes.length;
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        final Theme theme = this.themes[position];
        // In icon mode only Black and White are expected; any other themeIcon, such as None,
        // reaches ObjectUtils.check(false).
        if (this.showThemeIcons) {
            ThemeIcon themeIcon = theme.themeIcon;
            if (themeIcon == ThemeIcon.Black) {
                String text =
                        this.themeContext.getString(
                                R.string.theme_black_icon_template,
                                this.themeContext.getString(theme.stringResourceId));
                holder.textView.setText(text);
            } else if (themeIcon == ThemeIcon.White) {
                String text =
                        this.themeContext.getString(
                                R.string.theme_white_icon_template,
                                this.themeContext.getString(theme.stringResourceId));
                holder.textView.setText(text);
            } else {
                ObjectUtils.check(false);
            }
        } else {
            holder.textView.setText(theme.stringResourceId);
        }

        // The lock goes in the right-hand compound drawable slot; the else branch clears it
        // because holders are recycled and would otherwise keep a lock from an earlier row.
        if (theme.premium && !BillingUtils.isFeatureUnlocked(Feature.Theme)) {
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, this.smallLockedIconResId, 0);
        } else {
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        int selectedTextColor =
                ContextCompat.getColor(this.themeContext, theme.selectedTextColorResourceId);
        // Both branches set the background and the text color so a recycled holder never keeps the
        // selected look. Unselected rows get a ColorStateList built by ThemeUtils from the primary
        // text color and the theme's color.
        if (position == this.selectedPosition) {
            holder.itemView.setBackgroundColor(this.selectedItemBackgroundColor);
            holder.textView.setTextColor(selectedTextColor);
        } else {
            holder.itemView.setBackgroundResource(this.selectableItemBackgroundResId);
            int themeColor = selectedTextColor;
            ColorStateList stateList =
                    ThemeUtils.createColorStateList(
                            this.themeContext.getResources(),
                            this.primaryTextColor,
                            themeColor);
            holder.textView.setTextColor(stateList);
        }

        // Tints whatever drawable the layout put in the image view with the theme's color.
        this.setupThemeIcon(holder.iconImageView, theme);
        if (this.showThemeIcons) {
            holder.smileImageView.setVisibility(View.VISIBLE);
            ThemeIcon themeIcon = theme.themeIcon;
            if (themeIcon == ThemeIcon.Black) {
                holder.smileImageView.setImageResource(R.drawable.ic_smile_black_24dp);
            } else if (themeIcon == ThemeIcon.White) {
                holder.smileImageView.setImageResource(R.drawable.ic_smile_white_24dp);
            } else {
                ObjectUtils.check(false);
            }
        } else {
            holder.smileImageView.setVisibility(View.GONE);
        }

        // Replaced on every bind so the click reports the theme now shown in this holder, not one
        // bound earlier.
        holder.itemView.setOnClickListener(
                (View listenerView) -> this.dialogFragment.onThemeSelected(theme, this.showThemeIcons));
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.theme_array_adapter, parent, false);
        return new ThemeViewHolder(view);
    }

    /**
     * Reuses one TypedValue for four lookups, and each result is copied out before the next call
     * overwrites it. Colors are read from data, drawable references from resourceId.
     */
    private void resolveThemeAttributes() {
        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = this.themeContext.getTheme();
        theme.resolveAttribute(R.attr.primaryTextColor, typedValue, true);
        this.primaryTextColor = typedValue.data;

        theme.resolveAttribute(R.attr.selectedItemBackgroundColor, typedValue, true);
        this.selectedItemBackgroundColor = typedValue.data;

        theme.resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        this.selectableItemBackgroundResId = typedValue.resourceId;

        theme.resolveAttribute(R.attr.smallLockedIcon, typedValue, true);
        this.smallLockedIconResId = typedValue.resourceId;
    }

    private void setupThemeIcon(ImageView imageView, Theme theme) {
        int color = ContextCompat.getColor(this.themeContext, theme.colorResourceId);
        ThemeUtils.setDrawableColor(imageView.getDrawable(), color);
    }
}
