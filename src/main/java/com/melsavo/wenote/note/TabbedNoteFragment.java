/*
 * Hosts the tabbed notes screen: a ViewPager driven by NoteTabsAdapter, and a TabLayout whose
 * backgrounds, icons, widths and strokes are restyled here by hand. onCreate loads theme colors
 * and the activity-scoped view models before onCreateView registers the tabs observer that depends
 * on them. Each tabs emission refills tabInfos in place, clamps the saved index, and rebuilds the
 * pager and tab styling. The selected index lives in WeNoteOptions; selectTab and onPageSelected
 * write it, and most helpers read it. Notes open in NewGenericFragmentActivity, and
 * onActivityResult saves, trashes, archives or deletes them, with a snackbar undo after archive
 * and trash.
 */
package com.melsavo.wenote.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ConfirmDialog;
import com.melsavo.wenote.DialogResultDispatcher;
import com.melsavo.wenote.FragmentType;
import com.melsavo.wenote.Layout;
import com.melsavo.wenote.LayoutType;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.NewGenericFragmentActivity;
import com.melsavo.wenote.RequestDialogListener;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.dialog.TabSelectListener;
import com.melsavo.wenote.dialog.TabSwitchDialog;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.NoteListViewModel2;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoViewModel;
import com.melsavo.wenote.note.layout.LayoutDialog;
import com.melsavo.wenote.note.layout.OnLayoutSelectedListener;
import com.melsavo.wenote.note.sort.OnSortSelectedListener;
import com.melsavo.wenote.note.sort.SortDialog;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.repository.TabInfoItemKey;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabbedNoteFragment extends Fragment implements OnLayoutSelectedListener, OnSortSelectedListener,
        RequestDialogListener, TabSelectListener {

  /**
   * The single request code used for the note editor, whether it creates or edits a note;
   * onActivityResult branches on it.
   */
  private static final int REQUEST_CREATE_OR_EDIT_NOTE = 1;
  /**
   * Both confirm-dialog codes come back to onDialogPositive, which picks a MainActivity action by
   * the code.
   */
  private static final int REQUEST_STORAGE_PERMISSION_THEN_AUTO_BACKUP = 24;
  private static final int REQUEST_AUTO_SYNC = 25;
  /**
   * The same list object is handed to NoteTabsAdapter, so it is refilled with clear/addAll and
   * never reassigned.
   */
  private final List<TabInfo> tabInfos = new ArrayList<>();
  /**
   * A single instance, so setupViewPager can remove it and then add it without registering it
   * twice.
   */
  private final PageChangeListener pageChangeListener = new PageChangeListener();
  private NoteTabsAdapter tabsAdapter;
  private NoteListViewModel2 noteViewModel;
  private TabInfoViewModel tabInfoViewModel;
  private ViewPager viewPager;
  private TabLayout tabLayout;
  private View tabLayoutBottomView;
  /**
   * The first positive minimum tab width seen by updateTabIcons. It stays 0 until then.
   */
  private int tabWidth;
  private int primaryColor;
  private int tabIconColor;
  private int tabTextColor;
  private int actionModeBackgroundColor;
  private int normalTabColor;

  public static TabbedNoteFragment newInstance() {
    return new TabbedNoteFragment();
  }

  /**
   * Runs scheduleReminderBySort on the shared executor and hands the result back through
   * postValue, since the work runs off the main thread. The returned LiveData has no value until
   * the task finishes.
   */
  private static LiveData<Long> findNoteIndex(@NonNull final Note note, final long now, @NonNull final SortInfo sortInfo) {

    final MutableLiveData<Long> index = new MutableLiveData<>();
    final Runnable operation = () ->
    {
      final Long result = ReminderUtils.scheduleReminderBySort(note, now, sortInfo);
      index.postValue(result);
    };
    ObjectUtils.getExecutor().submit(operation);
    return index;
  }

  /**
   * Sorts the given notes into label keys, marks the note as selected, and saves it together with
   * those keys.
   */
  private static void updateNoteList(@NonNull final List<Note> allNotes, @NonNull final SortInfo sortInfo,
                                     @NonNull final Note note, @NonNull final NoteListViewModel2 noteViewModel) {

    final List<TabInfoItemKey> labels = ObjectUtils.sortNotes(allNotes, sortInfo);
    noteViewModel.setSelectedNote(note);
    noteViewModel.saveNoteWithLabels(note, labels);
  }

  /**
   * Undo restores the notes held in undoList, which are copies taken before archiving. It passes
   * an empty second list and the click time as the sync timestamp.
   */
  private void showArchiveUndo(final List<NoteRef> undoList, final @NonNull String message) {

    final View.OnClickListener listener = v ->
    {
      final long syncedTimestamp = System.currentTimeMillis();
      noteViewModel.undoArchive(undoList, Collections.emptyList(), syncedTimestamp);
    };

    final MainActivity activity = getMainActivity();
    activity.showSnackbar(message, R.string.undo, listener);
  }

  /**
   * Expects the all-notes value to be present, because getTabNotes copies it; handleSaveResult
   * makes sure of this first. The note is first moved to the tab matching its label, then merged
   * into the note list.
   */
  private void saveEditedNote(final Intent data) {
    final Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
    final long syncedTimestamp = System.currentTimeMillis();
    note.getPlainNote().setSyncedTimestamp(syncedTimestamp);
    selectTabForLabel(note.getPlainNote().getLabel());
    final List<Note> allNotes = getTabNotes(note);

    final SortInfo sortInfo = WeNoteOptions.INSTANCE.getNotesSortInfo();
    if (ReminderUtils.isExcludedFromSort(note, sortInfo)) {
      updateNoteList(allNotes, sortInfo, note, noteViewModel);
    } else {
      // The index value is never read in the callback; its arrival only delays the save until the
      // scheduling work has finished.
      final LiveData<Long> indexRef = findNoteIndex(note, System.currentTimeMillis(), sortInfo);
      ObjectUtils.observeOnce(
        indexRef,
        this,
        (final Long index) -> updateNoteList(allNotes, sortInfo, note, noteViewModel));
    }
  }

  /**
   * Prefills the new note with the selected tab's name as its label; a null tab leaves the label
   * unset. It also applies the saved color choice and the creation time.
   */
  private void createNewNote(final PlainNote.Type type) {
    TabInfo tabInfo = getSelectedTabInfo();

    final Intent i = new Intent(getContext(), NewGenericFragmentActivity.class);
    final Note note = new Note();
    final PlainNote dstPlainNote = note.getPlainNote();
    dstPlainNote.setType(type);

    if (tabInfo != null) {
      dstPlainNote.setLabel(tabInfo.getName());
    }

    dstPlainNote.setColorIndex(WeNoteOptions.getSelectedColorIndex());
    dstPlainNote.setCustomColor(WeNoteOptions.getSelectedCustomColor());
    dstPlainNote.setCreatedTimestamp(System.currentTimeMillis());
    // A new note starts with no reminder.
    ReminderUtils.clearReminder(note);
    i.putExtra("INTENT_EXTRA_NOTE", note);
    i.putExtra("INTENT_EXTRA_FRAGMENT_TYPE", (Parcelable) FragmentType.Notes);
    TabbedNoteFragment.this.startActivityForResult(i, REQUEST_CREATE_OR_EDIT_NOTE);

    // Only dismisses any visible snackbar before the editor opens.
    updateMainActivityMenu();
  }

  /**
   * The undo copies were taken before trashNote cleared the reminder, so their alarms are
   * refreshed from the copies before the trash is undone.
   */
  private void showTrashUndo(final List<NoteRefAlt> undoList, final @NonNull String message) {

    final View.OnClickListener listener = v ->
    {
      final long syncedTimestamp = System.currentTimeMillis();
      for (final NoteRefAlt noteRef: undoList) {
        ReminderUtils.refreshReminderAlarm(noteRef.note);
      }
      noteViewModel.undoTrash(undoList, Collections.emptyList(), syncedTimestamp);
    };

    final MainActivity activity = getMainActivity();
    activity.showSnackbar(message, R.string.undo, listener);
  }

  /**
   * When the current page is a DashboardFragment, the archive is handed to that page; otherwise it
   * is archived here.
   */
  private void handleArchiveResult(Intent data) {
    final Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");

    final Fragment fragment = getCurrentFragment();
    if (fragment instanceof DashboardFragment) {
      ((DashboardFragment) fragment).archiveNoteWhenLoaded(note);
    } else {
      archiveNote(note);
    }
  }

  /**
   * Copies the view model's current list, which must already have a value, and upserts the edited
   * note so sorting sees its new state.
   */
  @NonNull
  private List<Note> getTabNotes(@NonNull final Note note) {
    final List<Note> original = noteViewModel.getAllNotes().getValue();
    final List<Note> result = new ArrayList<>(original);
    NoteListUpdater.upsertNote(result, note);
    return result;
  }

  private void deleteNote(Intent data) {
    final Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
    noteViewModel.deleteNote(note);
  }

  /**
   * Does nothing while an All tab is selected. A blank label picks the first All tab; any other
   * label picks the first tab whose name equals it. With no match, the selection stays as it is.
   * Example: with tabs [All, "Work", Settings], the Settings tab selected and label "Work", index
   * 1 is selected.
   */
  private void selectTabForLabel(@Nullable String label) {

    final TabInfo tabInfo = getSelectedTabInfo();
    if (tabInfo != null && tabInfo.getType() == TabInfo.Type.All) {
      return;
    }

    final List<TabInfo> tabs = tabInfoViewModel.getTabs().getValue();
    final boolean blank = ObjectUtils.isBlank(label);
    for (int i = 0, size = tabs.size(); i < size; ++i) {
      final TabInfo item = tabs.get(i);
      if (blank) {
        if (item.getType() == TabInfo.Type.All) {
          selectTab(i);
          return;
        }
      } else {
        if (ObjectUtils.equalsNullSafe(label, item.getName())) {
          selectTab(i);
          return;
        }
      }
    }
  }

  /**
   * Only resets an out-of-range index. Example: with 3 tabs and a saved index of 5, the index
   * becomes 0.
   */
  private void validateSelectedTab() {

    final int selectedTabIndex = WeNoteOptions.getSelectedNoteTabIndex();
    if (selectedTabIndex < 0 || selectedTabIndex >= tabInfos.size()) {
      WeNoteOptions.setSelectedNoteTabIndex(0);
    }
  }

  private void handleTrashResult(Intent data) {

    final Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");

    final Fragment fragment = getCurrentFragment();
    if (fragment instanceof DashboardFragment) {
      ((DashboardFragment) fragment).trashNote(note);
    } else {
      trashNote(note);
    }
  }

  /**
   * The pinned flag is read and the undo copy is made before any change, so the message reflects
   * the old state and undo restores the original note. Archiving also unpins the note.
   */
  private void archiveNote(@NonNull final Note note) {
    final boolean oldIsPinned = note.getPlainNote().isPinned();

    final List<NoteRef> archiveList = new ArrayList<>();
    archiveList.add(NoteRef.of(note.copy()));

    note.getPlainNote().setArchived(true);
    note.getPlainNote().setPinned(false);

    final long now = System.currentTimeMillis();
    note.getPlainNote().setSyncedTimestamp(now);

    noteViewModel.saveNote(note);

    final String message = oldIsPinned
      ? getResources().getQuantityString(R.plurals.archived_and_unpinned_template, 1, 1)
      : getResources().getQuantityString(R.plurals.archived_template, 1, 1);

    showArchiveUndo(archiveList, message);
  }

  /**
   * Uses the saved index rather than the pager's current item. Returns null when no adapter exists
   * or that page isn't instantiated.
   */
  @Nullable
  private Fragment getCurrentFragment() {
    final int index = WeNoteOptions.getSelectedNoteTabIndex();
    return getFragmentAt(index);
  }

  /**
   * saveEditedNote needs both the tab list and the note list. When either is still unset, it waits
   * for tabs and then notes through nested observeOnce calls before saving.
   */
  private void handleSaveResult(final Intent data) {
    final List<TabInfo> tabInfos = tabInfoViewModel.getTabs().getValue();
    final List<Note> allNotes = noteViewModel.getAllNotes().getValue();

    if (tabInfos != null && allNotes != null) {
      saveEditedNote(data);
    } else {
      ///Make sure we have complete information before making a save because tab
      ///selection depends on tab information.
      ObjectUtils.observeOnce(
        tabInfoViewModel.getTabs(),
        this,
        (final List<TabInfo> tabs) ->
        {
          ObjectUtils.observeOnce(
            noteViewModel.getAllNotes(),
            this,
            (List<Note> allNotes2) ->
            {
              saveEditedNote(data);
            }
          );
        }
      );
    }
  }

  /**
   * The undo copy is made before any change. The reminder is cleared first and the alarm refreshed
   * afterwards, so the refresh sees the note without its reminder.
   */
  private void trashNote(@NonNull final Note note) {
    final boolean oldIsPinned = note.getPlainNote().isPinned();

    final List<NoteRefAlt> trashList = new ArrayList<>();
    trashList.add(NoteRefAlt.of(note.copy()));

    note.getPlainNote().setTrashed(true);
    ReminderUtils.clearReminder(note);
    ReminderUtils.refreshReminderAlarm(note);
    note.getPlainNote().setPinned(false);

    note.getPlainNote().setTrashedTimestamp(System.currentTimeMillis());
    note.getPlainNote().setSyncedTimestamp(System.currentTimeMillis());

    noteViewModel.saveNote(note);

    final String message = oldIsPinned
      ? getResources().getQuantityString(R.plurals.trashed_and_unpinned_template, 1, 1)
      : getResources().getQuantityString(R.plurals.moved_to_trash_template, 1, 1);

    showTrashUndo(trashList, message);
  }

  private MainActivity getMainActivity() {
    return (MainActivity) getActivity();
  }

  /**
   * Expects the tabs value to be present. If the saved index is past the end, it falls back to the
   * pager's current item; if that is also past the end, it logs and returns null. Example: 3 tabs,
   * saved index 4, pager at 1 gives tabs[1].
   */
  @Nullable
  private TabInfo getSelectedTabInfo() {
    final int selectedTabIndex = WeNoteOptions.getSelectedNoteTabIndex();
    final List<TabInfo> data = tabInfoViewModel.getTabs().getValue();
    final int size = data.size();
    if (selectedTabIndex < size) {
      final TabInfo result = data.get(selectedTabIndex);
      return result;
    } else {
      final int currentItem = viewPager.getCurrentItem();
      if (currentItem < size) {
        final TabInfo result = data.get(currentItem);
        return result;
      } else {
        ObjectUtils.logEvent("getSelectedTabInfo", "fatal", Integer.toString(size));
        return null;
      }
    }
  }

  private void updateMainActivityMenu() {
    final MainActivity activity = (MainActivity) getActivity();
    activity.dismissSnackbar();
  }

  /**
   * One TypedValue is reused; each color is read right after its attribute is resolved, before the
   * next call overwrites it.
   */
  private void loadThemeColors() {
    Context context = getContext();
    TypedValue typedValue = new TypedValue();
    Resources.Theme theme = context.getTheme();

    theme.resolveAttribute(R.attr.normalTabColor, typedValue, true);
    normalTabColor = typedValue.data;

    theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
    primaryColor = typedValue.data;

    theme.resolveAttribute(R.attr.tabTextColor, typedValue, true);
    tabTextColor = typedValue.data;

    theme.resolveAttribute(R.attr.tabIconColor, typedValue, true);
    tabIconColor = typedValue.data;

    theme.resolveAttribute(R.attr.theActionModeBackground, typedValue, true);
    actionModeBackgroundColor = typedValue.data;
  }

  /**
   * Only page selection is handled; the scroll callbacks are left empty.
   */
  private class PageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
      // The index is stored first because updateTabIcons and updateTabStyles read the selected tab
      // from WeNoteOptions.
      WeNoteOptions.setSelectedNoteTabIndex(position);
      updateTabIcons();
      updateTabStyles();

      final MainActivity activity = (MainActivity) getActivity();
      activity.dismissActionMode();
      updateMainActivityMenu();

      TabInfo.Type type = tabInfos.get(position).getType();

      if (type == TabInfo.Type.All || type == TabInfo.Type.Custom) {
        ObjectUtils.trackScreen(getActivity(), "DashboardFragment");
      } else if (type == TabInfo.Type.Calendar) {
        ObjectUtils.trackScreen(getActivity(), "CalendarFragment");
      } else if (type == TabInfo.Type.Settings) {
        ObjectUtils.trackScreen(getActivity(), "TabInfoSettingsFragment");
      }
    }
  }

  /**
   * The first call creates the adapter, links the TabLayout to the pager and attaches the page
   * listener. Later calls only notify a data change, which rebuilds every page except settings.
   * Both paths then reselect the saved tab.
   */
  private void setupViewPager() {
    final androidx.viewpager.widget.PagerAdapter adapter = tabsAdapter;

    if (adapter == null) {
      tabsAdapter = new NoteTabsAdapter(getChildFragmentManager(), tabInfos);
      viewPager.setAdapter(tabsAdapter);

      tabLayout.setupWithViewPager(viewPager);

      viewPager.removeOnPageChangeListener(pageChangeListener);
      viewPager.addOnPageChangeListener(pageChangeListener);
    } else {
      adapter.notifyDataSetChanged();
    }

    viewPager.setOffscreenPageLimit(1);

    int tabIndex = WeNoteOptions.getSelectedNoteTabIndex();
    selectTab(tabIndex);
  }

  private Fragment getFragmentAt(int position) {
    if (tabsAdapter != null) {
      Fragment fragment = tabsAdapter.getCachedFragment(position);
      return fragment;
    }

    return null;
  }

  /**
   * The sync prompt takes precedence over the backup prompt, and each is shown at most once,
   * because its timestamp is stored before it shows. Each waits for the note count and skips when
   * there are no notes or when a dialog with the shared tag is already showing.
   */
  private void showStartupDialogs() {

    if (WeNoteOptions.isSyncRequired()
      && !WeNoteOptions.isAutoSyncToGoogleDrive()
      && WeNoteOptions.getConfirmSyncDialogFragmentShownTimestamp() <= 0) {

      ObjectUtils.observeOnce(
        noteViewModel.observeNoteCount(),
        this,
        (final Integer count) ->
        {
          if (count == 0) {
            return;
          }

          final FragmentManager fm = getFragmentManager();
          Fragment previousFragment = fm.findFragmentByTag("GENERIC_CONFIRM_DIALOG_FRAGMENT");
          if (previousFragment != null) {
            return;
          }

          WeNoteOptions.setConfirmSyncDialogFragmentShownTimestamp(System.currentTimeMillis());
          final ConfirmDialog frag = ConfirmDialog.newInstanceFromResources(
            R.string.sync_with_google_drive_title, R.string.sync_with_google_drive_message,
            R.string.sync_with_google_drive_button, android.R.string.cancel, REQUEST_AUTO_SYNC);
          frag.setTargetFragment(this, 0);
          frag.show(fm, "GENERIC_CONFIRM_DIALOG_FRAGMENT");

          ObjectUtils.trackScreen(getActivity(), "GenericConfirmDialogFragment-REQUEST_AUTO_SYNC");
        }
      );
    } else if (WeNoteOptions.isSyncRequired()
      && !WeNoteOptions.isAutoBackup()
      && WeNoteOptions.getConfirmBackupDialogFragmentShownTimestamp() <= 0) {

      ObjectUtils.observeOnce(
        noteViewModel.observeNoteCount(),
        this,
        (final Integer count) ->
        {
          if (count == 0) {
            return;
          }

          final FragmentManager fm = getFragmentManager();
          Fragment previousFragment = fm.findFragmentByTag("GENERIC_CONFIRM_DIALOG_FRAGMENT");
          if (previousFragment != null) {
            return;
          }

          WeNoteOptions.setConfirmBackupDialogFragmentShownTimestamp(System.currentTimeMillis());
          final ConfirmDialog frag = ConfirmDialog.newInstanceFromResources(
            R.string.auto_backup_to_local_title, R.string.auto_backup_to_local_message,
            R.string.auto_backup_to_local_button, android.R.string.cancel,
            REQUEST_STORAGE_PERMISSION_THEN_AUTO_BACKUP);
          frag.setTargetFragment(this, 0);
          frag.show(fm, "GENERIC_CONFIRM_DIALOG_FRAGMENT");

          ObjectUtils.trackScreen(getActivity(), "GenericConfirmDialogFragment-REQUEST_STORAGE_PERMISSION_THEN_AUTO_BACKUP");
        }
      );
    }
  }

  /**
   * Clamps only the upper end. Example: with 4 tabs and index 9, tab 3 is used. The TabLayout tab
   * is selected in a posted runnable, so this happens after the pager change; a missing tab is
   * logged.
   */
  private void selectTab(final int index) {

    int safeSetIndex = Math.min(index, tabsAdapter.getCount() - 1);
    WeNoteOptions.setSelectedNoteTabIndex(safeSetIndex);

    viewPager.setCurrentItem(safeSetIndex, false);

    viewPager.post(
      () ->
      {
        final TabLayout.Tab tab = tabLayout.getTabAt(safeSetIndex);
        if (tab != null) {
          tab.select();
        } else {
          ObjectUtils.logEvent("setSelectedNoteTab", "fatal", Integer.toString(safeSetIndex));
        }
      }
    );
  }

  /**
   * The switch-tab button shows when the tab strip is wider than the TabLayout, meaning the tabs
   * overflow. Without a strip child, it falls back to showing the button for more than 8 tabs.
   */
  private void updateTabsVisibility() {
    MainActivity activity = getMainActivity();
    if (activity == null) {
      return;
    }

    View slidingTabs = tabLayout.getChildAt(0);
    if (slidingTabs != null) {
      if (slidingTabs.getWidth() > tabLayout.getWidth()) {
        activity.setSwitchTabVisibility(View.VISIBLE);
      } else {
        activity.setSwitchTabVisibility(View.GONE);
      }
    } else if (tabLayout.getTabCount() > 8) {
      activity.setSwitchTabVisibility(View.VISIBLE);
    } else {
      activity.setSwitchTabVisibility(View.GONE);
    }
  }

  /**
   * Skips while the TabLayout's tab count differs from tabInfos, because each tab view is matched
   * to tabInfos by index. The casts assume the first child is a LinearLayout strip and that each
   * tab holds its TextView at child index 1.
   */
  private void updateTabStyles() {
    final int tabCount = tabLayout.getTabCount();
    if (tabCount != tabInfos.size()) {
      return;
    }

    final int selectedTabIndex = WeNoteOptions.getSelectedNoteTabIndex();
    final LinearLayout slidingTabs = (LinearLayout) tabLayout.getChildAt(0);

    for (int i = 0; i < tabCount; ++i) {
      final LinearLayout tabView = (LinearLayout) slidingTabs.getChildAt(i);

      // The background is set again on every call, so the LayerDrawable cast and layer lookups
      // below always find the tab_background layers.
      tabView.setBackgroundResource(R.drawable.tab_background);

      final LayerDrawable drawable = (LayerDrawable) tabView.getBackground();

      final GradientDrawable background =
        (GradientDrawable) drawable.findDrawableByLayerId(R.id.tab_background);
      final int backgroundColor;
      if (i == selectedTabIndex) {
        backgroundColor = tabInfos.get(i).getColor();
        background.setColor(backgroundColor);

        // The bar under the tabs takes the selected tab's color.
        tabLayoutBottomView.setBackgroundColor(backgroundColor);
      } else {
        backgroundColor = normalTabColor;
        background.setColor(backgroundColor);
      }

      final GradientDrawable space =
        (GradientDrawable) drawable.findDrawableByLayerId(R.id.tab_space);
      space.setStroke(ObjectUtils.dpToPixelsInt(1f), primaryColor);

      final TextView textView = (TextView) tabView.getChildAt(1);
      if (i == selectedTabIndex) {
        // The selected tab's text color is derived from its own background color; the other tabs
        // use the theme color.
        final int textColor = ThemeUtils.getPrimaryTextColor(backgroundColor);
        textView.setTextColor(textColor);
      } else {
        textView.setTextColor(tabTextColor);
      }
    }
  }

  /**
   * Skips while tab views and tabInfos differ in count. Tabs without an icon get tabWidth. Tabs
   * with an icon are tinted to match their selection state, and a nameless one is capped at
   * min(48dp, tabWidth).
   */
  private void updateTabIcons() {

    final int tabCount = tabLayout.getTabCount();
    if (tabCount != tabInfos.size()) {
      return;
    }

    final int selectedTabIndex = WeNoteOptions.getSelectedNoteTabIndex();
    final LinearLayout slidingTabs = (LinearLayout) tabLayout.getChildAt(0);

    // Remember the first known tab minimum width.
    if (tabWidth <= 0) {
      for (int i = 0; i < tabCount; ++i) {
        final LinearLayout tab = (LinearLayout) slidingTabs.getChildAt(i);
        final int w = ViewCompat.getMinimumWidth(tab);
        if (w > 0) {
          tabWidth = w;
          break;
        }
      }
    }

    for (int i = 0; i < tabCount; ++i) {
      final LinearLayout tab = (LinearLayout) slidingTabs.getChildAt(i);
      final TabInfo info = tabInfos.get(i);
      @DrawableRes final int iconResourceId = info.getIconResourceId();

      if (iconResourceId == 0) {
        // Clearing the icon matters when a tab that had an icon now has none.
        tabLayout.getTabAt(i).setIcon((Drawable)null);

        tab.setMinimumWidth(tabWidth);
      } else {
        final TabLayout.Tab tabAt = tabLayout.getTabAt(i);
        tabAt.setIcon(iconResourceId);
        final Drawable icon = tabAt.getIcon();
        if (i == selectedTabIndex) {
          androidx.core.graphics.drawable.DrawableCompat.setTint(icon,
            ThemeUtils.getPrimaryTextColor(tabInfos.get(i).getColor()));
        } else {
          androidx.core.graphics.drawable.DrawableCompat.setTint(icon, tabIconColor);
        }

        {
          final String name = info.getName();
          if (name == null) {
            tab.setMinimumWidth(Math.min(ObjectUtils.dpToPixelsInt(48f), tabWidth));
          } else {
            tab.setMinimumWidth(tabWidth);
          }
        }
      }
    }
  }

  /**
   * Layouts are stored per LayoutType. The result is Calendar only when the current page is a
   * DashboardFragment reporting a calendar tab; otherwise it is All.
   */
  private LayoutType getLayoutType() {
    LayoutType layoutType = LayoutType.All;

    Fragment fragment = getCurrentFragment();
    if (fragment instanceof DashboardFragment) {
      if (((DashboardFragment) fragment).isCalendarTab()) {
        layoutType = LayoutType.Calendar;
      }
    }

    return layoutType;
  }

  @Override
  public void onStart() {
    super.onStart();

    ObjectUtils.trackScreen(getActivity(), "NoteFragment");
  }

  /**
   * The dialog targets this fragment, so the choice comes back through onLayoutSelected.
   */
  public void showLayoutDialog() {
    LayoutDialog layoutDialog = LayoutDialog.newInstanceWithAllLayouts(WeNoteOptions.INSTANCE.getLayout(getLayoutType()));
    layoutDialog.setTargetFragment(this, 0);
    layoutDialog.show(getFragmentManager(), "LAYOUT_DIALOG_FRAGMENT");

    ObjectUtils.trackScreen(getActivity(), "LayoutDialogFragment");
  }

  public void sortCurrentFragment() {
    Fragment fragment = getCurrentFragment();

    if (fragment instanceof DashboardFragment) {
      ((DashboardFragment) fragment).notifyAdapterChanged();
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.note_fragment, container, false);

    viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
    tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
    tabLayoutBottomView = (View) rootView.findViewById(R.id.tab_layout_bottom_view);

    tabInfoViewModel.getTabs().removeObservers(this);
    tabInfoViewModel.getTabs()
      .observe(
        this,
        (List<TabInfo> tabs) ->
        {
          // When saveTabs returns false, this emission is skipped and the pager keeps its previous
          // tabs.
          if (!ObjectUtils.saveTabs(tabInfoViewModel, tabs, true)) {
            return;
          }

          tabInfos.clear();
          tabInfos.addAll(tabs);

          validateSelectedTab();
          setupViewPager();
          updateTabIcons();
          updateTabStyles();
          // A new layout callback is registered on every tab emission.
          ObjectUtils.addLayoutCallback(tabLayout, () -> updateTabsVisibility());
        });

    showStartupDialogs();
    final MainActivity activity = getMainActivity();
    activity.applyFragmentType(FragmentType.Notes);

    return rootView;
  }

  /**
   * Results for other request codes go to the superclass.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (requestCode == REQUEST_CREATE_OR_EDIT_NOTE) {

      // Each result code maps to its own handler, and unknown codes are ignored.
      if (resultCode == Activity.RESULT_OK) {
        handleSaveResult(data);
      } else if (resultCode == 2) {
        handleTrashResult(data);
      } else if (resultCode == 3) {
        handleArchiveResult(data);
      } else if (resultCode == 7) {
        deleteNote(data);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onLayoutSelected(Layout layout) {

    // The layout is saved under the current page's layout type before that page refreshes.
    WeNoteOptions.INSTANCE.setLayout(getLayoutType(), layout);

    final Fragment currentFragment = getCurrentFragment();
    if (currentFragment instanceof DashboardFragment) {
      ((DashboardFragment) currentFragment).refreshChildFragment();
    }
  }

  /**
   * The new sort is saved before the notes callback, which reads it back to compute label orders.
   * The current page is re-sorted before the orders are written.
   */
  @Override
  public void onSortSelected(SortInfo sortInfo) {

    WeNoteOptions.INSTANCE.setNotesSortInfo(sortInfo);

    ObjectUtils.observeOnce(
      noteViewModel.getAllNotes(),
      this,
      (List<Note> allNotes) ->
      {
        List<TabInfoItemKey> labels = ObjectUtils.sortNotes(allNotes, WeNoteOptions.INSTANCE.getNotesSortInfo());
        final Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof DashboardFragment) {
          ((DashboardFragment) currentFragment).sortAndRefresh();
        }
        noteViewModel.updateOrders(labels);
      });
  }

  /**
   * Creating a note needs the tab list to choose the label, so creation waits for the first tabs
   * value when none is present yet.
   */
  public void addNote(PlainNote.Type type) {
    ///
    /// We need to use ViewModel.getTabs() to find the associated label for notes.
    ///
    if (tabInfoViewModel.getTabs().getValue() == null) {
      ObjectUtils.observeOnce(
              tabInfoViewModel.getTabs(),
              this,
              (List<TabInfo> tabInfo) -> createNewNote(type));
    }else{
      createNewNote(type);
    }
  }

  public void refreshSortedList() {
    final Fragment currentFragment = getCurrentFragment();
    if (currentFragment instanceof DashboardFragment) {
      ((DashboardFragment) currentFragment).reloadNotes();
    }
  }

  public void showSortDialog() {
    SortDialog sortDialog = SortDialog.newInstanceForFragment(FragmentType.Notes);
    sortDialog.setTargetFragment(this, 0);
    sortDialog.show(getFragmentManager(), "SORT_INFO_DIALOG_FRAGMENT");

    ObjectUtils.trackScreen(getActivity(), "SortInfoDialogFragment");
  }

  @Override
  public void onDialogPositive(int requestCode) {
    if (requestCode == REQUEST_AUTO_SYNC) {
      getMainActivity().syncNow();
    } else if (requestCode == REQUEST_STORAGE_PERMISSION_THEN_AUTO_BACKUP) {
      getMainActivity().checkStoragePermissionAndBackup();
    }
  }

  /**
   * Theme colors and both view models are set up before onCreateView. The view models are scoped
   * to the activity, so other fragments of the same activity share them.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadThemeColors();

    noteViewModel = ViewModelProviders.of(getActivity()).get(NoteListViewModel2.class);
    tabInfoViewModel = ViewModelProviders.of(getActivity()).get(TabInfoViewModel.class);
  }

  /**
   * Results come back to onActivityResult with REQUEST_CREATE_OR_EDIT_NOTE.
   */
  public void openNoteEditor(Note note) {
    ObjectUtils.check(note != null);
    final Intent i = new Intent(getContext(), NewGenericFragmentActivity.class);
    i.putExtra("INTENT_EXTRA_NOTE", note);
    i.putExtra("INTENT_EXTRA_FRAGMENT_TYPE", (Parcelable) FragmentType.Notes);
    TabbedNoteFragment.this.startActivityForResult(i, REQUEST_CREATE_OR_EDIT_NOTE);

    updateMainActivityMenu();
  }

  /**
   * Waits for the tab list, which must be an ArrayList for the cast, and opens the dialog at the
   * TabLayout's selected position.
   */
  public void showSwitchTabDialog() {

    ObjectUtils.observeOnce(
      tabInfoViewModel.getTabs(),
      this,
      (List<TabInfo> tabInfoItems) ->
      {
        TabSwitchDialog dialog =
          TabSwitchDialog.newInstance((ArrayList<TabInfo>) tabInfoItems, tabLayout.getSelectedTabPosition());
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "SWITCH_TAB_DIALOG_FRAGMENT");

        ObjectUtils.trackScreen(getActivity(), "SwitchTabDialogFragment");
      }
    );
  }

  @Override
  public void onDialogCancelled(final int requestCode) {
    DialogResultDispatcher.dispatchResult(this, requestCode);
  }

  /**
   * Clamps both ends. Example: with 5 tabs, 7 becomes 4 and -1 becomes 0. Selecting the tab moves
   * the linked pager, which then runs onPageSelected.
   */
  @Override
  public void onTabSelected(final int tabIndex) {
    final int tabCount = tabLayout.getTabCount();
    final int safeTabIndex = Math.min(tabCount - 1, Math.max(0, tabIndex));
    final TabLayout.Tab tab = tabLayout.getTabAt(safeTabIndex);
    tab.select();
  }

  /**
   * The switch-tab button of MainActivity.
   */
  public void switchTab() {
    showSwitchTabDialog();
  }

  /**
   * Reloads the current page after an option that its message row depends on has changed.
   */
  public void refresh() {
    refreshSortedList();
  }

  public void sort() {
    showSortDialog();
  }

  public void changeLayout() {
    showLayoutDialog();
  }

  /**
   * MainActivity passes whether action mode is showing.
   */
  public void setFlag(boolean isActionMode) {
    setTabStrokeColor(isActionMode);
  }

  /**
   * Recolors only the 1dp stroke of each tab's tab_space layer. It relies on updateTabStyles
   * having already set the LayerDrawable backgrounds.
   */
  public void setTabStrokeColor(boolean isActionMode) {
    int strokeColor = primaryColor;
    if (isActionMode) {
      strokeColor = actionModeBackgroundColor;
    }

    final LinearLayout slidingTabs = (LinearLayout) tabLayout.getChildAt(0);
    final int tabCount = tabLayout.getTabCount();

    for (int i = 0; i < tabCount; ++i) {

      final LinearLayout tabView = (LinearLayout) slidingTabs.getChildAt(i);
      final LayerDrawable drawable = (LayerDrawable) tabView.getBackground();
      final GradientDrawable space =
        (GradientDrawable) drawable.findDrawableByLayerId(R.id.tab_space);
      space.setStroke(ObjectUtils.dpToPixelsInt(1f), strokeColor);
    }
  }
}
