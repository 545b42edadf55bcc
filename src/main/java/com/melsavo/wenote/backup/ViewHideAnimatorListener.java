/*
 * Hides the activity's search toolbar when a hide animation ends. The visible flag tells a hide
 * animation (false) from a show animation (true).
 */
package com.melsavo.wenote.backup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ViewHideAnimatorListener extends AnimatorListenerAdapter {

    final BackupViewFragmentActivity activity;
    final boolean visible;

    ViewHideAnimatorListener(BackupViewFragmentActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A show animation (visible true) does nothing at its end. Only a hide animation sets the
        // toolbar to GONE.
        if (!visible) {
            super.onAnimationEnd(animation);
            activity.searchToolbar.setVisibility(View.GONE);
        }
    }
}
