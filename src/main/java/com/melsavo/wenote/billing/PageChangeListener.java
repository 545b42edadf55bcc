/*
 * Keeps the controls of an ImagePagerDialogFragment in step with its pager: when a page is
 * selected it asks the owner to restyle the title, indicator and both arrows for that position,
 * shows or hides the arrows at either end, and logs the selection. Scroll callbacks are ignored.
 */
package com.melsavo.wenote.billing;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.melsavo.wenote.ObjectUtils;

class PageChangeListener
        implements ViewPager.OnPageChangeListener {
    final PageIndicatorView indicatorView;
    final TextView titleView;
    final ImagePagerDialogFragment owner;
    final ImageButton previousButton;
    final ImageButton nextButton;

    PageChangeListener(
            ImagePagerDialogFragment owner,
            TextView titleView,
            PageIndicatorView indicatorView,
            ImageButton previousButton,
            ImageButton nextButton) {
        this.owner = owner;
        this.titleView = titleView;
        this.indicatorView = indicatorView;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        this.owner.bindText(titleView, position);
        this.owner.bindIndicator(indicatorView, position);
        this.owner.tintButton(previousButton, position);
        this.owner.tintButton(nextButton, position);
        // Position 0 hides the previous arrow and the last index, imageResourceIds.size() - 1,
        // hides the next one; with 5 images, position 4 shows only the previous arrow and
        // positions 1 to 3 show both.
        if (position <= 0) {
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else if (position >= (this.owner.imageResourceIds.size() - 1)) {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }

        ObjectUtils.logEvent("GenericDemoDialogFragment", "onPageSelected", Integer.toString(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
