/*
 * Answers a broadcast by calling goAsync() and handing the pending result to a new
 * NoteListAppWidgetsRefresherThread, so the work leaves the main thread.
 */
package com.melsavo.wenote.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NoteListAppWidgetsRefresherBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final PendingResult pendingResult = goAsync();
        new NoteListAppWidgetsRefresherThread(this, pendingResult).start();
    }
}
