/*
 * Checks the layout action on the toolbar. Picking Grid or List in the LayoutDialog swaps the
 * layout manager of the note RecyclerView and stores the choice in WeNoteOptions. A dialog left
 * open is shown again after the activity's saved state has been parcelled and restored. The
 * helpers find the note list as the RecyclerView backed by a SectionedRecyclerViewAdapter, and
 * pick a layout by clicking its row in the latest dialog. The After method sets the layout for All
 * back to List, so later tests start from List whatever this one picked.
 */
package com.melsavo.wenote.note.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsavo.wenote.Layout;
import com.melsavo.wenote.LayoutType;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.note.NoteSection;
import com.milo.postNotes.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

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

/** The toolbar's layout action: LayoutDialog sets the note list's layout manager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LayoutDialogTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @After
    public void resetLayout() {
        WeNoteOptions.INSTANCE.setLayout(LayoutType.All, Layout.List);
    }

    @Test
    public void gridLayoutGivesTheListAGridWithOneSpanPerNote() {
        // Two notes give the grid two note cells to check.
        TestSupport.insert(TestSupport.note("A", ""));
        TestSupport.insert(TestSupport.note("B", ""));
        MainActivity activity = TestSupport.launch();

        pick(activity, Layout.Grid);
        TestSupport.idle(3);
        RecyclerView list = noteList(activity);
        assertEquals(GridLayoutManager.class, list.getLayoutManager().getClass());
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // The grid has two spans. The loop shows that a NoteSection row takes one span and any
        // other row takes both; with one non-note row at 0 and notes at 1 and 2, spans read 2, 1,
        // 1.
        assertEquals(2, grid.getSpanCount());
        SectionedRecyclerViewAdapter adapter = (SectionedRecyclerViewAdapter) list.getAdapter();
        int notes = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            boolean note = adapter.getSectionForPosition(i) instanceof NoteSection;
            assertEquals(note ? 1 : 2, grid.getSpanSizeLookup().getSpanSize(i));
            notes += note ? 1 : 0;
        }
        // Exactly two positions belong to a NoteSection, one for each inserted note.
        assertEquals(2, notes);
        // The choice is stored under LayoutType.All.
        assertEquals(Layout.Grid, WeNoteOptions.INSTANCE.getLayout(LayoutType.All));

        pick(activity, Layout.List);
        TestSupport.idle(3);
        // The exact class is compared because GridLayoutManager extends LinearLayoutManager, so an
        // instanceof check would pass for a grid too.
        assertEquals(LinearLayoutManager.class, noteList(activity).getLayoutManager().getClass());
    }

    @Test
    public void openLayoutDialogIsShownAgainAfterTheProcessIsRestored() {
        // The launch intent from the package manager is kept so that the restored activity
        // receives the same intent as the first one.
        Intent launch = TestSupport.context().getPackageManager()
                .getLaunchIntentForPackage(TestSupport.context().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        TestSupport.idle(5);
        // Opens the layout dialog and leaves it showing when the state is saved.
        TestSupport.menuItem(controller.get(), R.id.action_layout);
        TestSupport.idle(2);

        // Android keeps the saved state of a killed process as a parcel.
        Bundle saved = new Bundle();
        // State is saved while the dialog is showing, and only then is the first activity torn
        // down.
        controller.saveInstanceState(saved).pause().stop().destroy();
        // Writing the bundle to a Parcel and reading it back sends every value through its
        // Parcelable form, as a process restore does, rather than passing live objects.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        // Rewinds to the start; readBundle reads from the current position, which sits at the end
        // after writing.
        parcel.setDataPosition(0);
        // The class loader lets the app's own Parcelable classes in the bundle be found.
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        Robolectric.buildActivity(MainActivity.class, launch).setup(restored);
        TestSupport.idle(5);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.getListView();
        // The dialog offers one row per Layout constant, in declaration order, so Grid sits at its
        // ordinal.
        assertEquals(Layout.values().length, list.getCount());
        assertEquals(Layout.Grid, list.getItemAtPosition(Layout.Grid.ordinal()));
    }

    private static RecyclerView noteList(MainActivity activity) {
        for (RecyclerView list : TestSupport.findAll(activity.getWindow().getDecorView(), RecyclerView.class)) {
            // The first RecyclerView with a sectioned adapter is taken as the note list; if none
            // has one, the AssertionError fails the test.
            if (list.getAdapter() instanceof SectionedRecyclerViewAdapter) {
                return list;
            }
        }
        throw new AssertionError("no note list");
    }

    private static void pick(MainActivity activity, Layout layout) {
        // The first Toolbar in the window is taken as the main toolbar; the action must be visible
        // there before it is triggered.
        Toolbar toolbar = TestSupport.findAll(activity.getWindow().getDecorView(), Toolbar.class).get(0);
        assertTrue(toolbar.getMenu().findItem(R.id.action_layout).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_layout, 0);
        TestSupport.idle(2);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by the Layout constant each one holds, and identity is exact for
            // enum values; position i is passed as both the position and the id.
            if (list.getItemAtPosition(i) == layout) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(layout + " not offered");
    }
}
