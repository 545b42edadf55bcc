/*
 * Supplies a GridLayoutManager with per-position column widths for the archive list, using the
 * fragment's adapter at call time. Rows of view type 2 inside a NoteSection get one column; all
 * other rows get the full span count.
 */
package com.melsavo.wenote.archive;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.note.NoteSection;

class ArchiveSpanSizeLookupAlt extends GridLayoutManager.SpanSizeLookup {

    final ArchiveFragment fragment;
    final GridLayoutManager layoutManager;

    ArchiveSpanSizeLookupAlt(ArchiveFragment fragment, GridLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // An IndexOutOfBoundsException from either adapter lookup is logged and reported, and that
        // row then takes a single column instead of failing.
        try {
            Object object = fragment.adapter.getSectionForPosition(position);
            if (!(object instanceof NoteSection)) {
                // The current span count is returned, so with 2 columns this row fills both.
                return layoutManager.getSpanCount();
            }

            // Only note items of a note section take a single span; everything else fills the row.
            int itemViewType = fragment.adapter.getSectionItemViewType(position);
            if (itemViewType != 2) {
                return layoutManager.getSpanCount();
            }
            return 1;
        }
        catch (IndexOutOfBoundsException e) {
            Log.e("ArchiveFragment", "", e);
            ObjectUtils.logEvent("ArchiveFragment", "getSpanSize", "fatal");
            return 1;
        }
    }
}
