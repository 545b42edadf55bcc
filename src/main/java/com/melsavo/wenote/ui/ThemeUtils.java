/*
 * Picks text colors, icons, theme styles, sort choices and text sizes for the note screens, using
 * a note's background color and the current WeNoteOptions settings, and adds small helpers for
 * threads, view search, scrolling, drawables and height animations. Background colors are first
 * looked up in the NoteColorTables maps, which are built once from color resources on first use;
 * colors the maps don't hold fall back to a luminance test at 0.65. isLightColor drives every
 * icon, line-color and background getter, while the two text-color getters use their own tables
 * with the same fallback. The height animations all go through createHeightAnimator, which
 * rewrites the view's layout height on each frame, so the view needs layout params before any of
 * them starts.
 */
package com.melsavo.wenote.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.FragmentType;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.Theme;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;

/**
 * Every member is static, and the only stored data sits in the two nested holder classes.
 */
public class ThemeUtils {

    /**
     * Holds the sort choices offered per screen, in the order getSortInfoOptions returns them. The
     * arrays are handed out as they are, not copied, so a caller that writes into one changes it
     * for every later caller.
     */
    private static class SortInfoDefaults {

        /**
         * Same five entries as archiveSortOrder, but a separate array object.
         */
        private static final SortInfo[] notesSortOrder = new SortInfo[]{
                SortInfo.ModifiedTime, SortInfo.CreatedTime, SortInfo.Alphabet, SortInfo.Color, SortInfo.Reminder};

        private static final SortInfo[] archiveSortOrder = new SortInfo[]{
                SortInfo.ModifiedTime, SortInfo.CreatedTime, SortInfo.Alphabet, SortInfo.Color, SortInfo.Reminder};

        /**
         * Trash leads with TrashedTime and has no Reminder entry, so it offers four choices.
         */
        private static final SortInfo[] trashSortOrder = new SortInfo[]{
                SortInfo.TrashedTime, SortInfo.CreatedTime, SortInfo.Alphabet, SortInfo.Color};

        /**
         * Backup offers all six values used by the other arrays, with ModifiedTime first.
         */
        private static final SortInfo[] backupSortOrder = new SortInfo[]{
                SortInfo.ModifiedTime, SortInfo.CreatedTime, SortInfo.Alphabet, SortInfo.Color,
                SortInfo.Reminder, SortInfo.TrashedTime};

        /**
         * Private, so the holder is never instantiated; only its static arrays are used.
         */
        private SortInfoDefaults() {

        }
    }

    /**
     * A holder class, so the static block below runs on the first access to any of its three maps.
     * That is the first isLightColor, getPrimaryTextColor or getSecondaryTextColor call, not the
     * moment ThemeUtils loads.
     */
    private static class NoteColorTables {
        
        //Maps background colors to text colors and to whether they count as light.
        private static final SparseIntArray primaryTextColors = new SparseIntArray();
        private static final SparseIntArray secondaryTextColors = new SparseIntArray();
        private static final SparseBooleanArray lightBackgroundColors = new SparseBooleanArray();

