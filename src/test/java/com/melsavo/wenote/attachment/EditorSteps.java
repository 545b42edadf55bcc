package com.melsavo.wenote.attachment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.model.Note;
import com.milo.postNotes.R;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps of the attachment and recording tests, in the note editor that TestSupport opens. */
public final class EditorSteps {
    private EditorSteps() {
    }

    /**
     * Forgets the external files path that ObjectUtils keeps for the process, before and after the
     * test: each Robolectric test has its own directories, and the FileProvider only serves the
     * current one.
     */
    public static ExternalResource storageRule() {
        return new ExternalResource() {
            @Override
            protected void before() {
                forget();
            }

            @Override
            protected void after() {
                forget();
            }

            private void forget() {
                try {
                    Field field = ObjectUtils.class.getDeclaredField("externalFilesDirPath");
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

    /** Taps the card of the note with this title in the note list; returns the editor it opens. */
    public static TestSupport.Editor open(MainActivity main, String title) {
        TestSupport.awaitCard(main, title).performClick();
        TestSupport.idle(2);
        return TestSupport.openEditor(main);
    }

    /** Opens the editor's attachment sheet and taps its row with this id. */
    public static void chooseFromSheet(TestSupport.Editor editor, int rowId) {
        editor.activity.findViewById(R.id.attachment_image_button).performClick();
        editor.activity.findViewById(R.id.add_attachment_bottom_sheet_linear_layout).findViewById(rowId).performClick();
        TestSupport.idle(2);
    }

    /** Hands the result of an activity the editor started to the editor. */
    public static void receive(TestSupport.Editor editor, Intent started, int resultCode, Intent data) {
        shadowOf(editor.activity).receiveResult(started, resultCode, data);
        TestSupport.idle(2);
    }

    /** Hands the result that an activity the editor started finished with to the editor. */
    public static void receive(TestSupport.Editor editor, Intent started, Activity finished) {
        receive(editor, started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Saves the note with the editor's button; waits until its attachments and recordings are stored so. */
    public static void save(TestSupport.Editor editor) {
        editor.save();
        Note edited = shadowOf(editor.activity).getResultIntent().getParcelableExtra("INTENT_EXTRA_NOTE");
        TestSupport.waitUntil("the note saved", () -> TestSupport.storedNotes().stream().anyMatch(note -> files(note).equals(files(edited))));
    }

    /** Lets more time pass than the collage's guard against repeated taps. */
    public static void pauseBetweenTaps() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static List<String> files(Note note) {
        List<String> names = new ArrayList<>();
        note.getAttachments().forEach(attachment -> names.add(attachment.getName()));
        note.getRecordings().forEach(recording -> names.add(recording.getName()));
        return names;
    }
}
