/*
 * Tells a GridLayoutManager how many columns each position takes, using the view type from the
 * fragment's adapter: type 2 fills one column, and any other type fills the whole row.
 */
package com.melsavo.wenote.backup;

import androidx.recyclerview.widget.GridLayoutManager;

class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
            final BackupViewFragment fragment;
            final GridLayoutManager manager;

            GridSpanSizeLookup(BackupViewFragment fragment, GridLayoutManager manager) {
            this.fragment = fragment;
            this.manager = manager;
        }

            @Override
            public int getSpanSize(int position) {
            // The view type is read again on each call, so fragment.adapter must be assigned
            // before the grid lays out.
            int adapterIndex = fragment.adapter.getSectionItemViewType(position);

            // View type 2 takes a single span; every other type spans the whole row.
            if (adapterIndex != 2) {
                // With a span count of 3, for example, a non-2 row returns 3.
                return this.manager.getSpanCount();
            }

            return 1;
        }
        }
