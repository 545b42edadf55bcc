package com.melsavo.wenote.color;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.billing.BillingUtils;
import com.melsavo.wenote.billing.Feature;
import com.melsavo.wenote.billing.Shop;

/**
 * Picks a colour for a note or a tab. The upper part shows the preset colours the caller passes
 * (the theme's note or tab palette); tapping one returns it at once. The lower part mixes a custom
 * colour from red, green and blue sliders, returned by the positive button; custom colours are the
 * Color feature of the shop, so without it the button opens the shop instead. The result goes to
 * the target fragment's ColorPickerListener together with the dialog id given to newInstance.
 */
public class ColorPickerDialogFragment extends DialogFragment {

    /**
     * Whose colour is picked: a note's or a tab's. It also keys the per-type colour maps
     * (ColorIntegerMapToken, ColorListMapToken).
     */
    public enum Type {
        Note,
        Tab
    }

    private static final String INTENT_EXTRA_TYPE = "INTENT_EXTRA_TYPE";
    private static final String INTENT_EXTRA_DIALOG_ID = "INTENT_EXTRA_DIALOG_ID";
    private static final String INTENT_EXTRA_COLORS = "INTENT_EXTRA_COLORS";
    private static final String INTENT_EXTRA_COLOR_STRING_RESOURCE_IDS = "INTENT_EXTRA_COLOR_STRING_RESOURCE_IDS";
    private static final String INTENT_EXTRA_SELECTED_COLOR = "INTENT_EXTRA_SELECTED_COLOR";
    private static final String INTENT_EXTRA_SELECTED = "INTENT_EXTRA_SELECTED";
    private static final String CUSTOM_COLOR_KEY = "CUSTOM_COLOR_KEY";

    private int dialogId;
    // The colour mixed by the sliders, always opaque.
    private int customColor;
    private View customColorView;

    public ColorPickerDialogFragment() {
        super();
    }

    /**
     * colors and colorStringResourceIds run in parallel: colorStringResourceIds[i] names colors[i].
     * When selected is true the preset equal to selectedColor is marked; a selectedColor that is no
     * preset is a custom colour and only seeds the sliders. selected is false when there is no
     * single current colour (e.g. notes of different colours), and then nothing is marked.
     */
    public static ColorPickerDialogFragment newInstance(
            Type type,
            int dialogId,
            int[] colors,
            int[] colorStringResourceIds,
            int selectedColor,
            boolean selected) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(INTENT_EXTRA_TYPE, type);
        args.putInt(INTENT_EXTRA_DIALOG_ID, dialogId);
        args.putIntArray(INTENT_EXTRA_COLORS, colors);
        args.putIntArray(INTENT_EXTRA_COLOR_STRING_RESOURCE_IDS, colorStringResourceIds);
        args.putInt(INTENT_EXTRA_SELECTED_COLOR, selectedColor);
        args.putBoolean(INTENT_EXTRA_SELECTED, selected);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        dialogId = args.getInt(INTENT_EXTRA_DIALOG_ID);
        int[] colors = args.getIntArray(INTENT_EXTRA_COLORS);
        int[] colorStringResourceIds = args.getIntArray(INTENT_EXTRA_COLOR_STRING_RESOURCE_IDS);
        int selectedColor = args.getInt(INTENT_EXTRA_SELECTED_COLOR);
        boolean selected = args.getBoolean(INTENT_EXTRA_SELECTED);

        if (savedInstanceState != null) {
            customColor = savedInstanceState.getInt(CUSTOM_COLOR_KEY);
        } else {
            customColor = opaque(selectedColor);
        }

        Context context = getActivity();
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPickerBorderColor, typedValue, true);
        int borderColor = typedValue.data;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.color_picker_dialog_fragment, null);

        GridLayout gridLayout = view.findViewById(R.id.grid_layout);
        for (int i = 0; i < colors.length; i++) {
            int color = colors[i];

            View itemView = inflater.inflate(R.layout.color_picker_item, gridLayout, false);
            View colorView = itemView.findViewById(R.id.color_view);
            ImageView checkImageView = itemView.findViewById(R.id.check_image_view);

            colorView.setBackground(newSwatch(color, borderColor));
            if (i < colorStringResourceIds.length) {
                itemView.setContentDescription(getString(colorStringResourceIds[i]));
            }
            // A dark check mark on light swatches, a white one on dark swatches.
            checkImageView.setColorFilter(ColorUtils.calculateLuminance(color) > 0.5 ? Color.BLACK : Color.WHITE);
            checkImageView.setVisibility(selected && color == selectedColor ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(v -> {
                onColorPicked(color);
                dismiss();
            });

            gridLayout.addView(itemView);
        }

        customColorView = view.findViewById(R.id.custom_color_view);
        SeekBar redSeekBar = view.findViewById(R.id.red_seek_bar);
        SeekBar greenSeekBar = view.findViewById(R.id.green_seek_bar);
        SeekBar blueSeekBar = view.findViewById(R.id.blue_seek_bar);
        redSeekBar.setProgress(Color.red(customColor));
        greenSeekBar.setProgress(Color.green(customColor));
        blueSeekBar.setProgress(Color.blue(customColor));
        customColorView.setBackground(newSwatch(customColor, borderColor));

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                customColor = Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());
                customColorView.setBackground(newSwatch(customColor, borderColor));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        redSeekBar.setOnSeekBarChangeListener(listener);
        greenSeekBar.setOnSeekBarChangeListener(listener);
        blueSeekBar.setOnSeekBarChangeListener(listener);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.color);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> {
            // A mix that equals a preset, or the current colour itself, is no new custom colour
            // and needs no purchase.
            if (isPreset(colors, customColor)
                    || (selected && customColor == selectedColor)
                    || BillingUtils.isFeatureUnlocked(Feature.Color)) {
                onColorPicked(customColor);
            } else {
                BillingUtils.showShopDialog(getParentFragmentManager(), Shop.Color);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CUSTOM_COLOR_KEY, customColor);
    }

    private void onColorPicked(int color) {
        Fragment fragment = getTargetFragment();
        if (fragment instanceof ColorPickerListener) {
            ((ColorPickerListener) fragment).onColorSelected(dialogId, color);
        }
    }

    private static boolean isPreset(int[] colors, int color) {
        for (int preset : colors) {
            if (preset == color) {
                return true;
            }
        }
        return false;
    }

    private GradientDrawable newSwatch(int color, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        int strokeWidth = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
        drawable.setStroke(strokeWidth, borderColor);
        return drawable;
    }

    private static int opaque(int color) {
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }
}
