/*
 * Shows a themed list dialog of quick-add actions and starts the chosen note type through
 * QuickAddAppWidgetProvider, passing along an optional label from the fragment arguments. The host
 * activity is finished after a choice, a cancel or a dismissal, so it ends whenever the dialog
 * does.
 */
package com.melsavo.wenote.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.ui.ThemeUtils;

public class QuickAddDialogFragment extends DialogFragment {

    public static QuickAddDialogFragment newInstance(String label) {
        // A label may be null, but a given label must hold some non-whitespace character, so "  "
        // fails this check.
        ObjectUtils.check(label == null || !label.trim().isEmpty());
        QuickAddDialogFragment quickAddDialogFragment = new QuickAddDialogFragment();
        Bundle args = new Bundle();
        args.putString("INTENT_EXTRA_LABEL", label);
        quickAddDialogFragment.setArguments(args);
        return quickAddDialogFragment;
    }

    @Override
    public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Relies on newInstance having set the arguments; the label read back may be null.
        String label = args.getString("INTENT_EXTRA_LABEL");

        // Wraps the host context in the current Main theme style, so the dialog and its adapter
        // rows are styled with it.
        Context context = new ContextThemeWrapper(getContext(), ThemeUtils.getCurrentThemeStyle(ThemeType.Main));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setTitle(R.string.widget_quick_add_name);

        QuickAddArrayAdapter adapter = new QuickAddArrayAdapter(context);
        dialogBuilder.setAdapter(adapter, ((dialog, which) -> {
            // The tapped row index is mapped onto QuickAdd by ordinal, so this relies on the
            // adapter listing its rows in the same order as the QuickAdd constants.
            QuickAdd quickAdd = QuickAdd.values()[which];
            if (quickAdd == QuickAdd.NewNote) {
                QuickAddAppWidgetProvider.launchNewNote(context, label);
            } else if (quickAdd == QuickAdd.NewChecklist) {
                QuickAddAppWidgetProvider.launchNewChecklist(context, label);
            } else if (quickAdd == QuickAdd.TakePhoto) {
                QuickAddAppWidgetProvider.launchTakePhoto(context, label);
            } else if (quickAdd == QuickAdd.Drawing) {
                QuickAddAppWidgetProvider.launchDrawing(context, label);
            } else if (quickAdd == QuickAdd.Recording) {
                QuickAddAppWidgetProvider.launchRecording(context, label);
            } else {
                ObjectUtils.check(false);
            }

            // getActivity can return null once the fragment is detached, hence the check before
            // finishing.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }));

        return dialogBuilder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Cancelling the dialog also closes the host activity, so the activity does not stay open
        // with no dialog.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // onDismiss can run after a list choice or a cancel as well, so finish can be reached more
        // than once for a single dialog.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        super.onDismiss(dialog);
    }
}
