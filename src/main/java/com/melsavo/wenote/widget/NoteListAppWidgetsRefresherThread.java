/*
 * Runs on a background thread that holds a broadcast's pending result. If any note-list widget
 * config has the Calendar tab type, it pushes a note-list widget update; otherwise it cancels the
 * midnight refresher.
 */
package com.melsavo.wenote.widget;

import android.content.BroadcastReceiver;

import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.repository.NoteListConfigRepository;

class NoteListAppWidgetsRefresherThread extends Thread {

    final NoteListAppWidgetsRefresherBroadcastReceiver receiver;
    final BroadcastReceiver.PendingResult result;

    NoteListAppWidgetsRefresherThread(
            NoteListAppWidgetsRefresherBroadcastReceiver receiver,
            BroadcastReceiver.PendingResult result)
    {

        super();

        this.receiver = receiver;
        this.result = result;
    }

    @Override
    public void run()
    {
        try
        {
            if (NoteListConfigRepository.INSTANCE.existsByType(TabInfo.Type.Calendar))
            {

                WidgetUtils.sendNoteListAppWidgetUpdate();
            } else {
                WidgetUtils.cancelMidnightRefresher();
            }
        }
        finally
        {
            // The finish call sits in the finally block so the broadcast is completed even when
            // the repository lookup or update throws. A null pending result is skipped.
            if (result != null)
            {

                result.finish();
            }
        }
    }

}
