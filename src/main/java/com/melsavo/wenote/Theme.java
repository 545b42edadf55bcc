package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

import com.milo.postNotes.R;
import com.melsavo.wenote.theme.ThemeIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * The app themes. A theme's name() must equal the themeName attribute of its styles, which
 * MainActivity compares to detect a theme change.
 * <p>
 * Themes of one colour come as a family: a theme whose icons are white and its Black twin whose
 * icons are black. A theme without a twin has ThemeIcon.None.
 */
public enum Theme implements Parcelable {
    Dark("dark", ThemeIcon.None, false, R.string.dark, R.color.darkThemeColor, R.color.darkThemeSelectedTextColor, R.color.darkThemeNormalTabColor),
    White("white", ThemeIcon.None, true, R.string.white, R.color.whiteThemeColor, R.color.whiteThemeSelectedTextColor, R.color.whiteThemeNormalTabColor),
    Brown("brown", ThemeIcon.None, false, R.string.brown, R.color.brownThemeColor, R.color.brownThemeSelectedTextColor, R.color.brownThemeNormalTabColor),
    Purple("purple", ThemeIcon.White, true, R.string.purple, R.color.purpleThemeColor, R.color.purpleThemeSelectedTextColor, R.color.purpleThemeNormalTabColor),
    PurpleBlack("purple", ThemeIcon.Black, true, R.string.purple, R.color.purpleBlackThemeColor, R.color.purpleBlackThemeSelectedTextColor, R.color.purpleBlackThemeNormalTabColor),
    Yellow("yellow", ThemeIcon.White, true, R.string.yellow, R.color.yellowThemeColor, R.color.yellowThemeSelectedTextColor, R.color.yellowThemeNormalTabColor),
    YellowBlack("yellow", ThemeIcon.Black, true, R.string.yellow, R.color.yellowBlackThemeColor, R.color.yellowBlackThemeSelectedTextColor, R.color.yellowBlackThemeNormalTabColor),
    Red("red", ThemeIcon.None, true, R.string.red, R.color.redThemeColor, R.color.redThemeSelectedTextColor, R.color.redThemeNormalTabColor),
    Pink("pink", ThemeIcon.White, true, R.string.pink, R.color.pinkThemeColor, R.color.pinkThemeSelectedTextColor, R.color.pinkThemeNormalTabColor),
    PinkBlack("pink", ThemeIcon.Black, true, R.string.pink, R.color.pinkBlackThemeColor, R.color.pinkBlackThemeSelectedTextColor, R.color.pinkBlackThemeNormalTabColor),
    Blue("blue", ThemeIcon.None, true, R.string.blue, R.color.blueThemeColor, R.color.blueThemeSelectedTextColor, R.color.blueThemeNormalTabColor),
    Green("green", ThemeIcon.None, true, R.string.green, R.color.greenThemeColor, R.color.greenThemeSelectedTextColor, R.color.greenThemeNormalTabColor),
    Black("black", ThemeIcon.None, false, R.string.black, R.color.blackThemeColor, R.color.blackThemeSelectedTextColor, R.color.blackThemeNormalTabColor);

    public static final Parcelable.Creator<Theme> CREATOR = new ThemeCreator();

    /**
     * Themes with the same family differ only in the colour of their icons.
     */
    private final String family;
    public final ThemeIcon themeIcon;
    /**
     * A premium theme needs the Theme feature unlocked.
     */
    public final boolean premium;
    public final int stringResourceId;
    public final int colorResourceId;
    public final int selectedTextColorResourceId;
    public final int normalTabColorResourceId;

    Theme(String family, ThemeIcon themeIcon, boolean premium, int stringResourceId, int colorResourceId, int selectedTextColorResourceId, int normalTabColorResourceId) {
        this.family = family;
        this.themeIcon = themeIcon;
        this.premium = premium;
        this.stringResourceId = stringResourceId;
        this.colorResourceId = colorResourceId;
        this.selectedTextColorResourceId = selectedTextColorResourceId;
        this.normalTabColorResourceId = normalTabColorResourceId;
    }

    public boolean isSameFamily(Theme theme) {
        return theme != null && this.family.equals(theme.family);
    }

    /**
     * One theme per family, in declaration order: the first member of each family stands for it.
     */
    public static Theme[] getValuesForArrayAdapter() {
        List<Theme> themes = new ArrayList<>();
        for (Theme theme : values()) {
            boolean seen = false;
            for (Theme t : themes) {
                if (t.isSameFamily(theme)) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                themes.add(theme);
            }
        }
        return themes.toArray(new Theme[0]);
    }

    /**
     * Every member of the given theme's family, in declaration order.
     */
    public static Theme[] getValuesForArrayAdapter(Theme theme) {
        List<Theme> themes = new ArrayList<>();
        for (Theme t : values()) {
            if (t.isSameFamily(theme)) {
                themes.add(t);
            }
        }
        return themes.toArray(new Theme[0]);
    }

    /**
     * The premium themes shown in the shop's theme demo. Each needs a drawable in
     * ThemePagerAdapter.
     */
    public static Theme[] getValuesForDemo() {
        return new Theme[]{White, Purple, YellowBlack};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name());
    }
}
