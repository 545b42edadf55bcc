/*
 * Receives the chosen label name; null means the no-label entry.
 */
package com.melsavo.wenote.note.label;

public interface OnLabelSelectedListener {

    void onLabelSelected(String label);
}
