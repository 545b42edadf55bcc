/*
 * Drives the backup screens under Robolectric, starting from the app's drawer: Settings, then the
 * backup list, where "Back up now" adds a row. Each row's menu views, exports, deletes or restores
 * its backup, and the list's toolbar imports a file or empties the list. Tests check three things:
 * the texts the screens show, rows read from the note and backup databases through
 * TestSupport.onWorker, and files under the backup and user data folders. The backupStorage rule
 * runs inside the database rule. Before and after every test it waits for the backup executor and
 * clears the process-wide instances and paths the app caches. The last test starts the WorkManager
 * and process lifecycle providers by hand, lets leaving the app schedule BackupWorker, then runs
 * that worker itself.
 */
package com.melsavo.wenote.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.material.navigation.NavigationView;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.UserDataDirectory;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.Backup;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.model.StickyNoteConfig;
import com.melsavo.wenote.password.PasswordUtils;
import com.melsavo.wenote.preference.PreferenceFragmentActivity;
import com.melsavo.wenote.repository.BackupSync;
import com.melsavo.wenote.repository.LocalBackupRoomDatabase;
import com.melsavo.wenote.repository.NamedDatabaseRegistry;
import com.melsavo.wenote.repository.StickyNoteConfigRepository;
import com.melsavo.wenote.repository.TabInfoRepository;
import com.melsavo.wenote.repository.WeNoteRoomDatabase;
import com.milo.postNotes.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Settings → Backup: back up now, list, share, import, delete, restore, and the auto backup worker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BackupTest {
    /**
     * The backup database, the storage paths and WorkManager are process-wide, while Robolectric
     * gives each test new folders: they are let go before and after each test.
     */
    private final ExternalResource backupStorage = new ExternalResource() {
        // Setting up does the same as tearing down, so state a previous test class left behind is
        // also dropped.
        @Override
        protected void before() {
            after();
        }

        @Override
        protected void after() {
            // A latch task is queued on the sync executor and awaited for up to ten seconds; the
            // result of the wait is returned but not checked.
            try {
                // Work still queued by the screens (the restore's last steps) ends first.
                TestSupport.onWorker(() -> {
                    CountDownLatch done = new CountDownLatch(1);
                    BackupSync.getExecutor().execute(done::countDown);
                    return done.await(10, TimeUnit.SECONDS);
                });
                // The cached backup database is closed, then its static instance is set to null so
                // the next getInstance opens one in the new test's folders.
                Field instance = LocalBackupRoomDatabase.class.getDeclaredField("instance");
                instance.setAccessible(true);
                LocalBackupRoomDatabase db = (LocalBackupRoomDatabase) instance.get(null);
                if (db != null) {
                    db.close();
                }
                instance.set(null, null);
                // Every named database opened through the registry is closed as well.
                NamedDatabaseRegistry.INSTANCE.closeAll();
                // Both the backup folder root and the external files path are cached statically;
                // clearing them makes the next lookup use this test's folders.
                Field root = BackupUtils.class.getDeclaredField("cachedBackupDirectory");
                root.setAccessible(true);
                root.set(null, null);
                Field files = ObjectUtils.class.getDeclaredField("externalFilesDirPath");
                files.setAccessible(true);
                files.set(null, null);
                // Both static WorkManager instances are cleared so that a later initialization
                // builds one for the new application context.
                for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
                    Field workManager = WorkManagerImpl.class.getDeclaredField(name);
                    workManager.setAccessible(true);
                    workManager.set(null, null);
                }
                // Observers registered by earlier tests' apps are dropped too.
                resetProcessLifecycle();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    };

    @Rule
    public RuleChain rules = RuleChain.outerRule(TestSupport.databaseRule()).around(backupStorage);

    @Before
    public void grantStorage() {
        // Backups read and write shared storage, which these permissions allow.
        shadowOf((Application) TestSupport.context()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void backUpNowThenRestoreADeletedNoteWithItsFilesAndLabel() throws IOException {
        // The note has a label, an image and a recording, so a restore must bring back all three.
        Note trip = noteWithFiles("Trip");
        trip.getPlainNote().setLabel("Travel");
        TestSupport.insert(trip);
        TestSupport.insert(TestSupport.note("Shopping", "milk"));

        BackupFragmentActivity backups = backUpNow();
        // The backup row counts two notes.
        assertEquals(Arrays.asList("2"), shown(backups, R.id.count_text_view));

        // Trip's row and both its files are deleted, so everything the restore brings back has to
        // come from the backup.
        TestSupport.onWorker(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().deleteNotesPermanently(notesTitled("Trip"));
            return null;
        });
        new File(UserDataDirectory.Attachment.get(), "photo.png").delete();
        new File(UserDataDirectory.Recording.get(), "voice.m4a").delete();

        // Viewing a backup starts a new activity, which is built from the list's last started
        // intent.
        chooseFromRowMenu(backups, R.string.action_view_backup);
        BackupViewFragmentActivity view = Robolectric.buildActivity(
                BackupViewFragmentActivity.class, shadowOf(backups).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil("the backup's notes", () -> shown(view, R.id.title_text_view).size() == 2);
        // A long click selects the card; the restore action then works on that selection.
        noteCard(view, "Trip").performLongClick();
        view.findViewById(R.id.action_restore_backup).performClick();

        TestSupport.waitUntil("the restored note", () -> notesTitled("Trip").size() == 1);
        assertEquals("Travel", notesTitled("Trip").get(0).getPlainNote().getLabel());
        // Restoring also recreates the label as a tab.
        assertTrue(TestSupport.onWorker(() -> TabInfoRepository.INSTANCE.existsByName("Travel")));
        Note restored = notesTitled("Trip").get(0);
        assertEquals(1, restored.getAttachments().size());
        assertTrue(new File(restored.getAttachments().get(0).getPath()).isFile());
        assertEquals(1, restored.getRecordings().size());
        assertTrue(new File(restored.getRecordings().get(0).getPath()).isFile());
        // Shopping was never deleted and is still stored exactly once after restoring Trip alone.
        assertEquals(1, notesTitled("Shopping").size());
    }

    @Test
    public void restoringALockedNoteAsksForThePasswordFirst() throws IOException {
        Note locked = TestSupport.note("Secret", "");
        locked.getPlainNote().setLocked(true);
        TestSupport.insert(locked);
        // The password is stored as type Text with its value encrypted, as the app keeps it.
        TestSupport.onWorker(() -> WeNoteRoomDatabase.getInstance().passwordDao().insertPassword(
                new Password(Password.Type.Text, PasswordUtils.encrypt("4321"))));
        BackupFragmentActivity backups = backUpNow();
        TestSupport.onWorker(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().deleteNotesPermanently(notesTitled("Secret"));
            return null;
        });

        chooseFromRowMenu(backups, R.string.action_view_backup);
        BackupViewFragmentActivity view = Robolectric.buildActivity(
                BackupViewFragmentActivity.class, shadowOf(backups).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil("the backup's note", () -> shown(view, R.id.title_text_view).size() == 1);
        noteCard(view, "Secret").performLongClick();
        view.findViewById(R.id.action_restore_backup).performClick();
        // Restoring a locked note stops at the text password dialog; nothing is restored until the
        // password is entered.
        TestSupport.waitUntil("the password dialog", () -> view.getSupportFragmentManager()
                .findFragmentByTag("INPUT_PASSWORD_TEXT_DIALOG_FRAGMENT") != null);
        TestSupport.idle(2);
        assertTrue(notesTitled("Secret").isEmpty());

        Fragment dialog = view.getSupportFragmentManager().findFragmentByTag("INPUT_PASSWORD_TEXT_DIALOG_FRAGMENT");
        ((EditText) dialog.getView().findViewById(R.id.password_edit_text)).setText("4321");
        TestSupport.waitUntil("the restored note", () -> notesTitled("Secret").size() == 1);
    }

    @Test
    public void aSharedBackupFileImportsAndListsItsNotes() throws IOException {
        TestSupport.insert(TestSupport.note("Recipe", "flour"));
        TestSupport.insert(TestSupport.note("Books", "to read"));
        BackupFragmentActivity backups = backUpNow();

        // Exporting shares a zip served by the app's file provider from the backup export folder.
        chooseFromRowMenu(backups, R.string.action_export);
        TestSupport.waitUntil("the share sheet", () -> shadowOf(backups).peekNextStartedActivity() != null);
        Intent share = shadowOf(backups).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.melsavo.wenote.provider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("/backup/export/wenote.zip"));
        // The file goes where the user sends it, and comes back from there.
        File saved = new File(TestSupport.context().getCacheDir(), "saved.zip");
        // The zip is copied out of the app's folders, as a file the user would have kept
        // elsewhere.
        Files.copy(new File(BackupDirectory.Export.get(), "wenote.zip").toPath(), saved.toPath());

        File notABackup = new File(TestSupport.context().getCacheDir(), "notes.zip");
        // Two bytes that are not a zip archive: the import must report failure and add no row.
        Files.write(notABackup.toPath(), new byte[] {'n', 'o'});
        importFile(backups, notABackup);
        TestSupport.waitUntil("the failure", () -> shown(backups, R.id.snackbar_text)
                .contains(backups.getString(R.string.import_backup_failed)));
        assertEquals(1, shown(backups, R.id.count_text_view).size());

        importFile(backups, saved);
        // Importing the copied zip adds a second row.
        TestSupport.waitUntil("the imported row", () -> shown(backups, R.id.count_text_view).size() == 2);

        chooseFromRowMenu(backups, R.string.action_view_backup);
        BackupViewFragmentActivity view = Robolectric.buildActivity(
                BackupViewFragmentActivity.class, shadowOf(backups).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil("the imported notes", () -> shown(view, R.id.title_text_view).size() == 2);
        // The backup opened here must list both notes the export held.
        assertTrue(shown(view, R.id.title_text_view).containsAll(Arrays.asList("Recipe", "Books")));
    }

    @Test
    public void deletingBackupsRemovesTheirRowsAndFiles() throws IOException {
        TestSupport.insert(noteWithFiles("Trip"));
        BackupFragmentActivity backups = backUpNow();
        // A second backup of the same note makes two rows that share its files.
        backups.findViewById(R.id.backup_now_button).performClick();
        TestSupport.waitUntil("a second row", () -> shown(backups, R.id.count_text_view).size() == 2);
        File backupImage = new File(BackupDirectory.Attachment.get(), "photo.png");
        // The newest backup's database folder, which deleting the first row must remove.
        File newest = new File(BackupDirectory.Database.get(), "2");
        assertTrue(backupImage.isFile() && newest.isDirectory());

        chooseFromRowMenu(backups, R.string.action_delete_backup);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("one row left", () -> shown(backups, R.id.count_text_view).size() == 1);
        TestSupport.waitUntil("its database gone", () -> !newest.exists());
        // The backed-up image stays on disk because the remaining backup still refers to it.
        assertTrue("still used by the other backup", backupImage.isFile());

        Toolbar toolbar = backups.findViewById(R.id.toolbar);
        // Emptying from the toolbar asks for confirmation and then removes every row and every
        // backup file.
        backups.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_empty_backup));
        TestSupport.idle(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("no row", () -> shown(backups, R.id.count_text_view).isEmpty());
        TestSupport.waitUntil("no files", () -> !backupImage.exists()
                && !new File(BackupDirectory.Database.get()).exists());
    }

    @Test
    public void restoringAWholeBackupPutsBackItsNotes() throws IOException {
        TestSupport.insert(noteWithFiles("Trip"));
        // After the backup, Trip is deleted and a new note written, so the restore's effect on
        // both can be seen.
        BackupFragmentActivity backups = backUpNow();
        TestSupport.onWorker(() -> {
            WeNoteRoomDatabase.getInstance().noteDao().deleteNotesPermanently(notesTitled("Trip"));
            return null;
        });
        TestSupport.insert(TestSupport.note("Written later", ""));

        chooseFromRowMenu(backups, R.string.action_restore_backup);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TestSupport.waitUntil("the restored note", () -> notesTitled("Trip").size() == 1);
        assertTrue(new File(notesTitled("Trip").get(0).getAttachments().get(0).getPath()).isFile());
        // A whole restore replaces the notes stored now, so the note written after the backup is
        // gone.
        assertTrue(notesTitled("Written later").isEmpty());
    }

    @Test
    public void restoringAWholeBackupDropsStickyNoteWidgetConfigsOfNotesNoLongerThere() throws IOException {
        TestSupport.insert(TestSupport.note("Trip", ""));
        BackupFragmentActivity backups = backUpNow();
        long later = TestSupport.insert(TestSupport.note("Written later", ""));
        // The restore stores the backup's note under the next free id.
        long restoredId = later + 1;
        TestSupport.onWorker(() -> {
            // Widget 9 shows a note the backup doesn't have; widget 10 shows the id the restored
            // note will get.
            StickyNoteConfigRepository.INSTANCE.insertConfig(new StickyNoteConfig(9, later, true, true, true, 255));
            StickyNoteConfigRepository.INSTANCE.insertConfig(new StickyNoteConfig(10, restoredId, true, true, true, 255));
            return null;
        });

        chooseFromRowMenu(backups, R.string.action_restore_backup);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TestSupport.waitUntil("the restored note", () -> notesTitled("Trip").size() == 1);
        // The restored note got exactly the id that was predicted before the restore.
        assertEquals(restoredId, notesTitled("Trip").get(0).getPlainNote().getId());
        // The orphaned config is deleted on the sync executor, after the restored note shows.
        TestSupport.waitUntil("one config left", () ->
                TestSupport.onWorker(StickyNoteConfigRepository.INSTANCE::getAllConfigs).size() == 1);
        List<StickyNoteConfig> configs = TestSupport.onWorker(StickyNoteConfigRepository.INSTANCE::getAllConfigs);
        // Only the config of a note that exists after the restore is kept.
        assertEquals(10, configs.get(0).getAppWidgetId());
    }

    @Test
    public void autoBackupWorkerBacksUpOnceADayWhenSwitchedOn() throws Exception {
        // Set up before launching, so the app's pause and resume reach the process lifecycle and
        // WorkManager is initialized.
        startProcess();
        TestSupport.insert(TestSupport.note("Diary", "day one"));
        runBackupWorker(null);
        // While auto backup is off the worker makes no backup and creates no backup folder.
        assertFalse("switched off", new File(BackupDirectory.Database.get()).exists());
        Context context = TestSupport.context();
        // The app is launched from the package's launcher intent within the process just set up.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        TestSupport.idle(5);
        ActivityController<PreferenceFragmentActivity> settings = openSettings(main.get());
        // Turns auto backup on.
        settingsFragment(settings.get()).findPreference("AUTO_BACKUP").performClick();

        // Leaving the app schedules the worker.
        settings.pause();
        main.pause();
        // A second on the main looper lets the scheduling that follows the pause run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<WorkInfo> work = WorkManager.getInstance(context)
                .getWorkInfosByTag("com.melsavo.wenote.backup.BackupWorker").get();
        // Exactly one piece of work carries the worker's tag, and it is waiting to run.
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        // The worker is run twice with the scheduled work's id and tags; only one backup exists
        // afterwards, of type Auto, holding the one note.
        runBackupWorker(work.get(0));
        runBackupWorker(work.get(0));
        List<Backup> made = TestSupport.onWorker(() -> LocalBackupRoomDatabase.getInstance().getBackupDao().getAll());
        assertEquals(1, made.size());
        assertEquals(Backup.Type.Auto, made.get(0).getType());
        assertEquals(1, made.get(0).getCount());
    }

    /** Import from the screen's menu, the file picked in the app that ACTION_GET_CONTENT opens. */
    private static void importFile(BackupFragmentActivity backups, File file) {
        Toolbar toolbar = backups.findViewById(R.id.toolbar);
        // Import is reached through the activity's menu handler with the toolbar's own item, as
        // the toolbar would call it.
        backups.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_import_backup));
        Intent pick = shadowOf(backups).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's answer is a file Uri for the chosen file.
        shadowOf(backups).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Android creates the manifest's providers as the process starts (WorkManager's and the
     * process lifecycle's, which calls the app's onResume and onPause); Robolectric leaves it to
     * the test.
     */
    private static void startProcess() throws ReflectiveOperationException {
        // The lifecycle is reset first, so only this test's application observes it.
        resetProcessLifecycle();
        ProcessLifecycleOwner.get().getLifecycle().addObserver((LifecycleObserver) TestSupport.context());
        // The authorities must match the ones the manifest registers for these providers.
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "com.milo.postNotes.workmanager-init");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.milo.postNotes.lifecycle-process");
    }

    /** The process lifecycle as before its provider ran, without the observers of earlier tests' apps. */
    private static void resetProcessLifecycle() throws ReflectiveOperationException {
        Object owner = ProcessLifecycleOwner.get();
        // A new registry and zeroed counters, with pause and stop already sent, as the owner's
        // fields read before any activity has started.
        Object[][] fields = {{"mRegistry", new LifecycleRegistry(ProcessLifecycleOwner.get())},
                {"mStartedCounter", 0}, {"mResumedCounter", 0}, {"mPauseSent", true}, {"mStopSent", true}};
        for (Object[] value : fields) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField((String) value[0]);
            field.setAccessible(true);
            field.set(owner, value[1]);
        }
    }

    /** Runs the worker on a worker thread, built as WorkManager builds it. */
    private static void runBackupWorker(WorkInfo work) {
        // Without a scheduled work, a random id and no tags are used. Both executors run tasks on
        // the calling thread, so doWork's steps finish before it returns.
        TestSupport.onWorker(() -> new BackupWorker(TestSupport.context(), new WorkerParameters(
                work == null ? java.util.UUID.randomUUID() : work.getId(), Data.EMPTY,
                work == null ? Arrays.asList() : work.getTags(), new WorkerParameters.RuntimeExtras(), 0,
                Runnable::run, new WorkManagerTaskExecutor(Runnable::run),
                WorkerFactory.getDefaultWorkerFactory(), null, null)).doWork());
    }

    private static ActivityController<PreferenceFragmentActivity> openSettings(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The drawer's Settings item starts the settings activity, which is then built from that
        // intent.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_settings));
        ActivityController<PreferenceFragmentActivity> settings = Robolectric.buildActivity(
                PreferenceFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TestSupport.idle(2);
        return settings;
    }

    private static PreferenceFragmentCompat settingsFragment(PreferenceFragmentActivity settings) {
        // Returns the first preference fragment the activity holds, or fails the test if it holds
        // none.
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) {
                return (PreferenceFragmentCompat) fragment;
            }
        }
        throw new AssertionError("no settings");
    }

    /** From the app's start: drawer → Settings → Backup, then "Back up now". */
    private static BackupFragmentActivity backUpNow() {
        PreferenceFragmentActivity settings = openSettings(TestSupport.launch()).get();
        // "_BACKUP" is the key of the preference that opens the backup list.
        settingsFragment(settings).findPreference("_BACKUP").performClick();
        BackupFragmentActivity backups = Robolectric.buildActivity(
                BackupFragmentActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The list is ready once its "Back up now" button shows.
        TestSupport.waitUntil("the backup screen", () -> !shown(backups, R.id.backup_now_button).isEmpty());
        backups.findViewById(R.id.backup_now_button).performClick();
        // Each backup adds one row showing its note count; the wait ends when the first row
        // appears.
        TestSupport.waitUntil("a backup row", () -> shown(backups, R.id.count_text_view).size() == 1);
        return backups;
    }

    /** Taps the first backup row and picks the item of its menu. */
    private static void chooseFromRowMenu(BackupFragmentActivity backups, int title) {
        // Starts from the first card and climbs to the ancestor tagged with a backup, which is the
        // view that takes the click.
        View row = TestSupport.findAll(backups.getWindow().getDecorView(), CardView.class).get(0);
        while (row.getTag(R.id.backup) == null) {
            row = (View) row.getParent();
        }
        row.performClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        String wanted = backups.getString(title);
        // The row's menu is a list dialog; its item whose text matches the wanted string is
        // clicked, or the test fails if none matches.
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (wanted.equals(String.valueOf(menu.getListView().getItemAtPosition(i)))) {
                menu.getListView().performItemClick(null, i, i);
                TestSupport.idle(2);
                return;
            }
        }
        throw new AssertionError("no " + wanted);
    }

    /** A note with a small PNG and a recording, saved where the app keeps them. */
    private static Note noteWithFiles(String title) throws IOException {
        // Both files get five bytes in the app's own folders, and the note's rows name them by
        // name and path.
        File image = smallFile(UserDataDirectory.Attachment, "photo.png");
        Note note = TestSupport.note(title, "");
        Attachment attachment = new Attachment();
        attachment.setName(image.getName());
        attachment.setPath(image.getPath());
        attachment.setType(Attachment.Type.Image);
        attachment.setMimeType("image/png");
        note.getAttachments().add(attachment);
        File voice = smallFile(UserDataDirectory.Recording, "voice.m4a");
        Recording recording = new Recording();
        recording.setName(voice.getName());
        recording.setPath(voice.getPath());
        note.getRecordings().add(recording);
        return note;
    }

    private static File smallFile(UserDataDirectory directory, String name) throws IOException {
        File file = new File(directory.get(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3, 4, 5});
        }
        return file;
    }

    /**
     * Collects the texts of every TextView with this id anywhere in the window, in traversal
     * order; an empty list means none is shown.
     */
    private static List<String> shown(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (TextView text : TestSupport.findAll(activity.getWindow().getDecorView(), TextView.class)) {
            if (text.getId() == id) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Climbs from the matching title to the view whose parent is the RecyclerView, which is the
     * list item to click.
     */
    private static View noteCard(Activity activity, String title) {
        for (TextView text : TestSupport.findAll(activity.getWindow().getDecorView(), TextView.class)) {
            if (text.getId() == R.id.title_text_view && title.contentEquals(text.getText())) {
                View card = text;
                while (!(card.getParent() instanceof RecyclerView)) {
                    card = (View) card.getParent();
                }
                return card;
            }
        }
        throw new AssertionError("no note " + title);
    }

    private static List<Note> notesTitled(String title) {
        // Reads every stored note on a worker thread and keeps those whose title matches exactly;
        // an empty list means none.
        return TestSupport.onWorker(() -> {
            List<Note> found = new ArrayList<>();
            for (Note note : WeNoteRoomDatabase.getInstance().noteDao().getAllNotes()) {
                if (title.equals(note.getPlainNote().getTitle())) {
                    found.add(note);
                }
            }
            return found;
        });
    }
}
