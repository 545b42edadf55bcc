package com.melsavo.wenote.note;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.style.URLSpan;

import androidx.appcompat.app.n;
import androidx.fragment.app.d_2;

import com.milo.postNotes.R;
import com.melsavo.wenote.AppUtils;
import com.melsavo.wenote.WeNoteApplication;

public class LinkActionDialogFragment
        extends d_2
{
    /**
     * url and the span are stored separately. The span's URL picks the first label and is the one
     * launched.
     */
    public static LinkActionDialogFragment newInstance(String url, URLSpan urlSpan)
    {
        LinkActionDialogFragment linkActionDialogFragment = new LinkActionDialogFragment();

        Bundle args = new Bundle();
        args.putString("INTENT_EXTRA_URL", url);
        args.putParcelable("INTENT_EXTRA_URL_SPAN", urlSpan);
        linkActionDialogFragment.m(args);

        return linkActionDialogFragment;
    }

    @Override
    public Dialog n(Bundle savedInstanceState)
    {
        Bundle args = this.S();
        String url = args.getString("INTENT_EXTRA_URL");
        URLSpan urlSpan = args.getParcelable("INTENT_EXTRA_URL_SPAN");
        // A tel: URL gets the dial label, any other the open label; both are launched the same
        // way.
        boolean isNumber = urlSpan.getURL().startsWith("tel:");
        String[] actions = new String[]{
                WeNoteApplication.getInstance().getString(isNumber ? R.string.dial : R.string.open),
                WeNoteApplication.getInstance().getString(R.string.edit)
        };

        n.a_2 builder = new n.a_2(N());
        builder.b(url);
        builder.a(actions, (dialog, which) -> {
            // Only the first action acts here; choosing edit just logs the event.
            if (which == 0) {
                AppUtils.launchUrl((Context) N(), urlSpan.getURL());
            }

            // The event name is the localized label, so it varies with the device language.
            AppUtils.logEvent("LinkActionDialogFragment", actions[which], null);
        });
        return builder.a();
    }
}
