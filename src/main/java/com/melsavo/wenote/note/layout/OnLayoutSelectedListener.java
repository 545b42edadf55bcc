/*
 * Receives the layout picked in the layout dialog.
 */
package com.melsavo.wenote.note.layout;

import com.melsavo.wenote.Layout;

public interface OnLayoutSelectedListener {

    void onLayoutSelected(Layout layout);
}
