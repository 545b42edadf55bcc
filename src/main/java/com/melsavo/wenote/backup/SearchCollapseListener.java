/*
 * Turns off the activity's search mode when the search action view collapses. Returning true from
 * both callbacks lets expand and collapse go ahead.
 */
package com.melsavo.wenote.backup;

import android.view.MenuItem;

class SearchCollapseListener implements MenuItem.OnActionExpandListener {

    final BackupViewFragmentActivity activity;

    SearchCollapseListener(BackupViewFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        activity.setSearchMode(false);
        return true;
    }
}
