package com.melsavo.wenote;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs its callback after the next layout pass of the view, then removes itself, so the callback
 * runs once.
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View view;
    private final ObjectUtils.Callback callback;

    LayoutListener(View view, ObjectUtils.Callback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        // Removed before the callback runs, so a layout the callback itself triggers does not call
        // it again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        callback.call();
    }
}
