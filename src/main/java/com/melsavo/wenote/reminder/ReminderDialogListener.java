/*
 * Callbacks through which the reminder dialog hands its target fragment a reminder to save or a
 * request to delete.
 */
package com.melsavo.wenote.reminder;

public interface ReminderDialogListener {

    void deleteReminder();

    void saveReminder(Reminder reminder);
}
