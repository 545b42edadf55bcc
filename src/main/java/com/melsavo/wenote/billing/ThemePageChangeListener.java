/*
 * Drives the theme demo pager: on each page selection it asks the owning GenericDemoDialogFragment
 * to refresh the title, indicator colors and both arrow tints for the theme at that position, then
 * shows only the arrows that lead to another page and logs the position. Scroll progress and
 * scroll state changes are ignored.
 */
package com.melsavo.wenote.billing;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.melsavo.wenote.Theme;

import static com.melsavo.wenote.ObjectUtils.logEvent;

class ThemePageChangeListener implements ViewPager.OnPageChangeListener {
    final GenericDemoDialogFragment owner;
    final Theme themes[];
    final TextView titleView;
    final PageIndicatorView pageIndicator;
    final ImageButton previousButton;
    final ImageButton nextButton;

    ThemePageChangeListener(GenericDemoDialogFragment owner, Theme themes[], TextView titleView, PageIndicatorView pageIndicator, ImageButton previousButton, ImageButton nextButton) {
        this.owner = owner;
        this.themes = themes;
        this.titleView = titleView;
        this.pageIndicator = pageIndicator;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing.
    }

    @Override
    public void onPageSelected(int position) {
        owner.setLabel(themes, titleView, position);
        owner.setIndicatorColors(themes, pageIndicator, position);
        owner.tintButton(themes, previousButton, position);
        owner.tintButton(themes, nextButton, position);

        // With a single theme, position 0 takes this first branch, so the next arrow stays
        // visible.
        if (position <= 0) {
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else if (position >= themes.length - 1) {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }

        // Logged under the ThemeDemoDialogFragment name, with the position as text.
        logEvent("ThemeDemoDialogFragment", "onPageSelected", Integer.toString(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing.
    }
}
