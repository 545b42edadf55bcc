/*
 * Checks when MainActivity's start shows the rate dialog. The test seeds AppRater's stored launch
 * count and first-launch date, launches repeatedly, and looks for the dialog fragment by its tag.
 * It reaches AppRater's own SharedPreferences through reflection on its static field. Because that
 * field outlives each test's Application, forget clears it after every test.
 */
package com.melsavo.wenote.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The rate-the-app prompt that the app's start shows once it has been used long enough. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppRaterTest {
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @After
    public void forget() throws Exception {
        // commit writes synchronously, so the next test starts from empty preferences.
        prefs().edit().clear().commit();
    }

    @Test
    public void asksFromTheSeventhLaunchFourDaysOnAndNoStopsItForGood() throws Exception {
        long now = System.currentTimeMillis();
        // Starts the count at 5 and the first launch three days back. Each launch below adds one
        // to the count.
        prefs().edit()
                .putLong("SHARED_PREFERENCES_LAUNCH_COUNT", 5)
                .putLong("SHARED_PREFERENCES_DATE_FIRST_LAUNCH", now - 3 * DAY)
                .commit();

        assertNull(rateDialog(TestSupport.launch()));  // sixth launch, third day
        assertNull(rateDialog(TestSupport.launch()));  // seventh launch, third day

        // Moving the first launch back by four days and a minute crosses the day threshold that
        // the two earlier launches missed.
        prefs().edit().putLong("SHARED_PREFERENCES_DATE_FIRST_LAUNCH", now - 4 * DAY - 60000).commit();
        AlertDialog dialog = rateDialog(TestSupport.launch());  // eighth launch, fifth day
        assertTrue(dialog.isShowing());
        // The negative button is the one that stops the prompt.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(1);

        assertNull(rateDialog(TestSupport.launch()));
        // From 5, the three launches before No bring the count to 8. The launch after No leaves it
        // at 8, so No also stops the counting.
        assertEquals(8, prefs().getLong("SHARED_PREFERENCES_LAUNCH_COUNT", 0));
    }

    private static AlertDialog rateDialog(MainActivity activity) {
        DialogFragment fragment = (DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("RATE_APP_DIALOG_FRAGMENT");
        // No fragment under that tag means the dialog was not shown on this launch.
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /**
     * The preferences AppRater opened when it was first loaded: a static field, which outlives the
     * Application of the test that loaded it.
     */
    private static SharedPreferences prefs() throws ReflectiveOperationException {
        // A static field, so it is read with a null receiver.
        Field field = AppRater.class.getDeclaredField("prefs");
        field.setAccessible(true);
        return (SharedPreferences) field.get(null);
    }
}
