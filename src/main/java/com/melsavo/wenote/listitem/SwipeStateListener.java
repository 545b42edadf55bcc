package com.melsavo.wenote.listitem;

/**
 * ListItemTouchCallback calls onClear for a non-zero action state, and onSelected after restoring
 * the view.
 */
public interface SwipeStateListener {
    void onSelected();

    void onClear();
}
