package com.melsavo.wenote.calendar;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Positions whose adapter.g value is 2 take one span. All others take N(), the value getSpanCount
 * reads from this manager.
 */
class CalendarSpanSizeLookup extends GridLayoutManager.c_2 {

  final CalendarDashboardDialogFragment owner;
  final GridLayoutManager gridLayoutManager;

  CalendarSpanSizeLookup(CalendarDashboardDialogFragment owner, GridLayoutManager gridLayoutManager)  {
    this.owner = owner;
    this.gridLayoutManager = gridLayoutManager;
  }

  @Override
  public int a(int position) {

    if(this.owner.adapter.g(position) != 2) {
      return this.gridLayoutManager.N();
    }

    return 1;
  }
}
