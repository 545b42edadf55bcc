package com.melsavo.wenote.highlight;

import android.view.View;
import android.widget.ImageView;

import com.melsavo.wenote.WeNoteApplication;

/**
 * The overrides below are the callbacks fingerprintManager calls, since authenticate passes this
 * object to it.
 */
public class ImageColorFlasher extends a.g.b.a.b_2.a_2 {

    public interface FlashListener {
        void onFinished();
    }

    private class ClearFilterTask implements Runnable {
        @Override
        public void run() {
            clearColorFilter();
        }
    };

    private final a.g.b.a.b_2 fingerprintManager;
    private final ImageView imageView;
    private final int successColor;
    private final int errorColor;
    private final FlashListener listener;
    private a.g.f.a_2 cancellationSignal;
    private boolean cancelled;
    private int longAnimTime;
    private int shortAnimTime;
    private final ClearFilterTask clearFilterTask = new ClearFilterTask();

    /**
     * Always takes the manager from the application instance, because the constructor is private.
     */
    public static ImageColorFlasher create(ImageView imageView, FlashListener listener, int successColor, int errorColor) {
        a.g.b.a.b_2 fingerprintManager = a.g.b.a.b_2.a(WeNoteApplication.getInstance());
        return new ImageColorFlasher(fingerprintManager, imageView, listener, successColor, errorColor);
    }

    private ImageColorFlasher(a.g.b.a.b_2 fingerprintManager, ImageView imageView, FlashListener listener, int successColor, int errorColor) {
        loadAnimationTimes();
        this.fingerprintManager = fingerprintManager;
        this.imageView = imageView;
        this.listener = listener;
        this.successColor = successColor;
        this.errorColor = errorColor;
    }

    /**
     * A new signal is made for each attempt and cancelled is cleared, so callbacks of the new
     * attempt are not ignored.
     */
    private void authenticate(a.g.b.a.b_2.c_2 cryptoObject) {
        if (!canAuthenticate()) {
            return;
        }

        cancellationSignal = new a.g.f.a_2();
        cancelled = false;
        fingerprintManager.a(cryptoObject, 0, cancellationSignal, this, null);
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

    /**
     * Tints with errorColor, then removes the tint after longAnimTime.
     */
    @Override
    public void a() {
        applyTint();
        imageView.postDelayed(clearFilterTask, longAnimTime);
    }

    @Override
    public void a(int errorCode, CharSequence errString) {
        if (cancelled) {
            return;
        }
        // Code 7 keeps the tint: any pending clear is removed and no new one is scheduled.
        if (errorCode == 7) {
            imageView.removeCallbacks(clearFilterTask);
            applyTint();
            return;
        }
        // Code 5 leaves the image unchanged.
        if (errorCode == 5) {
            return;
        }
        applyTint();
        imageView.postDelayed(clearFilterTask, longAnimTime);
    }

    @Override
    public void a(a.g.b.a.b_2.b_3 result) {
        // The success colour is never cleared here; the listener runs after shortAnimTime.
        imageView.setColorFilter(successColor);
        imageView.postDelayed(() -> listener.onFinished(), shortAnimTime);
    }

    @Override
    public void b(int helpCode, CharSequence helpString) {
        applyTint();
        imageView.postDelayed(clearFilterTask, longAnimTime);
    }

    /**
     * Both fingerprintManager checks must be true; startAuthentication and authenticate each test
     * this.
     */
    public boolean canAuthenticate() {
        // noinspection SimplifiableIfStatement
        if (!fingerprintManager.b() || !fingerprintManager.a()) {
            return false;
        }
        return true;
    }

    public void startAuthentication() {
        if (!canAuthenticate()) {
            return;
        }

        // The image becomes visible only when authentication could start; otherwise its visibility
        // is left as it is.
        authenticate(null);
        show();
    }

    public void cancelAuthentication() {
        if (cancellationSignal != null) {
            // Set before signalling, so error callbacks that arrive afterwards are ignored.
            cancelled = true;
            cancellationSignal.a();
            // Dropped so a second cancel does nothing until the next start.
            cancellationSignal = null;
        }
    }
}
