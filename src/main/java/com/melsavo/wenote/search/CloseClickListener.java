/*
 * Handles a tap on the search close button. It empties the query field, then notifies close
 * observers with a null argument.
 */
package com.melsavo.wenote.search;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final SearchView searchView;

    CloseClickListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onClick(View v) {
        searchView.mSearchSrcTextView.setText("");
        searchView.closeSubject.notifyListeners(searchView, null);
    }
}
