// Stand-in for the PatternLockView library (com.andrognito.patternlockview), written for this project
// from the way its code calls it.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public final class PatternLockUtils {
    private PatternLockUtils() {
    }

    /** The dots' ids (row * dotCount + column) one after another, e.g. "0124" for an L shape. */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        if (pattern == null) {
            return "";
        }
        int dotCount = patternLockView.getDotCount();
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getRow() * dotCount + dot.getColumn());
        }
        return builder.toString();
    }
}
