/*
 * Shows the tabs a note list widget can be configured with. onCreate() obtains the fragment-scoped
 * TabInfoViewModel, and onCreateView() observes its tab list. Each emission is passed through
 * ObjectUtils.saveTabs, sorted and deduplicated, and matched against the host activity's current
 * config to find a preselected row. The result is shown in a fresh TabInfoAdapter while the
 * progress bar is hidden. Tab choices go back to the host through notifyTabSelected().
 */
package com.melsavo.wenote.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.NoteListConfig;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoViewModel;

import java.util.List;

public class WidgetConfigureListFragment extends Fragment
{
    private final TabsObserver tabsObserver= new TabsObserver();

    private TabInfoAdapter adapter;
    private TabInfoViewModel noteListViewModel;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    public WidgetConfigureListFragment()
    {
    }

    public static WidgetConfigureListFragment newInstance()
    {
        return new WidgetConfigureListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(
                R.layout.note_list_app_widget_configure_fragment, container, false);

        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.progressBar = view.findViewById(R.id.progress_bar);

        // noteListViewModel is assigned in onCreate(), which must run before this method.
        this.noteListViewModel.getTabs().removeObservers(this);
        // The fragment itself, not its view, is the owner, so removing its observers first keeps a
        // single observer when the view is recreated.
        this.noteListViewModel.getTabs().observe(this, this.tabsObserver);

        return view;
    }

    /**
     * Forwards the tab only when the host is the widget configure activity; any other host ignores
     * it.
     */
    public void notifyTabSelected(TabInfo tabInfo)
    {
        FragmentActivity activity = getActivity();
        if (activity instanceof NoteListAppWidgetConfigureFragmentActivity)
        {
            NoteListAppWidgetConfigureFragmentActivity theActivity =
                    (NoteListAppWidgetConfigureFragmentActivity) activity;
            theActivity.applyTab(tabInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        noteListViewModel = ViewModelProviders.of(this).get(TabInfoViewModel.class);
    }

    public RecyclerView getRecyclerView()
    {
        return this.recyclerView;
    }

    private class TabsObserver implements Observer<List<TabInfo>>
    {
        @Override
        public void onChanged(List<TabInfo> tabList)
        {
            // When saveTabs returns false the emission is dropped, leaving the progress bar
            // showing and any earlier list in place.
            if (!ObjectUtils.saveTabs(null, tabList, true))
            {
                return;
            }

            tabList = WidgetUtils.sortAndDedupeTabs(tabList);

            // -1 means no row is preselected.
            int position = -1;
            FragmentActivity activity = getActivity();
            if (activity instanceof NoteListAppWidgetConfigureFragmentActivity)
            {
                NoteListAppWidgetConfigureFragmentActivity theActivity =
                        (NoteListAppWidgetConfigureFragmentActivity) activity;
                NoteListConfig noteListConfig = theActivity.getConfig();
                // An id of 0, the value of INVALID_APPWIDGET_ID, skips the search, so a config
                // with no widget id preselects nothing.
                if (noteListConfig.getAppWidgetId() != 0)
                {
                    String config_name = noteListConfig.getName();

                    TabInfo.Type config_type = noteListConfig.getType();
                    int count = tabList.size();
                    for (int i = 0; i < count; i++)
                    {
                        TabInfo tabInfo = tabList.get(i);
                        // Matches on both name and type with null-safe equality; for example, if
                        // the sorted list is [Notes, Work, Home] and the config names Work with
                        // the same type, position becomes 1.
                        if (ObjectUtils.equalsNullSafe((Object) tabInfo.getName(), (Object) config_name)
                                && ObjectUtils.equalsNullSafe(tabInfo.getType(), config_type))
                        {
                            position = i;
                            break;
                        }
                    }
                }
            }

            // A new adapter and layout manager are set on every emission, so the list always shows
            // the latest sorted tabs.
            adapter = new TabInfoAdapter(WidgetConfigureListFragment.this, tabList, position);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
}
