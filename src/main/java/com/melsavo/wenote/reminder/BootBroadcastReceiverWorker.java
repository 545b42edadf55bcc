/*
 * Worker that recomputes the active timestamp of each note whose reminder has not ended, and saves
 * only the values that changed. It then keeps or removes the widget's midnight refresher depending
 * on whether a calendar tab is configured. Runs are serialised by a static lock.
 */
package com.melsavo.wenote.reminder;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.repository.NoteListConfigRepository;
import com.melsavo.wenote.repository.NoteRepository;
import com.melsavo.wenote.widget.WidgetUtils;

import java.util.List;

public class BootBroadcastReceiverWorker extends Worker {
    private static final Object lock = new Object();

    public BootBroadcastReceiverWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // The static lock stops two runs in the same process from interleaving their reads and
        // writes of reminder timestamps.
        synchronized (BootBroadcastReceiverWorker.lock) {
            return refreshReminders();
        }
    }

    public ListenableWorker.Result refreshReminders() {
        long now = System.currentTimeMillis();
        List<Note> notes = NoteRepository.INSTANCE.getNotesWithUnendedReminderSync(now);
        for (Note note : notes) {
            PlainNote plainNote = note.getPlainNote();
            long id = plainNote.getId();

            long oldReminderActiveTimestamp = plainNote.getReminderActiveTimestamp();
            ReminderUtils.updateReminderActiveTimestamp(note);
            long newReminderActiveTimestamp = plainNote.getReminderActiveTimestamp();

            // A result of zero or less, or an unchanged value, skips the write. For example, an
            // old value of 1000 and a new value of 1000 saves nothing.
            if (newReminderActiveTimestamp > 0L && newReminderActiveTimestamp != oldReminderActiveTimestamp) {
                NoteRepository.INSTANCE.saveReminderActiveTimestamp(id, newReminderActiveTimestamp, System.currentTimeMillis());
            }
        }

        if (NoteListConfigRepository.INSTANCE.existsByType(TabInfo.Type.Calendar)) {
            // The midnight refresher is reset while a calendar tab exists, and removed when none
            // does.
            WidgetUtils.cancelMidnightRefresher();
            WidgetUtils.installMidnightRefresher();
        }
        else {
            WidgetUtils.cancelMidnightRefresher();
        }

        // Always reports success, so WorkManager never retries this work.
        return ListenableWorker.Result.success();
    }
}
