package com.melsavo.wenote.reminder;

/**
 * Callback interface used by {@link TimePickerFragment}
 * to indicate that user has selected a time.
 */
public interface TimeSetListener {
  /**
   * @param hour an integer value between 0 and 23.
   * @param minute an integer value between 0 and 59.
   */
  void onTimeSet(int hour, int minute);
}
