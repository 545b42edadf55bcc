package com.melsavo.wenote.archive;

import static org.junit.Assert.assertFalse;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.milo.postNotes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The action mode of the Archive screen: unarchive, unarchive and pin, delete, each with undo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ArchiveFragmentTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    private long id;
    private MainActivity activity;

    private void openArchiveWithOneNote() {
        Note note = TestSupport.note("Old receipt", "");
        note.getPlainNote().setArchived(true);
        id = TestSupport.insert(note);
        activity = TestSupport.launch();
        TestSupport.navigate(activity, R.id.nav_archive);
        TestSupport.select(activity, "Old receipt");
    }

    private PlainNote stored() {
        return TestSupport.storedNote(id).getPlainNote();
    }

    @Test
    public void unarchiveAndItsUndoPutTheNoteBackInTheArchive() {
        openArchiveWithOneNote();

        TestSupport.actionModeItem(activity, R.id.action_unarchive);
        TestSupport.waitUntil("card gone", () -> TestSupport.noteCard(activity, "Old receipt") == null);
        TestSupport.waitUntil("stored unarchived", () -> !stored().isArchived());

        TestSupport.clickSnackbarAction(activity);
        TestSupport.awaitCard(activity, "Old receipt");
        TestSupport.waitUntil("stored archived", () -> stored().isArchived());
        assertFalse(stored().isTrashed());
    }

    @Test
    public void pinUnarchivesAsPinnedAndUndoArchivesAgain() {
        openArchiveWithOneNote();

        TestSupport.actionModeItem(activity, R.id.action_pin);
        TestSupport.waitUntil("stored pinned note", () -> !stored().isArchived() && stored().isPinned());

        TestSupport.clickSnackbarAction(activity);
        TestSupport.awaitCard(activity, "Old receipt");
        TestSupport.waitUntil("stored archived", () -> stored().isArchived() && !stored().isPinned());
    }

    @Test
    public void deleteTrashesTheNoteAndUndoPutsItBackInTheArchive() {
        openArchiveWithOneNote();

        TestSupport.actionModeItem(activity, R.id.action_delete);
        TestSupport.waitUntil("card gone", () -> TestSupport.noteCard(activity, "Old receipt") == null);
        TestSupport.waitUntil("stored trashed", () -> stored().isTrashed() && !stored().isArchived());

        TestSupport.clickSnackbarAction(activity);
        TestSupport.awaitCard(activity, "Old receipt");
        TestSupport.waitUntil("stored archived", () -> stored().isArchived() && !stored().isTrashed());
    }
}
