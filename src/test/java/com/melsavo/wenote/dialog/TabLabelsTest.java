/*
 * Robolectric tests of labels, which appear as tabs of the Notes screen and are stored as TabInfo
 * rows through TabInfoRepository. Tests seed notes or TabInfo rows before launch, act in the
 * settings tab's RecyclerView, and then wait for both the tab strip and the stored rows. In that
 * list, the last row is the add footer and each label row has a name field, a colour button, a
 * delete button and a drag handle. A fresh launch has a Home tab at index 2 and a Work label,
 * which several tests depend on. The helpers read tab titles, find a note's row in the selected
 * page, and search nested fragment managers for dialog fragments by tag.
 */
package com.melsavo.wenote.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.note.TabbedNoteFragment;
import com.melsavo.wenote.repository.TabInfoRepository;
import com.melsavo.wenote.repository.WeNoteRoomDatabase;
import com.milo.postNotes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Labels are the tabs of the Notes screen: added, renamed, recoloured, reordered and deleted in the
 * settings tab (the last one), switched by the tab strip or the switch button, and given to notes
 * from the list's action mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TabLabelsTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Test
    public void addedLabelShowsAsTabAndListsTheNoteMovedToIt() {
        TestSupport.insert(TestSupport.note("Groceries", ""));
        // One unlabelled note and one labelled Home, so it can be checked which tab each one
        // appears under.
        TestSupport.insert(labelled("Garden", "Home"));
        MainActivity activity = TestSupport.launch();
        TabLayout tabs = openSettingsTab(activity);

        RecyclerView list = settingsList(activity);
        // The last child of the settings list is the add footer. Its add button opens the new
        // label's name, colour and confirm controls.
        View footer = list.getChildAt(list.getChildCount() - 1);
        footer.findViewById(R.id.add_image_button).performClick();
        TestSupport.idle(2);
        footer.findViewById(R.id.color_image_button).performClick();
        pickPaletteColor(activity, 6);
        ((EditText) footer.findViewById(R.id.edit_text)).setText("Travel");
        footer.findViewById(R.id.confirm_image_button).performClick();

        TestSupport.waitUntil("the Travel tab", () -> titles(tabs).contains("Travel"));
        // A new label is placed just before the last tab, the settings tab.
        assertEquals("Travel", titles(tabs).get(tabs.getTabCount() - 2));
        assertEquals(6, storedTab("Travel").getColorIndex());

        // Tab 0 is the All tab, which lists the unlabelled Groceries note.
        clickTab(tabs, 0);
        TestSupport.waitUntil("Groceries listed", () -> noteRow(activity, "Groceries") != null);
        // A long click starts the list's action mode.
        noteRow(activity, "Groceries").performLongClick();
        TestSupport.idle(2);
        // "Add label" sits in the overflow of the action mode bar; its popup runs the item like this.
        ViewGroup modeBar = activity.findViewById(R.id.action_mode_bar);
        // Runs the menu item directly through the action menu, without opening its overflow popup.
        TestSupport.findAll(modeBar, ActionMenuView.class).get(0).getMenu().performIdentifierAction(R.id.action_label, 0);
        chooseFromList(activity, "LABEL_DIALOG_FRAGMENT", "Travel");

        // Waits for the stored label, which is written asynchronously.
        TestSupport.waitUntil("label stored", () -> "Travel".equals(storedLabel("Groceries")));
        clickTab(tabs, titles(tabs).indexOf("Travel"));
        TestSupport.waitUntil("Groceries under Travel", () -> noteRow(activity, "Groceries") != null);
        clickTab(tabs, titles(tabs).indexOf("Home"));
        TestSupport.waitUntil("Garden under Home", () -> noteRow(activity, "Garden") != null);
        // The Home page shows only its own note, and Groceries is not listed there.
        assertNull(noteRow(activity, "Groceries"));
    }

    @Test
    public void renameAndRecolourAreStoredAndTheNotesFollowTheName() {
        TestSupport.insert(labelled("Garden", "Home"));
        MainActivity activity = TestSupport.launch();
        TabLayout tabs = openSettingsTab(activity);

        View home = settingsRow(activity, "Home");
        EditText name = home.findViewById(R.id.edit_text);
        name.requestFocus();
        // The new name is typed into the row's field. Confirming stores it and renames the tab.
        name.setText("House");
        home.findViewById(R.id.confirm_image_button).performClick();
        TestSupport.waitUntil("the House tab", () -> titles(tabs).contains("House") && !titles(tabs).contains("Home"));
        // Renaming a label also rewrites the label stored on its notes.
        TestSupport.waitUntil("note relabelled", () -> "House".equals(storedLabel("Garden")));

        settingsRow(activity, "Work").findViewById(R.id.color_image_button).performClick();
        pickPaletteColor(activity, 5);
        // The palette position chosen is the colour index stored.
        TestSupport.waitUntil("colour stored", () -> storedTab("Work").getColorIndex() == 5);
    }

    @Test
    public void draggingALabelBelowAnotherSwapsTheirTabs() {
        MainActivity activity = TestSupport.launch();
        TabLayout tabs = openSettingsTab(activity);
        // On a fresh launch Home is at index 2, so after the drag Work should take index 2 and
        // Home index 3.
        assertEquals("Home", titles(tabs).get(2));

        RecyclerView list = settingsList(activity);
        View home = settingsRow(activity, "Home");
        View handle = home.findViewById(R.id.drag_image_button);
        // handle.getLeft() is relative to its row, so the row's left is added to get the list's
        // coordinates.
        float x = home.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = home.getTop() + home.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves of 10 px each, 80 px down in all, with the list given time to react between
        // moves.
        for (int i = 1; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 10, 0));
            TestSupport.idle(1);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 200, MotionEvent.ACTION_UP, x, y + 80, 0));
        // Runs the main looper clock on by a second so the drop can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TestSupport.waitUntil("tabs swapped", () -> titles(tabs).indexOf("Work") == 2 && titles(tabs).indexOf("Home") == 3);
        // The swap is stored as the new order values, as well as shown in the strip.
        TestSupport.waitUntil("order stored", () -> storedTab("Work").getOrder() == 2 && storedTab("Home").getOrder() == 3);
    }

    @Test
    public void tabOrdersWithGapsAreStoredRenumberedFromZeroAtStart() {
        List<TabInfo> stored = new ArrayList<>();
        // The settings tab is stored last but with order 0 here. The loop below overwrites every
        // order anyway.
        stored.add(TabInfo.newInstance(TabInfo.Type.All, null, 0, 0, -1, TabInfo.ALL_UUID));
        stored.add(TabInfo.newInstance(TabInfo.Type.Calendar, null, 1, 0, -1, TabInfo.CALENDAR_UUID));
        stored.add(TabInfo.newInstance(TabInfo.Type.Custom, "Home", 2, 0, -1));
        stored.add(TabInfo.newInstance(TabInfo.Type.Custom, "Work", 3, 0, -1));
        stored.add(TabInfo.newInstance(TabInfo.Type.Settings, null, 0, 0, 0, TabInfo.SETTINGS_UUID));
        // Orders with gaps: 0, 1, 5, 9, 10 for All, Calendar, Home, Work and Settings.
        int[] orders = {0, 1, 5, 9, 10};
        for (int i = 0; i < orders.length; i++) {
            stored.get(i).setOrder(orders[i]);
        }
        TestSupport.onWorker(() -> {
            TabInfoRepository.INSTANCE.saveTabInfos(stored);
            return null;
        });

        MainActivity activity = TestSupport.launch();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        TestSupport.waitUntil("the tabs", () -> tabs.getTabCount() == 5);
        // The gaps keep the relative order, so Work is still fourth in the strip.
        assertEquals("Work", titles(tabs).get(3));

        TestSupport.waitUntil("orders 0 to 4 stored", () -> {
            List<TabInfo> now = TestSupport.onWorker(TabInfoRepository.INSTANCE::getTabInfos);
            // After launch the stored list is renumbered 0..4 in list order. Each index must equal
            // its order and there must be five rows.
            for (int i = 0; i < now.size(); i++) {
                if (now.get(i).getOrder() != i) {
                    return false;
                }
            }
            return now.size() == 5;
        });
    }

    @Test
    public void aSecondSettingsTabFoundAtStartIsMovedToTheTabTrash() {
        List<TabInfo> stored = new ArrayList<>();
        stored.add(TabInfo.newInstance(TabInfo.Type.All, null, 0, 0, -1, TabInfo.ALL_UUID));
        stored.add(TabInfo.newInstance(TabInfo.Type.Calendar, null, 1, 0, -1, TabInfo.CALENDAR_UUID));
        stored.add(TabInfo.newInstance(TabInfo.Type.Settings, null, 2, 0, 0, TabInfo.SETTINGS_UUID));
        // A second Settings tab without SETTINGS_UUID, so it gets a uuid of its own.
        TabInfo extra = TabInfo.newInstance(TabInfo.Type.Settings, null, 3, 0, 0);
        stored.add(extra);
        TestSupport.onWorker(() -> {
            TabInfoRepository.INSTANCE.saveTabInfos(stored);
            return null;
        });

        TestSupport.launch();
        TestSupport.waitUntil("the extra tab in the trash, for sync", () -> TestSupport.onWorker(() ->
                WeNoteRoomDatabase.getInstance().tabInfoDao().getTabInfoTrashes()).size() == 1);
        assertEquals(extra.getUuid(), TestSupport.onWorker(() ->
                WeNoteRoomDatabase.getInstance().tabInfoDao().getTabInfoTrashes()).get(0).getUuid());
        // Only the extra tab is moved out, leaving All, Calendar and the original Settings tab.
        assertEquals(3, TestSupport.onWorker(TabInfoRepository.INSTANCE::getTabInfos).size());
    }

    @Test
    public void deletingALabelWithNotesAsksFirstThenTrashesItAndItsNotesStayInAll() {
        TestSupport.insert(labelled("Report", "Work"));
        MainActivity activity = TestSupport.launch();
        TabLayout tabs = openSettingsTab(activity);
        // The uuid is read before deleting, because the trash is matched by uuid, not by name.
        String workUuid = storedTab("Work").getUuid();

        settingsRow(activity, "Work").findViewById(R.id.delete_image_button).performClick();
        TestSupport.idle(3);
        AlertDialog confirm = (AlertDialog) ((DialogFragment) find(activity.getSupportFragmentManager(),
                "TAB_INFO_CONFIRM_DELETE_DIALOG_FRAGMENT")).getDialog();
        // While the confirmation is showing, the tab is still in the strip.
        assertTrue(titles(tabs).contains("Work"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestSupport.waitUntil("the Work tab gone", () -> !titles(tabs).contains("Work"));
        TestSupport.waitUntil("Work in the tab trash", () -> TestSupport.onWorker(() ->
                WeNoteRoomDatabase.getInstance().tabInfoDao().getAllTrashed()).stream()
                .anyMatch(trash -> workUuid.equals(trash.getUuid())));
        // Deleting the tab leaves the label stored on its note unchanged.
        assertEquals("Work", storedLabel("Report"));
        clickTab(tabs, 0);
        // The note is still listed under All.
        TestSupport.waitUntil("Report under All", () -> noteRow(activity, "Report") != null);
    }

    @Test
    public void emptyLabelGoesAtOnceAndADuplicateNameIsRefused() {
        MainActivity activity = TestSupport.launch();
        TabLayout tabs = openSettingsTab(activity);

        RecyclerView list = settingsList(activity);
        View footer = list.getChildAt(list.getChildCount() - 1);
        footer.findViewById(R.id.add_image_button).performClick();
        TestSupport.idle(2);
        ((EditText) footer.findViewById(R.id.edit_text)).setText("Work");
        // "Work" already exists, so confirming shows a snackbar with the name and adds no tab.
        footer.findViewById(R.id.confirm_image_button).performClick();
        TestSupport.idle(5);
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.another_tab_with_same_name_template, "Work"), message.getText().toString());
        assertEquals(1, titles(tabs).stream().filter("Work"::equals).count());

        // Home has no notes here, so it is deleted at once with no confirmation dialog.
        settingsRow(activity, "Home").findViewById(R.id.delete_image_button).performClick();
        TestSupport.waitUntil("the Home tab gone", () -> !titles(tabs).contains("Home"));
        assertNull(find(activity.getSupportFragmentManager(), "TAB_INFO_CONFIRM_DELETE_DIALOG_FRAGMENT"));
    }

    @Test
    public void switchButtonOfOverflowingTabsSwitchesTheList() {
        List<TabInfo> labels = new ArrayList<>();
        // Eight custom labels with orders 0..7 make more tabs than the strip shows, which brings
        // up the switch button.
        for (int i = 0; i < 8; i++) {
            labels.add(TabInfo.newInstance(TabInfo.Type.Custom, "Label " + i, i, 0, -1));
        }
        TestSupport.onWorker(() -> {
            TabInfoRepository.INSTANCE.saveTabInfos(labels);
            return null;
        });
        TestSupport.insert(labelled("Passport", "Label 4"));
        MainActivity activity = TestSupport.launch();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);

        View button = activity.findViewById(R.id.switch_tab_image_button);
        TestSupport.waitUntil("the switch button", button::isShown);
        button.performClick();
        chooseFromList(activity, "SWITCH_TAB_DIALOG_FRAGMENT", "Label 4");

        // Choosing a label in the switch dialog selects its tab and shows that tab's notes.
        assertEquals("Label 4", titles(tabs).get(tabs.getSelectedTabPosition()));
        TestSupport.waitUntil("Passport listed", () -> noteRow(activity, "Passport") != null);
    }

    private static Note labelled(String title, String label) {
        Note note = TestSupport.note(title, "");
        note.getPlainNote().setLabel(label);
        return note;
    }

    /**
     * Returns the first stored tab with that name, or throws an AssertionError when none matches.
     */
    private static TabInfo storedTab(String name) {
        for (TabInfo tab : TestSupport.onWorker(TabInfoRepository.INSTANCE::getTabInfos)) {
            if (name.equals(tab.getName())) {
                return tab;
            }
        }
        throw new AssertionError("no stored tab " + name);
    }

    /**
     * Returns the stored label of the first note with that title, or throws an AssertionError when
     * none matches.
     */
    private static String storedLabel(String title) {
        for (Note note : TestSupport.onWorker(() -> WeNoteRoomDatabase.getInstance().noteDao().getAllNotes())) {
            if (title.equals(note.getPlainNote().getTitle())) {
                return note.getPlainNote().getLabel();
            }
        }
        throw new AssertionError("no stored note " + title);
    }

    /** Waits for the tabs of the start, then taps the last one, the settings tab. */
    private static TabLayout openSettingsTab(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The tabs appear only once they are loaded, so the test waits for at least one before
        // tapping the last.
        TestSupport.waitUntil("the tabs", () -> tabs.getTabCount() > 0);
        clickTab(tabs, tabs.getTabCount() - 1);
        // The settings page counts as shown once a list holding an add button exists.
        TestSupport.waitUntil("the settings list", () -> settingsList(activity) != null);
        return tabs;
    }

    /** Taps the tab; the pager turns to its page (its scroll is not drawn here, so time is run on). */
    private static void clickTab(TabLayout tabs, int index) {
        tabs.getTabAt(index).view.performClick();
        // Runs the main looper clock on by a second before idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.idle(3);
    }

    private static List<String> titles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab with no text into "null" instead of failing.
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** The row of the note in the page of the selected tab, or null. */
    private static View noteRow(MainActivity activity, String title) {
        // Only pages inside a TabbedNoteFragment are searched. Pages with the menu hidden, or with
        // no view, are skipped.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof TabbedNoteFragment)) {
                continue;
            }
            for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                if (!page.isMenuVisible() || page.getView() == null) {
                    continue;
                }
                for (TextView text : TestSupport.findAll(page.getView(), TextView.class)) {
                    if (text.getId() == R.id.title_text_view && title.contentEquals(text.getText())) {
                        View row = text;
                        // Climbs from the title to the direct child of the RecyclerView, the row
                        // that takes clicks.
                        while (!(row.getParent() instanceof RecyclerView)) {
                            row = (View) row.getParent();
                        }
                        return row;
                    }
                }
            }
        }
        return null;
    }

    private static RecyclerView settingsList(MainActivity activity) {
        // The settings list is recognised as the RecyclerView that holds an add button. The result
        // is null before that page exists.
        for (RecyclerView list : TestSupport.findAll(activity.getWindow().getDecorView(), RecyclerView.class)) {
            if (list.findViewById(R.id.add_image_button) != null) {
                return list;
            }
        }
        return null;
    }

    private static View settingsRow(MainActivity activity, String name) {
        // A one-element array lets the lambda hand back the row. When several rows match, the last
        // one wins.
        View[] row = new View[1];
        TestSupport.waitUntil("the settings row " + name, () -> {
            RecyclerView list = settingsList(activity);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.edit_text);
                if (name.contentEquals(text.getText())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static void pickPaletteColor(MainActivity activity, int index) {
        TestSupport.idle(2);
        DialogFragment picker = (DialogFragment) find(activity.getSupportFragmentManager(), "COLOR_PICKER_DIALOG_FRAGMENT");
        GridLayout grid = picker.getDialog().findViewById(R.id.grid_layout);
        // Taps the palette cell at the given position of the colour picker dialog's grid.
        grid.getChildAt(index).performClick();
        TestSupport.idle(3);
    }

    /** Taps the row with the text in the list dialog of the tag. */
    private static void chooseFromList(MainActivity activity, String tag, String text) {
        TestSupport.idle(3);
        ListView rows = ((AlertDialog) ((DialogFragment) find(activity.getSupportFragmentManager(), tag)).getDialog()).getListView();
        // Only rows that are laid out are searched. The child index is passed as the position,
        // which matches while the list shows from its top.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.text_view);
            if (text.contentEquals(row.getText())) {
                rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
                TestSupport.idle(5);
                return;
            }
        }
        // Thrown when no visible row has the text.
        throw new AssertionError("no row " + text);
    }

    /**
     * Searches depth first: first the manager itself, then the child managers of added fragments,
     * stopping at the first match. Returns null when no fragment has the tag.
     */
    private static Fragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (int i = 0; found == null && i < manager.getFragments().size(); i++) {
            Fragment child = manager.getFragments().get(i);
            if (child.isAdded()) {
                found = find(child.getChildFragmentManager(), tag);
            }
        }
        return found;
    }
}
