package com.melsavo.wenote;

import com.milo.postNotes.R;

/**
 * Attribute arrays of the app's own views, read with obtainStyledAttributes by fixed index, so
 * each array keeps the order of those indices.
 */
public final class WidgetViewsFactory {

    /**
     * 0 whether the images can be clicked, 1 spacing between images.
     */
    public static final int[] CollageView = {
            R.attr.collageClickable,
            R.attr.collageSpacing
    };

    private WidgetViewsFactory() {
    }
}
