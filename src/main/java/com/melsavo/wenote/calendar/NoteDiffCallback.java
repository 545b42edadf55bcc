package com.melsavo.wenote.calendar;

import com.melsavo.wenote.AppUtils;

import java.util.List;

/**
 * a() and b() with no arguments report the old and new list sizes.
 */
public class NoteDiffCallback extends androidx.recyclerview.widget.o.a_2 {

  private final List<TimeKey> oldItems;
  private final List<TimeKey> newItems;

  public NoteDiffCallback(List<TimeKey> oldItems, List<TimeKey> newItems) {
    this.oldItems = oldItems;
    this.newItems = newItems;
  }

  @Override
  public int a() {
    return this.oldItems.size();
  }

  @Override
  public boolean a(int newItemPosition, int oldItemPosition) {
    // Items match on key, compared null-safely.
    return AppUtils.equalsNullSafe(
        this.newItems.get(newItemPosition).key,
        this.oldItems.get(oldItemPosition).key);
  }

  @Override
  public int b() {
    return this.newItems.size();
  }

  @Override
  public boolean b(int newItemPosition, int oldItemPosition) {
    // Contents count as unchanged only when time is exactly equal.
    return this.newItems.get(newItemPosition).time ==
        this.oldItems.get(oldItemPosition).time;
  }
}
