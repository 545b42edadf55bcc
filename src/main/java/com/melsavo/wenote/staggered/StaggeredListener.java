/*
 * Called after the padding row is set to span the full width, so the owner can react to the
 * changed layout.
 */
package com.melsavo.wenote.staggered;

public interface StaggeredListener {

    void onLayoutChanged();
}
