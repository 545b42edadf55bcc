package com.melsavo.wenote.backup;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Applies the same span rule as SectionSpanLookup, reading the view type from fragment.adapter on
 * every call.
 */
class SectionSpanLookupAlt extends GridLayoutManager.c_2 {
            final BackupViewFragment fragment;
            final GridLayoutManager manager;

    SectionSpanLookupAlt (BackupViewFragment fragment, GridLayoutManager manager) {
        this.fragment = fragment;
        this.manager = manager;
    }

            @Override
            public int a(int position) {
                int adapterIndex = this.fragment.adapter.g(position);

                // View type 2 takes a single span; every other type spans the whole row.
                if (adapterIndex != 2) {
                    return this.manager.N();
                }

                return 1;
            }
}
