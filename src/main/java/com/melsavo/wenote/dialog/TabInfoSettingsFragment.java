/*
 * Hosts the tab settings screen: a RecyclerView with one TabInfoSettingsAdapter section, fed by
 * the activity-scoped TabInfoViewModel. Every live-data update, and every refreshTabs() call that
 * reads the current value once, goes through updateTabs. That method filters out Settings tabs and
 * diffs against the last snapshot. The adapter edits the shared TabInfo objects, refreshes, and
 * hands database writes to runWhenIdle, which holds them until no item animation is running.
 */
package com.melsavo.wenote.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.milo.postNotes.R;
import com.melsavo.wenote.color.ColorPickerDialogFragment;
import com.melsavo.wenote.color.ColorPickerListener;
import com.melsavo.wenote.listitem.ListItemTouchCallback;
import com.melsavo.wenote.listitem.Marker;
import com.melsavo.wenote.model.NoteListViewModel2;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoViewModel;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class TabInfoSettingsFragment extends Fragment
        implements ColorPickerListener
{
    /**
     * Lets row holders start a drag from their handle, since long-press dragging is turned off.
     */
    public class DragStarter implements Marker
    {
        public void startDrag(RecyclerView.ViewHolder vh)
        {
            itemTouchHelper.startDrag(vh);
        }
    }

    /**
     * Second step of runWhenIdle: when the posted message runs, it waits out any item animations
     * still running.
     */
    private class DeferredRunnable implements Runnable
    {
        private final Runnable runnable;

        public DeferredRunnable(Runnable runnable)
        {
            this.runnable = runnable;
        }

        @Override
        public void run()
        {
            runAfterAnimations(runnable);
        }
    }

    /**
     * When animations end, it posts the action again through runWhenIdle, so the action is
     * re-checked on a later loop and runs only once none are running.
     */
    private class RunOnAnimationEnd implements RecyclerView.ItemAnimator.ItemAnimatorFinishedListener
    {
        private final Runnable runnable;

        public RunOnAnimationEnd(Runnable runnable)
        {
            this.runnable = runnable;
        }

        @Override
        public void onAnimationsFinished()
        {
            runWhenIdle(runnable);
        }
    }

    /**
     * Live tabs minus Settings tabs; the entries are the same objects as in the live list, and the
     * adapter edits them in place.
     */
    private final List<TabInfo> tabs = new ArrayList<>();
    /**
     * Draft for the footer's new-tab editor, or null while the editor is closed.
     */
    private TabInfo selectedTab = null;
    /**
     * Snapshots from the last updateTabs, used as the old side of the next diff.
     */
    private final List<TabInfo> previousTabs = new ArrayList<>();
    private TabInfo selectedTabBackup = null;

    /**
     * Set by saveNewTab; the next updateTabs scrolls once and clears it.
     */
    private boolean pendingScroll = false;

    private final DragStarter dragStarter = new DragStarter();

    private SectionedRecyclerViewAdapter concatAdapter;

    private int[] colors;

    private RecyclerView recyclerView;

    private NoteListViewModel2 tabCountViewModel;
    private TabInfoViewModel tabInfoViewModel;

    private ListItemTouchCallback dragCallback;
    private androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper;
    private TabInfoSettingsAdapter settingsAdapter;

    private int borderColor;

    /**
     * Runs the action now, or once the running item animations have finished.
     */
    private void runAfterAnimations(Runnable r)
    {
        if (recyclerView.isAnimating())
        {
            // isRunning with a listener registers it to fire when the current animations finish.
            recyclerView.getItemAnimator().isRunning(new RunOnAnimationEnd(r));
            return;
        }

        r.run();
    }

    public static TabInfoSettingsFragment newInstance()
    {
        TabInfoSettingsFragment tabInfoSettingsFragment = new TabInfoSettingsFragment();
        return tabInfoSettingsFragment;
    }

    private static List<TabInfo> withoutSettingsTabs(List<TabInfo> tabs)
    {
        List<TabInfo> result = new ArrayList<>();

        for (TabInfo tab : tabs)
        {
            if (tab.getType() == TabInfo.Type.Settings) { continue; }

            result.add(tab);
        }

        return result;
    }

    /**
     * Rebuilds the filtered list and dispatches only what changed since the previous snapshot,
     * including the draft, which TabDiffCallback also compares. The adapter edits these TabInfo
     * objects in place, so the next diff compares against the snapshots taken here rather than
     * against the objects themselves.
     */
    private void updateTabs(List<TabInfo> liveTabs)
    {
        this.tabs.clear();
        this.tabs.addAll(withoutSettingsTabs(liveTabs));

        TabDiffCallback callback = new TabDiffCallback(
                previousTabs,
                tabs,
                selectedTabBackup,
                selectedTab);

        DiffUtil.calculateDiff(callback).dispatchUpdatesTo(concatAdapter);

        previousTabs.clear();
        previousTabs.addAll(TabInfo.copy(tabs));
        selectedTabBackup = (selectedTab == null) ? null : selectedTab.copy();

        if (pendingScroll)
        {
            pendingScroll = false;

            // With no header, the footer sits right after the last tab, so position count reaches
            // it: 5 tabs put the footer at 5.
            int count = tabs.size();
            recyclerView.scrollToPosition(count);
        }
    }

    private void readBorderColor()
    {
        Context context = getContext();
        TypedValue typedValue = new TypedValue();

        context.getTheme().resolveAttribute(R.attr.colorPickerBorderColor, typedValue, true);
        borderColor = typedValue.data;
    }

    /**
     * Finds a colour's palette slot, loading the palette on first use; -1 means the colour is not
     * in the palette.
     */
    private int indexOfColor(int color)
    {
        if (colors == null)
        {
            colors = TabInfo.getColors();
        }

        for (int i = 0, length = colors.length; i < length; ++i)
        {
            if (colors[i] == color)
            {
                return i;
            }
        }

        return -1;
    }

    public TabInfo getSelectedTab() { return selectedTab; }

    public List<TabInfo> getTabs() { return tabs; }

    public NoteListViewModel2 getTabCountViewModel() { return tabCountViewModel; }

    public DragStarter getDragStarter() { return dragStarter; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tab_info_settings_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        concatAdapter = new SectionedRecyclerViewAdapter();
        settingsAdapter = new TabInfoSettingsAdapter(this);
        concatAdapter.addSection(settingsAdapter);
        recyclerView.setAdapter(concatAdapter);
        settingsAdapter.setHasFooter(true);
        settingsAdapter.setState(Section.State.LOADED);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Without change animations, a changed row is rebound in its existing holder, so its
        // EditText stays the same view.
        itemAnimator.setSupportsChangeAnimations(false);

        dragCallback = new ListItemTouchCallback(true, settingsAdapter);
        // Drags start only from a row's handle, through DragStarter.
        dragCallback.setLongPressDragEnabled(false);
        itemTouchHelper = new androidx.recyclerview.widget.ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Drops observers left by an earlier view of this fragment; the owner is the fragment
        // itself, so each new view would otherwise add another observer.
        tabInfoViewModel.getTabInfosLiveData().removeObservers(this);

        tabInfoViewModel.getTabInfosLiveData().observe(this, (liveTabs) ->
        {
            updateTabs(liveTabs);
        });

        return view;
    }

    public void setSelectedTab(TabInfo tab) { selectedTab = tab; }

    /**
     * Runs a {@link Runnable} when animation idle.
     */
    public void runWhenIdle(Runnable r) { new Handler().post(new DeferredRunnable(r)); }

    public TabInfoViewModel getTabInfoViewModel() { return tabInfoViewModel; }

    public void confirmDelete(TabInfo tab)
    {
        RemoveTagDialog dialogFragment = RemoveTagDialog.newInstance(tab);
        dialogFragment.show(getChildFragmentManager(), "TAB_INFO_CONFIRM_DELETE_DIALOG_FRAGMENT");

        ObjectUtils.trackScreen(getActivity(), "TabInfoConfirmDeleteDialogFragment");
    }

    /**
     * A palette colour is stored as its index with custom colour 0, and any other colour as the
     * raw value alongside the index indexOfColor returned. Position -1 updates only the in-memory
     * draft. A row position updates that tab, stamps it, and writes to the view model at once
     * without runWhenIdle.
     */
    @Override
    public void onColorSelected(int position, int color)
    {
        int colorIndex = indexOfColor(color);
        int customColor;

        if (ThemeUtils.isColorUnset(colorIndex))
        {
            customColor = color;
        }
        else
        {
            customColor = 0;
        }

        if (position == -1)
        {
            if (selectedTab != null)
            {
                selectedTab.setColorIndex(colorIndex);
                selectedTab.setCustomColor(customColor);

                refreshTabs();
            }
        }
        else
        {
            TabInfo tab = tabs.get(position);

            long timestamp = System.currentTimeMillis();

            tab.setColorIndex(colorIndex);
            tab.setCustomColor(customColor);
            tab.setSyncedTimestamp(timestamp);

            refreshTabs();

            tabInfoViewModel.updateColor(tab.getId(), indexOfColor(color), customColor, timestamp);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        readBorderColor();

        // Both view models come from the activity, not this fragment, and must exist before
        // onCreateView observes them.
        tabCountViewModel = ViewModelProviders.of(getActivity()).get(NoteListViewModel2.class);
        tabInfoViewModel = ViewModelProviders.of(getActivity()).get(TabInfoViewModel.class);
    }

    public void refreshTabs()
    {
        // Takes the current live value once instead of waiting for the next change, so in-place
        // edits show up immediately.
        ObjectUtils.observeOnce(tabInfoViewModel.getTabInfosLiveData(), this, (tabs) ->
        {
            updateTabs(tabs);
        });
    }

    public RecyclerView getRecyclerView() { return recyclerView; }

    /**
     * tabIndex is a row position, or -1 for the draft, and it comes back unchanged in
     * onColorSelected.
     */
    public void showColorPicker(int tabIndex, int tabColor)
    {
        if (colors == null)
        {
            colors = TabInfo.getColors();
        }

        ColorPickerDialogFragment colorDialog = ColorPickerDialogFragment.newInstance(
                ColorPickerDialogFragment.Type.Tab,
                tabIndex,
                colors,
                TabInfo.getColorStringResourceIds(),
                tabColor,
                true);
        // The picker reports its choice back to this fragment, its target, through
        // onColorSelected.
        colorDialog.setTargetFragment(this, 0);
        colorDialog.show(getFragmentManager(), "COLOR_PICKER_DIALOG_FRAGMENT");
    }

    /**
     * Returns the outer sectioned adapter, which getTabIndex uses to turn absolute positions into
     * section positions.
     */
    public SectionedRecyclerViewAdapter getSettingsAdapter() { return concatAdapter; }

    public void setPendingScroll(boolean pendingScroll) { this.pendingScroll = pendingScroll; }
}
