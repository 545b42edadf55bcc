package com.melsavo.wenote.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.n;
import androidx.fragment.app.d_2;
import androidx.lifecycle.L;

import com.milo.postNotes.R;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoViewModel;

public class RemoveTagDialog extends d_2 {

    public static RemoveTagDialog newInstance(TabInfo tabInfo) {
        RemoveTagDialog dialog = new RemoveTagDialog();

        Bundle arguments = new Bundle();
        arguments.putParcelable("INTENT_EXTRA_TAB_INFO", tabInfo);
        dialog.m(arguments);

        return dialog;
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        final TabInfo tabInfo = S().getParcelable("INTENT_EXTRA_TAB_INFO");
        String message = a(R.string.remove_tag_template, tabInfo.getName());

        n.a_2 builder = new n.a_2(N());
        builder.a(message);
        // Deletion runs only from this button. Cancel has no listener and deletes nothing.
        builder.c(
                R.string.remove,
                (dialog, which) -> {
                    L.a(N()).a(TabInfoViewModel.class).delete(tabInfo);
                });
        builder.a(android.R.string.cancel, null);
        return builder.a();
    }
}
