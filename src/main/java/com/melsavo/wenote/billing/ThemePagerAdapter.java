/*
 * Supplies one ThemeDemoFragment per demo theme to the theme demo pager, picking each page's image
 * from the theme at that index.
 */
package com.melsavo.wenote.billing;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.milo.postNotes.R;
import com.melsavo.wenote.Theme;

public class ThemePagerAdapter
        extends FragmentPagerAdapter {
    /**
     * Same source as the themes array in GenericDemoDialogFragment, so page positions line up with
     * the labels and colours shown there.
     */
    private final Theme[] themes = Theme.getValuesForDemo();

    public ThemePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return themes.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Each listed theme maps to its own drawable; a theme with no case here returns null
        // instead of a page.
        Theme theme = themes[position];
        switch (theme) {
            case White:
                return ThemeDemoFragment.newInstance(R.drawable.white);
            case Purple:
                return ThemeDemoFragment.newInstance(R.drawable.purple);
            case PurpleBlack:
                return ThemeDemoFragment.newInstance(R.drawable.purple_black);
            case Yellow:
                return ThemeDemoFragment.newInstance(R.drawable.yellow);
            case YellowBlack:
                return ThemeDemoFragment.newInstance(R.drawable.yellow_black);
            case Red:
                return ThemeDemoFragment.newInstance(R.drawable.red);
            case Blue:
                return ThemeDemoFragment.newInstance(R.drawable.blue);
            case Green:
                return ThemeDemoFragment.newInstance(R.drawable.green);
            default:
                return null;
        }
    }
}
