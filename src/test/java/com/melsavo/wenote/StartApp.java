package com.melsavo.wenote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.work.impl.WorkManagerInitializer;

import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.repository.NoteRepository;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.io.FileOutputStream;

/**
 * The start: launches the app in Robolectric as Android does (the Application from the manifest, then
 * the activity of the launcher intent) and saves a picture of its window. Run it with
 * {@code mvn -B test -Dtest=StartApp -Dscreenshot=target/start.png}. With
 * {@code -Dnotes="*Pinned title|Other title"} those notes are first saved through the app's own
 * NoteRepository, as if written earlier (a leading * pins one).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Android creates the manifest's content providers as the process starts; Robolectric
        // creates a provider only when it is first queried, so the two that initialize the process
        // (WorkManager and the process lifecycle) are created here.
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "com.milo.postNotes.workmanager-init");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.milo.postNotes.lifecycle-process");
        String notes = System.getProperty("notes", "");
        for (String title : notes.isEmpty() ? new String[0] : notes.split("\\|")) {
            Note note = new Note();
            note.getPlainNote().setType(PlainNote.Type.Text);
            note.getPlainNote().setTitle(title.replaceFirst("^\\*", ""));
            note.getPlainNote().setBody("");
            note.getPlainNote().setPinned(title.startsWith("*"));
            // Room refuses the main thread, as it does in the app.
            Executors.newSingleThreadExecutor().submit(
                    () -> NoteRepository.INSTANCE.insertNote(note, Collections.emptyList())).get();
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
