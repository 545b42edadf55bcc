/*
 * Holds the fallback Theme constant, Black, in a static field.
 */
package com.melsavo.wenote;

public final class ThemeDefaults {
    public final static Theme defaultTheme = Theme.Black;
}
