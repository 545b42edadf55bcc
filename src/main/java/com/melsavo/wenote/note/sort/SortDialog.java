/*
 * Lists sort options, highlights the current one and reports a tap. The factories put the options
 * and the current choice into the fragment arguments. onCreateDialog rebuilds the typed array,
 * picks a themed context and builds the list with SortArrayAdapter. The tapped option goes to the
 * target fragment if it implements OnSortSelectedListener, and otherwise to the activity if that
 * does. onDismiss forwards dismissal to the activity in a similar way, but only when the activity
 * listens and the target fragment does not.
 */
package com.melsavo.wenote.note.sort;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.milo.postNotes.R;
import com.melsavo.wenote.FragmentType;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.ui.ThemeUtils;
import com.melsavo.wenote.widget.SortLauncherFragmentActivity;

import java.util.Arrays;

public class SortDialog extends DialogFragment {

    public SortDialog() {
        super();
    }

    /**
     * The options and the current choice are both taken from ThemeUtils for the given fragment type.
     */
    public static SortDialog newInstanceForFragment(FragmentType fragmentType) {
        // Both arguments come from ThemeUtils, keyed by the same fragment type.
        return newInstance(
                ThemeUtils.getSortInfoOptions(fragmentType),
                ThemeUtils.getSortInfo(fragmentType));
    }

    /**
     * For callers that pick the options and the current choice themselves, e.g. a widget's own
     * sort setting.
     */
    public static SortDialog newInstanceForFragment(SortInfo[] sortInfos, SortInfo selectedSortInfo) {
        return newInstance(sortInfos, selectedSortInfo);
    }

    public static SortDialog newInstance(SortInfo[] sortInfos, SortInfo selectedSortInfo) {
        SortDialog dialog = new SortDialog();
        Bundle args = new Bundle();
        // Kept in the arguments so the values are restored when the fragment is recreated.
        args.putParcelableArray("INTENT_EXTRA_SORT_INFOS", sortInfos);
        args.putParcelable("INTENT_EXTRA_SELECTED_SORT_INFO", selectedSortInfo);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Parcelable[] parcelables = args.getParcelableArray("INTENT_EXTRA_SORT_INFOS");
        // A missing array stays null instead of failing in copyOf. A present array is retyped to
        // SortInfo[], because the Bundle returns Parcelable[].
        SortInfo[] sortInfos = parcelables == null
                ? null
                : Arrays.copyOf(parcelables, parcelables.length, SortInfo[].class);
        SortInfo selectedSortInfo =
                (SortInfo) args.getParcelable("INTENT_EXTRA_SELECTED_SORT_INFO");

        // FragmentActivity extends ContextThemeWrapper, so the activity itself serves as the
        // themed context in the usual case.
        ContextThemeWrapper context = getActivity();
        if (context instanceof SortLauncherFragmentActivity) {
            /* Use the main theme when shown from SortLauncherFragmentActivity. */
            context = new ContextThemeWrapper(
                    getContext(),
                    ThemeUtils.getCurrentThemeStyle(ThemeType.Main));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.action_sort);
        SortArrayAdapter arrayAdapter =
                new SortArrayAdapter(
                        context,
                        sortInfos,
                        selectedSortInfo);
        builder.setAdapter(
                arrayAdapter,
                (DialogInterface dialog, int which) -> {
                    // which indexes the same array the adapter displays.
                    SortInfo selectedSortInfo1 = sortInfos[which];
                    FragmentActivity activity = getActivity();
                    Fragment fragment = getTargetFragment();
                    // The target fragment takes precedence. The activity is tried only when the
                    // fragment is not a listener, so at most one callback runs per tap.
                    if (fragment instanceof OnSortSelectedListener) {
                        ((OnSortSelectedListener) fragment).onSortSelected(selectedSortInfo1);
                    } else if (activity instanceof OnSortSelectedListener) {
                        ((OnSortSelectedListener) activity).onSortSelected(selectedSortInfo1);
                    }
                });
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity activity = getActivity();
        // Dismissals during a configuration change are not passed on. Neither are they passed on
        // when the target fragment is itself a dismiss listener, so the activity hears only the
        // other dismissals.
        if (activity != null
                && !activity.isChangingConfigurations()
                && !(getTargetFragment() instanceof DialogInterface.OnDismissListener)
                && (activity instanceof DialogInterface.OnDismissListener)) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
        // The base call runs in every case, so DialogFragment still completes its own dismiss
        // handling.
        super.onDismiss(dialog);
    }
}
