/*
 * Tells the dashboard's GridLayoutManager how many columns each adapter position takes. It asks
 * the fragment's sectioned adapter which section and item type a position belongs to. Only item
 * rows inside a NoteSection get a single column, and every other row gets the full span count. A
 * position the adapter can't resolve is logged and reported, and falls back to one column.
 */
package com.melsavo.wenote.note;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;

import com.melsavo.wenote.ObjectUtils;

class DashboardSpanSizeLookupAlt
        extends GridLayoutManager.SpanSizeLookup
{
    final DashboardFragment fragment;
    final GridLayoutManager layoutManager;

    DashboardSpanSizeLookupAlt(DashboardFragment fragment,
            GridLayoutManager layoutManager)
    {
        super();
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position)
    {
        try {
            // The adapter is read through the fragment on every call, so the lookup always follows
            // the fragment's current adapter.
            Section sectionState = fragment.adapter.getSectionForPosition(position);
            if (sectionState instanceof NoteSection) {
                int sectionItemType = fragment.adapter.getSectionItemViewType(position);
                // Note items take a single span; everything else spans the full row.
                if (sectionItemType == 2) {
                    return 1;
                } else {
                    return layoutManager.getSpanCount();
                }

            } else {
                return layoutManager.getSpanCount();
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e("DashboardFragment", "", e);
            ObjectUtils.logEvent("DashboardFragment", "getSpanSize", "fatal");
            return 1;
        }
    }
}
