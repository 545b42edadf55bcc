package com.melsavo.wenote.ui;

/**
 * Main-thread helper, the same as ThemeUtils.runOnUiThread.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Runs the action at once on the main thread; from any other thread it is posted to the main
     * thread and runs later.
     */
    public static void runOnUiThread(Runnable action) {
        ThemeUtils.runOnUiThread(action);
    }
}
