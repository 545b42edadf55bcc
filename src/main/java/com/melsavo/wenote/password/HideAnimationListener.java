/*
 * Animation callback that sets its view to INVISIBLE when the animation ends, leaving it hidden
 * after the animation finishes; start and repeat events do nothing.
 */
package com.melsavo.wenote.password;

import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.NonNull;

class HideAnimationListener implements Animation.AnimationListener {

    @NonNull
    final SetupPasswordDialogFragment fragment;

    @NonNull
    final View view;

    HideAnimationListener(@NonNull SetupPasswordDialogFragment fragment,
                          @NonNull View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE, unlike GONE, keeps the view's space in the layout, so neighbouring views do
        // not shift.
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
