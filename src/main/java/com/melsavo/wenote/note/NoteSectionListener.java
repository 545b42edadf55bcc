package com.melsavo.wenote.note;

import android.view.View;

public interface NoteSectionListener {
    /**
     * Receives the dragged item's adapter position and the position it moved to.
     */
    void onItemsSwapped(int adapterPosition,
            int targetPosition);

    void onSectionClick(NoteSection section,
            View view,
            int position);

    void onSectionLongClick(NoteSection section,
            View view,
            int position);

    void onRefresh();
}
