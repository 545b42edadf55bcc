/*
 * Checks the sort action on the toolbar for the notes, archive and trash screens: each choice
 * reorders the titles shown and is kept per screen in WeNoteOptions. Notes are inserted with fixed
 * timestamps so the expected orders are known in advance. titles reads the title views of every
 * RecyclerView once the expected count has shown. pick opens the dialog through openSortDialog and
 * clicks the row holding the given SortInfo, and highlighted reports which option the open dialog
 * marks. The After method puts the three stored choices back to None, ModifiedTime and
 * TrashedTime, the values the tests' opening orders assume.
 */
package com.melsavo.wenote.note.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.Note;
import com.milo.postNotes.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The toolbar's sort action: SortDialog orders each screen's list and keeps the choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SortDialogTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @After
    public void resetSort() {
        WeNoteOptions.INSTANCE.setNotesSortInfo(SortInfo.None);
        WeNoteOptions.INSTANCE.setArchiveSortInfo(SortInfo.ModifiedTime);
        WeNoteOptions.INSTANCE.setTrashSortInfo(SortInfo.TrashedTime);
    }

    @Test
    public void sortsNotesByTitleThenModifiedTimeAndKeepsTheChoice() {
        insert("B", 2000, false, false);
        insert("C", 3000, false, false);
        insert("A", 1000, false, false);
        Context context = TestSupport.context();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        MainActivity activity = controller.get();
        // Under SortInfo.None the list keeps the insertion order B, C, A, which is neither title
        // order nor time order.
        assertEquals(Arrays.asList("B", "C", "A"), titles(activity, 3));

        // Alphabet sorts by title: A, B, C.
        pick(activity, SortInfo.Alphabet);
        assertEquals(Arrays.asList("A", "B", "C"), titles(activity, 3));

        // ModifiedTime puts the newest first: C (3000), B (2000), A (1000).
        pick(activity, SortInfo.ModifiedTime);
        assertEquals(Arrays.asList("C", "B", "A"), titles(activity, 3));

        // After a fresh launch the same order shows and the dialog highlights ModifiedTime, so the
        // choice comes from the stored options and not from the old activity.
        controller.pause().stop().destroy();
        activity = TestSupport.launch();
        assertEquals(Arrays.asList("C", "B", "A"), titles(activity, 3));
        openSortDialog(activity);
        assertEquals(SortInfo.ModifiedTime, highlighted());
    }

    @Test
    public void sortsArchiveAndTrashByTheirOwnChoice() {
        // Y and X are archived with Y the newer one; Q and P are trashed.
        insert("Y", 2000, true, false);
        insert("X", 1000, true, false);
        insert("Q", 1000, false, true);
        insert("P", 2000, false, true);
        MainActivity activity = TestSupport.launch();

        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_archive, 0);
        // Under the archive's default ModifiedTime the newest comes first: Y (2000), then X
        // (1000).
        assertEquals(Arrays.asList("Y", "X"), titles(activity, 2));
        pick(activity, SortInfo.Alphabet);
        assertEquals(Arrays.asList("X", "Y"), titles(activity, 2));

        navigation.getMenu().performIdentifierAction(R.id.nav_trash, 0);
        // The trash list starts as Q, P under its default TrashedTime; picking Alphabet there
        // gives P, Q.
        assertEquals(Arrays.asList("Q", "P"), titles(activity, 2));
        pick(activity, SortInfo.Alphabet);
        assertEquals(Arrays.asList("P", "Q"), titles(activity, 2));

        // Each screen keeps its own choice: archive and trash become Alphabet while notes stays
        // None.
        assertEquals(SortInfo.Alphabet, WeNoteOptions.INSTANCE.getArchiveSortInfo());
        assertEquals(SortInfo.Alphabet, WeNoteOptions.INSTANCE.getTrashSortInfo());
        assertEquals(SortInfo.None, WeNoteOptions.INSTANCE.getNotesSortInfo());
    }

    private static void insert(String title, long modified, boolean archived, boolean trashed) {
        Note note = TestSupport.note(title, "");
        // Created and modified times get the same value, so either timestamp gives the same order.
        note.getPlainNote().setModifiedTimestamp(modified);
        note.getPlainNote().setCreatedTimestamp(modified);
        note.getPlainNote().setArchived(archived);
        note.getPlainNote().setTrashed(trashed);
        TestSupport.insert(note);
    }

    private static void openSortDialog(MainActivity activity) {
        Toolbar toolbar = TestSupport.findAll(activity.getWindow().getDecorView(), Toolbar.class).get(0);
        // The sort action must be visible on the first toolbar before it is triggered.
        assertTrue(toolbar.getMenu().findItem(R.id.action_sort).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_sort, 0);
        TestSupport.idle(2);
    }

    /** The option the open sort dialog highlights: its row alone has a plain colour background. */
    private static SortInfo highlighted() {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        SortInfo found = null;
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built with getView(i, null, list) instead of being read from the list's
            // children, so every option is checked even if its row is not laid out.
            View row = list.getAdapter().getView(i, null, list);
            if (row.getBackground() instanceof ColorDrawable) {
                // A second coloured row fails here because found is already set; if no row is
                // coloured, null is returned.
                assertEquals(null, found);
                found = (SortInfo) list.getItemAtPosition(i);
            }
        }
        return found;
    }

    private static void pick(MainActivity activity, SortInfo sortInfo) {
        openSortDialog(activity);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Matching is by identity on the enum constant; position i is passed as both the
            // position and the id.
            if (list.getItemAtPosition(i) == sortInfo) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(sortInfo + " not offered");
    }

    /** The note titles on screen, in order, once the expected number shows. */
    private static List<String> titles(MainActivity activity, int expected) {
        List<String> shown = new ArrayList<>();
        // Polls for up to 50 rounds, one idle step each, and rebuilds the reading from scratch
        // every time. It stops only when the count matches after more than five rounds, so a list
        // that briefly shows the right count in the old order has time to settle. If the count
        // never matches, the last reading is returned for the caller's assertEquals to report.
        for (int round = 0; round < 50; round++) {
            TestSupport.idle(1);
            shown.clear();
            // Titles are collected from every RecyclerView in the window in view order; rows
            // without a title_text_view are skipped.
            for (RecyclerView list : TestSupport.findAll(activity.getWindow().getDecorView(), RecyclerView.class)) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView title = list.getChildAt(i).findViewById(R.id.title_text_view);
                    if (title != null) {
                        shown.add(title.getText().toString());
                    }
                }
            }
            if (shown.size() == expected && round > 5) {
                break;
            }
        }
        return shown;
    }
}
