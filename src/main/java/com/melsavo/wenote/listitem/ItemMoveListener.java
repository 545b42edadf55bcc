/*
 * Receives row moves and swipes from ListItemTouchCallback; a true onItemMove result stops any
 * later listeners.
 */
package com.melsavo.wenote.listitem;

public interface ItemMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemSwiped(int position);
}
