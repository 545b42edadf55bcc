/*
 * Implemented by a target fragment to receive the theme finally picked.
 */
package com.melsavo.wenote.theme;

import com.melsavo.wenote.Theme;

public interface ThemeSelectionListener {
    void onThemeChosen(Theme theme);
}
