/*
 * Shows a title-less dialog with a ViewPager of images, each paired with a caption string, plus
 * previous/next buttons and a page indicator. newInstance stores the two parallel id lists in the
 * arguments, and onCreate reads them back and checks that their lengths match. onCreateView then
 * builds the view through createView. Later page changes go to PageChangeListener, which receives
 * this fragment and the text, indicator and button views.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.milo.postNotes.R;
import com.rd.PageIndicatorView;
import com.melsavo.wenote.Theme;
import com.melsavo.wenote.ObjectUtils;

import java.util.ArrayList;

public class ImagePagerDialogFragment extends DialogFragment {
    /**
     * Reads imageResourceIds and stringResourceIds, which onCreate sets before the framework calls
     * onCreateView.
     */
    private View createView(LayoutInflater inflater, ViewGroup container) {
        View dialogView = inflater.inflate(R.layout.generic_demo_dialog_fragment, container, false);

        ImageButton previousImageButton = dialogView.findViewById(R.id.left_image_button);
        ImageButton nextImageButton = dialogView.findViewById(R.id.right_image_button);
        final TextView textView = dialogView.findViewById(R.id.text_view);
        final ViewPager viewPager = dialogView.findViewById(R.id.view_pager);
        final PageIndicatorView pageIndicatorView = dialogView.findViewById(R.id.page_indicator_view);

        ObjectUtils.setTypefaceRecursive(textView, ObjectUtils.robotoRegular);

        viewPager.setAdapter(new ImagePagerAdapter(getChildFragmentManager(), imageResourceIds));
        viewPager.addOnPageChangeListener(new PageChangeListener(this, textView, pageIndicatorView, previousImageButton, nextImageButton));
        // Clamped at the first page: from page 0 the target stays 0 instead of becoming -1.
        previousImageButton.setOnClickListener((view) -> viewPager.setCurrentItem(
                Math.max(0, viewPager.getCurrentItem() - 1)));
        // Clamped at the last page: with 3 images, from page 2 min(2, 3) keeps it on page 2.
        nextImageButton.setOnClickListener((view) -> viewPager.setCurrentItem(
                Math.min(imageResourceIds.size() - 1, viewPager.getCurrentItem() + 1)));

        pageIndicatorView.setCount(imageResourceIds.size());
        pageIndicatorView.setClickListener((position) -> {
            viewPager.setCurrentItem(position);
        });

        // The text, indicator and buttons for page 0 are set directly here rather than through the
        // page-change listener.
        int index = 0;
        viewPager.setCurrentItem(index);
        bindText(textView, index);
        bindIndicator(pageIndicatorView, index);
        tintButton(previousImageButton, index);
        tintButton(nextImageButton, index);

        // The dialog opens on the first page, so there is no earlier page; with one image there is
        // no later page either.
        previousImageButton.setVisibility(View.INVISIBLE);
        if (imageResourceIds.size() <= 1) {
            nextImageButton.setVisibility(View.INVISIBLE);
        }

        return dialogView;
    }


    public static ImagePagerDialogFragment newInstance(
            ArrayList<Integer> imageResourceIds,
            ArrayList<Integer> stringResourceIds) {
        ImagePagerDialogFragment imagePagerDialogFragment = new ImagePagerDialogFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("INTENT_EXTRA_IMAGE_RESOURCE_IDS", imageResourceIds);
        args.putIntegerArrayList("INTENT_EXTRA_STRING_RESOURCE_IDS", stringResourceIds);
        imagePagerDialogFragment.setArguments(args);
        return imagePagerDialogFragment;
    }

    /**
     * Tints the icon with the White theme's selected text colour, and position is not used.
     * mutate() gives this drawable its own state, so the colour filter does not reach other
     * drawables loaded from the same resource.
     */
    void tintButton(ImageButton imageButton, int position) {
        Theme theme = Theme.White;

        Context context = getContext();
        imageButton.getDrawable().mutate().setColorFilter(
                ContextCompat.getColor(context, theme.selectedTextColorResourceId),
                PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * position indexes stringResourceIds, whose Integer entries unbox to string resource ids for
     * setText(int).
     */
    void bindText(TextView textView, int position) {
        Theme theme = Theme.White;

        textView.setText(stringResourceIds.get(position));
        textView.setTextColor(ContextCompat.getColor(getContext(), theme.selectedTextColorResourceId));
    }

    /**
     * Colours the indicator from the White theme and marks the given page as selected.
     */
    void bindIndicator(PageIndicatorView pageIndicatorView, int position) {
        Theme theme = Theme.White;

        Context context = getContext();
        int selectedTextColor = ContextCompat.getColor(context, theme.selectedTextColorResourceId);
        int normalTextColor = ContextCompat.getColor(context, theme.normalTabColorResourceId);
        pageIndicatorView.setSelectedColor(selectedTextColor);
        pageIndicatorView.setUnselectedColor(normalTextColor);
        pageIndicatorView.setSelection(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        // Sizes the window to wrap its content each time the dialog resumes.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return this.createView(inflater, container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        this.imageResourceIds = args.getIntegerArrayList("INTENT_EXTRA_IMAGE_RESOURCE_IDS");
        this.stringResourceIds = args.getIntegerArrayList("INTENT_EXTRA_STRING_RESOURCE_IDS");
        // Enforces the pairing rule: the caption for page i is stringResourceIds[i], so both lists
        // must have the same length.
        ObjectUtils.check(this.imageResourceIds.size() == this.stringResourceIds.size());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the window title; requestFeature must run before content is set, and dialog
        // creation comes before that.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Image ids in page order; their count also sizes the adapter, the indicator and the
     * next-button clamp.
     */
    ArrayList<Integer> imageResourceIds;
    private ArrayList<Integer> stringResourceIds;
}
