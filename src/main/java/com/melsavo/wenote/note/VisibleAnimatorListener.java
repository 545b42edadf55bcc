/*
 * Animator listener that clears any view animation from a recording item and makes the item
 * visible when the animation ends; the other callbacks do nothing.
 */
package com.melsavo.wenote.note;

import android.animation.Animator;
import android.view.View;

import com.melsavo.wenote.recording.RecordingItemView;

class VisibleAnimatorListener implements Animator.AnimatorListener {

    final NewNoteFragment owner;
    final RecordingItemView view;

    VisibleAnimatorListener(NewNoteFragment owner, RecordingItemView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Visibility is set only at the end, so the item keeps its earlier visibility throughout
        // the animation.
        this.view.clearAnimation();
        this.view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
