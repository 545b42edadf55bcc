/*
 * Drives the note editor's attachment sheet under Robolectric. A fake gallery Uri, a camera that
 * writes through the app's file provider and the real drawing screen supply the pictures. Each
 * test then checks the attachment in the collage, in the saved row and on disk. The result of
 * every started activity is handed back to the editor through EditorSteps.receive, and each test
 * waits for the collage picture to load before saving. Two tests run DeleteOrphanAttachmentsWorker
 * directly. They check that files no row names are removed only once no open editor still holds
 * them, and that the worker's delete flag is cleared after it has removed them.
 */
package com.melsavo.wenote.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.divyanshu.draw.activity.DrawingActivity;
import com.github.chrisbanes.photoview.PhotoView;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.UserDataDirectory;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.password.LockSteps;
import com.melsavo.wenote.preference.SettingsFragment;
import com.milo.postNotes.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

/** Images, photos and drawings attached in the note editor; the attachment pager; orphan cleanup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AttachmentTest {
    /**
     * TestSupport's database rule: each test inserts its note through it and reads the stored
     * attachments back from it.
     */
    @Rule
    public ExternalResource database = TestSupport.databaseRule();
    /**
     * Clears the external files path kept for the process, so the file provider serves this test's
     * folders and not an earlier test's.
     */
    @Rule
    public ExternalResource storage = EditorSteps.storageRule();

    /**
     * Attachment quality is a process-wide option that the settings test changes to Good.
     */
    @After
    public void resetQuality() {
        // Putting Great back keeps a leftover choice from scaling the exact sizes the other tests
        // check.
        WeNoteOptions.INSTANCE.setAttachmentQuality(AttachmentQuality.Great);
    }

    @Test
    public void pickedImageIsCopiedStoredShownAndDeletedInThePager() throws Exception {
        TestSupport.insert(TestSupport.note("Trip", "photos"));
        MainActivity main = TestSupport.launch();
        // The picture is registered with the content resolver before the editor opens, so the pick
        // can be answered at once.
        Uri picture = galleryPicture(main, 40, 30);

        TestSupport.Editor editor = EditorSteps.open(main, "Trip");
        EditorSteps.chooseFromSheet(editor, R.id.choose_image_linear_layout);
        Intent pick = shadowOf(editor.activity).getNextStartedActivity();
        // The sheet's image row asks for any image through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The gallery's answer is just the content Uri; the editor reads the bytes through the
        // resolver.
        EditorSteps.receive(editor, pick, Activity.RESULT_OK, new Intent().setData(picture));
        collageImage(editor);
        EditorSteps.save(editor);
        // After saving, the note list's card must show the picture loaded into one of its collage
        // image views.
        TestSupport.waitUntil("the picture on the note's card", () -> TestSupport.findAll(main.getWindow().getDecorView(), CollageView.class).stream()
                .flatMap(card -> TestSupport.findAll(card, ImageView.class).stream()).anyMatch(image -> image.getDrawable() != null));

        Attachment stored = TestSupport.storedNotes().get(0).getAttachments().get(0);
        File file = new File(stored.getPath());
        // The picture was copied into the app's attachment folder; both paths are compared in
        // canonical form so the check does not depend on how the folder path is written.
        assertEquals(new File(UserDataDirectory.Attachment.get()).getCanonicalPath(), file.getParent());
        // The stored size is the size of the copied file, not of the gallery's stream.
        assertEquals(file.length(), stored.getSize());
        assertTrue(stored.getSize() > 0);
        assertEquals(Attachment.Type.Image, stored.getType());
        assertEquals("image/png", stored.getMimeType());
        // With quality at Great, the 40 by 30 picture keeps its size.
        assertEquals(40, stored.getWidth());
        assertEquals(30, stored.getHeight());

        editor = EditorSteps.open(main, "Trip");
        // Without this pause the collage would ignore the tap as coming too soon after the
        // previous one.
        EditorSteps.pauseBetweenTaps();
        collageImage(editor).performClick();
        Intent slide = shadowOf(editor.activity).getNextStartedActivity();
        // The pager is built from the intent the collage tap started.
        ScreenSlidePagerActivity pager = Robolectric.buildActivity(ScreenSlidePagerActivity.class, slide).setup().get();
        TestSupport.waitUntil("the picture in the pager", () -> TestSupport.findAll(pager.getWindow().getDecorView(), PhotoView.class).get(0).getDrawable() != null);
        assertEquals("1 of 1", pager.getTitle().toString());
        Toolbar toolbar = pager.findViewById(R.id.toolbar);
        // Deleting from the pager's toolbar finishes the pager, and its result is then handed to
        // the editor, which drops the image from the collage.
        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertTrue(pager.isFinishing());
        EditorSteps.receive(editor, slide, pager);
        assertEquals(0, collageImages(editor).size());
        EditorSteps.save(editor);

        assertTrue(TestSupport.storedNotes().get(0).getAttachments().isEmpty());
        // Removing the attachment leaves its file with no row, so the worker is flagged to clean
        // up.
        assertTrue(WeNoteOptions.isShouldDeleteOrphanAttachments());
        // Once the note is saved without the attachment, the worker deletes the copied file.
        runOrphanWorker();
        assertFalse(file.exists());
    }

    @Test
    public void qualityChosenInSettingsScalesThePickedImage() {
        TestSupport.insert(TestSupport.note("Trip", "photos"));
        MainActivity main = TestSupport.launch();
        Uri picture = galleryPicture(main, 2000, 1500);

        SettingsFragment settings = LockSteps.openSettings(main);
        LockSteps.clickPreference(settings, main.getString(R.string.preference_attachment_quality));
        ListView qualities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Great is the second choice in the list; tapping the first one picks Good.
        assertEquals(AttachmentQuality.Great, qualities.getItemAtPosition(1));
        qualities.performItemClick(qualities.getChildAt(0), 0, 0);
        assertEquals(AttachmentQuality.Good, WeNoteOptions.INSTANCE.getAttachmentQuality());

        TestSupport.Editor editor = EditorSteps.open(main, "Trip");
        EditorSteps.chooseFromSheet(editor, R.id.choose_image_linear_layout);
        EditorSteps.receive(editor, shadowOf(editor.activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
        collageImage(editor);
        EditorSteps.save(editor);

        Attachment stored = TestSupport.storedNotes().get(0).getAttachments().get(0);
        // Under Good, the 2000 by 1500 picture is stored at 896 by 672, which keeps the 4:3 ratio
        // (896 / 672 = 2000 / 1500).
        assertEquals(896, stored.getWidth());
        assertEquals(672, stored.getHeight());
    }

    @Test
    public void photoTakenThroughTheFileProviderIsAttached() throws Exception {
        TestSupport.insert(TestSupport.note("Trip", "photos"));
        MainActivity main = TestSupport.launch();

        TestSupport.Editor editor = EditorSteps.open(main, "Trip");
        EditorSteps.chooseFromSheet(editor, R.id.take_photo_linear_layout);
        Intent capture = shadowOf(editor.activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is told to write to a Uri served by the app's own file provider.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.melsavo.wenote.provider", output.getAuthority());
        // The camera app writes its picture where the Uri points.
        ParcelFileDescriptor descriptor = editor.activity.getContentResolver().openFileDescriptor(output, "w");
        try (OutputStream out = new FileOutputStream(descriptor.getFileDescriptor())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null because the picture is already in the output file; the editor reads it
        // from there.
        EditorSteps.receive(editor, capture, Activity.RESULT_OK, null);
        collageImage(editor);
        EditorSteps.save(editor);

        Attachment stored = TestSupport.storedNotes().get(0).getAttachments().get(0);
        // A camera picture is typed Photo and keeps the JPEG format it was written in.
        assertEquals(Attachment.Type.Photo, stored.getType());
        assertEquals("image/jpeg", stored.getMimeType());
        assertEquals(64, stored.getWidth());
        assertEquals(48, stored.getHeight());
        assertEquals(new File(stored.getPath()).length(), stored.getSize());
    }

    @Test
    public void drawingBecomesADrawingAttachmentAndTappingItEditsIt() {
        TestSupport.insert(TestSupport.note("Plan", "garden"));
        MainActivity main = TestSupport.launch();

        TestSupport.Editor editor = EditorSteps.open(main, "Plan");
        EditorSteps.chooseFromSheet(editor, R.id.drawing_linear_layout);
        Intent draw = shadowOf(editor.activity).getNextStartedActivity();
        assertEquals(DrawingActivity.class.getName(), draw.getComponent().getClassName());
        // The drawing screen is really built and its Done tapped; its result is then handed to the
        // editor.
        EditorSteps.receive(editor, draw, done(draw));
        EditorSteps.pauseBetweenTaps();
        // Tapping a drawing opens the drawing screen again to edit it, instead of the pager.
        collageImage(editor).performClick();

        Intent edit = shadowOf(editor.activity).getNextStartedActivity();
        assertEquals(DrawingActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent names the drawing's current file, which must exist so the screen can
        // load it.
        String firstPath = edit.getStringExtra(DrawingActivity.INTENT_EXTRA_ORIGINAL_FILEPATH);
        assertTrue(new File(firstPath).exists());
        EditorSteps.receive(editor, edit, done(edit));
        CollageView collage = editor.activity.findViewById(R.id.collage_view);
        // The edited drawing is saved under a new path, so the wait ends when the collage's
        // attachment no longer points at the first file.
        TestSupport.waitUntil("the edited drawing", () -> !collage.getAttachments().get(0).getPath().equals(firstPath));
        // Editing replaces the drawing; it does not add a second one.
        assertEquals(1, collageImages(editor).size());
        EditorSteps.save(editor);

        List<Attachment> stored = TestSupport.storedNotes().get(0).getAttachments();
        assertEquals(1, stored.size());
        assertEquals(Attachment.Type.Drawing, stored.get(0).getType());
        assertEquals("image/png", stored.get(0).getMimeType());
        // The stored row points at the edited file.
        assertFalse(firstPath.equals(stored.get(0).getPath()));
        assertTrue(new File(stored.get(0).getPath()).exists());
    }

    @Test
    public void orphanWorkerDeletesFilesNoRowNamesOnceNoEditorIsOpen() throws Exception {
        TestSupport.insert(TestSupport.note("Trip", "photos"));
        MainActivity main = TestSupport.launch();
        TestSupport.Editor editor = EditorSteps.open(main, "Trip");
        EditorSteps.chooseFromSheet(editor, R.id.drawing_linear_layout);
        Intent draw = shadowOf(editor.activity).getNextStartedActivity();
        EditorSteps.receive(editor, draw, done(draw));
        collageImage(editor);
        CollageView collage = editor.activity.findViewById(R.id.collage_view);
        File drawing = new File(collage.getAttachments().get(0).getPath());
        // A file nobody refers to, written straight into the attachment folder.
        File orphan = new File(UserDataDirectory.Attachment.get(), "left-behind.png");
        Files.write(orphan.toPath(), png(4, 4));

        // The drawing has no row until the editor saves the note: nothing goes while it is open.
        runOrphanWorker();
        // Neither file goes while the editor is still open, and the flag stays set for a later
        // run.
        assertTrue(orphan.exists());
        assertTrue(drawing.exists());
        assertTrue(WeNoteOptions.isShouldDeleteOrphanAttachments());

        EditorSteps.save(editor);
        // Saving gives the drawing its row, so the next run keeps it.
        assertEquals(drawing.getPath(), TestSupport.storedNotes().get(0).getAttachments().get(0).getPath());
        runOrphanWorker();
        // Only the unreferenced file is deleted, and that run clears the flag.
        assertFalse(orphan.exists());
        assertTrue(drawing.exists());
        assertFalse(WeNoteOptions.isShouldDeleteOrphanAttachments());
    }

    @Test
    public void orphanWorkerDeletesFilesAfterTheNoteIsDeletedFromItsEditor() throws Exception {
        TestSupport.insert(TestSupport.note("Trip", "photos"));
        MainActivity main = TestSupport.launch();
        TestSupport.Editor editor = EditorSteps.open(main, "Trip");
        File orphan = new File(UserDataDirectory.Attachment.get(), "left-behind.png");
        // No attachment was added in this test, so the folder may not exist yet.
        orphan.getParentFile().mkdirs();
        Files.write(orphan.toPath(), png(4, 4));

        // Deleting from the editor's menu finishes the editor with a result.
        TestSupport.menuItem(editor.activity, R.id.action_delete);
        assertTrue(editor.activity.isFinishing());
        // The editor is taken down fully and its result is handed to the main screen, as Android
        // would do when returning to it.
        editor.controller.pause().stop().destroy();
        shadowOf(main).receiveResult(editor.activity.getIntent(), shadowOf(editor.activity).getResultCode(),
                shadowOf(editor.activity).getResultIntent());
        // The wait ends once TestSupport no longer lists any stored note.
        TestSupport.waitUntil("Trip moved to the trash", () -> TestSupport.storedNotes().isEmpty());

        runOrphanWorker();
        // With the note gone and no editor open, the worker removes the unreferenced file.
        assertFalse(orphan.exists());
    }

    /** Taps Done on the drawing screen the intent starts; returns the finished screen. */
    private static DrawingActivity done(Intent draw) {
        // The drawing screen is built from the editor's intent; whichever button reads Done is
        // tapped, and the screen must finish with its result.
        DrawingActivity drawing = Robolectric.buildActivity(DrawingActivity.class, draw).setup().get();
        for (Button button : TestSupport.findAll(drawing.getWindow().getDecorView(), Button.class)) {
            if (button.getText().toString().equals("Done")) {
                button.performClick();
            }
        }
        assertTrue(drawing.isFinishing());
        return drawing;
    }

    /** Runs the orphan attachment cleanup as WorkManager runs it once the app is in the background. */
    static void runOrphanWorker() {
        // Built by hand with a random work id, no input data, no tags and a run attempt count of
        // 1; TestSupport.onWorker runs doWork with these parameters.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(), null, null, null, null);
        TestSupport.onWorker(() -> new DeleteOrphanAttachmentsWorker(TestSupport.context(), parameters).doWork());
    }

    /** Waits until the collage shows one picture, loaded; returns its view. */
    private static ImageView collageImage(TestSupport.Editor editor) {
        // The condition holds only when the collage has exactly one image view and its drawable
        // has loaded.
        TestSupport.waitUntil("the picture in the collage", () -> {
            List<ImageView> images = collageImages(editor);
            return images.size() == 1 && images.get(0).getDrawable() != null;
        });
        return collageImages(editor).get(0);
    }

    private static List<ImageView> collageImages(TestSupport.Editor editor) {
        // Collects every ImageView under the editor's collage view.
        return TestSupport.findAll(editor.activity.findViewById(R.id.collage_view), ImageView.class);
    }

    /**
     * A PNG of this size that the gallery serves at a content Uri, and the storage permission the
     * user granted to pick it.
     */
    private static Uri galleryPicture(MainActivity main, int width, int height) {
        // Reading the content Uri needs this permission to have been granted.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The Uri path carries the size only so that each size gets its own Uri.
        Uri picture = Uri.parse("content://com.example.gallery/images/" + width + "x" + height + ".png");
        byte[] png = png(width, height);
        // Each read gets a new stream over the same bytes, so the picture can be opened more than
        // once.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png));
        return picture;
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Lossless PNG of a blank ARGB bitmap, so the decoded size is exactly width by height.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
