/*
 * Seek bar listener that refreshes the style dialog's preview on every progress change, from the
 * user or from code; touch start and stop are ignored.
 */
package com.melsavo.wenote.widget;

import android.widget.SeekBar;

class TransparencyChangeListener implements SeekBar.OnSeekBarChangeListener {
    final StickyNoteStyleConfigureDialogFragment fragment;

    TransparencyChangeListener(StickyNoteStyleConfigureDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        fragment.updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
