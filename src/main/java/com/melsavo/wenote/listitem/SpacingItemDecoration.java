/*
 * Sets the offsets of each row in a RecyclerView fed by a SectionedRecyclerViewAdapter. View type
 * 0 rows after the first get an 8dp gap above them. Item rows (type 2) in a GridLayoutManager get
 * a negative 4dp offset on their inner side or sides, mirrored when the layout runs right to left.
 * Each offset set that is not all zero is saved on the view as a tag, so a call made while the
 * view has no adapter position reuses it. Staggered grids and other layout managers get zero
 * offsets.
 */
package com.melsavo.wenote.listitem;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.note.NoteSection;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Pixel values are computed once, when the class loads, from 8dp and 4dp.
     */
    private final static int sectionSpacing = ObjectUtils.dpToPixelsInt(8.0f);
    private final static int itemSpacing = ObjectUtils.dpToPixelsInt(4.0f);

    /**
     * Read once from the is_left_to_right boolean resource; it decides which side of a grid item
     * gets the negative offset.
     */
    private final boolean isLeftToRight;

    public SpacingItemDecoration() {
        WeNoteApplication app = WeNoteApplication.getInstance();
        isLeftToRight = app.getResources().getBoolean(R.bool.is_left_to_right);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == -1) {
            // No adapter position; reuse the offsets remembered on the view.
            Object tag = view.getTag(R.id.spaces_item_decoration);
            // If no Rect was stored, because the last offsets were all zero, outRect is left as
            // passed in.
            if (tag instanceof Rect) {
                Rect targetRect = (Rect) tag;
                outRect.left = targetRect.left;
                outRect.right = targetRect.right;
                outRect.top = targetRect.top;
                outRect.bottom = targetRect.bottom;
            }

            return;
        } else {
            // A view that has a position drops its old tag so stale offsets are not reused later;
            // branches that compute nonzero offsets store a new tag.
            view.setTag(R.id.spaces_item_decoration, null);
        }

        SectionedRecyclerViewAdapter adapter = (SectionedRecyclerViewAdapter) parent.getAdapter();
        int viewType = adapter.getSectionItemViewType(position);
        // Only view types 0 and 2 are handled; any other type leaves outRect as passed in and
        // stores no tag.
        if (viewType == 0) {
            // The adapter's first row gets no gap; later type 0 rows get sectionSpacing above
            // them.
            if (position > 0) {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = sectionSpacing;
                outRect.bottom = 0;
                Rect rect = new Rect(outRect);
                view.setTag(R.id.spaces_item_decoration, rect);
            } else {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                outRect.bottom = 0;
            }
        } else if (viewType == 2) {
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                int spanCount = ((GridLayoutManager) manager).getSpanCount();
                // Holds the row's index within its section, counting from 0.
                int itemsInSection = adapter.getPositionInSection(position);
                // The first item row of a section gets zero offsets unless the section is a
                // NoteSection.
                if (0 == itemsInSection) {
                    Object sectionState = adapter.getSectionForPosition(position);
                    if (sectionState instanceof NoteSection == false) {
                        outRect.left = 0;
                        outRect.right = 0;
                        outRect.top = 0;
                        outRect.bottom = 0;
                        return;
                    }
                }

                // Example with spanCount 3: section indices 0, 1 and 2 give index 1, 2 and 0. So,
                // left to right, the first gets a negative right offset, the second both, and the
                // third a negative left offset. With spanCount 2, only the inner edges get
                // offsets; with spanCount 1, index is always 0.
                int index = (itemsInSection + 1) % spanCount;

                if (isLeftToRight) {
                    if (0 == index) {
                        outRect.left = -itemSpacing;
                        outRect.right = 0;
                        outRect.top = 0;
                        outRect.bottom = 0;
                        Rect rect = new Rect(outRect);
                        view.setTag(R.id.spaces_item_decoration, rect);
                    } else if (1 == index) {
                        outRect.left = 0;
                        outRect.right = -itemSpacing;
                        outRect.top = 0;
                        outRect.bottom = 0;
                        Rect rect = new Rect(outRect);
                        view.setTag(R.id.spaces_item_decoration, rect);
                    } else {
                        outRect.left = -itemSpacing;
                        outRect.right = -itemSpacing;
                        outRect.top = 0;
                        outRect.bottom = 0;
                        Rect rect = new Rect(outRect);
                        view.setTag(R.id.spaces_item_decoration, rect);
                    }
                } else {
                    // Right to left mirrors the cases above: index 0 takes the negative right
                    // offset and index 1 the negative left one.
                    if (0 == index) {
                        outRect.left = 0;
                        outRect.right = -itemSpacing;
                        outRect.top = 0;
                        outRect.bottom = 0;
                        Rect rect = new Rect(outRect);
                        view.setTag(R.id.spaces_item_decoration, rect);
                    } else if (1 == index) {
                        outRect.left = -itemSpacing;
                        outRect.right = 0;
                        outRect.top = 0;
                        outRect.bottom = 0;
                        Rect rect = new Rect(outRect);
                        view.setTag(R.id.spaces_item_decoration, rect);
                    } else {
                        outRect.left = -itemSpacing;
                        outRect.right = -itemSpacing;
                        outRect.top = 0;
                        outRect.bottom = 0;
                        Rect rect = new Rect(outRect);
                        view.setTag(R.id.spaces_item_decoration, rect);
                    }
                }
            } else if (manager instanceof StaggeredGridLayoutManager) {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                outRect.bottom = 0;
            } else {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                outRect.bottom = 0;
            }
        }
    }
}
