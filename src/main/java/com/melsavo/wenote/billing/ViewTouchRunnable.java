package com.melsavo.wenote.billing;

import android.view.View;

/**
 * Runs when a description has finished collapsing. The collapse leaves the view at height 0, so it
 * is hidden here; the next expand measures it again and makes it visible.
 */
class ViewTouchRunnable
        implements Runnable {
    final View view;

    ViewTouchRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.GONE);
    }
}
