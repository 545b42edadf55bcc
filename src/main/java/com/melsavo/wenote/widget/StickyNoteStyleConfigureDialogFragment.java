/*
 * Dialog for the sticky-note widget's style: title bar, attachments and transparency, with a live
 * preview. onCreate loads two theme colors. onCreateDialog seeds the controls from the activity's
 * StickyNoteConfig, builds a preview from the widget layout with demo collage rows, and wires each
 * control to updatePreview. OK writes the control values back into the config object the activity
 * returns; Cancel changes nothing. The seek bar holds 255 minus alpha, and both values are derived
 * through a whole-number transparency percent.
 */
package com.melsavo.wenote.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.attachment.CollageView;
import com.melsavo.wenote.font.Typefaces;
import com.melsavo.wenote.model.StickyNoteConfig;
import com.melsavo.wenote.ui.ThemeUtils;

public class StickyNoteStyleConfigureDialogFragment extends DialogFragment {

    /**
     * Two preview variants, with and without a title bar; updatePreview shows exactly one of them.
     */
    private View notePreviewWithTitleBar;
    private View previewTitleBar;
    private View notePreview;
    private CheckBox showTitleBarCheckBox;
    private CheckBox showAttachmentsCheckBox;
    private SeekBar transparencySeekBar;
    private TextView transparencyTextView;

    /**
     * Opaque theme colors; alpha is applied per preview update, never stored here.
     */
    private int normalNoteColor;
    private int titleBarColor;

    public static StickyNoteStyleConfigureDialogFragment newInstance() {
        return new StickyNoteStyleConfigureDialogFragment();
    }

    /**
     * Maps the percent back to 0–255 with truncation. For example, 20% gives 80 × 255 / 100 = 204.
     */
    private int getAlphaValue() {
        int transparencyPercent = getTransparencyPercent();
        return Math.min(255, Math.max(0, (int) ((double) (100 - transparencyPercent) * (double) 255 / 100)));
    }

    /**
     * Truncates progress to a whole percent. A config alpha of 204 seeds progress 51, which gives
     * 20%, and alpha returns to 204. Alpha 200 seeds 55, which gives 21%, so 201 is what OK saves.
     */
    private int getTransparencyPercent() {
        return Math.min(100, Math.max(0, (int) ((double) transparencySeekBar.getProgress() / (double) 255 * 100)));
    }

    /**
     * Reads the data field of each resolved attribute, with references followed, into plain color
     * ints.
     */
    private void loadThemeColors() {
        Activity activity = getActivity();

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();

        theme.resolveAttribute(R.attr.yellowNoteColor, typedValue, true);
        normalNoteColor = typedValue.data;
        theme.resolveAttribute(R.attr.yellowNoteWidgetTitleBarColor, typedValue, true);
        titleBarColor = typedValue.data;
    }

    private void updateTransparencyText() {
        transparencyTextView.setText(getTransparencyPercent() + "%");
    }

