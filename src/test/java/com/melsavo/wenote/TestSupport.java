package com.melsavo.wenote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;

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

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
