/*
 * Drives the settings screen end to end under Robolectric. Each test starts MainActivity from its
 * launch intent, opens settings through the drawer, acts on one preference, and checks what
 * WeNoteOptions stores, what intent the fragment starts, or how MainActivity redraws once the
 * result is handed back. openSettings must run before backToMain, because it fills the main,
 * settingsScreen and settingsIntent fields that backToMain reads. Theme rows are picked in the
 * theme dialog's lists and list options in the androidx preference dialog. The singleton options
 * that tests change are reset after each test.
 */
package com.melsavo.wenote.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.material.navigation.NavigationView;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.Theme;
import com.melsavo.wenote.ThemeDefaults;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.calendar.FirstDayOfWeek;
import com.melsavo.wenote.font.FontType;
import com.melsavo.wenote.ui.TextSize;
import com.melsavo.wenote.ui.ThemeUtils;
import com.milo.postNotes.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The settings screen, opened from the drawer of the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsFragmentTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    /**
     * Read when JUnit builds the test instance, before the test body runs, so resetOptions can put
     * back whatever first day was in force beforehand.
     */
    private final FirstDayOfWeek firstDayOfWeek = WeNoteOptions.INSTANCE.getFirstDayOfWeek();
    private ActivityController<MainActivity> main;
    private ActivityController<PreferenceFragmentActivity> settingsScreen;
    /**
     * The intent MainActivity started for result. backToMain hands the result back with this same
     * intent so the shadow can match it to MainActivity's request.
     */
    private Intent settingsIntent;

    /** WeNoteOptions.INSTANCE lives as long as the test JVM: put back what these tests change. */
    @After
    public void resetOptions() {
        // Theme, size and font go back to fixed values, not to values captured before the test.
        // Only the first day of the week is restored from the field.
        WeNoteOptions.INSTANCE.setTheme(ThemeDefaults.defaultTheme);
        WeNoteOptions.INSTANCE.setTextSize(TextSize.Medium);
        WeNoteOptions.INSTANCE.setFontType(FontType.NotoSans);
        WeNoteOptions.INSTANCE.setFirstDayOfWeek(firstDayOfWeek);
    }

    @Test
    public void choosingAFreeThemeStoresItAndMainActivityComesBackInIt() {
        SettingsFragment settings = openSettings();
        // Precondition: a fresh start is in Black, so the switch to Dark below is a real change.
        assertEquals(Theme.Black, WeNoteOptions.INSTANCE.getTheme());

        // Opens the theme dialog that clickThemeRow finds by its THEME_DIALOG_FRAGMENT tag. Idling
        // lets the dialog show before its rows are searched.
        settings.findPreference("_THEME").performClick();
        TestSupport.idle(2);
        // Dark is picked on the first list (setup_theme_type) in one tap. Purple, in the next
        // test, also needs a row on the icon list.
        clickThemeRow(settings, R.id.setup_theme_type, settings.getString(R.string.dark));

        assertEquals(Theme.Dark, WeNoteOptions.INSTANCE.getTheme());
        MainActivity recreated = backToMain();
        // The toolbar must carry Dark's colorPrimary as resolved from its style. A recreated
        // activity still drawn in Black fails here.
        assertEquals(colorPrimary(recreated, Theme.Dark), toolbarColor(recreated));
    }

    @Test
    public void premiumThemeWithoutPurchaseIsRefusedAndAStoredOneFallsBack() {
        SettingsFragment settings = openSettings();
        settings.findPreference("_THEME").performClick();
        TestSupport.idle(2);
        clickThemeRow(settings, R.id.setup_theme_type, settings.getString(R.string.purple));
        // Purple comes in two icon variants: the second page lists them.
        clickThemeRow(settings, R.id.setup_theme_icon, settings.getString(
                R.string.theme_white_icon_template, settings.getString(R.string.purple)));

        // The stored theme is unchanged: instead of applying Purple, the fragment has opened the
        // shop dialog.
        assertEquals(Theme.Black, WeNoteOptions.INSTANCE.getTheme());
        assertNotNull(settings.getParentFragmentManager().findFragmentByTag("SHOP_DIALOG_FRAGMENT"));

        // A premium theme stored earlier (say, before a refund) is not applied at the next start.
        WeNoteOptions.INSTANCE.setTheme(Theme.Purple);
        // The launch reads the stored Purple with no purchase and writes Black back, which shows
        // both in the options and in the toolbar colour.
        MainActivity activity = TestSupport.launch();
        assertEquals(Theme.Black, WeNoteOptions.INSTANCE.getTheme());
        assertEquals(colorPrimary(activity, Theme.Black), toolbarColor(activity));
    }

    @Test
    public void optionsAreStoredAndTextSizeAndFontRedrawTheNoteList() {
        // The note is inserted before settings open, so the recreated list must draw it with the
        // new size and font.
        TestSupport.insert(TestSupport.note("Shopping list", "Milk"));
        SettingsFragment settings = openSettings();

        // List values are the enum names, which chooseListEntry maps to an entry index with
        // findIndexOfValue.
        chooseListEntry(settings, "_TEXT_SIZE", TextSize.Large.name());
        chooseListEntry(settings, "_FONT_TYPE", FontType.SlabSerif.name());
        chooseListEntry(settings, "_FIRST_DAY_OF_WEEK", FirstDayOfWeek.Saturday.name());
        // A single click flips the switch, so the check that it reads false below requires it to
        // start on.
        settings.findPreference("MOVE_CHECKED_ITEM_TO_BOTTOM").performClick();
        assertEquals(TextSize.Large, WeNoteOptions.INSTANCE.getTextSize());
        assertEquals(FontType.SlabSerif, WeNoteOptions.INSTANCE.getFontType());
        assertEquals(FirstDayOfWeek.Saturday, WeNoteOptions.INSTANCE.getFirstDayOfWeek());
        assertFalse(WeNoteOptions.isMoveCheckedItemToBottom());

        MainActivity recreated = backToMain();
        TextView title = TestSupport.shownText(recreated, "Shopping list");
        TextView body = TestSupport.shownText(recreated, "Milk");
        // getTextSize returns pixels, so sp are scaled by scaledDensity. For example, with
        // scaledDensity 2, 19sp is 38px.
        float sp = recreated.getResources().getDisplayMetrics().scaledDensity;
        // Large: titles at 19sp (Medium draws them at 17sp).
        assertEquals(19f * sp, title.getTextSize(), 0.01f);
        // assertSame requires the very Typeface instance that ObjectUtils holds, not merely an
        // equal one.
        assertSame(ObjectUtils.robotoSlabRegular, body.getTypeface());
    }

    @Test
    public void reminderSoundOpensTheSettingsOfTheAppsNotificationChannel() {
        SettingsFragment settings = openSettings();
        settings.findPreference("REMINDER_SOUND").performClick();

        // getNextStartedActivity takes the intent off the shadow's queue. Its channel id extra
        // must name a channel that already exists in NotificationManager.
        Intent intent = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, intent.getAction());
        NotificationManager notifications = settings.getContext().getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(intent.getStringExtra(Settings.EXTRA_CHANNEL_ID)));
    }

    @Test
    public void googleDriveAccountStartsSignInAndReportsAFailedOne() {
        SettingsFragment settings = openSettings();
        settings.findPreference("_GOOGLE_DRIVE_ACCOUNT").performClick();

        // The sign-in intent is started for result and aimed at SignInHubActivity.
        Intent signIn = shadowOf(settings.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        // A cancelled result with no data stands for a sign-in that failed.
        shadowOf(settings.getActivity()).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        TestSupport.idle(2);
        // The auto-sync switch stays off after the failed sign-in.
        assertFalse(((SwitchPreferenceCompat) settings.findPreference("AUTO_SYNC_TO_GOOGLE_DRIVE")).isChecked());
        TestSupport.shownText(settings.getActivity(), settings.getString(R.string.unable_log_in_to_google_drive));
    }

    /** Starts the app and taps Settings in its drawer; the app's own request code is kept. */
    private SettingsFragment openSettings() {
        Context context = TestSupport.context();
        // The package manager's launch intent starts MainActivity the way the launcher would.
        main = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        // Idling lets the start's posted work settle before the drawer is used.
        TestSupport.idle(5);
        NavigationView drawer = main.get().findViewById(R.id.nav_view);
        // The drawer's handler is called directly with the Settings item, with no drawer animation
        // involved.
        main.get().onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_settings));
        // Robolectric records the started intent without launching anything, so the settings
        // activity is built from it below.
        settingsIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // MainActivity is paused and stopped, as it would be behind the settings screen, so that
        // backToMain can restart it.
        main.pause().stop();

        settingsScreen = Robolectric.buildActivity(PreferenceFragmentActivity.class, settingsIntent).setup();
        TestSupport.idle(3);
        // The fragment sits in the activity's R.id.content container.
        return (SettingsFragment) settingsScreen.get().getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Leaves settings (Back); MainActivity gets its result and resumes (and recreates). */
    private MainActivity backToMain() {
        // The result code is read before the settings activity is destroyed.
        int resultCode = shadowOf(settingsScreen.get()).getResultCode();
        settingsScreen.pause().stop().destroy();
        main.restart().start();
        // The result is delivered after start and before resume, the order in which Android calls
        // onActivityResult.
        shadowOf(main.get()).receiveResult(settingsIntent, resultCode, null);
        main.resume();
        // Advancing the clock 10 ms runs short delayed tasks posted while handling the result or
        // resuming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        TestSupport.idle(3);
        return main.get();
    }

    private static void clickThemeRow(SettingsFragment settings, int list, String text) {
        DialogFragment dialog = (DialogFragment)
                settings.getParentFragmentManager().findFragmentByTag("THEME_DIALOG_FRAGMENT");
        // Only rows already laid out are searched. A row outside the visible part of the list is
        // not found and ends in the AssertionError below.
        RecyclerView rows = dialog.getDialog().findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.text_view);
            // The match is on the exact displayed text, so names come from the same string
            // resources the dialog uses.
            if (text.equals(name.getText().toString())) {
                rows.getChildAt(i).performClick();
                TestSupport.idle(3);
                return;
            }
        }
        throw new AssertionError("no theme row " + text);
    }

    /** Taps a list preference and, in its dialog, the entry of the given value. */
    private static void chooseListEntry(SettingsFragment settings, String key, String value) {
        ListPreference preference = settings.findPreference(key);
        // The index is looked up before the click. A value not in the list gives -1.
        int index = preference.findIndexOfValue(value);
        preference.performClick();
        TestSupport.idle(2);
        DialogFragment dialog = (DialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        // The child at the entry's index is clicked, which assumes the list is unscrolled so that
        // the child index equals the adapter position.
        list.performItemClick(list.getChildAt(index), index, index);
        TestSupport.idle(3);
    }

    private static int toolbarColor(MainActivity activity) {
        View toolbar = activity.findViewById(R.id.toolbar);
        // The cast assumes the toolbar background is a plain ColorDrawable.
        return ((ColorDrawable) toolbar.getBackground()).getColor();
    }

    private static int colorPrimary(Context context, Theme theme) {
        TypedValue value = new TypedValue();
        // Resolves colorPrimary from the style that ThemeUtils chooses for the theme with the
        // TransparentStatusBar type. Passing true resolves references, so data holds the colour
        // itself.
        new ContextThemeWrapper(context, ThemeUtils.getThemeStyle(ThemeType.TransparentStatusBar, theme))
                .getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
