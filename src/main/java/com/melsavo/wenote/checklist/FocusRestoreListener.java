/*
 * Restores a checklist row's saved selection and focus each time the row's view is attached to a
 * window, using the Checklist stored in the edit text's R.id.checklist tag.
 */
package com.melsavo.wenote.checklist;

import android.view.View;

import com.milo.postNotes.R;
import com.melsavo.wenote.ui.Focused;

class FocusRestoreListener implements View.OnAttachStateChangeListener
{
    final ChecklistSection.ItemViewHolder viewHolder;
    final ChecklistSection adapter;

    FocusRestoreListener(ChecklistSection.ItemViewHolder viewHolder, ChecklistSection adapter)
    {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public void onViewAttachedToWindow(View view)
    {
        viewHolder.editText.setCursorVisible(false);
        viewHolder.editText.setCursorVisible(true);

        // Needs the tag to hold a Checklist before attach; if the tag is missing, the getFocused
        // call throws.
        final Checklist checklist = (Checklist) viewHolder.editText.getTag(R.id.checklist);
        Focused focused = checklist.getFocused();

        // Restore the saved selection and focus of the checklist item.
        if (focused != null)
        {
            viewHolder.editText.setSelection(focused.start, focused.end);
            viewHolder.editText.requestFocus();

            // Applied again after requestFocus, so the final selection is the saved range whatever
            // focusing changed.
            viewHolder.editText.setSelection(focused.start, focused.end);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view)
    {
    }
}