        static {
            // Every key and value goes through getAppColor, so WeNoteApplication.getInstance()
            // must return the application by the time the holder first loads, and the colors stay
            // fixed from then on. Keys are resolved ARGB ints, not resource ids. If two resources
            // resolve to the same int, SparseIntArray.append replaces the earlier value, so the
            // later line wins.
            primaryTextColors.append(getAppColor(R.color.whiteNoteColorLight), getAppColor(R.color.primaryTextColorLight));
            primaryTextColors.append(getAppColor(R.color.redNoteColorLight), getAppColor(R.color.primaryTextColorLight));
            primaryTextColors.append(getAppColor(R.color.orangeNoteColorLight), getAppColor(R.color.primaryTextColorLight));
            primaryTextColors.append(getAppColor(R.color.yellowNoteColorLight), getAppColor(R.color.primaryTextColorLight));
            primaryTextColors.append(getAppColor(R.color.darkBlueNoteColorLight), getAppColor(R.color.primaryTextColorLight));
            primaryTextColors.append(getAppColor(R.color.blueNoteColorLight), getAppColor(R.color.primaryTextColorLight));
            primaryTextColors.append(getAppColor(R.color.tealNoteColorLight), getAppColor(R.color.primaryTextColorLight));
            primaryTextColors.append(getAppColor(R.color.greenNoteColorLight), getAppColor(R.color.primaryTextColorLight));
            primaryTextColors.append(getAppColor(R.color.purpleNoteColorLight), getAppColor(R.color.primaryTextColorLight));
            primaryTextColors.append(getAppColor(R.color.pinkNoteColorLight), getAppColor(R.color.primaryTextColorLight));
            primaryTextColors.append(getAppColor(R.color.brownNoteColorLight), getAppColor(R.color.primaryTextColorLight));
            primaryTextColors.append(getAppColor(R.color.greyNoteColorLight), getAppColor(R.color.primaryTextColorLight));

            // In the scheme group only white and yellow get the text color used for light
            // backgrounds. The other ten get the one used for dark backgrounds, which matches
            // their false entries in lightBackgroundColors.
            primaryTextColors.append(getAppColor(R.color.whiteNoteSchemeColorLight), getAppColor(R.color.primaryTextColorLight));
            primaryTextColors.append(getAppColor(R.color.redNoteSchemeColorLight), getAppColor(R.color.primaryTextColorDark));
            primaryTextColors.append(getAppColor(R.color.orangeNoteSchemeColorLight), getAppColor(R.color.primaryTextColorDark));
            primaryTextColors.append(getAppColor(R.color.yellowNoteSchemeColorLight), getAppColor(R.color.primaryTextColorLight));
            primaryTextColors.append(getAppColor(R.color.darkBlueNoteSchemeColorLight), getAppColor(R.color.primaryTextColorDark));
            primaryTextColors.append(getAppColor(R.color.blueNoteSchemeColorLight), getAppColor(R.color.primaryTextColorDark));
            primaryTextColors.append(getAppColor(R.color.tealNoteSchemeColorLight), getAppColor(R.color.primaryTextColorDark));
            primaryTextColors.append(getAppColor(R.color.greenNoteSchemeColorLight), getAppColor(R.color.primaryTextColorDark));
            primaryTextColors.append(getAppColor(R.color.purpleNoteSchemeColorLight), getAppColor(R.color.primaryTextColorDark));
            primaryTextColors.append(getAppColor(R.color.pinkNoteSchemeColorLight), getAppColor(R.color.primaryTextColorDark));
            primaryTextColors.append(getAppColor(R.color.brownNoteSchemeColorLight), getAppColor(R.color.primaryTextColorDark));
            primaryTextColors.append(getAppColor(R.color.greyNoteSchemeColorLight), getAppColor(R.color.primaryTextColorDark));

            // whiteNoteColorDark is paired with dark-background text here and is marked not light
            // in lightBackgroundColors.
            primaryTextColors.append(getAppColor(R.color.whiteNoteColorDark), getAppColor(R.color.primaryTextColorDark));

            // Each selected-card color follows the theme in its name: the Light one takes
            // light-background text and the Dark one takes dark-background text.
            primaryTextColors.append(getAppColor(R.color.cardSelectedColorLight), getAppColor(R.color.primaryTextColorLight));
            primaryTextColors.append(getAppColor(R.color.cardSelectedColorDark), getAppColor(R.color.primaryTextColorDark));

            //Tabs.
            primaryTextColors.append(getAppColor(R.color.blueTabColorLight), getAppColor(R.color.primaryTextColorDark));
            primaryTextColors.append(getAppColor(R.color.greenTabColorLight), getAppColor(R.color.primaryTextColorDark));
            primaryTextColors.append(getAppColor(R.color.redTabColorLight), getAppColor(R.color.primaryTextColorDark));
            primaryTextColors.append(getAppColor(R.color.orangeTabColorLight), getAppColor(R.color.primaryTextColorDark));
            primaryTextColors.append(getAppColor(R.color.purpleTabColorLight), getAppColor(R.color.primaryTextColorDark));
            // Yellow is the only tab color given light-background text; every other tab color,
            // both greys included, takes dark-background text.
            primaryTextColors.append(getAppColor(R.color.yellowTabColorLight), getAppColor(R.color.primaryTextColorLight));
            primaryTextColors.append(getAppColor(R.color.cyanTabColorLight), getAppColor(R.color.primaryTextColorDark));
            primaryTextColors.append(getAppColor(R.color.greyTabColorLight), getAppColor(R.color.primaryTextColorDark));
            primaryTextColors.append(getAppColor(R.color.greyTabColorDark), getAppColor(R.color.primaryTextColorDark));

            //Secondary Text Colors.
            secondaryTextColors.append(getAppColor(R.color.whiteNoteColorLight), getAppColor(R.color.secondaryTextColorLight));
            secondaryTextColors.append(getAppColor(R.color.redNoteColorLight), getAppColor(R.color.secondaryTextColorLight));
            secondaryTextColors.append(getAppColor(R.color.orangeNoteColorLight), getAppColor(R.color.secondaryTextColorLight));
            secondaryTextColors.append(getAppColor(R.color.yellowNoteColorLight), getAppColor(R.color.secondaryTextColorLight));
            secondaryTextColors.append(getAppColor(R.color.darkBlueNoteColorLight), getAppColor(R.color.secondaryTextColorLight));
            secondaryTextColors.append(getAppColor(R.color.blueNoteColorLight), getAppColor(R.color.secondaryTextColorLight));
            secondaryTextColors.append(getAppColor(R.color.tealNoteColorLight), getAppColor(R.color.secondaryTextColorLight));
            secondaryTextColors.append(getAppColor(R.color.greenNoteColorLight), getAppColor(R.color.secondaryTextColorLight));
            secondaryTextColors.append(getAppColor(R.color.purpleNoteColorLight), getAppColor(R.color.secondaryTextColorLight));
            secondaryTextColors.append(getAppColor(R.color.pinkNoteColorLight), getAppColor(R.color.secondaryTextColorLight));
            secondaryTextColors.append(getAppColor(R.color.brownNoteColorLight), getAppColor(R.color.secondaryTextColorLight));
            secondaryTextColors.append(getAppColor(R.color.greyNoteColorLight), getAppColor(R.color.secondaryTextColorLight));

            // The secondary table repeats the primary table's light/dark split key for key, so the
            // two getters agree on every listed color.
            secondaryTextColors.append(getAppColor(R.color.whiteNoteSchemeColorLight), getAppColor(R.color.secondaryTextColorLight));
            secondaryTextColors.append(getAppColor(R.color.redNoteSchemeColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.orangeNoteSchemeColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.yellowNoteSchemeColorLight), getAppColor(R.color.secondaryTextColorLight));
            secondaryTextColors.append(getAppColor(R.color.darkBlueNoteSchemeColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.blueNoteSchemeColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.tealNoteSchemeColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.greenNoteSchemeColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.purpleNoteSchemeColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.pinkNoteSchemeColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.brownNoteSchemeColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.greyNoteSchemeColorLight), getAppColor(R.color.secondaryTextColorDark));

            secondaryTextColors.append(getAppColor(R.color.whiteNoteColorDark), getAppColor(R.color.secondaryTextColorDark));

            secondaryTextColors.append(getAppColor(R.color.cardSelectedColorLight), getAppColor(R.color.secondaryTextColorLight));
            secondaryTextColors.append(getAppColor(R.color.cardSelectedColorDark), getAppColor(R.color.secondaryTextColorDark));

            //Tabs.
            secondaryTextColors.append(getAppColor(R.color.blueTabColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.greenTabColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.redTabColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.orangeTabColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.purpleTabColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.yellowTabColorLight), getAppColor(R.color.secondaryTextColorLight));
            secondaryTextColors.append(getAppColor(R.color.cyanTabColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.greyTabColorLight), getAppColor(R.color.secondaryTextColorDark));
            secondaryTextColors.append(getAppColor(R.color.greyTabColorDark), getAppColor(R.color.secondaryTextColorDark));

            // Tab colors have no entry in this map. For tabs, isLightColor therefore decides by
            // luminance, while the text getters use the tab entries in their tables.
            lightBackgroundColors.append(getAppColor(R.color.whiteNoteColorLight), true);
            lightBackgroundColors.append(getAppColor(R.color.redNoteColorLight), true);
            lightBackgroundColors.append(getAppColor(R.color.orangeNoteColorLight), true);
            lightBackgroundColors.append(getAppColor(R.color.yellowNoteColorLight), true);
            // All twelve plain note colors count as light, darkBlue included, whatever their
            // luminance.
            lightBackgroundColors.append(getAppColor(R.color.darkBlueNoteColorLight), true);
            lightBackgroundColors.append(getAppColor(R.color.blueNoteColorLight), true);
            lightBackgroundColors.append(getAppColor(R.color.tealNoteColorLight), true);
            lightBackgroundColors.append(getAppColor(R.color.greenNoteColorLight), true);
            lightBackgroundColors.append(getAppColor(R.color.purpleNoteColorLight), true);
            lightBackgroundColors.append(getAppColor(R.color.pinkNoteColorLight), true);
            lightBackgroundColors.append(getAppColor(R.color.brownNoteColorLight), true);
            lightBackgroundColors.append(getAppColor(R.color.greyNoteColorLight), true);

            lightBackgroundColors.append(getAppColor(R.color.whiteNoteSchemeColorLight), true);
            lightBackgroundColors.append(getAppColor(R.color.redNoteSchemeColorLight), false);
            lightBackgroundColors.append(getAppColor(R.color.orangeNoteSchemeColorLight), false);
            lightBackgroundColors.append(getAppColor(R.color.yellowNoteSchemeColorLight), true);
            lightBackgroundColors.append(getAppColor(R.color.darkBlueNoteSchemeColorLight), false);
            lightBackgroundColors.append(getAppColor(R.color.blueNoteSchemeColorLight), false);
            lightBackgroundColors.append(getAppColor(R.color.tealNoteSchemeColorLight), false);
            lightBackgroundColors.append(getAppColor(R.color.greenNoteSchemeColorLight), false);
            lightBackgroundColors.append(getAppColor(R.color.purpleNoteSchemeColorLight), false);
            lightBackgroundColors.append(getAppColor(R.color.pinkNoteSchemeColorLight), false);
            lightBackgroundColors.append(getAppColor(R.color.brownNoteSchemeColorLight), false);
            lightBackgroundColors.append(getAppColor(R.color.greyNoteSchemeColorLight), false);

            lightBackgroundColors.append(getAppColor(R.color.whiteNoteColorDark), false);

            lightBackgroundColors.append(getAppColor(R.color.cardSelectedColorLight), true);
            lightBackgroundColors.append(getAppColor(R.color.cardSelectedColorDark), false);
        }

