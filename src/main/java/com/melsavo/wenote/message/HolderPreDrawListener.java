/*
 * One-shot pre-draw hook that each MessageViewHolder registers when it is built. If the item view
 * sits in a staggered grid, it makes the item span every column, tells the adapter's listener the
 * layout changed, and records the current layout on the holder. It then removes itself and lets
 * the draw go ahead.
 */
package com.melsavo.wenote.message;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melsavo.wenote.WeNoteOptions;

class HolderPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final MessageAdapter.MessageViewHolder holder;
    final MessageAdapter adapter;

    HolderPreDrawListener(MessageAdapter.MessageViewHolder holder,
                          MessageAdapter adapter) {

        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public boolean onPreDraw() {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // The params are only the staggered kind once the view is laid out under a
        // StaggeredGridLayoutManager; otherwise nothing changes.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams2 = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            layoutParams2.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams2);
            adapter.listener.onLayoutChanged();
            holder.layout = WeNoteOptions.INSTANCE.getLayout(adapter.layoutType);
        }
        // The listener is removed on both branches, so this runs at most once per holder.
        holder.itemView.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
