/*
 * Callback that ItemTouchListener runs when a second tap arrives in time, to start editing.
 */
package com.melsavo.wenote.doubletap;

public interface EditCallback {
    public void edit();
}
