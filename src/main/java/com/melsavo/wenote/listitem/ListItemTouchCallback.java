package com.melsavo.wenote.listitem;

import a.g.j.A;

import android.graphics.Canvas;

import androidx.recyclerview.widget.B;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.a.a.a.b_2;
import c.a.a.a.f_2;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.message.MessageAdapter;
import com.melsavo.wenote.staggered.PaddingSectionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Offers moves and swipes to its listeners in the order given to the constructor.
 */
public class ListItemTouchCallback extends B.a_2 {
    private boolean longPressDragEnabled = true;
    private final List<ItemMoveListener> moveListeners;

    private final boolean notifyOnRelease;

    public ListItemTouchCallback(boolean notifyOnRelease, ItemMoveListener... itemMoveListeners) {
        // With no listeners, moves are still accepted but no one is told.
        moveListeners = new ArrayList<>(Arrays.asList(itemMoveListeners));
        this.notifyOnRelease = notifyOnRelease;
    }

    @Override
    public boolean b() {
        return false;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    @Override
    public boolean c() {
        return longPressDragEnabled;
    }

    @Override
    public int c(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        int viewType = viewHolder.j();
        // Only view types for which f_2.h returns 2 may move; all others get no flags.
        if (f_2.h(viewType) != 2) {
            return B.a_2.d(0, 0);
        }

        f_2 adapter = (f_2) recyclerView.getAdapter();
        int position = viewHolder.h();
        int itemCount = adapter.a();
        // A stale position is logged and treated as fixed instead of being looked up.
        if (position < 0 || position >= itemCount) {
            String name = "getMovementFlags";
            String key = "fatal";
            String value = position + ">=" + itemCount;
            ObjectUtils.logEvent(name, key, value);
            return B.a_2.d(0, 0);
        }

        b_2 section = adapter.f(position);
        // Items of these sections stay in place.
        if (section instanceof MessageAdapter || section instanceof PaddingSectionAdapter) {
            return B.a_2.d(0, 0);
        }

        RecyclerView.i manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            // Drag in every direction, no swipe.
            return B.a_2.d(15, 0);
        } else if (manager instanceof LinearLayoutManager) {
            // Drag vertically, swipe horizontally.
            return B.a_2.d(3, 48);
        } else {
            // Any other layout manager is treated like a grid.
            return B.a_2.d(15, 0);
        }
    }

    @Override
    public void a(Canvas canvas, RecyclerView recyclerView, RecyclerView.w viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.a(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        // 1 is swiping, 2 is dragging.
        if (actionState == 1) {
            // Fades with distance: a width of 400 and dX of -100 give alpha 0.75, and a full-width
            // swipe gives 0.
            float width = viewHolder.b_4.getWidth();
            float alpha = 1.0f - Math.abs(dX) / width;
            viewHolder.b_4.setAlpha(alpha);
            viewHolder.b_4.setTranslationX(dX);
        } else if (actionState == 2) {
            if (isCurrentlyActive) {
                // While the item is held, A.a gets 4dp once it has moved, or at once when
                // notifyOnRelease is set.
                if (notifyOnRelease || 0 != dY || 0 != dX)
                    A.a(viewHolder.b_4, ObjectUtils.dpToPixels(4));
            } else {
                // After release, A.a is reset to 0 only once the item is back at its origin.
                if (0 == dY && 0 == dX)
                    A.a(viewHolder.b_4, 0f);
            }
        }
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.w source, RecyclerView.w target) {
        // Items of different view types never swap.
        if (source.j() != target.j()) {
            return false;
        }

        int sourcePosition = source.h();
        int targetPosition = target.h();
        // The first listener that returns true ends the loop; the move is accepted either way.
        for (ItemMoveListener listener : moveListeners) {
            if (listener.onItemMove(sourcePosition, targetPosition)) {
                break;
            }
        }
        return true;
    }

    @Override
    public void b(RecyclerView.w viewHolder, int direction) {
        for (ItemMoveListener listener : moveListeners) {
            // The direction is ignored, and every listener sees the swipe.
            listener.onItemSwiped(viewHolder.h());
        }
    }

    @Override
    public void a(RecyclerView.w viewHolder, int actionState) {
        // onClear runs before super for any non-zero action state.
        if (0 != actionState && viewHolder instanceof SwipeStateListener) {
            SwipeStateListener swipeStateListener = (SwipeStateListener) viewHolder;
            swipeStateListener.onClear();
        }

        super.a(viewHolder, actionState);
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        super.a(recyclerView, viewHolder);
        // After super returns, undoes the swipe fade and the A.a value set while dragging, then
        // onSelected runs.
        viewHolder.b_4.setAlpha(1.0f);
        A.a(viewHolder.b_4, 0f);

        if (viewHolder instanceof SwipeStateListener) {
            SwipeStateListener swipeStateListener = (SwipeStateListener) viewHolder;
            swipeStateListener.onSelected();
        }
    }
}
