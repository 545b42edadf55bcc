/*
 * Restores a tab row's rename state when its name field is attached to the window. If the tab
 * bound to the row is marked focused, the field takes focus again with the cursor at the end.
 */
package com.melsavo.wenote.dialog;

import android.view.View;

import com.milo.postNotes.R;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.ObjectUtils;

class TabEditorAttachListener implements View.OnAttachStateChangeListener
{
    final TabInfoSettingsAdapter.TabViewHolder holder;
    final TabInfoSettingsAdapter outer;

    TabEditorAttachListener(TabInfoSettingsAdapter.TabViewHolder holder, TabInfoSettingsAdapter outer)
    {
        this.holder = holder;
        this.outer = outer;
    }

    @Override
    public void onViewAttachedToWindow(View v)
    {
        holder.editText.setCursorVisible(false);
        holder.editText.setCursorVisible(true);

        // onBindItemViewHolder sets this tag, so it names the tab currently bound to this row.
        TabInfo tag = (TabInfo) holder.editText.getTag(R.id.tab_info);
        if (tag.isFocused())
        {
            holder.editText.requestFocus();
            ObjectUtils.moveCursorToEnd(holder.editText);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v)
    {
        return;
    }
}
