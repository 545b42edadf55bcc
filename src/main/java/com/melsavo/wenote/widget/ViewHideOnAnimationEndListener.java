/*
 * Animator listener that, when the animation ends with keepVisible false, hides the configure
 * activity's searchToolbar with View.GONE; with keepVisible true the end event leaves the
 * toolbar's visibility unchanged.
 */
package com.melsavo.wenote.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ViewHideOnAnimationEndListener extends AnimatorListenerAdapter {
    final StickyNoteAppWidgetConfigureFragmentActivity activity;
    final boolean keepVisible;

    ViewHideOnAnimationEndListener(StickyNoteAppWidgetConfigureFragmentActivity activity, boolean keepVisible) {
        this.activity = activity;
        this.keepVisible = keepVisible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!keepVisible) {
            super.onAnimationEnd(animation);
            activity.searchToolbar.setVisibility(View.GONE);
        }
    }
}
