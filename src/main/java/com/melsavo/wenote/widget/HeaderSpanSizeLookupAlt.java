/*
 * Tells a grid layout how many columns each list position covers: rows whose adapter view type is
 * 2 take one column, and every other row spans the full grid.
 */
package com.melsavo.wenote.widget;

import androidx.recyclerview.widget.GridLayoutManager;

class HeaderSpanSizeLookupAlt extends GridLayoutManager.SpanSizeLookup {

    final StickyNoteNoteListFragment adapter;
    final GridLayoutManager layoutManager;

    HeaderSpanSizeLookupAlt(StickyNoteNoteListFragment adapter_, GridLayoutManager layoutManager_) {
        adapter = adapter_;
        layoutManager = layoutManager_;
    }

    @Override
    public int getSpanSize(int position) {
        if (adapter.adapter.getItemViewType(position) != 2) {
            // Read on each call, so a grid of 4 columns gives 4 here.
            return layoutManager.getSpanCount();
        } else {
            return 1;
        }
    }
}
