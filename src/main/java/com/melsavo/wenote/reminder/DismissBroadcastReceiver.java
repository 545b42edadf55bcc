/*
 * Handles a notification's Dismiss button by cancelling the notification whose id arrives as a
 * long extra, narrowed to int just as when it was posted.
 */
package com.melsavo.wenote.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DismissBroadcastReceiver extends BroadcastReceiver {
    /**
     * AlarmBroadcastReceiver builds the dismiss intent from these same two fields.
     */
    public static String action = "com.melsavo.wenote.reminder.action.DISMISS";
    public static String notificationIdExtra = "INTENT_EXTRA_NOTIFICATION_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        ReminderUtils.cancelNotification(
                (int)intent.getExtras().getLong(DismissBroadcastReceiver.notificationIdExtra));
    }
}
