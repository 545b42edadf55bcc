package com.melsavo.wenote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import com.google.android.material.navigation.NavigationView;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.repository.NoteRepository;
import com.melsavo.wenote.repository.WeNoteRoomDatabase;
import com.milo.postNotes.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/** Shared steps of the Robolectric tests: the app's start, notes saved as the app saves them, waiting. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Closes the process-wide database after a test: Robolectric gives each test a new data directory,
     * but static fields live on.
     */
    public static ExternalResource databaseRule() {
        return new ExternalResource() {
            @Override
            protected void after() {
                try {
                    Field field = WeNoteRoomDatabase.class.getDeclaredField("INSTANCE");
                    field.setAccessible(true);
                    WeNoteRoomDatabase db = (WeNoteRoomDatabase) field.get(null);
                    if (db != null) {
                        db.close();
                    }
                    field.set(null, null);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                // Process-wide flags that a test's activities may leave raised.
                WeNoteOptions.setRefreshPending(false);
                WeNoteOptions.setNoteEditorOpen(false);
                // Storage paths cached on first use; the next test has other directories.
                setField(ObjectUtils.class, null, "externalFilesDirPath", null);
                setField(com.melsavo.wenote.backup.BackupUtils.class, null, "cachedBackupDirectory", null);
                // FileProvider keeps the roots it resolved in the first test's directories.
                setField(androidx.core.content.FileProvider.class, null, "sCache", new java.util.HashMap<>());
            }
        };
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity of the launcher intent, as the home screen does. */
    public static MainActivity launch() {
        Context context = context();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(5);
        return activity;
    }

    /** Chooses an item of the activity's toolbar menu, as a tap on it does. */
    public static void menuItem(AppCompatActivity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(itemId));
    }

    /** Starts the note editor the activity asked for with startActivityForResult. */
    public static Editor openEditor(Activity caller) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError("no activity started for a result");
        }
        Editor editor = new Editor(caller, started.intent);
        idle(3);
        return editor;
    }

    /** A running NewGenericFragmentActivity and the activity waiting for its result. */
    public static final class Editor {
        public final NewGenericFragmentActivity activity;
        public final ActivityController<NewGenericFragmentActivity> controller;
        private final Activity caller;
        private final Intent intent;

        Editor(Activity caller, Intent intent) {
            this.caller = caller;
            this.intent = intent;
            controller = Robolectric.buildActivity(NewGenericFragmentActivity.class, intent).setup();
            activity = controller.get();
        }

        /** Taps the editor's save button, closes it as Android does and hands its result back. */
        public void save() {
            activity.findViewById(R.id.confirm_image_button).performClick();
            controller.pause().stop().destroy();
            shadowOf(caller).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            idle(5);
        }
    }

    /** The notes in the Notes screen's part of the database (neither archived nor trashed). */
    public static List<Note> storedNotes() {
        return onWorker(() -> WeNoteRoomDatabase.getInstance().noteDao().getActiveNotes());
    }

    public static Note note(String title, String body) {
        Note note = new Note();
        PlainNote plainNote = note.getPlainNote();
        plainNote.setType(PlainNote.Type.Text);
        plainNote.setTitle(title);
        plainNote.setBody(body);
        return note;
    }

    /** Saves a note through the app's repository on a worker thread (Room refuses the main one). */
    public static long insert(Note note) {
        return onWorker(() -> NoteRepository.INSTANCE.insertNote(note, Collections.emptyList()));
    }

    public static <T> T onWorker(Callable<T> callable) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(callable).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            executor.shutdown();
        }
    }

    /** Runs the main looper a few rounds, letting background work post its results. */
    public static void idle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(30);
        }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Observes the LiveData on the main looper until its value meets the condition. */
    public static <T> T await(LiveData<T> liveData, Predicate<T> condition) {
        liveData.observeForever(value -> { });
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = liveData.getValue();
            if (value != null && condition.test(value)) {
                return value;
            }
            sleep(20);
        }
        throw new AssertionError("timed out; last value " + liveData.getValue());
    }

    /** Waits until a shown TextView holds exactly this text, and returns it. */
    public static TextView shownText(Activity activity, String text) {
        TextView[] found = new TextView[1];
        waitUntil(text, () -> {
            for (TextView view : findAll(activity.getWindow().getDecorView(), TextView.class)) {
                if (text.equals(view.getText().toString())) {
                    found[0] = view;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Every shown view of the given class under the root, in layout order. */
    public static <V extends View> List<V> findAll(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Starts the app as Android starts its process (first the manifest's WorkManager and
     * process-lifecycle providers, which Robolectric leaves out), opens the launcher activity and
     * leaves it, as the home button does: the app's process-lifecycle pause then runs. Use with
     * processRule().
     */
    public static MainActivity launchAndLeave() {
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "com.milo.postNotes.workmanager-init");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.milo.postNotes.lifecycle-process");
        Context context = context();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().pause().get();
        // The process lifecycle reports the pause 700 ms after the last activity's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * After a test that used launchAndLeave(), puts the process-wide WorkManager and process
     * lifecycle back as a new process has them: uninitialized, without the test's observers.
     */
    public static ExternalResource processRule() {
        return new ExternalResource() {
            @Override
            protected void after() {
                LifecycleOwner owner = ProcessLifecycleOwner.get();
                setField(ProcessLifecycleOwner.class, owner, "mRegistry", new LifecycleRegistry(owner));
                setField(ProcessLifecycleOwner.class, owner, "mStartedCounter", 0);
                setField(ProcessLifecycleOwner.class, owner, "mResumedCounter", 0);
                setField(ProcessLifecycleOwner.class, owner, "mPauseSent", true);
                setField(ProcessLifecycleOwner.class, owner, "mStopSent", true);
                setField(WorkManagerImpl.class, null, "sDelegatedInstance", null);
                setField(WorkManagerImpl.class, null, "sDefaultInstance", null);
            }
        };
    }

    private static void setField(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown note card whose title is the given text, or null. */
    public static View noteCard(Activity activity, String title) {
        for (RecyclerView list : findAll(activity.getWindow().getDecorView(), RecyclerView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.title_text_view);
                if (text != null && text.isShown() && title.contentEquals(text.getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Waits until the note card with this title shows, and returns it. */
    public static View awaitCard(Activity activity, String title) {
        waitUntil("card " + title, () -> noteCard(activity, title) != null);
        return noteCard(activity, title);
    }

    /** Long-presses the note card, which selects it and starts the list's action mode. */
    public static void select(Activity activity, String title) {
        if (!awaitCard(activity, title).performLongClick()) {
            throw new AssertionError("long press on " + title + " not handled");
        }
        idle(2);
    }

    /** Chooses an item of the action mode's menu, shown or in its overflow, as a tap does. */
    public static void actionModeItem(Activity activity, int itemId) {
        View decor = activity.getWindow().getDecorView();
        for (ActionBarContextView bar : findAll(decor, ActionBarContextView.class)) {
            for (ActionMenuView menuView : findAll(bar, ActionMenuView.class)) {
                if (!menuView.getMenu().performIdentifierAction(itemId, 0)) {
                    throw new AssertionError("action mode item not handled");
                }
                idle(2);
                return;
            }
        }
        throw new AssertionError("no action mode shown");
    }

    /** Opens a screen from the navigation drawer. */
    public static void navigate(Activity activity, int navItemId) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(navItemId, 0);
        idle(3);
    }

    /** Taps the action button (e.g. Undo) of the snackbar on screen. */
    public static void clickSnackbarAction(Activity activity) {
        waitUntil("snackbar", () -> activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_action) != null);
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle(2);
    }

    /** The note as stored now, or null once it is gone. */
    public static Note storedNote(long id) {
        return onWorker(() -> {
            for (Note note : WeNoteRoomDatabase.getInstance().noteDao().getNotes()) {
                if (note.getPlainNote().getId() == id) {
                    return note;
                }
            }
            return null;
        });
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
