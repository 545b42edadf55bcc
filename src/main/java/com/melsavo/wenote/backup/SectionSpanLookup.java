package com.melsavo.wenote.backup;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Span sizes for the backup grid. The view type is read through fragment.adapter on every call, so
 * it follows whatever adapter the fragment holds.
 */
class SectionSpanLookup extends GridLayoutManager.c_2 {
            final BackupViewFragment fragment;
            final GridLayoutManager manager;

            SectionSpanLookup(BackupViewFragment fragment, GridLayoutManager manager) {
            this.fragment = fragment;
            this.manager = manager;
        }

            @Override
            public int a(int position) {
            int adapterIndex = fragment.adapter.g(position);

            // View type 2 takes a single span; every other type spans the whole row.
            if (adapterIndex != 2) {
                return this.manager.N();
            }

            return 1;
        }
        }
