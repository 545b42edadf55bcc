/*
 * Animation callback that makes its view VISIBLE when the animation ends, the counterpart of
 * HideAnimationListener; start and repeat events do nothing, so visibility changes only once the
 * animation has finished.
 */
package com.melsavo.wenote.password;

import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.NonNull;

class ShowAnimationListener implements Animation.AnimationListener {

    @NonNull
    final SetupPasswordDialogFragment fragment;

    @NonNull
    final View view;

    ShowAnimationListener(@NonNull SetupPasswordDialogFragment fragment,
                          @NonNull View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
