package com.melsavo.wenote.note;

import android.view.View;

public interface NoteSectionListener {
    /**
     * Receives the dragged item's adapter position and the position it moved to.
     */
    void onItemsSwapped(int adapterPosition,
            int targetPosition);

    /**
     * A long press on a note card; the card's selection has already been toggled.
     */
    void onSectionItemLongClick(NoteSection section,
            View view,
            int position);

    /**
     * A plain tap on a note card; in drag (multi-select) mode the card's selection has already
     * been toggled.
     */
    void onSectionItemClick(NoteSection section,
            View view,
            int position);

    /**
     * A drag has ended and the card was let go.
     */
    void onRefresh();
}
