package com.melsavo.wenote.billing;

import android.view.animation.Animation;

/**
 * Listens to the flipper's slide-in animation. Once the main screen has slid back in, the selected
 * row is brought into view again.
 */
class SlideInAnimationListener
        implements Animation.AnimationListener {
    final ShopDialogFragment owner;

    SlideInAnimationListener(ShopDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Do nothing.
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.scrollSelectedRowIntoView();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Do nothing.
    }
}
