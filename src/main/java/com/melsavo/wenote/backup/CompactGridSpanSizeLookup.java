package com.melsavo.wenote.backup;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Applies the same span rule as GridSpanSizeLookup, reading the view type from fragment.adapter on
 * every call.
 */
class CompactGridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
            final BackupViewFragment fragment;
            final GridLayoutManager manager;

    CompactGridSpanSizeLookup (BackupViewFragment fragment, GridLayoutManager manager) {
        this.fragment = fragment;
        this.manager = manager;
    }

            @Override
            public int getSpanSize(int position) {
                int adapterIndex = this.fragment.adapter.getSectionItemViewType(position);

                // View type 2 takes a single span; every other type spans the whole row.
                if (adapterIndex != 2) {
                    return this.manager.getSpanCount();
                }

                return 1;
            }
}
