package com.melsavo.wenote.calendar;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;

import com.melsavo.wenote.AppUtils;

class CalendarFragmentSpanSizeLookupB extends GridLayoutManager.c_2 {

  final CalendarFragment fragment;
  final GridLayoutManager gridLayoutManager;

  CalendarFragmentSpanSizeLookupB(CalendarFragment fragment, GridLayoutManager gridLayoutManager)  {
    this.fragment = fragment;
    this.gridLayoutManager = gridLayoutManager;
  }

  /**
   * A position outside the adapter's range is logged and given one span instead of crashing the
   * layout pass.
   */
  @Override
  public int a(int position) {
    try {
      if (this.fragment.adapter.g(position) != 2) {
        return this.gridLayoutManager.N();
      }
    }
    catch (IndexOutOfBoundsException e) {
      Log.e("CalendarFragment", "", e);
      AppUtils.logEvent("CalendarFragment", "getSpanSize", "fatal");
    }

    return 1;
  }
}
