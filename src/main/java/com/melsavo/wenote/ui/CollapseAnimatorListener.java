/*
 * Wraps another animator listener and forwards each callback to it, but when the animation ends it
 * first sets the target view's layout height to a stored value.
 */
package com.melsavo.wenote.ui;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

final class CollapseAnimatorListener implements Animator.AnimatorListener
{
    final Animator.AnimatorListener wrappedListener;
    final View view;
    final int height;

    CollapseAnimatorListener(Animator.AnimatorListener wrappedListener, View view, int height)
    {
        this.wrappedListener = wrappedListener;
        this.view = view;
        this.height = height;
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
        wrappedListener.onAnimationStart(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        view.clearAnimation();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);

        // The height is applied before the wrapped listener hears of the end. Posting the call
        // lets it run after the view has taken the new layout params.
        view.post(() -> wrappedListener.onAnimationEnd(animation));
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {
        wrappedListener.onAnimationCancel(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {
        wrappedListener.onAnimationRepeat(animation);
    }
}
