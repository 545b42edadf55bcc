/*
 * Tests voice recordings in the note editor with faked audio. ShadowMediaPlayer gives every source
 * 2.5 seconds, and ShadowAudioMetadata reports a duration of 2500 ms. One test buys the feature,
 * records through the dialog, writes the recorder's file itself, and fires the editor's
 * FileObserver by hand before checking the stored Recording. The other tests start from a note
 * saved with a recording (insertMemo) and play, delete, or fail to play it in the text and
 * checklist editors. Deleting removes the recording from the note only: its file stays until
 * DeleteOrphanRecordingsWorker runs.
 */
package com.melsavo.wenote.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.os.FileObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.android.billingclient.api.Purchase;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.UserDataDirectory;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.attachment.EditorSteps;
import com.melsavo.wenote.billing.BillingUtils;
import com.melsavo.wenote.billing.Shop;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.Recording;
import com.melsavo.wenote.note.NewNoteFragment;
import com.milo.postNotes.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

/** Voice recordings in the note editor, a paid feature: recorded, listed, played, deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = RecordingTest.ShadowAudioMetadata.class)
public class RecordingTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();
    @Rule
    public ExternalResource storage = EditorSteps.storageRule();

    @Before
    public void sounds() {
        // Robolectric plays no audio: every sound and recording plays for 2.5 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2500, 0));
    }

    @After
    public void forgetPurchase() {
        // buyRecording leaves a shop flag in the shared WeNoteOptions, so it is removed for the
        // tests that follow.
        WeNoteOptions.INSTANCE.removeShopFlag(Shop.Recording);
    }

    @Test
    public void boughtRecordingIsStoredWithItsLengthAndListedInTheNote() throws Exception {
        TestSupport.insert(TestSupport.note("Memo", "call"));
        MainActivity main = TestSupport.launch();
        buyRecording();
        // With the permission already granted, no permission request comes between the sheet and
        // the recording dialog.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        TestSupport.Editor editor = EditorSteps.open(main, "Memo");
        // The ripple animates for as long as the recording lasts: frames only when the clock moves.
        ShadowChoreographer.setPaused(true);
        EditorSteps.chooseFromSheet(editor, R.id.recording_linear_layout);
        DialogFragment dialog = (DialogFragment) editor.activity.getSupportFragmentManager().findFragmentByTag("RECORDING_DIALOG_FRAGMENT");
        // The start sound plays, then the recorder starts; tapping the microphone stops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        dialog.getDialog().findViewById(R.id.image_view).performClick();
        ShadowChoreographer.setPaused(false);
        TestSupport.idle(2);
        // A null dialog means the tap on the microphone dismissed it.
        assertNull(dialog.getDialog());
        // What the recorder wrote, and the close of its file that the editor watches for.
        Files.write(new File(RecordingUtils.getMicFilePath()).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The file written above holds eight bytes, the size checked at the end. The observer's
        // event is called directly.
        micFileObserver(editor).onEvent(FileObserver.CLOSE_WRITE, null);

        // The recording reaches the editor's list later, so the list is polled until it holds one
        // view.
        TestSupport.waitUntil("the recording in the note", () -> recordingViews(editor).size() == 1);
        // 2500 ms is shown in whole seconds: 2.5 s reads as 0:02.
        assertEquals("0:02", ((TextView) recordingViews(editor).get(0).findViewById(R.id.text_view)).getText().toString());
        EditorSteps.save(editor);

        Recording stored = TestSupport.storedNotes().get(0).getRecordings().get(0);
        File file = new File(stored.getPath());
        // The saved file sits in the recordings directory, not at the recorder's path. Canonical
        // paths keep the comparison from depending on how the directory path is written.
        assertEquals(new File(UserDataDirectory.Recording.get()).getCanonicalPath(), file.getParent());
        // The length comes from the metadata shadow (2500 ms), and the size from the eight bytes
        // written.
        assertEquals(2500, stored.getLength());
        assertEquals(8, stored.getSize());
        assertEquals(8, file.length());
    }

    @Test
    public void recordingPlaysAndDeletingItLeavesItsFileToTheOrphanWorker() throws Exception {
        File file = insertMemo(PlainNote.Type.Text);
        TestSupport.Editor editor = EditorSteps.open(TestSupport.launch(), "Memo");
        RecordingItemView item = recordingViews(editor).get(0);
        item.findViewById(R.id.play_image_button).performClick();
        // 600 ms of playback moves the progress bar off zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ProgressBar progress = item.findViewById(R.id.progress_bar_light);
        // The bar's maximum is the recording's length in milliseconds.
        assertEquals(2500, progress.getMax());
        assertTrue("progress " + progress.getProgress(), progress.getProgress() > 0);
        item.findViewById(R.id.delete_image_button).performClick();
        TestSupport.idle(2);
        assertTrue(recordingViews(editor).isEmpty());
        EditorSteps.save(editor);

        assertTrue(TestSupport.storedNotes().get(0).getRecordings().isEmpty());
        // Saving the note without the recording leaves its file on disk.
        assertTrue(file.exists());
        runOrphanWorker();
        // The worker deletes the file once no stored note refers to it.
        assertFalse(file.exists());
    }

    @Test
    public void checklistListsItsRecordingToPlayAndDelete() throws Exception {
        insertMemo(PlainNote.Type.Checklist);
        TestSupport.Editor editor = EditorSteps.open(TestSupport.launch(), "Memo");
        // The first RecyclerView in the window is taken to be the checklist.
        RecyclerView list = TestSupport.findAll(editor.activity.getWindow().getDecorView(), RecyclerView.class).get(0);
        // The row is looked up again after each action, because the RecyclerView can rebind or
        // replace its views.
        View row = checklistRecordingRow(list);
        assertEquals("0:02", ((TextView) row.findViewById(R.id.text_view)).getText().toString());
        row.findViewById(R.id.play_image_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ProgressBar progress = checklistRecordingRow(list).findViewById(R.id.progress_bar_light);
        assertEquals(2500, progress.getMax());
        assertTrue("progress " + progress.getProgress(), progress.getProgress() > 0);
        checklistRecordingRow(list).findViewById(R.id.delete_image_button).performClick();
        TestSupport.idle(2);
        // Null means no laid-out row has a play button any more.
        assertNull(checklistRecordingRow(list));
        EditorSteps.save(editor);

        assertTrue(TestSupport.storedNotes().get(0).getRecordings().isEmpty());
    }

    @Test
    public void recordingThatCannotBeOpenedReportsItOnEveryTapOfPlay() throws Exception {
        File file = insertMemo(PlainNote.Type.Text);
        // The shadow throws this IOException when the player is given this exact data source, so
        // the path must be the canonical one the editor plays from.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getCanonicalPath()), new IOException("unreadable"));
        TestSupport.Editor editor = EditorSteps.open(TestSupport.launch(), "Memo");
        RecordingItemView item = recordingViews(editor).get(0);
        String failed = editor.activity.getString(R.string.play_recording_failed);

        // Two taps check that the failure is reported again, not only the first time. Resetting
        // ShadowToast makes the latest toast the one from this tap.
        for (int tap = 0; tap < 2; tap++) {
            ShadowToast.reset();
            item.findViewById(R.id.play_image_button).performClick();
            TestSupport.idle(2);
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
        }
    }

    /** A note "Memo" saved earlier with a recording of 2.5 seconds; returns the recording's file. */
    private static File insertMemo(PlainNote.Type type) throws Exception {
        // Three bytes are enough, since playback and metadata are both shadowed.
        File file = new File(UserDataDirectory.Recording.get(), "memo.m4a");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        Note note = TestSupport.note("Memo", "");
        note.getPlainNote().setType(type);
        // The 2500 ms length matches what the player shadow reports.
        note.getRecordings().add(RecordingUtils.createRecording(file, 2500));
        TestSupport.insert(note);
        return file;
    }

    /** The checklist editor's recording row, scrolled into view; null when there is none. */
    private static View checklistRecordingRow(RecyclerView list) {
        // The recording row is the adapter's last item. Scrolling there lays it out, because only
        // laid-out children are searched below.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.idle(2);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.play_image_button) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void runOrphanWorker() {
        // Run attempt 1, a single-thread executor, and no further runtime services.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(), null, null, null, null);
        TestSupport.onWorker(() -> new DeleteOrphanRecordingsWorker(TestSupport.context(), parameters).doWork());
    }

    /** Records the recording feature as bought, where the app records a purchase the store reports. */
    private static void buyRecording() throws Exception {
        // Hands BillingUtils the purchase in the form the store reports it, with the product id
        // "recording".
        BillingUtils.updatePurchases(Collections.singletonList(new Purchase("{\"productId\":\"recording\"}", "signature")));
    }

    /** The editor's watch on the recorder's file (Robolectric's file observers report no closes). */
    private static FileObserver micFileObserver(TestSupport.Editor editor) throws Exception {
        // The first fragment of the editor activity is taken to be the NewNoteFragment.
        NewNoteFragment fragment = (NewNoteFragment) editor.activity.getSupportFragmentManager().getFragments().get(0);
        // The observer is a private field, so it is read through reflection.
        Field field = NewNoteFragment.class.getDeclaredField("recordingDirObserver");
        field.setAccessible(true);
        return (FileObserver) field.get(fragment);
    }

    private static List<RecordingItemView> recordingViews(TestSupport.Editor editor) {
        // Only RecordingItemView instances under the recording layout count.
        return TestSupport.findAll(editor.activity.findViewById(R.id.recording_linear_layout), RecordingItemView.class);
    }

    /** Robolectric parses no audio: a recording reads as 2.5 seconds long. */
    @Implements(MediaMetadataRetriever.class)
    public static class ShadowAudioMetadata extends ShadowMediaMetadataRetriever {
        @Implementation
        protected String extractMetadata(int keyCode) {
            // Every source reports 2500 ms for the duration key. Other keys read as null.
            return keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION ? "2500" : null;
        }
    }
}
