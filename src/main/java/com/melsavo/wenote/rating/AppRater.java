/*
 * Decides when to show the rate-app dialog. It keeps a launch count, the first launch time and a
 * never-show flag in a SharedPreferences file opened once when the class loads.
 * maybeShowRateDialog counts one launch per call and shows RateAppDialogFragment once the count
 * and the elapsed time are both reached. The dialog's button listeners and cancel handler call
 * back into this class to reset the count or set the never-show flag.
 */
package com.melsavo.wenote.rating;

import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteApplication;

public class AppRater {

    private final static SharedPreferences prefs;

    private final static String SHARED_PREFERENCES_LAUNCH_COUNT = "SHARED_PREFERENCES_LAUNCH_COUNT";
    private final static String SHARED_PREFERENCES_DATE_FIRST_LAUNCH = "SHARED_PREFERENCES_DATE_FIRST_LAUNCH";
    private final static String SHARED_PREFERENCES_DONT_SHOW_AGAIN = "SHARED_PREFERENCES_DONT_SHOW_AGAIN";

    static {
        // Class loading needs the WeNoteApplication instance to exist already.
        WeNoteApplication app = WeNoteApplication.getInstance();
        prefs = app.getSharedPreferences("com.melsavo.wenote.rate.AppRater", 0);
    }

    /**
     * Once this is set, maybeShowRateDialog returns at once on every later call; nothing here
     * clears it.
     */
    public static void neverShowAgain() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHARED_PREFERENCES_DONT_SHOW_AGAIN, true);
        editor.apply();
    }

    /**
     * Called with 0 from the Later and cancel paths, so seven more counted calls are needed before
     * the next prompt.
     */
    public static void setLaunchCount(long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(SHARED_PREFERENCES_LAUNCH_COUNT, value);
        editor.apply();
    }

    public static void maybeShowRateDialog(FragmentActivity activity) {
        if (prefs.getBoolean(SHARED_PREFERENCES_DONT_SHOW_AGAIN, false)) {
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        // While the dialog is attached, the call returns before counting, so the launch count is
        // not raised.
        if (null != fm.findFragmentByTag("RATE_APP_DIALOG_FRAGMENT")) {
            return;
        }

        // apply() updates the in-memory values at once, so later reads here see the new count even
        // before it is written to disk.
        long count = prefs.getLong(SHARED_PREFERENCES_LAUNCH_COUNT, 0);
        count = count + 1;
        setLaunchCount(count);

        long lime = System.currentTimeMillis();
        long firstLaunchDate = prefs.getLong(SHARED_PREFERENCES_DATE_FIRST_LAUNCH, 0);
        // A stored 0 means no first launch has been recorded; a stored time later than now is
        // replaced by now, which restarts the wait.
        if (0 == firstLaunchDate) {
            firstLaunchDate = lime;
            setFirstLaunchDate(firstLaunchDate);
        } else if (lime < firstLaunchDate) {
            firstLaunchDate = lime;
            setFirstLaunchDate(firstLaunchDate);
        }

        // At least 7 launches and 4 days since the first launch.
        if (count >= 7 && lime >= firstLaunchDate + 4L * 24 * 60 * 60 * 1000) {
            // Four days is 345,600,000 ms. Example: with the first launch at T, a seventh counted
            // call at or after T plus that amount shows the dialog. The count is not reset when
            // the dialog is shown; only the dialog's handlers change it.
            RateAppDialogFragment newFragment = RateAppDialogFragment.newInstance();
            newFragment.show(fm, "RATE_APP_DIALOG_FRAGMENT");
            ObjectUtils.trackScreen(activity, "RateAppDialogFragment");
        }
    }

    private static void setFirstLaunchDate(long firstLaunchDate) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(SHARED_PREFERENCES_DATE_FIRST_LAUNCH, firstLaunchDate);
        editor.apply();
    }
}
