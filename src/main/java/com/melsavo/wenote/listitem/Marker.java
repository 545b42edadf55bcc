package com.melsavo.wenote.listitem;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts a drag of a list row; implemented by the screens that own an ItemTouchHelper.
 */
public interface Marker {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
