/*
 * Animator listener that hides a recording item and removes it from the owning fragment's
 * recording layout when the animation ends; the start, cancel and repeat callbacks do nothing.
 */
package com.melsavo.wenote.note;

import android.animation.Animator;
import android.view.View;

import com.melsavo.wenote.recording.RecordingItemView;

class HideAndRemoveAnimatorListener implements Animator.AnimatorListener {

    final NewNoteFragment owner;
    final RecordingItemView view;

    HideAndRemoveAnimatorListener(NewNoteFragment owner, RecordingItemView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.view.clearAnimation();
        this.view.setVisibility(View.GONE);
        // Removal waits for the end callback, so the item stays on screen until the animation
        // finishes.
        owner.recordingLinearLayout.removeView(this.view);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
