package com.melsavo.wenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.note.NoteSection;
import com.melsavo.wenote.repository.NoteRepository;
import com.melsavo.wenote.repository.WeNoteRoomDatabase;
import com.milo.postNotes.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/** The start: the app's launcher activity shows the Notes screen with the notes of the database. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityTest {

    @After
    public void closeDatabase() throws Exception {
        Field field = WeNoteRoomDatabase.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        WeNoteRoomDatabase db = (WeNoteRoomDatabase) field.get(null);
        if (db != null) {
            db.close();
        }
        field.set(null, null);
    }

    @Test
    public void listsNotesWithPinnedOnesInThePinnedSection() throws Exception {
        insert(note("Shopping list", false));
        insert(note("Passport number", true));

        MainActivity activity = launch();
        Map<String, NoteSection.Type> shown = waitForTitles(activity, 2);

        assertEquals(NoteSection.Type.Pinned, shown.get("Passport number"));
        assertEquals(NoteSection.Type.Normal, shown.get("Shopping list"));
    }

    @Test
    public void firstStartShowsTabsAndAnEmptyList() throws Exception {
        MainActivity activity = launch();
        idle(10);

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertTrue("tabs: " + tabs.getTabCount(), tabs.getTabCount() >= 2);
        assertTrue(waitForTitles(activity, 0).isEmpty());
    }

    private static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Note note(String title, boolean pinned) {
        Note note = new Note();
        PlainNote plainNote = note.getPlainNote();
        plainNote.setType(PlainNote.Type.Text);
        plainNote.setTitle(title);
        plainNote.setBody("");
        plainNote.setPinned(pinned);
        return note;
    }

    private static void insert(Note note) throws Exception {
        // Room refuses the main thread; the app saves from its worker threads too.
        Executors.newSingleThreadExecutor().submit(
                () -> NoteRepository.INSTANCE.insertNote(note, Collections.emptyList())).get();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /** The titles of the note rows on screen, each with the type of the section that holds it. */
    private static Map<String, NoteSection.Type> waitForTitles(MainActivity activity, int expected)
            throws InterruptedException {
        Map<String, NoteSection.Type> shown = new HashMap<>();
        for (int round = 0; round < 200; round++) {
            idle(1);
            shown.clear();
            for (RecyclerView list : recyclerViews(activity.getWindow().getDecorView())) {
                if (!(list.getAdapter() instanceof SectionedRecyclerViewAdapter)) {
                    continue;
                }
                SectionedRecyclerViewAdapter adapter = (SectionedRecyclerViewAdapter) list.getAdapter();
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    int position = list.getChildAdapterPosition(row);
                    if (position < 0 || adapter.getSectionItemViewType(position) != SectionedRecyclerViewAdapter.VIEW_TYPE_ITEM_LOADED) {
                        continue;
                    }
                    Section section = adapter.getSectionForPosition(position);
                    if (section instanceof NoteSection) {
                        TextView title = row.findViewById(R.id.title_text_view);
                        shown.put(title.getText().toString(), ((NoteSection) section).getType());
                    }
                }
            }
            if (shown.size() == expected && round > 5) {
                return shown;
            }
        }
        return shown;
    }

    private static List<RecyclerView> recyclerViews(View view) {
        List<RecyclerView> found = new ArrayList<>();
        if (view instanceof RecyclerView && view.isShown()) {
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(recyclerViews(group.getChildAt(i)));
            }
        }
        return found;
    }
}
