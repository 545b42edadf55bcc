/*
 * Shows a title-less dialog that pages through theme demo images, with a label, a page indicator
 * and left and right arrows that take their colours from the theme on the current page. The pager
 * adapter and the themes array both come from Theme.getValuesForDemo, so a page index is also an
 * index into themes. createView wires the pager, a ThemePageChangeListener that restyles the
 * controls when the page changes, and the arrow and dot clicks, then styles page 0 itself; the
 * helper methods are package-visible so that listener can call them.
 */
package com.melsavo.wenote.billing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.milo.postNotes.R;
import com.rd.PageIndicatorView;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.Theme;
import com.melsavo.wenote.theme.ThemeIcon;

public class GenericDemoDialogFragment
        extends DialogFragment {

    public static GenericDemoDialogFragment newInstance() {
        GenericDemoDialogFragment instance = new GenericDemoDialogFragment();
        return instance;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(
                R.layout.theme_demo_dialog_fragment, container, false /* attachToRoot */);
        ImageButton leftImageButton = view.findViewById(R.id.left_image_button);
        ImageButton rightImageButton = view.findViewById(R.id.right_image_button);
        TextView textView = view.findViewById(R.id.text_view);
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        PageIndicatorView pageIndicatorView = view.findViewById(R.id.page_indicator_view);

        ObjectUtils.setTypefaceRecursive(textView, ObjectUtils.robotoRegular);

        // The child fragment manager is used because the page fragments live inside this dialog
        // fragment.
        ThemePagerAdapter themePagerAdapter = new ThemePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(themePagerAdapter);

        final Theme[] themes = Theme.getValuesForDemo();

        {
            ThemePageChangeListener themePageChangeListener
                    = new ThemePageChangeListener(
                    this,
                    themes,
                    textView,
                    pageIndicatorView,
                    leftImageButton,
                    rightImageButton);
            viewPager.addOnPageChangeListener(themePageChangeListener);
        }

        // The arrows step one page and clamp at the ends: on page 0 left stays at 0, and with n
        // themes right stops at n - 1.
        leftImageButton.setOnClickListener(v -> {
            int current = viewPager.getCurrentItem();
            viewPager.setCurrentItem(Math.max(0, current - 1));
        });
        rightImageButton.setOnClickListener(v -> {
            int current = viewPager.getCurrentItem();
            viewPager.setCurrentItem(Math.min(themes.length - 1, current + 1));
        });

        pageIndicatorView.setCount(themes.length);
        // Tapping a dot jumps straight to that page.
        pageIndicatorView.setClickListener(index -> viewPager.setCurrentItem(index));
        // The first page is styled here directly rather than left to the page-change listener; the
        // left arrow starts hidden because page 0 has no previous page.
        viewPager.setCurrentItem(0);
        setLabel(themes, textView, 0);
        setIndicatorColors(themes, pageIndicatorView, 0);
        tintButton(themes, leftImageButton, 0);
        tintButton(themes, rightImageButton, 0);
        leftImageButton.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * mutate gives this button its own drawable state, so the colour filter does not spread to
     * other views using the same drawable; SRC_ATOP tints only the icon's drawn pixels.
     */
    void tintButton(Theme[] themes, ImageButton imageButton, int position) {
        Theme theme = themes[position];
        Context context = getContext();
        imageButton.getDrawable().mutate().setColorFilter(
                ContextCompat.getColor(context, theme.selectedTextColorResourceId),
                PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Themes with a white or black icon get their name wrapped in a template string; any other
     * ThemeIcon value reaches ObjectUtils.check(false). The text colour follows the theme's
     * selected text colour.
     */
    void setLabel(Theme[] themes, TextView textView, int position) {
        Theme theme = themes[position];
        ThemeIcon themeIcon = theme.themeIcon;
        if (themeIcon == ThemeIcon.None) {
            textView.setText(theme.stringResourceId);
        } else if (themeIcon == ThemeIcon.White) {
            String color = getString(theme.stringResourceId);
            String text = getString(R.string.theme_white_icon_template, color);
            textView.setText(text);
        } else if (themeIcon == ThemeIcon.Black) {
            String color = getString(theme.stringResourceId);
            String text = getString(R.string.theme_black_icon_template, color);
            textView.setText(text);
        } else {
            ObjectUtils.check(false);
        }

        Context context = getContext();
        @ColorInt int textColor = ContextCompat.getColor(context, theme.selectedTextColorResourceId);
        textView.setTextColor(textColor);
    }

    /**
     * The selected dot uses the theme's selected text colour and the others its normal tab colour;
     * setSelection moves the highlight to position.
     */
    void setIndicatorColors(Theme[] themes, PageIndicatorView pageIndicatorView, int position) {
        Theme theme = themes[position];
        Context context = getContext();
        @ColorInt int selectedColor = ContextCompat.getColor(context, theme.selectedTextColorResourceId);
        @ColorInt int unselectedColor = ContextCompat.getColor(context, theme.normalTabColorResourceId);
        pageIndicatorView.setSelectedColor(selectedColor);
        pageIndicatorView.setUnselectedColor(unselectedColor);
        pageIndicatorView.setSelection(position);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, when the dialog's window exists, sizing the window to wrap its
        // content in both directions.
        Dialog dialog = getDialog();
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before the dialog's content is set, which DialogFragment does
        // after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
