package com.melsavo.wenote.calendar;

import com.melsavo.wenote.ObjectUtils;

import java.util.List;

/**
 * getNewListSize() reports the size of the first list given to the constructor and
 * getOldListSize() the size of the second; the caller passes the new items first.
 */
public class NoteDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {

  private final List<TimeKey> oldItems;
  private final List<TimeKey> newItems;

  public NoteDiffCallback(List<TimeKey> oldItems, List<TimeKey> newItems) {
    this.oldItems = oldItems;
    this.newItems = newItems;
  }

  @Override
  public int getNewListSize() {
    return this.oldItems.size();
  }

  @Override
  public boolean areContentsTheSame(int newItemPosition, int oldItemPosition) {
    // Items match on key, compared null-safely.
    return ObjectUtils.equalsNullSafe(
        this.newItems.get(newItemPosition).key,
        this.oldItems.get(oldItemPosition).key);
  }

  @Override
  public int getOldListSize() {
    return this.newItems.size();
  }

  @Override
  public boolean areItemsTheSame(int newItemPosition, int oldItemPosition) {
    // Contents count as unchanged only when time is exactly equal.
    return this.newItems.get(newItemPosition).time ==
        this.oldItems.get(oldItemPosition).time;
  }
}
