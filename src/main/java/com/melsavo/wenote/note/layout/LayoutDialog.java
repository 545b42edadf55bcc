/*
 * Offers a set of layouts and reports the one tapped. The factories store the choices and the
 * current layout in the fragment arguments. onCreateDialog reads them back and hands them to
 * LayoutArrayAdapter for display and highlighting. On a tap it passes layouts[which] to the target
 * fragment when that fragment implements OnLayoutSelectedListener.
 */
package com.melsavo.wenote.note.layout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.Layout;

import java.util.Arrays;

public class LayoutDialog extends DialogFragment {

    public LayoutDialog() {
        super();
    }

    public static LayoutDialog newInstance(Layout[] layouts, Layout selectedLayout) {
        LayoutDialog dialog = new LayoutDialog();

        Bundle args = new Bundle();
        args.putParcelableArray("INTENT_EXTRA_LAYOUTS", layouts);
        args.putParcelable("INTENT_EXTRA_SELECTED_LAYOUT", selectedLayout);
        dialog.setArguments(args);

        return dialog;
    }

    public static LayoutDialog newInstanceWithAllLayouts(Layout selectedLayout) {
        // Offers every value in the order values() returns them.
        return newInstance(Layout.values(), selectedLayout);
    }

    /**
     * Offers every value of Layout, like newInstanceWithAllLayouts.
     */
    public static LayoutDialog newInstance(Layout selectedLayout) {
        return newInstanceWithAllLayouts(selectedLayout);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Parcelable[] parcelables = args.getParcelableArray("INTENT_EXTRA_LAYOUTS");
        // The Bundle returns a Parcelable[], which cannot be cast to Layout[]. copyOf with
        // Layout[].class builds a correctly typed array, and it fails if any element is not a
        // Layout.
        Layout[] layouts = Arrays.copyOf(parcelables, parcelables.length, Layout[].class);
        Layout selectedLayout = (Layout) args.getParcelable("INTENT_EXTRA_SELECTED_LAYOUT");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.action_layout);
        LayoutArrayAdapter arrayAdapter = new LayoutArrayAdapter(getActivity(), layouts, selectedLayout);
        builder.setAdapter(
                arrayAdapter,
                (DialogInterface dialog, int which) -> {
                    // which is the tapped row's position in the adapter, which was built from this
                    // same array. If the target fragment is not a listener, the tap is dropped.
                    Layout selectedLayout1 = layouts[which];

                    Fragment fragment = getTargetFragment();
                    if (fragment instanceof OnLayoutSelectedListener) {
                        ((OnLayoutSelectedListener) fragment).onLayoutSelected(selectedLayout1);
                    }
                });
        return builder.create();
    }
}