    /**
     * Recomputes the percent label and both backgrounds from the current control values;
     * onCreateDialog calls it only after the preview fields are assigned.
     */
    final void updatePreview() {
        updateTransparencyText();

        boolean showTitleBar = showTitleBarCheckBox.isChecked();
        boolean showAttachments = showAttachmentsCheckBox.isChecked();
        int alpha = getAlphaValue();
        int normalColor = androidx.core.graphics.ColorUtils.setAlphaComponent(normalNoteColor, alpha);

        if (showTitleBar) {
            notePreviewWithTitleBar.setVisibility(View.VISIBLE);
            notePreview.setVisibility(View.GONE);

            LinearLayout collageLayout = notePreviewWithTitleBar.findViewById(R.id.collage_view_linear_layout_tb);
            if (showAttachments) {
                collageLayout.setVisibility(View.VISIBLE);
            } else {
                collageLayout.setVisibility(View.GONE);
            }

            // Shadows the field. The translucent value colors the bar, while the button selector
            // is chosen from the opaque field.
            int titleBarColor = androidx.core.graphics.ColorUtils.setAlphaComponent(this.titleBarColor, alpha);

            previewTitleBar.setBackgroundColor(titleBarColor);
            notePreviewWithTitleBar.setBackgroundColor(normalColor);

            notePreviewWithTitleBar.findViewById(R.id.control_image_button_tb)
                    .setBackgroundResource(ThemeUtils.getStickyWidgetButtonSelector(this.titleBarColor));
        } else {
            notePreviewWithTitleBar.setVisibility(View.GONE);
            notePreview.setVisibility(View.VISIBLE);

            LinearLayout collageLayout = notePreview.findViewById(R.id.collage_view_linear_layout);
            if (showAttachments) {
                collageLayout.setVisibility(View.VISIBLE);
            } else {
                collageLayout.setVisibility(View.GONE);
            }

            notePreview.setBackgroundColor(normalColor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadThemeColors();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.sticky_note_style_configure_dialog_fragment, null);
        ViewGroup previewViewGroup = dialogView.findViewById(R.id.preview_view_group);

        // The checkbox and seek bar listeners are attached only after seeding, so setting the
        // initial values does not fire updatePreview.
        showTitleBarCheckBox = dialogView.findViewById(R.id.show_title_bar_check_box);
        showAttachmentsCheckBox = dialogView.findViewById(R.id.show_attachments_check_box);
        transparencySeekBar = dialogView.findViewById(R.id.transparency_seek_bar);
        transparencyTextView = dialogView.findViewById(R.id.transparency_text_view);

        StickyNoteConfig config = ((StickyNoteAppWidgetConfigureFragmentActivity) getActivity()).getConfig();
        showTitleBarCheckBox.setChecked(config.isShowTitleBar());
        showAttachmentsCheckBox.setChecked(config.isShowAttachments());
        // Stores transparency, so fully opaque (alpha 255) is progress 0.
        transparencySeekBar.setProgress(255 - config.getAlpha());

        // The preview comes from the widget's layout, and the background view is added behind it
        // later.
        View previewView = inflater.inflate(R.layout.sticky_note_widget_light, null);
        View backgroundView = inflater.inflate(R.layout.window_background_view, null);

        ObjectUtils.setTypefaceRecursive(showTitleBarCheckBox, ObjectUtils.robotoRegular);
        ObjectUtils.setTypefaceRecursive(showAttachmentsCheckBox, ObjectUtils.robotoRegular);
        ObjectUtils.setTypefaceRecursive(transparencyTextView, ObjectUtils.robotoRegular);

        TextView titleTextView = previewView.findViewById(R.id.title_text_view);
        TextView bodyTextView = previewView.findViewById(R.id.body_text_view);
        TextView titleTextViewTb = previewView.findViewById(R.id.title_text_view_tb);
        TextView bodyTextViewTb = previewView.findViewById(R.id.body_text_view_tb);

        ObjectUtils.setTypefaceRecursive(titleTextView, Typefaces.getItalicTypeface());
        ObjectUtils.setTypefaceRecursive(bodyTextView, Typefaces.getRegularTypeface());
        ObjectUtils.setTypefaceRecursive(titleTextViewTb, Typefaces.getItalicTypeface());
        ObjectUtils.setTypefaceRecursive(bodyTextViewTb, Typefaces.getRegularTypeface());

        titleTextView.setText(R.string.widget_sample_title);
        bodyTextView.setText(R.string.widget_sample_body);

        titleTextViewTb.setText(R.string.widget_sample_title);
        bodyTextViewTb.setText(R.string.widget_sample_body);

        notePreview = previewView.findViewById(R.id.layout);
        notePreviewWithTitleBar = previewView.findViewById(R.id.layout_with_title_bar);
        previewTitleBar = previewView.findViewById(R.id.title_relative_layout_tb);

        // Both collage rows get demo content, so toggling attachments has something to show.
        LinearLayout collageLayout = notePreview.findViewById(R.id.collage_view_linear_layout);
        final LinearLayout collageLayoutTb = notePreviewWithTitleBar.findViewById(R.id.collage_view_linear_layout_tb);

        CollageView.fillDemoRow(collageLayout);
        CollageView.fillDemoRow(collageLayoutTb);

        // Draws the initial state once, since seeding fired no listeners.
        updatePreview();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.action_settings);
        builder.setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> {
            // Mutates the object the activity returns. The control button follows the title bar
            // checkbox, and alpha is taken from the rounded percent.
            StickyNoteConfig newConfig = ((StickyNoteAppWidgetConfigureFragmentActivity) getActivity()).getConfig();
            newConfig.setShowTitleBar(showTitleBarCheckBox.isChecked());
            newConfig.setShowControlButton(showTitleBarCheckBox.isChecked());
            newConfig.setShowAttachments(showAttachmentsCheckBox.isChecked());
            newConfig.setAlpha(getAlphaValue());
        });
        builder.setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int i) -> {
        });
        showTitleBarCheckBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            updatePreview();
        });
        showAttachmentsCheckBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            updatePreview();
        });
        transparencySeekBar.setOnSeekBarChangeListener(new TransparencyChangeListener(this));
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // Size the preview to half the dialog width, shrinking to a third if the dialog is too short.
        ObjectUtils.addLayoutCallback(dialogView, () -> {
            // Runs after the first layout, when the window width is known. For example, width 900
            // sizes the preview to 450 × 450.
            int width = dialog.getWindow().getDecorView().getWidth();

            previewView.setLayoutParams(new ViewGroup.LayoutParams(width / 2, width / 2));
            backgroundView.setLayoutParams(new ViewGroup.LayoutParams(width / 2, width / 2));
            previewViewGroup.removeAllViews();
            previewViewGroup.addView(backgroundView);
            previewViewGroup.addView(previewView);

            // Runs after the re-layout. If the decor height is under the width, say 800 < 900,
            // both views shrink to 300 × 300.
            ObjectUtils.addLayoutCallback(dialogView, () -> {
                if (dialog.getWindow().getDecorView().getHeight() < width) {
                    previewView.setLayoutParams(new ViewGroup.LayoutParams(width / 3, width / 3));
                    backgroundView.setLayoutParams(new ViewGroup.LayoutParams(width / 3, width / 3));
                    previewViewGroup.removeAllViews();
                    previewViewGroup.addView(backgroundView);
                    previewViewGroup.addView(previewView);
                }
            });
        });

        return dialog;
    }
}
