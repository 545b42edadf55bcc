/*
 * On the next pre-draw after it is registered, makes the header view span every column of a
 * staggered grid, tells the section's host that the layout changed, and records in the holder the
 * layout that matches the host's layout type.
 */
package com.melsavo.wenote.note;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melsavo.wenote.WeNoteOptions;

class HeaderBindPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    final NoteSection section;
    final View view;
    final NoteSection.HeaderViewHolder holder;

    HeaderBindPreDrawListener(NoteSection section,
            View view,
            NoteSection.HeaderViewHolder holder)
    {
        this.section = section;
        this.view = view;
        this.holder = holder;
    }

    @Override
    public boolean onPreDraw()
    {
        ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
        // With any other kind of layout params, the header is left as it is and only the listener
        // is removed.
        if (layoutParam instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams staggeredLayoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) layoutParam;
            staggeredLayoutParams.setFullSpan(true);
            // Setting the params back makes the view ask for a new layout; changing them in place
            // does not.
            view.setLayoutParams(staggeredLayoutParams);

            section.host.onLayoutChanged();

            holder.layout = WeNoteOptions.INSTANCE.getLayout(section.host.getLayoutType());
        }

        // This runs on both branches, so the listener fires at most once.
        view.getViewTreeObserver().removeOnPreDrawListener(this);

        return true;
    }
}
