package com.melsavo.wenote.calendar;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Same span rule as CalendarSpanSizeLookup. Installed for the CompactGrid layout.
 */
class CalendarSpanSizeLookupAlt extends GridLayoutManager.c_2 {

  final CalendarDashboardDialogFragment owner;
  final GridLayoutManager gridLayoutManager;

  CalendarSpanSizeLookupAlt(CalendarDashboardDialogFragment owner, GridLayoutManager gridLayoutManager)  {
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
