/*
 * Shows the tabs in a list built by TabListAdapter, with the current tab highlighted and scrolled
 * into view. When a row is clicked, the dialog passes its position to the target fragment if that
 * fragment is a TabSelectListener.
 */
package com.melsavo.wenote.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.TabInfo;

import java.util.ArrayList;

public class TabSwitchDialog extends DialogFragment {

    /**
     * The tabs and the index go into the arguments so the dialog can be rebuilt after recreation.
     */
    public static TabSwitchDialog newInstance(ArrayList<TabInfo> tabInfos, int selectedIndex) {
        TabSwitchDialog dialog = new TabSwitchDialog();

        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("INTENT_EXTRA_TAB_INFOS", tabInfos);
        arguments.putInt("INTENT_EXTRA_SELECTED_INDEX", selectedIndex);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        ArrayList<TabInfo> tabInfos = arguments.getParcelableArrayList("INTENT_EXTRA_TAB_INFOS");
        int selectedIndex = arguments.getInt("INTENT_EXTRA_SELECTED_INDEX");

        // selectedIndex must lie between 0 and size minus one, for example 0, 1 or 2 for three
        // tabs. The adapter highlights that position and the list scrolls to it.
        ObjectUtils.check(selectedIndex >= 0 && selectedIndex < tabInfos.size());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.switch_tab);
        TabListAdapter tabListAdapter = new TabListAdapter(getActivity(), tabInfos, selectedIndex);
        // which is the clicked row position. If the fragment from getTargetFragment() is not a
        // TabSelectListener, the click is dropped.
        builder.setAdapter(tabListAdapter, (dialog, which) -> {
            Fragment target = getTargetFragment();
            if (target instanceof TabSelectListener) {
                TabSelectListener tabSelectListener = (TabSelectListener) target;
                tabSelectListener.onTabSelected(which);
            }
        });
        final AlertDialog alertDialog = builder.create();
        // The list view comes from the created dialog, so create must run before the layout
        // callback is attached.
        ListView listView = alertDialog.getListView();
        // setSelection is deferred through addLayoutCallback, so the selected tab is scrolled to
        // after the list has its rows.
        ObjectUtils.addLayoutCallback(
                listView,
                () -> {
                    listView.setSelection(selectedIndex);
                });
        return alertDialog;
    }
}