        private NoteColorTables() {

        }
    }

    public static boolean isColorUnset(int colorCode) {
        // -1 is the unset marker. As an ARGB int it is also 0xFFFFFFFF, opaque white, so an opaque
        // white color code counts as unset here and in isColorNotSet.
        return -1 == colorCode;
    }

    /**
     * Resolves the color through the application instance rather than an activity, so it can be
     * called without an activity but uses the application's resources.
     */
    public static int getAppColor(int colorId) {
        return ContextCompat.getColor(WeNoteApplication.getInstance(), colorId);
    }

    /**
     * Same -1 test as isColorUnset, so the two answer alike for every input.
     */
    public static boolean isColorNotSet(int colorCode) {
        return colorCode == -1;
    }

    /**
     * Only -1 means no row limit; 0 and other negative counts are not treated as unlimited here.
     */
    public static boolean isUnlimitedRowCount(int rowCount) {
        return rowCount == -1;
    }

    /**
     * Color.alpha always yields 0..255, so the range check in isOpaqueAlpha holds for every int
     * passed here.
     */
    public static boolean isOpaque(int color) {
        int alpha = Color.alpha(color);
        return isOpaqueAlpha(alpha);
    }

    public static boolean isOpaqueAlpha(int alpha) {
        // Precondition: alpha is an 8-bit channel value; anything outside 0..255 reaches
        // ObjectUtils.check with false.
        ObjectUtils.check(alpha >= 0 && alpha <= 255);
        return alpha == 255;
    }

