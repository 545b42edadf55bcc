/*
 * Manages the trash background jobs in WorkManager: cancelWorkers stops all work under the two
 * trash tags, and scheduleCleanupWorker does the same, then enqueues one TrashedNoteCleanupWorker
 * run after a 4000 ms delay.
 */
package com.melsavo.wenote.trash;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class TrashWorkScheduler {

    public static void cancelWorkers() {
        WorkManager workManager = WorkManager.getInstance();
        // Cancelling by tag stops every request carrying either tag, whichever call enqueued it.
        workManager.cancelAllWorkByTag("com.melsavo.wenote.trash.DeleteOldTrashWorker");
        workManager.cancelAllWorkByTag("com.melsavo.wenote.trash.TrashedNoteCleanupWorker");
    }

    public static void scheduleCleanupWorker() {
        // Cancelling first means repeated calls replace a pending cleanup instead of adding
        // another one.
        cancelWorkers();

        OneTimeWorkRequest workRequest
                = new OneTimeWorkRequest.Builder(TrashedNoteCleanupWorker.class)
                .setInitialDelay(4000L, TimeUnit.MILLISECONDS)
                .addTag("com.melsavo.wenote.trash.TrashedNoteCleanupWorker")
                .build();
        // The tag added above is what cancelWorkers matches on.
        WorkManager.getInstance().enqueue(workRequest);
    }
}
