package com.melsavo.wenote.attachment;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * The centred page is position 0, and -1 or 1 is a full page left or right. Pages on the right
 * fade and shrink in place, while pages on the left slide normally.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer
{
    @Override
    public void transformPage(@NonNull View view, float position)
    {
        int pageWidth = view.getWidth();

        if (position < -1)
        {
            // [-Infinity,-1)

            // This page is way off-screen to the left.
            view.setAlpha(0);
        }
        else if (position <= 0)
        {
            // [-1,0]

            // Use the default slide transition when moving to the left page
            view.setAlpha(1);
            // Reset because a page may still carry the offset and scale from the other branch.
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        }
        else if (position <= 1)
        {
            // (0,1]

            // Fade the page out.
            view.setAlpha(1 - position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between 0.75 and 1)
            float scaleFactor = 0.75f + (1 - Math.abs(position)) * 0.25f;
            // For example, at position 0.5 the alpha is 0.5, the scale 0.875 and the offset minus
            // half the page width.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
        else
        {
            // (1,+Infinity]

            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
