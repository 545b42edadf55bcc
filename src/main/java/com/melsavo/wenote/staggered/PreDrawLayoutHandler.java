/*
 * Runs once before the next draw after a bound padding row finds the layout changed to the
 * staggered grid. It takes the same full-span steps as PreDrawHolderHandler: span all columns,
 * notify the listener and record the layout.
 */
package com.melsavo.wenote.staggered;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melsavo.wenote.WeNoteOptions;

class PreDrawLayoutHandler implements ViewTreeObserver.OnPreDrawListener {

    final PaddingSectionAdapter adapter;
    final View view;
    final PaddingSectionAdapter.PaddingViewHolder holder;

    PreDrawLayoutHandler(PaddingSectionAdapter adapter, View view, PaddingSectionAdapter.PaddingViewHolder holder) {
        this.adapter = adapter;
        this.view = view;
        this.holder = holder;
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

        // The listener removes itself whatever the layout, so each bind that registers it triggers
        // it once.
        view.getViewTreeObserver().removeOnPreDrawListener(this);

        // Returning true lets this frame draw.
        return true;
    }
}
