/*
 * Shows a dialog for a tapped link, titled with the given url text, that offers to open the link
 * (or dial it, for a tel: link) or to edit. newInstance stores the url text and the URLSpan in the
 * arguments, and onCreateDialog reads both back, so the fragment must be created through
 * newInstance.
 */
package com.melsavo.wenote.note;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.style.URLSpan;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteApplication;

public class LinkActionDialogFragment
        extends DialogFragment
{
    public static LinkActionDialogFragment newInstance(String url, URLSpan urlSpan)
    {
        LinkActionDialogFragment linkActionDialogFragment = new LinkActionDialogFragment();

        Bundle args = new Bundle();
        args.putString("INTENT_EXTRA_URL", url);
        args.putParcelable("INTENT_EXTRA_URL_SPAN", urlSpan);
        linkActionDialogFragment.setArguments(args);

        return linkActionDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = this.getArguments();
        String url = args.getString("INTENT_EXTRA_URL");
        URLSpan urlSpan = args.getParcelable("INTENT_EXTRA_URL_SPAN");
        // Only the span's URL decides between dial and open. The title shows the separate url
        // argument, which may differ from it.
        boolean isNumber = urlSpan.getURL().startsWith("tel:");
        String[] actions = new String[]{
                WeNoteApplication.getInstance().getString(isNumber ? R.string.dial : R.string.open),
                WeNoteApplication.getInstance().getString(R.string.edit)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(url);
        builder.setItems(actions, (dialog, which) -> {
            // Only the first item launches the span's URL. Every choice, including the second, is
            // logged under its displayed label.
            if (which == 0) {
                ObjectUtils.launchUrl((Context) getActivity(), urlSpan.getURL());
            }

            ObjectUtils.logEvent("LinkActionDialogFragment", actions[which], null);
        });
        return builder.create();
    }
}
