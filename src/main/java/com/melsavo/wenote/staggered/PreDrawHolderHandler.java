/*
 * Runs once before a new padding row is first drawn. In a staggered grid it makes the row span all
 * columns, notifies the listener and records the current layout on the holder.
 */
package com.melsavo.wenote.staggered;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melsavo.wenote.WeNoteOptions;

class PreDrawHolderHandler implements ViewTreeObserver.OnPreDrawListener {
    final PaddingSectionAdapter.PaddingViewHolder holder;
    final PaddingSectionAdapter adapter;
    final View view;

    PreDrawHolderHandler(PaddingSectionAdapter.PaddingViewHolder holder, PaddingSectionAdapter adapter, View view) {
        this.holder = holder;
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            // Let the padding item span all columns of the staggered grid.
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            params.setFullSpan(true);
            view.setLayoutParams(params);
            adapter.listener.onLayoutChanged();
            holder.layout = WeNoteOptions.INSTANCE.getLayout(adapter.layoutType);
        }

        // The listener removes itself whatever the layout, so it runs at most once per
        // registration.
        view.getViewTreeObserver().removeOnPreDrawListener(this);

        // Returning true lets this frame draw.
        return true;
    }
}
