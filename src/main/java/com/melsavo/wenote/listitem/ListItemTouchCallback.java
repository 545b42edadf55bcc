/*
 * Drives drag-to-reorder as the ItemTouchHelper callback for a RecyclerView whose adapter is a
 * SectionedRecyclerViewAdapter. getMovementFlags allows movement only for item rows outside
 * message and padding sections, and picks the directions from the layout manager. onMove passes
 * the adapter positions to the registered ItemMoveListeners, and onChildDraw fades swiped rows and
 * raises dragged ones. onSelectedChanged and clearView bracket each gesture by calling onClear and
 * onSelected on holders that implement SwipeStateListener.
 */
package com.melsavo.wenote.listitem;

import androidx.core.view.ViewCompat;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.message.MessageAdapter;
import com.melsavo.wenote.staggered.PaddingSectionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListItemTouchCallback extends ItemTouchHelper.Callback {
    private boolean longPressDragEnabled = true;
    /**
     * Copied from the varargs array at construction and iterated in order by onMove and onSwiped.
     */
    private final List<ItemMoveListener> moveListeners;

    /**
     * When true, a held row is raised as soon as the drag starts rather than only after it moves.
     */
    private final boolean notifyOnRelease;

    public ListItemTouchCallback(boolean notifyOnRelease, ItemMoveListener... itemMoveListeners) {
        // With no listeners the list is empty, and moves are still accepted.
        moveListeners = new ArrayList<>(Arrays.asList(itemMoveListeners));
        this.notifyOnRelease = notifyOnRelease;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Returning false keeps ItemTouchHelper from starting swipes from touch events on its own.
        return false;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    /**
     * Turns long-press dragging on or off, as setLongPressDragEnabled does.
     */
    public void setEnabled(boolean enabled) {
        setLongPressDragEnabled(enabled);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int viewType = viewHolder.getItemViewType();
        // Only view types that map to section view type 2 (items) may move; all others get no flags.
        if (SectionedRecyclerViewAdapter.getSectionItemViewTypeForAdapterViewType(viewType) != 2) {
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }

        // The cast assumes the RecyclerView's adapter is a SectionedRecyclerViewAdapter.
        SectionedRecyclerViewAdapter adapter = (SectionedRecyclerViewAdapter) recyclerView.getAdapter();
        int position = viewHolder.getAdapterPosition();
        int itemCount = adapter.getItemCount();
        // A stale holder can report -1 or a position past the end of a shrunken adapter. Such a
        // row gets no movement, and the case is logged with a value such as "-1>=10".
        if (position < 0 || position >= itemCount) {
            String name = "getMovementFlags";
            String key = "fatal";
            String value = position + ">=" + itemCount;
            ObjectUtils.logEvent(name, key, value);
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }

        Section section = adapter.getSectionForPosition(position);
        if (section instanceof MessageAdapter || section instanceof PaddingSectionAdapter) {
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so the grid test must come first;
        // otherwise grids would get the vertical-only flags.
        if (manager instanceof GridLayoutManager) {
            // Drag in every direction, no swipe.
            return ItemTouchHelper.Callback.makeMovementFlags(15, 0);
        } else if (manager instanceof LinearLayoutManager) {
            // Drag vertically, swipe horizontally.
            return ItemTouchHelper.Callback.makeMovementFlags(3, 48);
        } else {
            return ItemTouchHelper.Callback.makeMovementFlags(15, 0);
        }
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        // 1 is swiping, 2 is dragging.
        if (actionState == 1) {
            // Example: with a width of 400 and a dX of -100, alpha is 0.75; a full-width swipe
            // gives 0.
            float width = viewHolder.itemView.getWidth();
            float alpha = 1.0f - Math.abs(dX) / width;
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else if (actionState == 2) {
            if (isCurrentlyActive) {
                // While the item is held, the elevation gets 4dp once it has moved, or at once when
                // notifyOnRelease is set.
                if (notifyOnRelease || 0 != dY || 0 != dX)
                    ViewCompat.setElevation(viewHolder.itemView, ObjectUtils.dpToPixels(4));
            } else {
                // After release, the elevation is reset to 0 only once the item is back at its origin.
                if (0 == dY && 0 == dX)
                    ViewCompat.setElevation(viewHolder.itemView, 0f);
            }
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap; returning false leaves the dragged row where it
        // is for that target.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        int sourcePosition = source.getAdapterPosition();
        int targetPosition = target.getAdapterPosition();
        // Listeners are asked in order, and the first one that returns true ends the loop. The
        // result is true either way, so ItemTouchHelper treats the move as done.
        for (ItemMoveListener listener : moveListeners) {
            if (listener.onItemMove(sourcePosition, targetPosition)) {
                break;
            }
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        for (ItemMoveListener listener : moveListeners) {
            // Every listener gets the swiped position; unlike onMove, there is no early stop.
            listener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a nonzero actionState, meaning a drag or swipe has begun, leads to onClear on the
        // holder.
        if (0 != actionState && viewHolder instanceof SwipeStateListener) {
            SwipeStateListener swipeStateListener = (SwipeStateListener) viewHolder;
            swipeStateListener.onClear();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // After super returns, undoes the swipe fade and the elevation set while dragging, then
        // onSelected runs.
        viewHolder.itemView.setAlpha(1.0f);
        ViewCompat.setElevation(viewHolder.itemView, 0f);

        // Pairs with the onClear call made in onSelectedChanged.
        if (viewHolder instanceof SwipeStateListener) {
            SwipeStateListener swipeStateListener = (SwipeStateListener) viewHolder;
            swipeStateListener.onSelected();
        }
    }
}
