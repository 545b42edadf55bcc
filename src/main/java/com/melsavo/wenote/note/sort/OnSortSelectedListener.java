/*
 * Receives the sort option picked in the sort dialog.
 */
package com.melsavo.wenote.note.sort;

import com.melsavo.wenote.SortInfo;

public interface OnSortSelectedListener {

    void onSortSelected(SortInfo item);
}
