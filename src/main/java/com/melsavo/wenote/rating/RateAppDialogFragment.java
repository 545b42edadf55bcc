package com.melsavo.wenote.rating;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;

import androidx.appcompat.app.n;
import androidx.fragment.app.d_2;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;

public class RateAppDialogFragment extends d_2 {
    /**
     * Stays the string "null" until n builds the dialog; the click listeners log this value.
     */
    String screenName = "null";

    public RateAppDialogFragment() {
        // Required empty public constructor
    }

    public static RateAppDialogFragment newInstance() {
        RateAppDialogFragment fragment = new RateAppDialogFragment();
        return fragment;
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        screenName = "RateAppDialogFragment";
        n.a_2 builder = new n.a_2(N());
        builder.c(R.string.we_love_you);
        builder.b(R.string.rate_us_with_5_stars_review);
        builder.c(R.string.rate_5_stars, new RateClickListener(this));
        builder.a(R.string.no, new RateNoClickListener(this));
        builder.b(R.string.later, new RateLaterClickListener(this));

        final n alertDialog = builder.a();

        TypedValue value = new TypedValue();
        Resources.Theme theme = d().getTheme();
        theme.resolveAttribute(R.attr.rateAppDialogPositiveButtonTextColor, value, true);
        // Read now, because the next resolveAttribute reuses value and overwrites it.
        final int textColor = value.data;
        theme.resolveAttribute(R.attr.rateAppDialogPositiveButtonSelector, value, true);
        final int selector = value.resourceId;

        alertDialog.setOnShowListener(dialog -> {
            // Button styling and tracking run only once the dialog is shown.
            Button button = alertDialog.b(DialogInterface.BUTTON_POSITIVE);
            button.setTextColor(textColor);
            button.setBackgroundResource(selector);
            ObjectUtils.trackScreen(N(), "RateAppDialogFragment");
        });
        // Outside taps don't dismiss the dialog; other cancels reach onCancel, which resets the
        // count just as the later button does.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Same effect as the later button: only the launch count restarts.
        AppRater.setLaunchCount(0);
        ObjectUtils.logEvent(screenName, "dialog", "cancel");
        ObjectUtils.logEvent("rate_cancel", null, null);
        super.onCancel(dialog);
    }
}
