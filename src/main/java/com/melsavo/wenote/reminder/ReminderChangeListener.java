package com.melsavo.wenote.reminder;

/**
 * The repeat dialog calls this only on Save, and only if the fragment it looks up implements it.
 */
public interface ReminderChangeListener {
  /**
   * Callback method to be informed that the reminder has been changed.
   */
  void onReminderChanged(Reminder reminder);
}
