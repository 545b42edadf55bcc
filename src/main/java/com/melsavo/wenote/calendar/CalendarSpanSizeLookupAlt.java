/*
 * Span rule for the dialog's compact grid: view type 2 takes one column and other positions span
 * the full width. It reads the owner's adapter field, so it needs onCreateDialog to have run.
 */
package com.melsavo.wenote.calendar;

import androidx.recyclerview.widget.GridLayoutManager;

class CalendarSpanSizeLookupAlt extends GridLayoutManager.SpanSizeLookup {

  final CalendarDashboardDialogFragment owner;
  final GridLayoutManager gridLayoutManager;

  CalendarSpanSizeLookupAlt(CalendarDashboardDialogFragment owner, GridLayoutManager gridLayoutManager)  {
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
