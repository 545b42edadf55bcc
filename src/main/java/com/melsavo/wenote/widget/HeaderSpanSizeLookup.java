/*
 * Tells a grid layout how many columns each list position covers: rows whose adapter view type is
 * 2 take a single column, and every other row stretches across the whole grid.
 */
package com.melsavo.wenote.widget;

import androidx.recyclerview.widget.GridLayoutManager;

class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        final StickyNoteNoteListFragment adapter;
        final GridLayoutManager layoutManager;

        HeaderSpanSizeLookup(StickyNoteNoteListFragment adapter_, GridLayoutManager layoutManager_) {
            adapter = adapter_;
            layoutManager = layoutManager_;
        }

        @Override
        public int getSpanSize(int position) {
            if (adapter.adapter.getItemViewType(position) != 2) {
                // The span count is read on each call, so with 3 columns a non-type-2 row returns
                // 3.
                return layoutManager.getSpanCount();
            } else {
                return 1;
            }
        }
    }
