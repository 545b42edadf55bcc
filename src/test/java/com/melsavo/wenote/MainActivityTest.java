/*
 * Robolectric tests that start the launcher activity over a database that TestSupport's rule
 * resets after each test, then read which note titles the Notes screen shows. Notes are saved
 * beforehand on a worker thread through the app's repository. noteRows then repeatedly idles the
 * main looper and maps the title of each loaded item row, in every shown sectioned list, to the
 * type of the section holding it.
 */
package com.melsavo.wenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.note.NoteSection;
import com.milo.postNotes.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The start: the app's launcher activity shows the Notes screen with the notes of the database. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Test
    public void listsNotesWithPinnedOnesInThePinnedSection() {
        // Inserted before launch, so the screen's first load already holds both notes.
        TestSupport.insert(TestSupport.note("Shopping list", ""));
        Note pinned = TestSupport.note("Passport number", "");
        pinned.getPlainNote().setPinned(true);
        TestSupport.insert(pinned);

        MainActivity activity = TestSupport.launch();
        // Two rows are expected, one for each inserted note.
        Map<String, NoteSection.Type> shown = noteRows(activity, 2);

        assertEquals(NoteSection.Type.Pinned, shown.get("Passport number"));
        assertEquals(NoteSection.Type.Normal, shown.get("Shopping list"));
    }

    @Test
    public void firstStartShowsTabsAndAnEmptyList() {
        MainActivity activity = TestSupport.launch();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The tabs come from the database, read on a worker thread.
        TestSupport.waitUntil("the tabs", () -> tabs.getTabCount() >= 2);
        // An expected count of zero is only accepted after several idle rounds, so this does not
        // pass merely because the list has not loaded yet.
        assertTrue(noteRows(activity, 0).isEmpty());
    }

    /**
     * The titles of the note rows on screen, each with the type of the section that holds it, once
     * the expected number of rows shows.
     */
    static Map<String, NoteSection.Type> noteRows(MainActivity activity, int expected) {
        Map<String, NoteSection.Type> shown = new HashMap<>();
        // At most 100 rounds of one looper idle and a 30 ms sleep each; if the count never
        // matches, the last map is returned and the caller's assertion reports it.
        for (int round = 0; round < 100; round++) {
            TestSupport.idle(1);
            // Cleared each round so rows that have left the screen are not counted.
            shown.clear();
            for (RecyclerView list : TestSupport.findAll(activity.getWindow().getDecorView(), RecyclerView.class)) {
                if (!(list.getAdapter() instanceof SectionedRecyclerViewAdapter)) {
                    continue;
                }
                SectionedRecyclerViewAdapter adapter = (SectionedRecyclerViewAdapter) list.getAdapter();
                for (int i = 0; i < list.getChildCount(); i++) {
                    // A child with no adapter position gives a negative value; header and footer
                    // rows have view types other than a loaded item.
                    int position = list.getChildAdapterPosition(list.getChildAt(i));
                    if (position < 0 || adapter.getSectionItemViewType(position)
                            != SectionedRecyclerViewAdapter.VIEW_TYPE_ITEM_LOADED) {
                        continue;
                    }
                    Section section = adapter.getSectionForPosition(position);
                    if (section instanceof NoteSection) {
                        TextView title = list.getChildAt(i).findViewById(R.id.title_text_view);
                        // Two notes with the same title share one key and count as one row.
                        shown.put(title.getText().toString(), ((NoteSection) section).getType());
                    }
                }
            }
            // Requiring round > 5 makes at least seven rounds run, so an early match such as an
            // empty map before the notes arrive is not taken too soon.
            if (shown.size() == expected && round > 5) {
                break;
            }
        }
        return shown;
    }
}
