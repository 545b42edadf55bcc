/*
 * Supplies per-position column widths for the plain Grid layout of SearchFragment. It pairs one
 * GridLayoutManager with the fragment whose sectioned adapter it queries, and it is replaced
 * together with the manager whenever the column count or layout changes. It must not outlive
 * either of them.
 */
package com.melsavo.wenote.search;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;

import com.melsavo.wenote.ObjectUtils;

class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    /**
     * The manager whose span count gives the full-row width; passing it in ties each lookup to
     * exactly one manager.
     */
    final GridLayoutManager layoutManager;
    final SearchFragment fragment;

    GridSpanSizeLookup(SearchFragment fragment, GridLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager =  layoutManager;
    }

    /**
     * Returns 1 span when fragment.adapter.getSectionItemViewType(position) is 2, otherwise
     * layoutManager.getSpanCount(). An IndexOutOfBoundsException is logged and answered with 1 so
     * layout continues.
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
