/*
 * The application object publishes itself as a static singleton and loads default shared
 * preferences. It watches the whole process lifecycle. When the app comes to the foreground, it
 * raises the refresh flag, updates launch options, and cancels background work and orphan cleanup.
 * When the app goes to the background, it saves the options, schedules that work again and
 * refreshes the widgets. The two handlers form a pair: what onResume cancels, onPause schedules.
 */
package com.melsavo.wenote;

import androidx.multidex.MultiDexApplication;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycle;

import com.jakewharton.threetenabp.AndroidThreeTen;

import com.melsavo.wenote.attachment.AttachmentUtils;
import com.melsavo.wenote.backup.BackupUtils;
import com.melsavo.wenote.recording.RecordingUtils;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.sync.DriveSyncUtils;
import com.melsavo.wenote.trash.TrashWorkScheduler;
import com.melsavo.wenote.widget.WidgetUtils;

public class WeNoteApplication extends MultiDexApplication implements DefaultLifecycleObserver {
    /**
     * Set in onCreate; getInstance returns null before that runs.
     */
    private static WeNoteApplication instance;

    public static WeNoteApplication getInstance() {
        return instance;
    }
    private SharedPreferences preferences;

    private void registerLifecycleObserver() {

        // Removing first keeps the observer from being registered twice if this is called again.
        Lifecycle registry = ProcessLifecycleOwner.get().getLifecycle();
        registry.removeObserver(this);
        registry.addObserver(this);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    @Override
    public void onResume(LifecycleOwner owner) {

        // Raised here and cleared only in the finally block of onPause.
        WeNoteOptions.setRefreshPending(true);

        WeNoteOptions.initShowLunarCalendar();
        WeNoteOptions.ensureAppFirstLaunchedTimestamp();
        WeNoteOptions.incrementAppLaunchedCount();

        ReminderUtils.ensureDefaultRingtone();

        // Background work cancelled here is scheduled again in onPause.
        BackupUtils.cancelBackupWork();
        DriveSyncUtils.cancelSync();
        ReminderUtils.cancelRepeatedScheduler();

        WidgetUtils.cleanupUnusedStickyNoteConfigs();
        WidgetUtils.cleanupUnusedNoteListConfigs();

        AttachmentUtils.cancelOrphanCleanupWork();
        RecordingUtils.cancelOrphanCleanup();
        TrashWorkScheduler.cancelWorkers();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
    }

    @Override
    public void onPause(LifecycleOwner owner) {

        // The finally block clears the refresh flag even if saving, scheduling or a widget update
        // throws.
        try {
            // Save the options.
            WeNoteOptions.INSTANCE.saveToSharedPreferences();
            BackupUtils.scheduleBackupWork();
            DriveSyncUtils.autoSyncIfPossible();
            ReminderUtils.enqueueRepeatedScheduler();

            ObjectUtils.checkPrompts();

            WidgetUtils.sendNoteListAppWidgetUpdate();
            WidgetUtils.sendStickyNoteAppWidgetUpdate();
            WidgetUtils.sendQuickAddAppWidgetUpdate();
        }
        finally {
            WeNoteOptions.setRefreshPending(false);
        }

        // These run after the finally block, so they are skipped when the try block throws.
        AttachmentUtils.scheduleOrphanCleanup();
        RecordingUtils.scheduleOrphanCleanup();
        TrashWorkScheduler.scheduleCleanupWorker();
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onStart(LifecycleOwner owner) {
    }

    @Override
    public void onStop(LifecycleOwner owner) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so that code run during the rest of startup can use getInstance.
        instance = this;
        AndroidThreeTen.init(this);

        // The preferences exist before the lifecycle observer is added, so the lifecycle handlers
        // can use them.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        registerLifecycleObserver();
    }
}
