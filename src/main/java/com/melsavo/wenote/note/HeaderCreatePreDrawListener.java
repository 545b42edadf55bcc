/*
 * Runs once, on the first pre-draw after registration: in a staggered grid, the header view is
 * given full span, the host is told that the layout changed, and the holder records the layout for
 * the host's layout type.
 */
package com.melsavo.wenote.note;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melsavo.wenote.WeNoteOptions;

class HeaderCreatePreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    final NoteSection.HeaderViewHolder holder;
    final NoteSection section;
    final View view;

    HeaderCreatePreDrawListener(NoteSection.HeaderViewHolder holder,
            NoteSection section,
            View view)
    {
        this.holder = holder;
        this.section = section;
        this.view = view;
    }

    @Override
    public boolean onPreDraw()
    {
        ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
        if (layoutParam instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams staggeredLayoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) layoutParam;
            staggeredLayoutParams.setFullSpan(true);
            view.setLayoutParams(staggeredLayoutParams);

            // The host is reached through the holder's section rather than through this listener's
            // own section field.
            holder.section.host.onLayoutChanged();

            // Read after onLayoutChanged, so it matches the host's current layout type.
            holder.layout = WeNoteOptions.INSTANCE.getLayout(holder.section.host.getLayoutType());
        }

        view.getViewTreeObserver().removeOnPreDrawListener(this);

        // Returning true lets the pending draw go ahead.
        return true;
    }
}
