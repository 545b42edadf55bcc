/*
 * A WorkManager job that deletes orphan recordings through RecordingUtils while holding the lock
 * SyncWorker exposes, so it never runs at the same time as other code holding that lock. It skips
 * the work while a refresh is pending or the note editor is open. The should-delete flag is
 * cleared only when deletion reports success, so otherwise the flag stays set. Every path returns
 * success, so WorkManager never retries this run.
 */
package com.melsavo.wenote.recording;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.sync.SyncWorker;

public class DeleteOrphanRecordingsWorker extends Worker {

    public DeleteOrphanRecordingsWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        synchronized (SyncWorker.getLock()) {
            return _doWork();
        }
    }

    public Result _doWork() {
        boolean shouldSkip = WeNoteOptions.isRefreshPending() || WeNoteOptions.isNoteEditorOpen();
        if (shouldSkip) {
            ObjectUtils.logEvent(
                    "com.melsavo.wenote.recording.DeleteOrphanRecordingsWorker",
                    "_doWork",
                    "failure");

            // Although logged as "failure", this returns success, so the job is not retried and
            // the flag stays set.
            return Result.success();
        }

        if (RecordingUtils.deleteOrphanRecordings()) {
            // Cleared only on a true result, so a false result leaves the deletion still
            // requested.
            WeNoteOptions.setShouldDeleteOrphanRecordings(false);
            ObjectUtils.logEvent(
                    "com.melsavo.wenote.recording.DeleteOrphanRecordingsWorker",
                    "_doWork",
                    "success");
        } else {
            ObjectUtils.logEvent(
                    "com.melsavo.wenote.recording.DeleteOrphanRecordingsWorker",
                    "_doWork",
                    "unknown");
        }

        return Result.success();
    }
}
