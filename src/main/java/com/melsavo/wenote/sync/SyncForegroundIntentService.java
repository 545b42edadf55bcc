/*
 * Runs one Drive sync as a foreground service so a notification is shown while it works.
 * SyncWorker.runSyncWork starts it with the attempt count in an intent extra; the handler posts a
 * silent notification, calls SyncWorker.silentSignInAndSync, then reads the auto sync error flag
 * that call sets. On failure it either turns auto sync off and signs out, when sign-in is
 * required, or schedules one more sync work.
 */
package com.melsavo.wenote.sync;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.WeNoteApplication;

import java.util.concurrent.atomic.AtomicBoolean;

public class SyncForegroundIntentService extends IntentService {

    public SyncForegroundIntentService() {
        super("com.melsavo.wenote.sync.SyncIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Defaults to 0 when the extra is missing.
        int customRunAttemptCount = intent.getIntExtra(
                "INTENT_EXTRA_CUSTOM_RUN_ATTEMPT_COUNT", 0);

        ObjectUtils.logEvent(
                "com.melsavo.wenote.sync.SyncIntentService",
                "customRunAttemptCount",
                Integer.toString(customRunAttemptCount));

        try {
            ObjectUtils.logEvent(
                    "com.melsavo.wenote.sync.SyncIntentService",
                    "onHandleIntent",
                    "start");

            WeNoteApplication app = WeNoteApplication.getInstance();

            String channelId = DriveSyncUtils.ensureNotificationChannel();
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                    app.getApplicationContext(), channelId);

            notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
            notificationBuilder.setShowWhen(false);
            notificationBuilder.setContentTitle(app.getString(R.string.auto_sync));
            notificationBuilder.setContentText(app.getString(
                    R.string.auto_sync_with_google_drive_in_progress));
            notificationBuilder.setAutoCancel(false);
            // Sound and vibration are cleared and the defaults mask is DEFAULT_ALL minus sound,
            // vibration and lights, so the notification appears silently.
            notificationBuilder.setSound((Uri) null);
            notificationBuilder.setVibrate((long[]) null);
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL
                    & ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS));

            Notification notification = notificationBuilder.build();

            int id = 1;
            // Must come before the long sync, because a service started with
            // startForegroundService has to call startForeground promptly.
            startForeground(id, notification);
            AtomicBoolean signInRequired = SyncWorker.silentSignInAndSync(true);

            // The flag was just set by silentSignInAndSync: true means that sync failed.
            if (WeNoteOptions.isAutoSyncErrorFlag()) {
                if (signInRequired.get()) {
                    WeNoteOptions.setAutoSyncToGoogleDrive(false);
                    WeNoteOptions.setSyncMessageSectionNextShownTimestamp(System.currentTimeMillis());
                    WeNoteOptions.setSyncMessageSectionMaxShownCount(0);

                    DriveSyncUtils.getGoogleSignInClient().signOut();
                } else {
                    // Rescheduled only when the count goes from 0 to 1; a count of 1 becomes 2 and
                    // nothing more is scheduled.
                    ++customRunAttemptCount;
                    if (customRunAttemptCount < 2) {
                        DriveSyncUtils.scheduleSyncWork(
                                5400000L,
                                customRunAttemptCount);
                    }
                }
            }
        } catch (Exception e) {
            // An exception also sets the error flag, but nothing is rescheduled on this path.
            WeNoteOptions.setAutoSyncErrorFlag(true);
            String logTag = "com.melsavo.wenote.sync.SyncIntentService";
            Log.e(logTag, "", e);
            ObjectUtils.logEvent(
                    "com.melsavo.wenote.sync.SyncIntentService",
                    "fatal",
                    e.getMessage());
        } finally {
            // Runs on success, failure and exception alike, removing the notification.
            stopForeground(true);
            ObjectUtils.logEvent(
                    "com.melsavo.wenote.sync.SyncIntentService",
                    "onHandleIntent",
                    "end");
        }
    }
}
