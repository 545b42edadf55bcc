package com.melsavo.wenote;

import a.m.b_2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.C;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.c_2;
import androidx.lifecycle.j;

import b.e.a.a_2;

import com.melsavo.wenote.attachment.AttachmentUtils;
import com.melsavo.wenote.backup.BackupUtils;
import com.melsavo.wenote.recording.RecordingUtils;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.sync.DriveSyncUtils;
import com.melsavo.wenote.trash.TrashWorkScheduler;
import com.melsavo.wenote.widget.WidgetUtils;

public class WeNoteApplication extends b_2 implements DefaultLifecycleObserver {
    private static WeNoteApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static WeNoteApplication getInstance() {
        return instance;
    }
    private SharedPreferences preferences;

    private void registerLifecycleObserver() {

        j registry = C.j().a();
        registry.b(this);
        registry.a(this);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    @Override
    public void a(LifecycleOwner owner) {

        // Raised here and cleared only in the finally block of c.
        WeNoteOptions.setRefreshPending(true);

        WeNoteOptions.initShowLunarCalendar();
        WeNoteOptions.ensureAppFirstLaunchedTimestamp();
        WeNoteOptions.incrementAppLaunchedCount();

        ReminderUtils.ensureDefaultRingtone();

        // Background work cancelled here is scheduled again in c.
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
    public void b(LifecycleOwner owner) {
        c_2.a(this, owner);
    }

    @Override
    public void c(LifecycleOwner owner) {

        // The finally block clears the refresh flag even if any step throws.
        try {
            // Save the options.
            WeNoteOptions.INSTANCE.saveToSharedPreferences();
            BackupUtils.scheduleBackupWork();
            DriveSyncUtils.autoSyncIfPossible();
            ReminderUtils.enqueueRepeatedScheduler();

            AppUtils.checkPrompts();

            WidgetUtils.sendNoteListAppWidgetUpdate();
            WidgetUtils.sendStickyNoteAppWidgetUpdate();
            WidgetUtils.sendQuickAddAppWidgetUpdate();
        }
        finally {
            WeNoteOptions.setRefreshPending(false);
        }

        // Runs only when the try block completed normally. A thrown exception skips these three
        // calls.
        AttachmentUtils.scheduleOrphanCleanup();
        RecordingUtils.scheduleOrphanCleanup();
        TrashWorkScheduler.scheduleCleanupWorker();
    }

    @Override
    public void d(LifecycleOwner owner) {
        c_2.d(this, owner);
    }

    @Override
    public void e(LifecycleOwner owner) {
        c_2.b(this, owner);
    }

    @Override
    public void f(LifecycleOwner owner) {
        c_2.c(this, owner);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the calls below, so code they reach can already use getInstance().
        instance = this;
        a_2.a(this);

        // getPreferences() returns null until this line has run.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        registerLifecycleObserver();
    }
}
