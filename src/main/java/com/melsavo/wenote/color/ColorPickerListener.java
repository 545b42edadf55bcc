package com.melsavo.wenote.color;

/**
 * Receives the colour picked in ColorPickerDialogFragment. The dialog calls its target fragment
 * when that fragment implements this interface.
 */
public interface ColorPickerListener {
    /**
     * dialogId is the id the caller gave ColorPickerDialogFragment.newInstance, unchanged (e.g. a
     * tab row position, or -1 for the tab being drafted). color is the ARGB colour picked, either
     * one of the preset colours passed in or a custom one.
     */
    void onColorSelected(int dialogId, int color);
}