    // Raises the HSV value by 20%, capped at full brightness.
    public static int lightenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Example: an HSV value of 0.5 becomes 0.6, while 0.9 would reach 1.08 and is capped to
        // 1.0. Black has value 0 and stays black, since scaling 0 leaves 0. Hue and saturation are
        // kept.
        hsv[2] = Math.min(1.0f, hsv[2] * 1.2f);
        // Color.HSVToColor(float[]) returns an opaque color, so any alpha in the input is dropped.
        return Color.HSVToColor(hsv);
    }

    // Lowers the HSV value by 20%.
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Example: a value of 0.5 becomes 0.4. Repeated calls move toward 0 without reaching it.
        // The result is opaque, as in lightenColor.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    public static boolean isLightColor(int color) {
        // indexOfKey tells a stored false apart from a missing key; get alone would return its
        // default in both cases.
        int index = NoteColorTables.lightBackgroundColors.indexOfKey(color);
        if (index >= 0) {
            // The true default is never used here, because the key was just found.
            return NoteColorTables.lightBackgroundColors.get(color, true);
        } else {
            // Colors not in the map fall back to relative luminance. Example: 0xFF808080 has a
            // luminance of about 0.22 and counts as dark, while pure white has 1.0 and counts as
            // light.
            boolean isLightColor = ColorUtils.calculateLuminance(color) >= 0.65;
            return isLightColor;
        }
    }

    public static int getPrimaryTextColor(int noteColor) {
        // The note color itself is the default, so a miss returns noteColor unchanged and the
        // comparison below detects it. An entry whose text color equalled its own key would also
        // look like a miss and take the luminance branch.
        int textColor = NoteColorTables.primaryTextColors.get(noteColor, noteColor);
        if (textColor != noteColor) {
            return textColor;
        } else {
            // Same 0.65 cut as isLightColor. Example: 0xFF808080, at about 0.22, gets
            // primaryTextColorDark.
            boolean isLightBackground = ColorUtils.calculateLuminance(noteColor) >= 0.65;
            return isLightBackground ?
                    getAppColor(R.color.primaryTextColorLight) :
                    getAppColor(R.color.primaryTextColorDark);
        }
    }

    public static int getSecondaryTextColor(int noteColor) {
        // Same lookup and fallback scheme as getPrimaryTextColor, run against the secondary table.
        int textColor = NoteColorTables.secondaryTextColors.get(noteColor, noteColor);
        if (textColor != noteColor) {
            return textColor;
        } else {
            boolean isLightBackground = ColorUtils.calculateLuminance(noteColor) >= 0.65;
            return isLightBackground ?
                    getAppColor(R.color.secondaryTextColorLight) :
                    getAppColor(R.color.secondaryTextColorDark);
        }
    }

    /**
     * This getter and each icon, color and background getter after it, down to
     * getRecordingBackground, choose between two resources through isLightColor. Table entries and
     * the luminance fallback therefore decide all of them the same way.
     */
    public static int getCloseIcon(int noteColor) {
        boolean isLightBackground = isLightColor(noteColor);
        return isLightBackground ? R.drawable.ic_close_black_24dp : R.drawable.ic_close_white_24dp;
    }

    public static int getDragHandleIcon(int noteColor) {
        boolean isLightBackground = isLightColor(noteColor);
        return isLightBackground ? R.drawable.baseline_drag_handle_black_24 : R.drawable.baseline_drag_handle_white_24;
    }

    public static int getLockIcon(int noteColor) {
        boolean isLightBackground = isLightColor(noteColor);
        return isLightBackground ? R.drawable.baseline_lock_black_24 : R.drawable.baseline_lock_white_24;
    }

    public static int getPlayIcon(int noteColor) {
        boolean isLightBackground = isLightColor(noteColor);
        return isLightBackground ? R.drawable.baseline_play_circle_outline_black_24 : R.drawable.baseline_play_circle_outline_white_24;
    }

    public static int getAlarmIcon(int noteColor) {
        boolean isLightBackground = isLightColor(noteColor);
        return isLightBackground ? R.drawable.baseline_alarm_black_18 : R.drawable.baseline_alarm_white_18;
    }

    public static int getAlarmAlphaIcon(int noteColor) {
        boolean isLightBackground = isLightColor(noteColor);
        return isLightBackground ? R.drawable.baseline_alarm_alpha_light_18 : R.drawable.baseline_alarm_alpha_dark_18;
    }

    public static int getRepeatAlphaIcon(int noteColor) {
        boolean isLightBackground = isLightColor(noteColor);
        return isLightBackground ? R.drawable.baseline_repeat_alpha_light_18 : R.drawable.baseline_repeat_alpha_dark_18;
    }

    public static int getAttachIcon(int noteColor) {
        boolean isLightBackground = isLightColor(noteColor);
        return isLightBackground ? R.drawable.baseline_attach_file_black_18 : R.drawable.baseline_attach_file_white_18;
    }

    public static int getMicIcon(int noteColor) {
        boolean isLightBackground = isLightColor(noteColor);
        return isLightBackground ? R.drawable.baseline_mic_black_18 : R.drawable.baseline_mic_white_18;
    }

    public static int getSmallLockIcon(int noteColor) {
        boolean isLightBackground = isLightColor(noteColor);
        return isLightBackground ? R.drawable.baseline_lock_black_18 : R.drawable.baseline_lock_white_18;
    }

    public static int getSmallLockAlphaIcon(int noteColor) {
        boolean isLightBackground = isLightColor(noteColor);
        return isLightBackground ? R.drawable.baseline_lock_alpha_light_18 : R.drawable.baseline_lock_alpha_dark_18;
    }

    /**
     * The names pair the other way round here: a light background gets the selector ending in
     * _dark, and a dark background gets the one ending in _light.
     */
    public static int getStickyWidgetButtonSelector(int noteColor) {
        boolean isLightBackground = isLightColor(noteColor);
        return isLightBackground ?
                R.drawable.sticky_note_widget_button_selector_dark :
                R.drawable.sticky_note_widget_button_selector_light;
    }

    public static int getCheckboxIcon(int noteColor) {
        boolean isLightBackground = isLightColor(noteColor);
        return isLightBackground ? R.drawable.ic_check_box_outline_blank_black_24dp : R.drawable.ic_checkbox_blank_outline_white_24dp;
    }

    /**
     * This getter and getNoteLineColor return resolved color ints, not drawable resource ids as
     * the icon getters do.
     */
    public static int getGreyIconColor(int noteColor) {
        boolean isLightBackground = isLightColor(noteColor);
        return isLightBackground ? getAppColor(R.color.greyIconColorLight) : getAppColor(R.color.greyIconColorDark);
    }

    public static int getNoteLineColor(int noteColor) {
        boolean isLightBackground = isLightColor(noteColor);
        return isLightBackground ? getAppColor(R.color.noteLineColorLight) : getAppColor(R.color.noteLineColorDark);
    }

    public static int getRecordingBackground(int noteColor) {
        boolean isLightColor = ThemeUtils.isLightColor(noteColor);
        return isLightColor ? R.drawable.background_for_recording_light : R.drawable.background_for_recording_dark;
    }

    /**
     * Returns the holder's shared array itself. Any FragmentType other than these four, null
     * included, reaches ObjectUtils.check(false) and then returns null if that call returns.
     */
    public static SortInfo[] getSortInfoOptions(FragmentType fragmentType) {
        if (FragmentType.Notes == fragmentType) {
            return SortInfoDefaults.notesSortOrder;
        } else if (FragmentType.Archive == fragmentType) {
            return SortInfoDefaults.archiveSortOrder;
        } else if (FragmentType.Trash == fragmentType) {
            return SortInfoDefaults.trashSortOrder;
        } else if (FragmentType.Backup == fragmentType) {
            return SortInfoDefaults.backupSortOrder;
        } else {
            ObjectUtils.check(false);
            return null;
        }
    }

    /**
     * Reads the screen's current choice from WeNoteOptions on each call; other FragmentType values
     * end the same way as in getSortInfoOptions.
     */
    public static SortInfo getSortInfo(FragmentType fragmentType) {
        if (FragmentType.Notes == fragmentType) {
            return WeNoteOptions.INSTANCE.getNotesSortInfo();
        } else if (FragmentType.Archive == fragmentType) {
            return WeNoteOptions.INSTANCE.getArchiveSortInfo();
        } else if (FragmentType.Trash == fragmentType) {
            return WeNoteOptions.INSTANCE.getTrashSortInfo();
        } else if (FragmentType.Backup == fragmentType) {
            return WeNoteOptions.INSTANCE.getBackupSortInfo();
        } else {
            ObjectUtils.check(false);
            return null;
        }
    }

    public static Focused createFocusAtEnd(String content) {
        // Null content counts as empty. Example: "abc" gives Focused.newInstance(3, 3), and null
        // gives (0, 0), the same as createFocusAtStart.
        int length = (null == content) ? 0 : content.length();
        return Focused.newInstance(length, length);
    }

    public static Focused createFocusAtStart() {
        return Focused.newInstance(0, 0);
    }

    /**
     * Uses the static WeNoteOptions.getListViewRow, unlike the INSTANCE getters elsewhere in this
     * class.
     */
    public static boolean isListViewRowUnlimited() {
        return isUnlimitedRowCount(WeNoteOptions.getListViewRow());
    }

    /**
     * Only Theme.Dark counts; Black, PurpleBlack, YellowBlack and PinkBlack all return false.
     */
    public static boolean isDarkTheme() {
        return Theme.Dark == WeNoteOptions.INSTANCE.getTheme();
    }

    /**
     * A list row is limited to getListViewMaxLines lines. The whole-body setting stores -1 there
     * (see isListViewRowUnlimited, which tests the same value); any value of 0 or less means no limit.
     */
    public static boolean isFullBodyShownInList() {
        return WeNoteOptions.getListViewMaxLines() <= 0;
    }

    /**
     * Builds a bit mask from two link settings. The URL setting sets the two lowest bits and the
     * phone setting sets the third bit. Both on gives 0x7, URL only gives 0x3, phone only gives
     * 0x4, and neither gives 0.
     */
    public static int getFlagsFromPreferences() {
        int linkFlags = 0;
        if (WeNoteOptions.isAutoUrlLink()) {
            linkFlags |= 0x3;
        }
        if (WeNoteOptions.isAutoPhoneLink()) {
            linkFlags |= 0x4;
        }
        return linkFlags;
    }

    /**
     * Same as getThemeStyle, with the theme read from WeNoteOptions at call time.
     */
    public static int getCurrentThemeStyle(ThemeType themeType) {
        return getThemeStyle(themeType, WeNoteOptions.INSTANCE.getTheme());
    }

    /**
     * A two-level choice: themeType picks one of five style families, then theme picks the color
     * inside that family. A Theme value with no case falls to that family's Brown style. A null
     * theme throws NullPointerException at the switch.
     */
    public static int getThemeStyle(ThemeType themeType, Theme theme) {

        if (themeType == ThemeType.Main) {
            switch (theme) {
                case Dark:
                    return R.style.Theme_WeNote_Dark;
                case White:
                    return R.style.Theme_WeNote_White;
                case Brown:
                    return R.style.Theme_WeNote_Brown;
                case Purple:
                    return R.style.Theme_WeNote_Purple;
                case PurpleBlack:
                    return R.style.Theme_WeNote_Purple_Black;
                case Yellow:
                    return R.style.Theme_WeNote_Yellow;
                case YellowBlack:
                    return R.style.Theme_WeNote_Yellow_Black;
                case Red:
                    return R.style.Theme_WeNote_Red;
                case Pink:
                    return R.style.Theme_WeNote_Pink;
                case PinkBlack:
                    return R.style.Theme_WeNote_Pink_Black;
                case Blue:
                    return R.style.Theme_WeNote_Blue;
                case Green:
                    return R.style.Theme_WeNote_Green;
                case Black:
                    return R.style.Theme_WeNote_Black;
                default:
                    return R.style.Theme_WeNote_Brown;
            }
        }

        if (themeType == ThemeType.TransparentStatusBar) {
            switch (theme) {
                case Dark:
                    return R.style.Theme_WeNote_Dark_TransparentStatusBar;
                case White:
                    return R.style.Theme_WeNote_White_TransparentStatusBar;
                case Brown:
                    return R.style.Theme_WeNote_Brown_TransparentStatusBar;
                case Purple:
                    return R.style.Theme_WeNote_Purple_TransparentStatusBar;
                case PurpleBlack:
                    return R.style.Theme_WeNote_Purple_Black_TransparentStatusBar;
                case Yellow:
                    return R.style.Theme_WeNote_Yellow_TransparentStatusBar;
                case YellowBlack:
                    return R.style.Theme_WeNote_Yellow_Black_TransparentStatusBar;
                case Red:
                    return R.style.Theme_WeNote_Red_TransparentStatusBar;
                case Pink:
                    return R.style.Theme_WeNote_Pink_TransparentStatusBar;
                case PinkBlack:
                    return R.style.Theme_WeNote_Pink_Black_TransparentStatusBar;
                case Blue:
                    return R.style.Theme_WeNote_Blue_TransparentStatusBar;
                case Green:
                    return R.style.Theme_WeNote_Green_TransparentStatusBar;
                case Black:
                    return R.style.Theme_WeNote_Black_TransparentStatusBar;
                default:
                    return R.style.Theme_WeNote_Brown_TransparentStatusBar;
            }
        }

        if (themeType == ThemeType.Preference) {
            switch (theme) {
                case Dark:
                    return R.style.Theme_WeNotePreference_Dark;
                case White:
                    return R.style.Theme_WeNotePreference_White;
                case Brown:
                    return R.style.Theme_WeNotePreference_Brown;
                case Purple:
                    return R.style.Theme_WeNotePreference_Purple;
                case PurpleBlack:
                    return R.style.Theme_WeNotePreference_Purple_Black;
                case Yellow:
                    return R.style.Theme_WeNotePreference_Yellow;
                case YellowBlack:
                    return R.style.Theme_WeNotePreference_Yellow_Black;
                case Red:
                    return R.style.Theme_WeNotePreference_Red;
                case Pink:
                    return R.style.Theme_WeNotePreference_Pink;
                case PinkBlack:
                    return R.style.Theme_WeNotePreference_Pink_Black;
                case Blue:
                    return R.style.Theme_WeNotePreference_Blue;
                case Green:
                    return R.style.Theme_WeNotePreference_Green;
                case Black:
                    return R.style.Theme_WeNotePreference_Black;
                default:
                    return R.style.Theme_WeNotePreference_Brown;
            }
        }

        if (themeType == ThemeType.Search) {
            switch (theme) {
                case Dark:
                    return R.style.Theme_WeNote_Dark_Search;
                case White:
                    return R.style.Theme_WeNote_White_Search;
                case Brown:
                    return R.style.Theme_WeNote_Brown_Search;
                case Purple:
                    return R.style.Theme_WeNote_Purple_Search;
                case PurpleBlack:
                    return R.style.Theme_WeNote_Purple_Black_Search;
                case Yellow:
                    return R.style.Theme_WeNote_Yellow_Search;
                case YellowBlack:
                    return R.style.Theme_WeNote_Yellow_Black_Search;
                case Red:
                    return R.style.Theme_WeNote_Red_Search;
                case Pink:
                    return R.style.Theme_WeNote_Pink_Search;
                case PinkBlack:
                    return R.style.Theme_WeNote_Pink_Black_Search;
                case Blue:
                    return R.style.Theme_WeNote_Blue_Search;
                case Green:
                    return R.style.Theme_WeNote_Green_Search;
                case Black:
                    return R.style.Theme_WeNote_Black_Search;
                default:
                    return R.style.Theme_WeNote_Brown_Search;
            }
        }

        if (themeType == ThemeType.Matisse) {
            switch (theme) {
                case Dark:
                    return R.style.Theme_WeNote_Dark_Matisse;
                case White:
                    return R.style.Theme_WeNote_White_Matisse;
                case Brown:
                    return R.style.Theme_WeNote_Brown_Matisse;
                case Purple:
                    return R.style.Theme_WeNote_Purple_Matisse;
                case PurpleBlack:
                    return R.style.Theme_WeNote_Purple_Black_Matisse;
                case Yellow:
                    return R.style.Theme_WeNote_Yellow_Matisse;
                case YellowBlack:
                    return R.style.Theme_WeNote_Yellow_Black_Matisse;
                case Red:
                    return R.style.Theme_WeNote_Red_Matisse;
                case Pink:
                    return R.style.Theme_WeNote_Pink_Matisse;
                case PinkBlack:
                    return R.style.Theme_WeNote_Pink_Black_Matisse;
                case Blue:
                    return R.style.Theme_WeNote_Blue_Matisse;
                case Green:
                    return R.style.Theme_WeNote_Green_Matisse;
                case Black:
                    return R.style.Theme_WeNote_Black_Matisse;
                default:
                    return R.style.Theme_WeNote_Brown_Matisse;
            }
        }

        // Reached only when themeType matches none of the five families, null included, since the
        // == tests are then all false.
        return -1;
    }

    /**
     * Finishes the fragment's activity on the UI thread, if the fragment still has one by then.
     */
    public static void finishActivityOnUiThread(final Fragment fragment) {
        // The activity is looked up inside the runnable, not before it, because a posted action
        // may run after the fragment has lost its activity.
        runOnUiThread(() -> {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.finish();
            }
        });
    }

    public static void runOnUiThread(final Runnable action) {
        // On the main thread the action runs at once, before this method returns. From any other
        // thread it is posted to the main looper and runs later, after messages already queued
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            // A new Handler is created for each call; nothing is kept between calls.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                action.run();
            });

        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildView(View view, Class<? extends View> T) {
        // Search is depth-first, with each parent tested before its children and children taken in
        // index order; the first match wins. The start view is tested first, so passing a view of
        // the wanted class returns that view. The cast is unchecked, so a mismatch between the
        // caller's T and the Class argument surfaces as a ClassCastException where the caller
        // assigns the result.
        if (T.isInstance(view)) {
            return (T) view;
        }

        // A non-matching leaf view ends this branch of the search.
        if (!(view instanceof ViewGroup)) {
            return null;
        }

        ViewGroup viewGroup = (ViewGroup) view;
        final int childrenCount = viewGroup.getChildCount();
        // Example: for a layout holding a TextView and then a FrameLayout with a Button, a search
        // for Button checks the TextView, then the FrameLayout, then its Button.
        for (int index = 0; index < childrenCount; ++index) {
            T childView = findChildView(viewGroup.getChildAt(index), T);
            if (null != childView) {
                return childView;
            }
        }

        return null;
    }

    public static void setDrawableColor(Drawable drawable, int color) {
        // Only three drawable kinds are recolored, in place. Any other drawable, a BitmapDrawable
        // for instance, is left unchanged with no error.
        if (drawable instanceof ShapeDrawable) {
            ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
            shapeDrawable.getPaint().setColor(color);
        } else if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            colorDrawable.setColor(color);
        }
    }

    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        RecyclerView.LayoutManager viewManager = recyclerView.getLayoutManager();
        if (viewManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) viewManager;

            // Only the linear manager checks the visible range, and partly visible items count as
            // visible, so they cause no scroll. Example: with 3..7 visible, position 5 does
            // nothing, and position 10 scrolls so item 10 sits at the start edge. With nothing
            // laid out, both finds return -1, so any position of 0 or more scrolls.
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();
            if (position < first || position > last) {
                linearLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        } else if (viewManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) viewManager;
            // Staggered grids always scroll, even when the item is already in view.
            staggeredGridLayoutManager.scrollToPositionWithOffset(position, 0);

        } else {
            // Any other layout manager, or none, reaches the check and does not scroll.
            ObjectUtils.check(false);
        }
    }

    /**
     * Title sizes run from 13 to 21 in steps of 2, one above the list size for the same setting. A
     * TextSize outside the five cases reaches ObjectUtils.check(false) and returns 0 if that call
     * returns.
     */
    public static float getTitleTextSize() {
        TextSize textSize = WeNoteOptions.INSTANCE.getTextSize();
        switch (textSize) {
            case VerySmall:
                return 13.0f;
            case Small:
                return 15.0f;
            case Medium:
                return 17.0f;
            case Large:
                return 19.0f;
            case VeryLarge:
                return 21.0f;
            default:
                ObjectUtils.check(false);
                return 0.0f;
        }
    }

    /**
     * List sizes run from 12 to 20 in steps of 2. Unlike the title and editor methods, the setting
     * is passed in rather than read here.
     */
    public static float getListTextSize(TextSize textSize) {
        switch (textSize) {
            case VerySmall:
                return 12.0f;
            case Small:
                return 14.0f;
            case Medium:
                return 16.0f;
            case Large:
                return 18.0f;
            case VeryLarge:
                return 20.0f;
            default:
                ObjectUtils.check(false);
                return 0.0f;
        }
    }

    /**
     * Gives the same number as getListTextSize for every setting.
     */
    public static float getNoteTextSize(TextSize textSize) {
        switch (textSize) {
            case VerySmall:
                return 12.0f;
            case Small:
                return 14.0f;
            case Medium:
                return 16.0f;
            case Large:
                return 18.0f;
            case VeryLarge:
                return 20.0f;
            default:
                ObjectUtils.check(false);
                return 0.0f;
        }
    }

    /**
     * Editor sizes run from 14 to 22, two above the list and note sizes for the same setting, and
     * the current setting is read directly.
     */
    public static float getEditorTextSize() {
        TextSize textSize = WeNoteOptions.INSTANCE.getTextSize();
        switch (textSize) {
            case VerySmall:
                return 14.0f;
            case Small:
                return 16.0f;
            case Medium:
                return 18.0f;
            case Large:
                return 20.0f;
            case VeryLarge:
                return 22.0f;
            default:
                ObjectUtils.check(false);
                return 0.0f;
        }
    }

    /**
     * This wrapper and getCurrentNoteTextSize feed the current setting into the parameter versions
     * above.
     */
    public static float getCurrentListTextSize() {
        return getListTextSize(WeNoteOptions.INSTANCE.getTextSize());
    }

    public static float getCurrentNoteTextSize() {
        return getNoteTextSize(WeNoteOptions.INSTANCE.getTextSize());
    }

    public static ColorStateList createColorStateList(Resources resources, int normal, int pressed) {
        // ColorStateList returns the color of the first state set that matches, and the empty set
        // matches every state. The pressed entry must therefore stay first, and the colors array
        // is read in the same order as states.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{} // default
        };
        int[] colors = new int[]{
                pressed,
                normal,
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    public static StateListDrawable createColorSelector(Resources r, int resource, int normalColor, int pressedColor) {
        StateListDrawable selector = new StateListDrawable();

        // The resource must load as a BitmapDrawable, or the cast throws ClassCastException. Each
        // copy is loaded and mutated on its own, so the two color filters don't land on shared
        // drawable state.
        BitmapDrawable sourceDrawableNormal = (BitmapDrawable) r.getDrawable(resource).mutate();
        BitmapDrawable sourceDrawablePressed = (BitmapDrawable) r.getDrawable(resource).mutate();
        // SRC_ATOP keeps the bitmap's alpha and paints the filter color over it, so the icon's
        // shape stays and only its color changes.
        sourceDrawableNormal.setColorFilter(normalColor, PorterDuff.Mode.SRC_ATOP);
        sourceDrawablePressed.setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);

        Drawable destDrawableNormal = sourceDrawableNormal;
        Drawable destDrawablePressed = sourceDrawablePressed;

        // Below API 21, each filtered drawable is drawn once into a new ARGB_8888 bitmap at its
        // intrinsic size. The color then lives in the pixels, and the selector holds plain bitmaps
        // with no color filter.
        if (Build.VERSION.SDK_INT < 21) {
            Bitmap bitmapNormal = Bitmap.createBitmap(sourceDrawableNormal.getIntrinsicWidth(), sourceDrawableNormal.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasNormal = new Canvas(bitmapNormal);
            sourceDrawableNormal.setBounds(0, 0, sourceDrawableNormal.getIntrinsicWidth(), sourceDrawableNormal.getIntrinsicHeight());
            sourceDrawableNormal.draw(canvasNormal);
            Bitmap bitmapPressed = Bitmap.createBitmap(sourceDrawablePressed.getIntrinsicWidth(), sourceDrawablePressed.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasPressed = new Canvas(bitmapPressed);
            sourceDrawablePressed.setBounds(0, 0, sourceDrawablePressed.getIntrinsicWidth(), sourceDrawablePressed.getIntrinsicHeight());
            sourceDrawablePressed.draw(canvasPressed);
            destDrawableNormal = new BitmapDrawable(r, bitmapNormal);
            destDrawablePressed = new BitmapDrawable(r, bitmapPressed);
        }

        // Pressed and selected share the pressed drawable. StateListDrawable picks the first
        // matching state set, so the empty default must be added last; added earlier, it would
        // match every state.
        selector.addState(new int[]{android.R.attr.state_pressed}, destDrawablePressed);
        selector.addState(new int[]{android.R.attr.state_selected}, destDrawablePressed);
        selector.addState(new int[]{}, destDrawableNormal);
        return selector;
    }

    private static ValueAnimator createHeightAnimator(View view, int start, int end) {
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);

        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The duration is the platform's short animation time, and fadeOut and fadeIn copy it onto
        // their fade animations so that height and alpha finish together.
        valueAnimator.setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime));
        // Each frame writes the integer value into layoutParams.height and sets the params back so
        // that a new layout is requested; the view must already have layout params. The value is
        // eased, so from 120 to 0 it moves slowly near 120, fastest midway and slowly again near
        // 0.
        valueAnimator.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = value;
            view.setLayoutParams(layoutParams);
        });

        return valueAnimator;
    }

    public static void fadeOut(View view, Animator.AnimatorListener listener) {
        // clearAnimation stops any view Animation still running on the view, an earlier fade for
        // instance, before the new fade starts.
        view.clearAnimation();

        // The height animates from the current laid-out height to 0, and the caller's listener is
        // attached to this animator, so its callbacks follow the height change rather than the
        // fade.
        ValueAnimator valueAnimator = createHeightAnimator(view, view.getHeight(), 0);
        valueAnimator.addListener(listener);

        Animation fadeAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out);
        fadeAnimation.setDuration(valueAnimator.getDuration());
        // setFillAfter keeps the faded-out state once the fade ends. Visibility is not changed, so
        // the view stays VISIBLE, drawn fully transparent at height 0.
        fadeAnimation.setFillAfter(true);

        valueAnimator.start();
        view.startAnimation(fadeAnimation);
    }

    public static void fadeIn(View view, Animator.AnimatorListener listener) {
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);

        // The view becomes VISIBLE before it is measured, and it is measured against the parent's
        // current width. The parent must be a View, and a parent not yet laid out gives width 0.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        // AT_MOST 1024 caps the measured height at 1024 pixels, so taller content is animated only
        // up to 1024.
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
        int measuredHeight = view.getMeasuredHeight();

        ValueAnimator valueAnimator = createHeightAnimator(view, 0, measuredHeight);
        // CollapseAnimatorListener receives the caller's listener together with the view and the
        // target height.
        valueAnimator.addListener(new CollapseAnimatorListener(listener, view, measuredHeight));

        Animation fadeAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        fadeAnimation.setDuration(valueAnimator.getDuration());
        fadeAnimation.setFillAfter(true);
        valueAnimator.start();
        view.startAnimation(fadeAnimation);
    }

    /**
     * Shrinks the view from its current height to 0, then runs endAction. The view keeps height 0
     * and its visibility; endAction decides what happens to it next.
     */
    public static void collapse(View view, Runnable endAction) {
        // clearAnimation acts on view Animations only. The height ValueAnimators made by these
        // methods are separate objects and are not referenced here.
        view.clearAnimation();

        // Starts from the current laid-out height. A view that has no height yet animates from 0
        // to 0, and endAction still runs when that animation ends.
        ValueAnimator valueAnimator = createHeightAnimator(view, view.getHeight(), 0);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                endAction.run();
            }
        });
        valueAnimator.start();
    }

    /**
     * Makes the view visible and grows it from 0 to its measured height, measured the same way as
     * in fadeIn. At the end the height goes back to WRAP_CONTENT, so later content changes still
     * resize the view, and endAction runs.
     */
    public static void expand(View view, Runnable endAction) {
        view.clearAnimation();

        // Unlike fadeIn, the height spec here is UNSPECIFIED, so the measured height has no cap;
        // the width still comes from the parent's current width.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        int measuredHeight = view.getMeasuredHeight();

        // Starts from 0 before becoming visible, so the full height never flashes for a frame.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = 0;
        view.setLayoutParams(layoutParams);
        view.setVisibility(View.VISIBLE);

        ValueAnimator valueAnimator = createHeightAnimator(view, 0, measuredHeight);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // WRAP_CONTENT replaces the last animated pixel height before endAction runs, so
                // endAction sees the view sized by its content.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(params);
                endAction.run();
            }
        });
        valueAnimator.start();
    }

    public static void highlightSearchKeyword(Editable editable, Note note) {
        PlainNote plainNote = note.getPlainNote();
        String keyWord = plainNote.getSearchedKeyword();
        // A blank keyword returns before removeHighlights, so any highlights already in the
        // editable stay.
        if (ObjectUtils.isBlank(keyWord)) {
            return;
        }
        String content = editable.toString();
        // Blank content also returns early, again without clearing anything.
        if (ObjectUtils.isBlank(content)) {
            return;
        }

        // An Editable that is not Spannable gets no change. Otherwise removeHighlights runs before
        // highlightText, so each call applies the PlainNote's current keyword and highlight color
        // after that clearing step.
        if (editable instanceof Spannable) {
            ObjectUtils.removeHighlights(editable);
            ObjectUtils.highlightText(editable, keyWord, plainNote.getHighlightColor());
        }
    }
}
