/*
 * Checks the lock screen that MainActivity starts for result when the lock option is on.
 * startLocked stores a 1234 PIN and the option, then launches. lockScreen takes the intent
 * MainActivity asked to start, asserts that it targets LockFragmentActivity and builds that
 * activity from it, because Robolectric does not start activities itself. returnTo feeds the lock
 * screen's result code and data back to MainActivity, which then stays open or finishes.
 */
package com.melsavo.wenote.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.password.LockSteps;
import com.melsavo.wenote.preference.SettingsFragment;
import com.milo.postNotes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

/** The app lock: with it on, MainActivity opens the lock screen before the notes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppLockTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @Test
    public void startShowsTheLockScreenAndTheRightPinLetsTheUserIn() {
        MainActivity main = startLocked();
        LockFragmentActivity lock = lockScreen(main);
        View screen = lock.getWindow().getDecorView();
        assertEquals(lock.getString(R.string.enter_pin_to_unlock_wenote), ((TextView) screen.findViewById(R.id.message_text_view)).getText());

        // A wrong PIN of the same length keeps the lock screen open; only 1234, the saved PIN,
        // finishes it.
        LockSteps.press(screen, "1111");
        assertFalse(lock.isFinishing());
        LockSteps.press(screen, "1234");
        assertTrue(lock.isFinishing());

        returnTo(main, lock);
        assertFalse(main.isFinishing());
    }

    @Test
    public void backOnTheLockScreenClosesTheApp() {
        MainActivity main = startLocked();
        LockFragmentActivity lock = lockScreen(main);

        // Back on the lock screen must close MainActivity too, once its result is delivered.
        lock.onBackPressed();
        returnTo(main, lock);

        assertTrue(main.isFinishing());
    }

    @Test
    public void aKnownFingerprintLetsTheUserIn() {
        // The feature flag, detected hardware and one enrolled fingerprint together make the lock
        // screen show the fingerprint icon.
        shadowOf(TestSupport.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(TestSupport.context().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        LockFragmentActivity lock = lockScreen(startLocked());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.fingerprint_image_view).getVisibility());

        fingerprints.authenticationSucceeds();
        // The icon flashes the success colour for a moment before the screen closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(lock.isFinishing());
        // RESULT_OK is the code returnTo would pass back to MainActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    @Test
    public void turningTheLockOnInSettingsLocksTheAppOnReturn() {
        LockSteps.savePassword(Password.Type.Pin, "1234");
        MainActivity main = TestSupport.launch();
        SettingsFragment settings = LockSteps.openSettings(main);

        // Clicking the check box preference stores the lock option at once.
        LockSteps.clickPreference(settings, "Lock the app");
        assertTrue(WeNoteOptions.isLockWeNoteApp());
        // Delivers RESULT_OK for the settings activity's intent as if settings had closed; with
        // the lock option now set, MainActivity is expected to start the lock screen for result.
        shadowOf(main).receiveResult(settings.requireActivity().getIntent(), Activity.RESULT_OK, null);
        TestSupport.idle(5);

        assertEquals(LockFragmentActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static MainActivity startLocked() {
        LockSteps.savePassword(Password.Type.Pin, "1234");
        // As the settings' "Lock the app" check box stores it.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                .putBoolean("LOCK_WENOTE_APP", true).commit();
        return TestSupport.launch();
    }

    private static LockFragmentActivity lockScreen(MainActivity main) {
        // Consumes the recorded start, so a second call would see the next one.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LockFragmentActivity.class.getName(), started.intent.getComponent().getClassName());
        // Built from the same intent so any extras MainActivity put on it reach the lock screen.
        LockFragmentActivity lock = Robolectric.buildActivity(LockFragmentActivity.class, started.intent).setup().get();
        TestSupport.idle(3);
        return lock;
    }

    private static void returnTo(MainActivity main, LockFragmentActivity lock) {
        // The lock's own intent matches the request MainActivity recorded, so receiveResult routes
        // the code and data to MainActivity's result handler.
        shadowOf(main).receiveResult(lock.getIntent(), shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        TestSupport.idle(2);
    }
}
