/*
 * Chains the ripple's scale animations. Each time one ends while the background is still rippling,
 * it reads the amplitude source and raises the peak seen so far, which never goes down. It
 * computes a new scale from the amplitude and that peak, then starts a fresh AnimatorSet from the
 * current scale to the new one. The fresh set copies the interpolator and every listener, this one
 * included, so the chain continues until isRippling turns false.
 */
package com.melsavo.wenote.recording;

import android.animation.Animator;
import android.animation.AnimatorSet;

class RippleAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        if (background.isRippling()) {
            int amplitude = background.listener.getAmplitude();
            background.maxAmplitude = Math.max(background.maxAmplitude, amplitude);
            float newScale = RippleBackground.computeScale(
                    amplitude,
                    background.maxAmplitude,
                    background.scale);
            AnimatorSet next = new AnimatorSet();
            next.setInterpolator(background.animatorSet.getInterpolator());
            for (Animator.AnimatorListener l : background.animatorSet.getListeners()) {
                next.addListener(l);
            }
            background.animatorSet = next;
            background.animatorSet.playTogether(
                    RippleBackground.createScaleAnimators(
                            background.rippleView,
                            background.currentScale,
                            newScale,
                            background.duration));
            // Stored so that the next step starts where this one ends, with no jump in scale.
            background.currentScale = newScale;
            background.animatorSet.start();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}

    final RippleBackground background;

    RippleAnimatorListener(RippleBackground background) {
        this.background = background;
    }
}
