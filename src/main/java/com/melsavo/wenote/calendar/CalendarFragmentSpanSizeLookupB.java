/*
 * Applies the same span rule as CalendarFragmentSpanSizeLookup: view type 2 takes one column and
 * other types take the full span count. An IndexOutOfBoundsException during the lookup is logged
 * and reported, then the position gets one column.
 */
package com.melsavo.wenote.calendar;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;

import com.melsavo.wenote.ObjectUtils;

class CalendarFragmentSpanSizeLookupB extends GridLayoutManager.SpanSizeLookup {

  final CalendarFragment fragment;
  final GridLayoutManager gridLayoutManager;

  CalendarFragmentSpanSizeLookupB(CalendarFragment fragment, GridLayoutManager gridLayoutManager)  {
    this.fragment = fragment;
    this.gridLayoutManager = gridLayoutManager;
  }

  @Override
  public int getSpanSize(int position) {
    try {
      if (this.fragment.adapter.getSectionItemViewType(position) != 2) {
        return this.gridLayoutManager.getSpanCount();
      }
    }
    catch (IndexOutOfBoundsException e) {
      Log.e("CalendarFragment", "", e);
      ObjectUtils.logEvent("CalendarFragment", "getSpanSize", "fatal");
    }

    return 1;
  }
}
