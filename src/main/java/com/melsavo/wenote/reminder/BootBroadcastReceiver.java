/*
 * Reacts to its broadcast by queueing one BootBroadcastReceiverWorker run through WorkManager to
 * rebuild reminder state.
 */
package com.melsavo.wenote.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final WorkManager workManager = WorkManager.getInstance();
        // Cancelling by tag first means a repeated broadcast replaces a refresh that is still
        // queued instead of adding another one.
        workManager.cancelAllWorkByTag("com.melsavo.wenote.reminder.BootBroadcastReceiverWorker");

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BootBroadcastReceiverWorker.class)
                .addTag("com.melsavo.wenote.reminder.BootBroadcastReceiverWorker")
                .build();
        workManager.enqueue(request);
    }
}
