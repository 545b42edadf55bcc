/*
 * Runs the Drive sync for WorkManager, one run at a time under a static lock. runSyncWork either
 * hands the work to SyncForegroundIntentService when sync notifications are enabled, or syncs
 * inline through silentSignInAndSync, which records success in the auto sync error flag. That flag
 * and the returned sign-in flag then decide between success, one retry, and failure with auto sync
 * switched off.
 */
package com.melsavo.wenote.sync;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.WeNoteApplication;

import java.util.concurrent.atomic.AtomicBoolean;

public class SyncWorker extends Worker {
    /**
     * Static, so every instance and any caller of getLock synchronizes on the same object.
     */
    private static final Object lock = new Object();

    public SyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    static AtomicBoolean silentSignInAndSync(boolean runAsForegroundService) {
        ObjectUtils.logEvent(
                SyncWorker.class.getName(),
                "runAsForegroundService",
                Boolean.toString(runAsForegroundService));

        // Local to this call and not returned; the returned flag and the error flag are how the
        // outcome reaches callers.
        SyncViewModel syncViewModel = new SyncViewModel();
        AtomicBoolean signInRequired = new AtomicBoolean(false);
        boolean syncSuccess = DriveSyncUtils.syncSynchronized(syncViewModel, signInRequired, false, false);
        ObjectUtils.logEvent(
                SyncWorker.class.getName(),
                "silentSignInThenSync",
                Boolean.toString(syncSuccess));
        if (signInRequired.get()) {
            ObjectUtils.logEvent(
                    SyncWorker.class.getName(),
                    "silentSignInThenSync",
                    "signInRequired");
        }

        // Callers read this flag right after the call to learn the outcome.
        if (syncSuccess) {
            WeNoteOptions.setAutoSyncErrorFlag(false);
        } else {
            WeNoteOptions.setAutoSyncErrorFlag(true);
        }

        return signInRequired;
    }

    public static Object getLock() {
        return lock;
    }

    @Override
    public Result doWork() {
        synchronized (lock) {
            return runSyncWork();
        }
    }

    public Result runSyncWork() {
        int customRunAttemptCount = getInputData().getInt(
                "CUSTOM_RUN_ATTEMPT_COUNT_KEY",
                0);

        // Takes the larger of the stored attempt count and getRunAttemptCount(), so the count never drops below
        // either one.
        customRunAttemptCount = Math.max(customRunAttemptCount, getRunAttemptCount());

        if (DriveSyncUtils.isSyncNotificationEnabled()) {
            Intent intent = new Intent(
                    WeNoteApplication.getInstance(),
                    SyncForegroundIntentService.class);

            intent.putExtra(
                    "INTENT_EXTRA_CUSTOM_RUN_ATTEMPT_COUNT",
                    customRunAttemptCount);

            // Returns success once the service is started, so this work run ends here and any
            // retry is scheduled by the service itself.
            ContextCompat.startForegroundService(WeNoteApplication.getInstance(), intent);

            return Result.success();
        }

        AtomicBoolean signInRequired = silentSignInAndSync(false);
        // The error flag was just set from the sync result; false means the sync succeeded.
        if (!WeNoteOptions.isAutoSyncErrorFlag()) {
            return Result.success();
        }

        // When sign-in is required, auto sync is disabled and Result.failure() is returned, whatever the
        // attempt count.
        if (signInRequired.get()) {
            WeNoteOptions.setAutoSyncToGoogleDrive(false);
            WeNoteOptions.setSyncMessageSectionNextShownTimestamp(System.currentTimeMillis());
            WeNoteOptions.setSyncMessageSectionMaxShownCount(0);

            DriveSyncUtils.getGoogleSignInClient().signOut();

            return Result.failure();
        }

        ++customRunAttemptCount;
        // Result.retry() is returned only on the first failure (0 becomes 1). From 2 onward the result
        // is Result.failure().
        if (customRunAttemptCount < 2) {
            return Result.retry();
        }

        return Result.failure();
    }
}
