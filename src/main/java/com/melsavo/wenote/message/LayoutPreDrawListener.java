/*
 * Performs the same full-span step as HolderPreDrawListener, for a view passed in explicitly.
 * MessageAdapter adds it during binding when the configured layout has just become StaggeredGrid.
 * It runs once before the next draw, then unregisters itself, and it always returns true so that
 * the frame is drawn.
 */
package com.melsavo.wenote.message;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melsavo.wenote.WeNoteOptions;

class LayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final MessageAdapter adapter;
    final View view;
    final MessageAdapter.MessageViewHolder holder;

    LayoutPreDrawListener(MessageAdapter adapter, View view, MessageAdapter.MessageViewHolder holder) {
        this.adapter = adapter;
        this.view = view;
        this.holder = holder;
    }

    @Override
    public boolean onPreDraw() {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // If the params are not staggered yet, holder.layout stays unchanged, so a later bind
        // still sees a change and adds another listener.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams2 = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            layoutParams2.setFullSpan(true);
            view.setLayoutParams(layoutParams2);
            adapter.listener.onLayoutChanged();
            holder.layout = WeNoteOptions.INSTANCE.getLayout(adapter.layoutType);
        }
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
