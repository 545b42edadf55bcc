/*
 * Tints an ImageView to show fingerprint scan results, and receives those results itself as the
 * FingerprintManagerCompat authentication callback. startAuthentication checks for hardware and
 * enrolled fingerprints, starts listening without a crypto object and makes the image visible.
 * Failures, help messages and most errors apply the error tint and post a task that clears it
 * after the long animation time. Success cancels any pending clear, applies the success tint and
 * calls the listener after the short animation time. cancelAuthentication sets the cancelled flag,
 * so errors that arrive afterwards leave the image untouched.
 */
package com.melsavo.wenote.highlight;

import android.view.View;
import android.widget.ImageView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.melsavo.wenote.WeNoteApplication;

public class ImageColorFlasher extends FingerprintManagerCompat.AuthenticationCallback {

    public interface FlashListener {
        void onFinished();
    }

    /**
     * One shared instance, clearFilterTask, is posted each time, so removeCallbacks can withdraw a
     * pending clear by identity; a new lambda on each post could not be removed that way.
     */
    private class ClearFilterTask implements Runnable {
        @Override
        public void run() {
            clearColorFilter();
        }
    };

    private final FingerprintManagerCompat fingerprintManager;
    private final ImageView imageView;
    private final int successColor;
    private final int errorColor;
    private final FlashListener listener;
    private CancellationSignal cancellationSignal;
    /**
     * Set by cancelAuthentication and reset by each authenticate call; onAuthenticationError
     * checks it so that errors arriving after cancellation change nothing.
     */
    private boolean cancelled;
    /**
     * Durations in milliseconds, read from the platform animation config by the constructor.
     */
    private int longAnimTime;
    private int shortAnimTime;
    private final ClearFilterTask clearFilterTask = new ClearFilterTask();

    public static ImageColorFlasher create(ImageView imageView, FlashListener listener, int successColor, int errorColor) {
        // The manager is built from the application instance, not from the ImageView's context.
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(WeNoteApplication.getInstance());
        return new ImageColorFlasher(fingerprintManager, imageView, listener, successColor, errorColor);
    }

    private ImageColorFlasher(FingerprintManagerCompat fingerprintManager, ImageView imageView, FlashListener listener, int successColor, int errorColor) {
        // Reads resources through WeNoteApplication.getInstance(), so the application must exist
        // before a flasher is created.
        loadAnimationTimes();
        this.fingerprintManager = fingerprintManager;
        this.imageView = imageView;
        this.listener = listener;
        this.successColor = successColor;
        this.errorColor = errorColor;
    }

    private void authenticate(FingerprintManagerCompat.CryptoObject cryptoObject) {
        if (!canAuthenticate()) {
            return;
        }

        // Each attempt gets a fresh signal, because cancelAuthentication cancels the old one and
        // then nulls it.
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        // Passes this object as the callback, so results arrive in the on… overrides below.
        fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, this, null);
    }

    private void loadAnimationTimes() {
        shortAnimTime = WeNoteApplication.getInstance().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        longAnimTime = WeNoteApplication.getInstance().getResources().getInteger(
                android.R.integer.config_longAnimTime);
    }

    private void clearColorFilter() {
        imageView.clearColorFilter();
    }

    private void applyTint() {
        imageView.setColorFilter(errorColor);
    }

    private void show() {
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAuthenticationFailed() {
        applyTint();
        // Earlier clears that are still pending are not removed here, so whichever clear runs
        // first ends the tint.
        imageView.postDelayed(clearFilterTask, longAnimTime);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (cancelled) {
            return;
        }
        // Code 7 removes any pending clear, so the error tint stays until something else changes
        // the filter.
        if (errorCode == 7) {
            imageView.removeCallbacks(clearFilterTask);
            applyTint();
            return;
        }
        // Code 5 leaves the image as it is.
        if (errorCode == 5) {
            return;
        }
        // Any other code flashes the error tint the same way a failed scan does.
        applyTint();
        imageView.postDelayed(clearFilterTask, longAnimTime);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        imageView.removeCallbacks(clearFilterTask);
        imageView.setColorFilter(successColor);
        // The listener runs after shortAnimTime so the success tint is seen first; the filter is
        // not cleared on this path.
        imageView.postDelayed(() -> listener.onFinished(), shortAnimTime);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        applyTint();
        imageView.postDelayed(clearFilterTask, longAnimTime);
    }

    /**
     * Both detected hardware and at least one enrolled fingerprint are needed; startAuthentication
     * and authenticate both return early without them.
     */
    public boolean canAuthenticate() {
        // noinspection SimplifiableIfStatement
        if (!fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
            return false;
        }
        return true;
    }

    public void startAuthentication() {
        if (!canAuthenticate()) {
            return;
        }

        authenticate(null);
        // The image is made visible only after listening has started; when canAuthenticate is
        // false, its visibility is not changed.
        show();
    }

    public void cancelAuthentication() {
        // Does nothing when no attempt is active or the current one was already cancelled.
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
