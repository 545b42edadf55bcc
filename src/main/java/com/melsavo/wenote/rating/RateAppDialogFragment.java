/*
 * Builds the rate-app prompt as an AlertDialog with rate, no and later buttons. Each button has
 * its own listener, which holds this fragment so it can read screenName. The positive button's
 * text color and background come from theme attributes and are applied in the show listener.
 * Cancelling the dialog resets the launch count through AppRater, just as the later button does,
 * and logs the cancel.
 */
package com.melsavo.wenote.rating;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;

public class RateAppDialogFragment extends DialogFragment {
    /**
     * Stays the string "null" until onCreateDialog builds the dialog; the click listeners log this value.
     */
    String screenName = "null";

    public RateAppDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, so nothing has to be kept in a Bundle.
     */
    public static RateAppDialogFragment newInstance() {
        RateAppDialogFragment fragment = new RateAppDialogFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        screenName = "RateAppDialogFragment";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.we_love_you);
        builder.setMessage(R.string.rate_us_with_5_stars_review);
        builder.setPositiveButton(R.string.rate_5_stars, new RateClickListener(this));
        builder.setNegativeButton(R.string.no, new RateNoClickListener(this));
        builder.setNeutralButton(R.string.later, new RateLaterClickListener(this));

        final AlertDialog alertDialog = builder.create();

        // One TypedValue is reused, so the color's data is read before the second resolve
        // overwrites it.
        TypedValue value = new TypedValue();
        Resources.Theme theme = getContext().getTheme();
        theme.resolveAttribute(R.attr.rateAppDialogPositiveButtonTextColor, value, true);
        // data holds the color when the attribute resolves to a color value; the selector is read
        // as resourceId because it is applied as a background resource.
        final int textColor = value.data;
        theme.resolveAttribute(R.attr.rateAppDialogPositiveButtonSelector, value, true);
        final int selector = value.resourceId;

        // The dialog's buttons exist only once it is shown, so styling waits for the show
        // callback; screen tracking also runs on each show.
        alertDialog.setOnShowListener(dialog -> {
            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setTextColor(textColor);
            button.setBackgroundResource(selector);
            ObjectUtils.trackScreen(getActivity(), "RateAppDialogFragment");
        });
        // Outside taps do not dismiss the dialog; the back key still cancels it and reaches
        // onCancel.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Resetting the count means a cancel postpones the prompt, as Later does, rather than
        // ending it as No does.
        AppRater.setLaunchCount(0);
        ObjectUtils.logEvent(screenName, "dialog", "cancel");
        ObjectUtils.logEvent("rate_cancel", null, null);
        super.onCancel(dialog);
    }
}
