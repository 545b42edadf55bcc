/*
 * Lets the user move a note to one of the custom labels or to no label. newInstance stores the
 * current label name and all tabs in the fragment arguments. onCreateDialog rebuilds the list from
 * them: it keeps only custom tabs, appends a null entry for no label, and passes the current
 * label's position to LabelArrayAdapter for highlighting. A tap reports the chosen name, or null,
 * to the target fragment when that fragment implements OnLabelSelectedListener.
 */
package com.melsavo.wenote.note.label;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class MoveToLabelDialog extends DialogFragment {

    public MoveToLabelDialog() {
        super();
    }

    public static MoveToLabelDialog newInstance(
            String selectedLabel,
            ArrayList<TabInfo> tabInfos) {
        MoveToLabelDialog dialog = new MoveToLabelDialog();

        Bundle args = new Bundle();
        // The values are kept in the arguments, not in fields, so they are restored when the
        // fragment is recreated.
        args.putString(
                "INTENT_EXTRA_SELECTED_LABEL",
                selectedLabel);
        args.putParcelableArrayList(
                "INTENT_EXTRA_TAB_INFOS",
                tabInfos);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(
            Bundle savedInstanceState) {
        Bundle args = getArguments();
        String selectedLabel = args.getString(
                "INTENT_EXTRA_SELECTED_LABEL");
        ArrayList<TabInfo> tabInfos = args.getParcelableArrayList(
                "INTENT_EXTRA_TAB_INFOS");

        final List<TabInfo> joinedTabInfos = new ArrayList<>();
        // Index into joinedTabInfos, not tabInfos. It stays -1 when no custom tab has the selected
        // name.
        int selectedIndex = -1;
        for (TabInfo tabInfo : tabInfos) {
            if (tabInfo.getType() != TabInfo.Type.Custom) {
                continue;
            }
            // Only the first match counts. Example: tabs [non-custom, Work, Home] with
            // selectedLabel "Home" skips the first tab, puts Work at 0 and Home at 1, so
            // selectedIndex becomes 1 and the null entry lands at 2.
            if (selectedIndex < 0
                    && tabInfo.getName().equals(selectedLabel)) {
                selectedIndex = joinedTabInfos.size();
            }
            joinedTabInfos.add(tabInfo);
        }

        /* Add an empty label to allow the user to unlabel a note. */
        joinedTabInfos.add(null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.move_to);

        final int finalSelectedIndex = selectedIndex;
        LabelArrayAdapter arrayAdapter =
                new LabelArrayAdapter(
                        getActivity(),
                        joinedTabInfos,
                        finalSelectedIndex);

        builder.setAdapter(
                arrayAdapter,
                (DialogInterface dialog, int which) -> {
                    // which is the tapped row's position, and positions map one to one onto
                    // joinedTabInfos; the last position yields null.
                    TabInfo selectedTabInfo = joinedTabInfos.get(which);

                    Fragment fragment = getTargetFragment();
                    // Nothing is reported when there is no target fragment or it does not
                    // implement the listener.
                    if (fragment instanceof OnLabelSelectedListener) {
                        ((OnLabelSelectedListener) fragment).onLabelSelected(
                                selectedTabInfo == null ? null : selectedTabInfo.getName());
                    }
                });

        AlertDialog alertDialog = builder.create();

        // Skipped at -1. Otherwise the callback scrolls the list so the current label's row is in
        // view.
        if (finalSelectedIndex >= 0) {
            ListView listView = alertDialog.getListView();
            ObjectUtils.addLayoutCallback(
                    listView,
                    () -> {
                        listView.setSelection(finalSelectedIndex);
                    });
        }

        return alertDialog;
    }
}
