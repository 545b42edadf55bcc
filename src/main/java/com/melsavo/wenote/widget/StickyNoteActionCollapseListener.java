/*
 * Lets the menu item's action view expand and collapse freely, since both callbacks return true.
 * On collapse it also calls the configure activity's animateSearchToolbar with false.
 */
package com.melsavo.wenote.widget;

import android.view.MenuItem;

class StickyNoteActionCollapseListener implements MenuItem.OnActionExpandListener {

    final StickyNoteAppWidgetConfigureFragmentActivity activity;

    StickyNoteActionCollapseListener(StickyNoteAppWidgetConfigureFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        activity.animateSearchToolbar(false);
        return true;
    }
}
