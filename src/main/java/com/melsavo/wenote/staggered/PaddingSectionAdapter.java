/*
 * Adds one blank row of a fixed height to a sectioned list, and in the staggered grid layout makes
 * that row span every column. The full span is applied in a pre-draw callback. That happens once
 * when a holder is made, and again when a bound holder sees the layout switch to the staggered
 * grid. The callback then tells the listener and records the layout on the holder, so later binds
 * with the same layout skip it.
 */
package com.melsavo.wenote.staggered;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import com.milo.postNotes.R;
import com.melsavo.wenote.Layout;
import com.melsavo.wenote.LayoutType;
import com.melsavo.wenote.WeNoteOptions;

public class PaddingSectionAdapter extends StatelessSection {

    /**
     * These fields are package-private so the pre-draw handlers can notify the listener and read
     * the layout type.
     */
    final StaggeredListener listener;
    private final int padding;
    final LayoutType layoutType;

    public PaddingSectionAdapter(StaggeredListener listener, int padding, LayoutType layoutType) {
        super(SectionParameters.builder().itemResourceId(R.layout.padding_item_section).build());
        this.listener = listener;
        this.padding = padding;
        this.layoutType = layoutType;
    }

    @Override
    public int getContentItemsTotal() {
        // The section always holds exactly one item, the padding row.
        return 1;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaddingViewHolder h = (PaddingViewHolder) holder;
        Layout layout = WeNoteOptions.INSTANCE.getLayout(layoutType);
        // Only a switch into the staggered grid needs a new full span. Any other layout, or no
        // change, is just recorded on the holder.
        if ((layout != h.layout) &&
                Layout.StaggeredGrid == layout) {
            // The holder's layout is updated once the full span has been applied.
            View view = h.itemView;
            view.getViewTreeObserver()
                    .addOnPreDrawListener(
                            new PreDrawLayoutHandler(this, view, h));
        } else {
            h.layout = layout;
        }
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new PaddingViewHolder(view);
    }

    class PaddingViewHolder extends RecyclerView.ViewHolder {
        public Layout layout;

        public PaddingViewHolder(View view) {
            super(view);
            // Setting the params back makes the new height take effect.
            view.getLayoutParams().height = padding;
            view.setLayoutParams(view.getLayoutParams());
            view.getViewTreeObserver()
                    .addOnPreDrawListener(
                            new PreDrawHolderHandler(this, PaddingSectionAdapter.this, view));
        }
    }
}
