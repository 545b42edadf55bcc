/*
 * Tells DiffUtil how two versions of a tab list differ, where each list is the tabs followed by
 * one extra item kept outside the list. A position equal to the tab count means the extra item;
 * any other position indexes into the tabs.
 */
package com.melsavo.wenote.dialog;

import androidx.recyclerview.widget.DiffUtil;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.TabInfo;

import java.util.List;

public class TabDiffCallback extends DiffUtil.Callback {
    private final List<TabInfo> oldTabs;
    private final List<TabInfo> newTabs;
    private final TabInfo oldExtraTab;
    private final TabInfo newExtraTab;

    public TabDiffCallback(List<TabInfo> oldTabs, List<TabInfo> newTabs, TabInfo oldExtraTab, TabInfo newExtraTab) {
        this.oldTabs = oldTabs;
        this.newTabs = newTabs;
        this.oldExtraTab = oldExtraTab;
        this.newExtraTab = newExtraTab;
    }

    // Each list carries one extra item after its tabs.
    @Override
    public int getNewListSize() {
        return newTabs.size() + 1;
    }

    @Override
    public int getOldListSize() {
        // For example, 3 old tabs give 4 items, with the extra one at position 3.
        return oldTabs.size() + 1;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        boolean oldIsExtraViewHolder = (oldItemPosition == oldTabs.size());
        boolean newIsExtraViewHolder = (newItemPosition == newTabs.size());

        if (oldIsExtraViewHolder && newIsExtraViewHolder) {
            // The extra items match if both are null or if they are equal. A null new extra
            // against a non-null old extra gives false.
            return (newExtraTab != null) ? newExtraTab.equals(oldExtraTab) : (oldExtraTab == null);
        } else if (oldIsExtraViewHolder) {
            // An extra item never matches a tab, in either direction.
            return false;
        } else if (newIsExtraViewHolder) {
            return false;
        } else {
            return oldTabs.get(oldItemPosition).equals(newTabs.get(newItemPosition));
        }
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        boolean oldIsExtraViewHolder = (oldItemPosition == oldTabs.size());
        boolean newIsExtraViewHolder = (newItemPosition == newTabs.size());

        if (oldIsExtraViewHolder && newIsExtraViewHolder) {
            // The extra slot always counts as the same item, so a change to it is reported as a
            // content change rather than a move.
            return true;
        } else if (oldIsExtraViewHolder) {
            return false;
        } else if (newIsExtraViewHolder) {
            return false;
        } else {
            TabInfo oldLabel = oldTabs.get(oldItemPosition);
            TabInfo newLabel = newTabs.get(newItemPosition);

            long oldId = oldLabel.getId();
            long newId = newLabel.getId();
            // Saved tabs are matched by id, unsaved ones by uuid.
            if (ObjectUtils.isPositive(oldId) && ObjectUtils.isPositive(newId)) {
                return (oldId == newId);
            } else {
                // If either tab's id fails isPositive, both tabs are compared by uuid instead. A
                // tab that gains an id between the two lists is therefore still compared by uuid.
                return ObjectUtils.equalsNullSafe(oldLabel.getUuid(), newLabel.getUuid());
            }
        }
    }
}
