/*
 * Tells a GridLayoutManager how many columns each position of SearchFragment's sectioned adapter
 * takes in the compact grid layout. SearchFragment installs it only for the CompactGrid layout and
 * creates a new one whenever it builds a new manager. Each call reads fragment.adapter at layout
 * time, so the adapter must already be created.
 */
package com.melsavo.wenote.search;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;

import com.melsavo.wenote.ObjectUtils;

class CompactGridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    /**
     * Its getSpanCount() is the full-row width given to every item whose section view type is not
     * 2.
     */
    final GridLayoutManager layoutManager;
    final SearchFragment fragment;

    CompactGridSpanSizeLookup(SearchFragment fragment, GridLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager =  layoutManager;
    }

    /**
     * Same rule as GridSpanSizeLookup: 1 span when getSectionItemViewType(position) is 2,
     * otherwise getSpanCount(). A stale position is logged and answered with 1.
     */
    @Override
    public int getSpanSize(int position) {
        try {
            return 2 == fragment.adapter.getSectionItemViewType(position) ? 1 : layoutManager.getSpanCount();
        } catch (IndexOutOfBoundsException exception) {
            Log.e("SearchFragment", "", exception);
            ObjectUtils.logEvent("SearchFragment", "getSpanSize", "fatal");
            return 1;
        }
    }
}
