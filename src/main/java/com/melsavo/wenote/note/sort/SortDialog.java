package com.melsavo.wenote.note.sort;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.milo.postNotes.R;
import com.melsavo.wenote.FragmentType;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.ui.UiHelper;
import com.melsavo.wenote.widget.SortLauncherFragmentActivity;

/**
 * Lists sort options. The pick goes to the target fragment if it listens, otherwise to the
 * activity if it does.
 */
public class SortDialog extends DialogFragment {

    public SortDialog() {
        super();
    }

    /**
     * The options and the current choice are both taken from UiHelper for the given fragment type.
     */
    public static SortDialog newInstanceForFragment(FragmentType fragmentType) {
        return newInstance(
                UiHelper.getSortInfoOptions(fragmentType),
                UiHelper.getSortInfo(fragmentType));
    }

    public static SortDialog newInstance(SortInfo[] sortInfos, SortInfo selectedSortInfo) {
        SortDialog dialog = new SortDialog();
        Bundle args = new Bundle();
        args.putParcelableArray("INTENT_EXTRA_SORT_INFOS", sortInfos);
        args.putParcelable("INTENT_EXTRA_SELECTED_SORT_INFO", selectedSortInfo);
        dialog.m(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = S();
        SortInfo[] sortInfos = (SortInfo[]) args.getParcelableArray("INTENT_EXTRA_SORT_INFOS");
        SortInfo selectedSortInfo =
                (SortInfo) args.getParcelable("INTENT_EXTRA_SELECTED_SORT_INFO");

        ContextThemeWrapper context = N();
        if (context instanceof SortLauncherFragmentActivity) {
            /* Use the main theme when shown from SortLauncherFragmentActivity. */
            context = new ContextThemeWrapper(
                    d(),
                    UiHelper.getCurrentThemeStyle(ThemeType.Main));
        }

        // Both the builder and the adapter take this context, so the adapter's colors follow the
        // same theme as the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.c(R.string.action_sort);
        SortArrayAdapter arrayAdapter =
                new SortArrayAdapter(
                        context,
                        sortInfos,
                        selectedSortInfo);
        builder.setAdapter(
                arrayAdapter,
                (DialogInterface dialog, int which) -> {
                    SortInfo selectedSortInfo1 = sortInfos[which];
                    FragmentActivity activity = N();
                    // The target fragment takes precedence. The activity is notified only when the
                    // fragment does not implement OnSortSelectedListener.
                    Fragment fragment = ka();
                    if (fragment instanceof OnSortSelectedListener) {
                        ((OnSortSelectedListener) fragment).onSortSelected(selectedSortInfo1);
                    } else if (activity instanceof OnSortSelectedListener) {
                        ((OnSortSelectedListener) activity).onSortSelected(selectedSortInfo1);
                    }
                });
        return builder.a();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Forwards the dismissal to the activity only when it is not changing configuration and
        // the target fragment is not a dismiss listener itself. A rotation therefore does not
        // notify it.
        Activity activity = N();
        if (activity != null
                && !activity.isChangingConfigurations()
                && !(ka() instanceof DialogInterface.OnDismissListener)
                && (activity instanceof DialogInterface.OnDismissListener)) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }
}
