package com.melsavo.wenote.calendar;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Positions whose adapter.getSectionItemViewType value is 2 take one span. All others take
 * getSpanCount(), the value read from this manager.
 */
class CalendarSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

  final CalendarDashboardDialogFragment owner;
  final GridLayoutManager gridLayoutManager;

  CalendarSpanSizeLookup(CalendarDashboardDialogFragment owner, GridLayoutManager gridLayoutManager)  {
    this.owner = owner;
    this.gridLayoutManager = gridLayoutManager;
  }

  @Override
  public int getSpanSize(int position) {

    if(this.owner.adapter.getSectionItemViewType(position) != 2) {
      return this.gridLayoutManager.getSpanCount();
    }

    return 1;
  }
}
