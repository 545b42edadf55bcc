/*
 * Single list section with a header row and one clickable row per Password.Type constant; each row
 * shows the type's label and icon and calls fragment.showPasswordType(type) when tapped. Theme
 * colors are resolved once in the constructor and used to build selectors in code below API 23,
 * while newer platforms load selector resources directly. The fragment must return a context from
 * getContext when the adapter is built and when rows are bound, since both the theme lookup and
 * binding dereference it.
 */
package com.melsavo.wenote.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.ui.ThemeUtils;

public class PasswordTypeAdapter extends StatelessSection {

    @NonNull
    private final SetupPasswordDialogFragment fragment;
    /**
     * Colors resolved from theme attributes in loadThemeColors; only the below-23 branch of
     * onBindItemViewHolder reads them.
     */
    private int primaryTextColor;
    private int selectedTextColor;
    private int selectedIconColor;
    private int greyIconColor;

    public PasswordTypeAdapter(@NonNull SetupPasswordDialogFragment fragment) {
        super(createBuilder().build());

        this.fragment = fragment;

        loadThemeColors();
    }

    /**
     * Wires the item and header layouts; the section library inflates them and hands the views to
     * getItemViewHolder and getHeaderViewHolder.
     */
    private static SectionParameters.Builder createBuilder() {
        SectionParameters.Builder builder = SectionParameters.builder();
        builder.itemResourceId(R.layout.setup_password_select_type_item_section);
        builder.headerResourceId(R.layout.setup_password_select_type_header_section);
        return builder;
    }

    private void loadThemeColors() {
        Context context = fragment.getContext();
        // One TypedValue is reused for all four lookups, so each data value is copied into its
        // field right after its resolveAttribute call, before the next call overwrites it.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.primaryTextColor, typedValue, true);
        this.primaryTextColor = typedValue.data;

        theme.resolveAttribute(R.attr.selectedTextColor, typedValue, true);
        this.selectedTextColor = typedValue.data;

        theme.resolveAttribute(R.attr.selectedIconColor, typedValue, true);
        this.selectedIconColor = typedValue.data;

        theme.resolveAttribute(R.attr.greyIconColor, typedValue, true);
        this.greyIconColor = typedValue.data;
    }

    @Override
    public int getContentItemsTotal() {
        // Returns one row per enum constant. This must stay in step with the values()[position]
        // lookup in onBindItemViewHolder.
        return Password.Type.values().length;
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder _holder, int position) {
        Context context = fragment.getContext();
        // The row position indexes straight into the enum, so position 0 is the first declared
        // constant and rows follow declaration order.
        Password.Type type = Password.Type.values()[position];
        TypeViewHolder holder = (TypeViewHolder) _holder;

        holder.textView.setText(type.stringResourceId);

        Resources resources = context.getResources();
        // Below API 23 the icon and text selectors are built in code from the resolved colors;
        // from 23 on, the prepared selector drawable and color resources are loaded with the
        // current theme.
        if (Build.VERSION.SDK_INT < 23) {
            holder.imageView.setImageDrawable(ThemeUtils.createColorSelector(context.getResources(),
                    type.iconResourceId,
                    greyIconColor,
                    selectedIconColor));

            ColorStateList colorStateList = ThemeUtils.createColorStateList(
                    resources,
                    primaryTextColor,
                    selectedTextColor);
            holder.textView.setTextColor(colorStateList);
        } else {
            holder.imageView.setImageResource(type.iconSelectorResourceId);
            ColorStateList colorStateList = ResourcesCompat.getColorStateList(
                    resources,
                    R.color.text_view_color_selector,
                    context.getTheme());
            holder.textView.setTextColor(colorStateList);
        }

        // The listener is replaced on every bind, so a recycled row always reports the type it
        // currently shows.
        holder.itemView.setOnClickListener(view -> fragment.showPasswordType(type));
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View itemView) {
        RecyclerView.ViewHolder holder = super.getHeaderViewHolder(itemView);
        // Every text view under the header gets the light typeface, while item rows get the
        // regular one in TypeViewHolder.
        ObjectUtils.setTypefaceRecursive(holder.itemView, ObjectUtils.robotoLight);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
        return new TypeViewHolder(itemView);
    }

    /**
     * An inner, non-static class, so it can reach the fragment's theme for the below-21 tint.
     */
    private class TypeViewHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView;

        public final TextView textView;

        public TypeViewHolder(@NonNull View view) {
            super(view);

            imageView = view.findViewById(R.id.image_view);
            textView = view.findViewById(R.id.text_view);

            ObjectUtils.setTypefaceRecursive(textView, ObjectUtils.robotoRegular);

            // Older platforms cannot tint the icon through the selector, so apply the grey color directly.
            if (Build.VERSION.SDK_INT < 21) {
                TypedValue typedValue = new TypedValue();
                fragment.getContext().getTheme().resolveAttribute(R.attr.greyIconColor, typedValue, true);
                imageView.setColorFilter(typedValue.data);
            }

        }
    }

}
