package com.melsavo.wenote;

import com.milo.postNotes.R;

/**
 * Attribute arrays for obtainStyledAttributes. The readers use fixed indices, so each array lists
 * its attributes in the order of those indices (alphabetical by attribute name).
 */
public final class Styleable {

    /**
     * 0 colour, 1 duration, 2 radius, 3 scale, 4 stroke width, 5 type (0 fill, otherwise stroke).
     */
    public static final int[] RippleBackground = {
            R.attr.rb_color,
            R.attr.rb_duration,
            R.attr.rb_radius,
            R.attr.rb_scale,
            R.attr.rb_strokeWidth,
            R.attr.rb_type
    };

    private Styleable() {
    }
}
