/*
 * Checks search across sections. Notes are inserted with archived and trashed flags and a searched
 * string built as the editor builds it. The toolbar's search action is followed into
 * SearchFragmentActivity, and text typed into its field selects the matching notes. rows polls the
 * sectioned RecyclerView and maps each loaded item's title to its section type. A single map
 * comparison therefore checks both which notes matched and where each is listed.
 */
package com.melsavo.wenote.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.note.NoteSection;
import com.milo.postNotes.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.TreeMap;

/** The toolbar's search action: SearchFragmentActivity lists the notes whose text holds the words. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SearchFragmentTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Test
    public void searchListsMatchesUnderNotesArchiveAndTrash() {
        // The body holds MILK in capitals while the query is milk, so a match needs
        // case-insensitive search. Calls and Bin contain no milk and must not appear.
        insert("Shopping", "buy MILK and bread", false, false);
        insert("Calls", "ring the bank", false, false);
        insert("Old list", "milk, eggs", true, false);
        insert("Thrown away", "milk", false, true);
        insert("Bin", "paper", false, true);
        MainActivity main = TestSupport.launch();

        Toolbar toolbar = TestSupport.findAll(main.getWindow().getDecorView(), Toolbar.class).get(0);
        assertTrue(toolbar.getMenu().findItem(R.id.action_search).isVisible());
        // The action starts another activity, so the test takes the started intent from the shadow
        // and builds SearchFragmentActivity from it.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchFragmentActivity.class.getName(), intent.getComponent().getClassName());
        SearchFragmentActivity activity = Robolectric.buildActivity(SearchFragmentActivity.class, intent).setup().get();
        TestSupport.idle(3);

        EditText field = activity.findViewById(R.id.search_src_text);
        // Setting the text alone triggers the search; nothing is submitted.
        field.setText("milk");
        Map<String, NoteSection.Type> expected = new TreeMap<>();
        expected.put("Shopping", NoteSection.Type.Notes);
        expected.put("Old list", NoteSection.Type.Archive);
        expected.put("Thrown away", NoteSection.Type.Trash);
        // One match lands in each section, matching its archived or trashed flag.
        assertEquals(expected, rows(activity, 3));

        // The close button clears the query, and the result list must empty.
        activity.findViewById(R.id.search_close_btn).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(0, rows(activity, 0).size());
    }

    private static void insert(String title, String body, boolean archived, boolean trashed) {
        Note note = TestSupport.note(title, body);
        PlainNote plainNote = note.getPlainNote();
        plainNote.setArchived(archived);
        plainNote.setTrashed(trashed);
        // As the editor does when it saves a note.
        plainNote.setSearchedString(ObjectUtils.buildShareText(plainNote.getType(), plainNote.isLocked(), title, body));
        TestSupport.insert(note);
    }

    /** The titles of the result rows, each with the type of its section, once the expected number shows. */
    private static Map<String, NoteSection.Type> rows(SearchFragmentActivity activity, int expected) {
        // A TreeMap makes the comparison ignore row order. Two rows with the same title would
        // collapse into one entry.
        Map<String, NoteSection.Type> shown = new TreeMap<>();
        // Polls up to 50 idle rounds and rebuilds the map from the visible children each time. It
        // stops only once the count matches and more than five rounds have passed, so late rows
        // still show. On timeout it returns what it last saw.
        for (int round = 0; round < 50; round++) {
            TestSupport.idle(1);
            shown.clear();
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            SectionedRecyclerViewAdapter adapter = (SectionedRecyclerViewAdapter) list.getAdapter();
            for (int i = 0; i < list.getChildCount(); i++) {
                int position = list.getChildAdapterPosition(list.getChildAt(i));
                // Skips children with no adapter position and any view that is not a loaded item,
                // such as headers, because only loaded items carry note titles.
                if (position < 0 || adapter.getSectionItemViewType(position) != SectionedRecyclerViewAdapter.VIEW_TYPE_ITEM_LOADED) {
                    continue;
                }
                Section section = adapter.getSectionForPosition(position);
                TextView title = list.getChildAt(i).findViewById(R.id.title_text_view);
                shown.put(title.getText().toString(), ((NoteSection) section).getType());
            }
            if (shown.size() == expected && round > 5) {
                break;
            }
        }
        return shown;
    }
}
