/*
 * Runs Google Drive sync against a local Drive server. The server is started per test in a
 * temporary folder, and its root URL is set as the drive.rootUrl system property. The server keeps
 * file contents in driveFiles, with metadata in .properties files beside them, so the helpers read
 * the backup zip straight from disk. onBackup unzips the backup's wenote-backup database to a temp
 * copy, opens it on a worker thread and can zip it back. Tests start MainActivity and follow each
 * started activity by hand through Robolectric shadows: signIn for the sign-in screen,
 * openSettings for settings. stopDrive clears the WorkManager delegate and the property after each
 * test.
 */
package com.melsavo.wenote.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.material.navigation.NavigationView;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.preference.PreferenceFragmentActivity;
import com.melsavo.wenote.preference.SettingsFragment;
import com.melsavo.wenote.repository.WeNoteNamedRoomDatabase;
import com.milo.postNotes.R;

import localdrive.DriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Google Drive sync from the app's start, against the local Drive server of stubs/localdrive. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DriveSyncTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started before each test and stopped after it.
     */
    private DriveServer drive;
    /**
     * Folder of the server's file contents and .properties metadata, which the tests read and
     * write directly.
     */
    private File driveFiles;

    @Before
    public void startDrive() throws IOException {
        driveFiles = folder.newFolder("drive");
        drive = DriveServer.start(0, driveFiles);
        System.setProperty("drive.rootUrl", drive.getRootUrl());
    }

    @After
    public void stopDrive() {
        // Drops the WorkManager that the failure test installed, so a later test does not reuse
        // it.
        WorkManagerImpl.setDelegate(null);
        System.clearProperty("drive.rootUrl");
        drive.stop();
    }

    @Test
    public void syncNowUploadsTheNotesAndTheNextSyncMergesAnotherDevicesNote() throws Exception {
        TestSupport.insert(TestSupport.note("Shopping list", "Milk"));
        // This flag is what makes the start show the sync prompt checked below.
        WeNoteOptions.setSyncRequired(true);
        ActivityController<MainActivity> main = start();

        // The start offers to sync; with no account signed in, syncing starts the sign-in (code 3).
        DialogFragment prompt = (DialogFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag("GENERIC_CONFIRM_DIALOG_FRAGMENT");
        assertEquals(main.get().getString(R.string.sync_with_google_drive_title),
                ((TextView) prompt.getDialog().findViewById(R.id.alertTitle)).getText().toString());
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sign-in starts asynchronously, so the test polls until an activity started for a
        // result is pending.
        TestSupport.waitUntil("sign-in", () -> shadowOf(main.get()).peekNextStartedActivityForResult() != null);
        signIn(main.get(), 3);

        TestSupport.shownText(main.get(), main.get().getString(R.string.sync_with_google_drive_success));
        assertTrue(WeNoteOptions.isAutoSyncToGoogleDrive());
        // After the first sync the backup zip holds exactly the one local note.
        assertEquals(new TreeSet<>(List.of("Shopping list")), backupTitles());

        // Another device syncs its own note into the same backup; the next sync takes it in.
        onBackup(true, backup -> backup.noteDao().insert(TestSupport.note("Passport number", "X1234567")));
        SettingsFragment settings = openSettings(main);
        // _TAP_TO_SYNC is the settings row that runs a sync when tapped.
        settings.findPreference("_TAP_TO_SYNC").performClick();

        TestSupport.shownText(settings.getActivity(), settings.getString(R.string.sync_with_google_drive_success));
        TreeSet<String> both = new TreeSet<>(List.of("Passport number", "Shopping list"));
        // Both sides end with both notes: the local store took in the other device's note, and the
        // uploaded backup kept the local one.
        assertEquals(both, TestSupport.storedNotes().stream()
                .map(note -> note.getPlainNote().getTitle()).collect(Collectors.toCollection(TreeSet::new)));
        assertEquals(both, backupTitles());
    }

    @Test
    public void aSyncWhoseDownloadFailsShowsTheFailureAndRaisesTheFlagForTheStartsSnackbar() throws Exception {
        // Signed in earlier (the sign-in screen ran) with auto sync on; the backup on Drive has
        // lost its content.
        Robolectric.buildActivity(SignInHubActivity.class).setup();
        WeNoteOptions.setAutoSyncToGoogleDrive(true);
        WeNoteOptions.setSyncRequired(true);
        // Only a .properties entry is written, named with the app's temp file prefix plus .zip.
        // The server therefore lists a backup whose content file does not exist.
        Files.writeString(new File(driveFiles, "lost.properties").toPath(), "id=lost\nname=" + ObjectUtils
                .getTempFilePrefix() + ".zip\nspace=appDataFolder\nmimeType=application/zip\ncreated=0\nmodified=0\n");
        ActivityController<MainActivity> main = start();

        // Leaving the app schedules the auto sync (Robolectric installs no manifest providers, so
        // the test gives the app its WorkManager and the process lifecycle's pause).
        Configuration configuration = new Configuration.Builder().build();
        // Set as the delegate so that the app's WorkManager lookups return this instance, which
        // the test then inspects.
        WorkManagerImpl workManager = new WorkManagerImpl(TestSupport.context(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()));
        WorkManagerImpl.setDelegate(workManager);
        // Stopping the activity and then calling the application's onPause with the process
        // lifecycle owner is what enqueues the SyncWorker.
        main.pause().stop();
        ((WeNoteApplication) TestSupport.context()).onPause(ProcessLifecycleOwner.get());
        WorkInfo work = workManager.getWorkInfosByTag(SyncWorker.class.getName()).get().get(0);
        assertEquals(8000, workSpec(workManager, work).initialDelay);

        // Once the delay has passed, WorkManager runs it: the worker hands the sync to the service,
        // which fails, raises the flag and tries again 90 minutes later.
        workManager.startWork(work.getId().toString());
        TestSupport.waitUntil("sync service",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The started service is built and its onHandleIntent is called directly, so the failing
        // sync completes on this thread before the asserts.
        Robolectric.buildIntentService(SyncForegroundIntentService.class, serviceIntent).create().get()
                .onHandleIntent(serviceIntent);
        assertTrue(WeNoteOptions.isAutoSyncErrorFlag());
        // The work is picked by ENQUEUED state because the work that already ran is listed under
        // the same tag.
        WorkInfo retry = workManager.getWorkInfosByTag(SyncWorker.class.getName()).get().stream()
                .filter(info -> info.getState() == WorkInfo.State.ENQUEUED).findFirst().get();
        assertEquals(5400000, workSpec(workManager, retry).initialDelay);

        // The next start says so, once, and offers to sync again; that sync fails the same way.
        MainActivity next = TestSupport.launch();
        TestSupport.shownText(next, next.getString(R.string.last_sync_with_google_drive_failed));
        // Showing the message clears the flag, which is why the warning appears only once.
        assertFalse(WeNoteOptions.isAutoSyncErrorFlag());
        View progressBar = next.findViewById(R.id.smooth_progress_bar);
        // The tap and the visibility check run while this thread holds SyncWorker.getLock(). A
        // sync that needs the same lock cannot finish before the bar is seen visible.
        synchronized (SyncWorker.getLock()) {
            TestSupport.shownText(next, next.getString(R.string.sync_again)).performClick();
            TestSupport.idle(2);
            assertEquals(View.VISIBLE, progressBar.getVisibility());
        }
        TestSupport.shownText(next, next.getString(R.string.sync_with_google_drive_failed));
        // Polled, because the bar hides only after the failed sync completes elsewhere.
        TestSupport.waitUntil("progress bar hidden", () -> progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void settingsSignInShowsTheAccountAndLogOutSignsItOut() {
        SettingsFragment settings = openSettings(start());
        Preference account = settings.findPreference("_GOOGLE_DRIVE_ACCOUNT");
        SwitchPreferenceCompat autoSync = settings.findPreference("AUTO_SYNC_TO_GOOGLE_DRIVE");
        account.performClick();
        // The settings screen starts its sign-in with request code 2, while the start screen uses
        // 3.
        signIn(settings.getActivity(), 2);

        // Signed in (the first time, a sync follows): the row names the account, auto sync is on.
        TestSupport.shownText(settings.getActivity(), settings.getString(R.string.sync_with_google_drive_success));
        assertEquals("user@localhost", account.getSummary().toString());
        assertTrue(autoSync.isChecked());

        account.performClick();
        TestSupport.idle(2);
        // A second tap on the row, now signed in, asks to log out through a confirm dialog held by
        // the fragment's parent manager.
        DialogFragment logOut = (DialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("PREFERENCE_CONFIRM_LOG_OUT_DIALOG_FRAGMENT");
        assertEquals(settings.getString(R.string.preference_log_out_template, "user@localhost"),
                ((TextView) logOut.getDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) logOut.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(3);
        assertEquals(settings.getString(R.string.preference_not_log_in), account.getSummary().toString());
        assertFalse(autoSync.isChecked());
        // Logging out also clears the account that GoogleSignIn reports.
        assertNull(GoogleSignIn.getLastSignedInAccount(TestSupport.context()));
    }

    /** Starts the activity of the launcher intent, as the home screen does, and keeps its controller. */
    private static ActivityController<MainActivity> start() {
        // The launcher intent gives the activity the same action and category as a launch from the
        // home screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                TestSupport.context().getPackageManager().getLaunchIntentForPackage(
                        TestSupport.context().getPackageName())).setup();
        TestSupport.idle(5);
        return main;
    }

    /**
     * Reads the WorkSpec row through TestSupport.onWorker, off the main thread, to get the work's
     * initialDelay.
     */
    private static WorkSpec workSpec(WorkManagerImpl workManager, WorkInfo work) {
        return TestSupport.onWorker(
                () -> workManager.getWorkDatabase().workSpecDao().getWorkSpec(work.getId().toString()));
    }

    /** Taps Settings in the drawer of the running start and opens the settings screen it asked for. */
    private static SettingsFragment openSettings(ActivityController<MainActivity> main) {
        NavigationView drawer = main.get().findViewById(R.id.nav_view);
        main.get().onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_settings));
        // Settings is started for a result. The intent is taken from the shadow and the screen is
        // built by hand from it.
        Intent settingsIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // The start is paused and stopped, as it would be behind the new screen.
        main.pause().stop();
        PreferenceFragmentActivity settingsScreen =
                Robolectric.buildActivity(PreferenceFragmentActivity.class, settingsIntent).setup().get();
        TestSupport.idle(3);
        // The settings fragment sits in R.id.content of the settings screen.
        return (SettingsFragment) settingsScreen.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Runs the sign-in screen the activity started for a result and hands its answer back. */
    private static void signIn(Activity caller, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // A fragment's request code carries the fragment's index in its upper bits.
        assertEquals(requestCode, started.requestCode & 0xffff);
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, started.intent).setup().get();
        // Hands the hub's result code and intent to the caller's result handling, as if the
        // sign-in screen had finished.
        shadowOf(caller).receiveResult(started.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    /** The zip the Drive server keeps for the app (the one file it holds). */
    private File backupZip() {
        // Leaves out the .properties metadata. The assert fails when the folder holds no content
        // file or more than one.
        File[] files = driveFiles.listFiles((dir, name) -> !name.endsWith(".properties"));
        assertEquals(1, files.length);
        return files[0];
    }

    /** Opens the backup database of the zip on the server; with write, the zip then gets it back. */
    private <T> T onBackup(boolean write, Function<WeNoteNamedRoomDatabase, T> action) throws IOException {
        // nanoTime gives each call a fresh file name, so calls do not reopen an earlier copy.
        File database = new File(folder.getRoot(), "wenote-backup-" + System.nanoTime());
        try (ZipFile zip = new ZipFile(backupZip())) {
            Files.copy(zip.getInputStream(zip.getEntry("wenote-backup")), database.toPath());
        }
        // The database is opened on a worker thread and closed in finally, so the copy is complete
        // before it is zipped back.
        T result = TestSupport.onWorker(() -> {
            WeNoteNamedRoomDatabase backup = WeNoteNamedRoomDatabase.newInstance(database.getPath());
            try {
                return action.apply(backup);
            } finally {
                backup.close();
            }
        });
        if (write) {
            // Overwrites the server's zip in place with a single wenote-backup entry holding the
            // changed database.
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(backupZip()))) {
                zip.putNextEntry(new ZipEntry("wenote-backup"));
                Files.copy(database.toPath(), zip);
            }
        }
        return result;
    }

    /**
     * Collects titles into a TreeSet, so comparisons ignore order and duplicate titles.
     */
    private TreeSet<String> backupTitles() throws IOException {
        return onBackup(false, backup -> backup.noteDao().getAllNotes().stream()
                .map(note -> note.getPlainNote().getTitle()).collect(Collectors.toCollection(TreeSet::new)));
    }
}
