package com.melsavo.wenote.trash;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.note.NoteSection;

class TrashSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    final TrashFragment fragment;
    final GridLayoutManager layoutManager;

    TrashSpanSizeLookup(TrashFragment fragment, GridLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    /**
     * Rows of type 2 inside a NoteSection take one span, and every other row gets
     * layoutManager.getSpanCount().
     */
    @Override
    public int getSpanSize(int position) {
        try {
            if (this.fragment.adapter.getSectionForPosition(position) instanceof NoteSection) {
                // Items of view type 2 in a note section take a single span.
                if (this.fragment.adapter.getSectionItemViewType(position) == 2) {
                    return 1;
                } else {
                    return layoutManager.getSpanCount();
                }
            } else {
                return layoutManager.getSpanCount();
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e("TrashFragment", "", e);
            ObjectUtils.logEvent("TrashFragment", "getSpanSize", "fatal");
        }
        return 1;
    }
}
