/*
 * Hosts the main screen: a toolbar, a navigation drawer and a content container (R.id.content)
 * holding one of three list fragments, which are tabbed notes, archive or trash. Picking a drawer
 * item swaps the fragment and calls applyFragmentType. That method recolours the app bar and
 * status bar from theme colours read once in loadThemeAttributes, then sets which toolbar actions
 * are visible through updateMenuItems. onCreate must keep its order: the theme is applied before
 * super.onCreate, then views are looked up, then view models are obtained and observed. Sign-in,
 * authorization, settings and lock screens are started with request codes that onActivityResult
 * dispatches on. The lock state from before settings survives recreation through the saved
 * instance state.
 */
package com.melsavo.wenote;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.milo.postNotes.R;
import com.melsavo.wenote.archive.ArchiveFragment;
import com.melsavo.wenote.backup.BackupUtils;
import com.melsavo.wenote.billing.BillingUtils;
import com.melsavo.wenote.billing.BillingViewModel;
import com.melsavo.wenote.billing.Feature;
import com.melsavo.wenote.billing.Shop;
import com.melsavo.wenote.feedback.FeedbackDialog;
import com.melsavo.wenote.lock.LockFragmentActivity;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.note.TabbedNoteFragment;
import com.melsavo.wenote.preference.PreferenceFragmentActivity;
import com.melsavo.wenote.rating.AppRater;
import com.melsavo.wenote.repository.PasswordRepository;
import com.melsavo.wenote.search.SearchFragmentActivity;
import com.melsavo.wenote.sync.DriveSyncUtils;
import com.melsavo.wenote.sync.SyncViewModel;
import com.melsavo.wenote.trash.TrashFragment;
import com.melsavo.wenote.ui.ThemeUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Also receives drawer clicks and confirm-dialog callbacks. Fragments call back through the public
 * methods between the API markers to drive action mode, snackbars and menu state.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        RequestDialogListener {

    /**
     * Raised to 4 dp for archive and trash and kept flat for notes, through setAppBarElevation.
     */
    @Nullable
    private AppBarLayout appBarLayout;
    @Nullable
    private Toolbar toolbar;
    @Nullable
    private ImageButton switchTabButton;
    @Nullable
    private DrawerLayout drawerLayout;
    @Nullable
    private ActionBarDrawerToggle drawerToggle;
    @Nullable
    private NavigationView navigationView;
    /**
     * The menu item fields are assigned together in onCreateOptionsMenu and stay null until the
     * options menu is first built, so updateMenuItems checks addNoteItem before touching any of
     * them.
     */
    @Nullable
    private MenuItem addNoteItem;
    @Nullable
    private MenuItem addChecklistItem;
    @Nullable
    private MenuItem sortItem;
    @Nullable
    private MenuItem layoutItem;
    @Nullable
    private MenuItem emptyTrashItem;
    @Nullable
    private MenuItem searchItem;
    /**
     * Set by startActionMode and cleared by dismissActionMode; isActionModeShown reports whether
     * it is non-null, and setActionModeTitle writes to it directly.
     */
    @Nullable
    private ActionMode actionMode;
    /**
     * The snackbar most recently shown by showSnackbar, kept so dismissSnackbar can close it, for
     * example when the user switches sections in the drawer.
     */
    @Nullable
    private Snackbar snackbar;
    @Nullable
    private SmoothProgressBar progressBar;
    @Nullable
    private SyncViewModel syncViewModel;
    @Nullable
    private BillingViewModel billingViewModel;

    /**
     * Whether the app lock was on when settings were opened. On return under request 13 it is
     * compared with the current option to detect a newly enabled lock, and it is saved in
     * onSaveInstanceState so a recreated activity keeps it.
     */
    private boolean lockAfterSettings;

    /**
     * Theme colours resolved once by loadThemeAttributes after the theme is set; applyFragmentType
     * reads them to style each section without resolving attributes again.
     */
    private @ColorInt int noteToolbarForeground;
    private @ColorInt int toolbarForeground;
    private @ColorInt int snackbarActionTextColor;
    private @ColorInt int colorPrimary;
    private @ColorInt int colorPrimaryDark;
    private @ColorInt int archiveToolbarColor;
    private @ColorInt int archiveStatusBarColor;
    private @ColorInt int trashToolbarColor;
    private @ColorInt int trashStatusBarColor;

    /**
     * Whether the theme asks for dark status bar icons. It is only read on API 23 and above; below
     * that it keeps this false default.
     */
    private boolean lightStatusBar = false;

    private void showFeedbackDialog() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FeedbackDialog dialog = FeedbackDialog.newInstance();
        dialog.show(fragmentManager, "FEEDBACK_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(this, "FeedbackDialogFragment");
    }

    /**
     * The fragment attached to the content container, or null before the first transaction has
     * run; every dispatch to a list fragment goes through this followed by an instanceof check.
     */
    private Fragment currentFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentById(R.id.content);
    }

    /**
     * Maps the position of the checked drawer item to a section: position 0 is Notes, 1 is
     * Archive, 2 is Trash. It returns null when nothing is checked or the checked item sits at
     * position 3 or later, so the drawer menu resource must list these three sections first and in
     * this order.
     */
    @Nullable
    private FragmentType currentFragmentType() {

        Menu menu = navigationView.getMenu();

        for (int i = 0; i < menu.size(); ++i) {

            MenuItem item = menu.getItem(i);

            if (item.isChecked()) {

                if (i == 0) {
                    return FragmentType.Notes;
                } else if (i == 1) {
                    return FragmentType.Archive;
                } else if (i == 2) {
                    return FragmentType.Trash;
                }

                // A checked item beyond the first three positions ends the search at once rather
                // than looking further.
                return null;
            }
        }

        return null;
    }

    /**
     * Shows the failed-sync notice only when the flag is set, and clears the flag first, so a
     * later recreate of the activity does not show it again unless a new failure sets it.
     */
    private void showSyncFailedSnackbar() {

        if (WeNoteOptions.isAutoSyncErrorFlag()) {

            WeNoteOptions.setAutoSyncErrorFlag(false);
            showSnackbarRes(R.string.last_sync_with_google_drive_failed, R.string.sync_again,
                    (View view) -> {
                        this.syncNow();
                    });
        }
    }

    /**
     * Hands each purchase list emitted by the billing view model to BillingUtils.updatePurchases
     * while this activity's lifecycle is active.
     */
    private void observeBilling() {

        billingViewModel.getPurchasesLiveData().observe(this, BillingUtils::updatePurchases);
    }

    /**
     * Marks Notes as checked to match the notes fragment that onCreate installs, and hides the
     * shop entry when shouldShowShopItem returns false.
     */
    private void initNavigationView() {

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_notes);

        MenuItem shopItem = navigationView.getMenu().findItem(R.id.nav_shop);
        shopItem.setVisible(shouldShowShopItem());
    }

    /**
     * Reuses one TypedValue for every lookup; each resolve overwrites it, so its data is copied
     * into a field before the next call. Must run after applyTheme so the values come from the
     * chosen theme.
     */
    private void loadThemeAttributes() {

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();

        theme.resolveAttribute(R.attr.noteToolbarForeground, typedValue, true);
        noteToolbarForeground = typedValue.data;

        theme.resolveAttribute(R.attr.toolbarForeground, typedValue, true);
        toolbarForeground = typedValue.data;

        theme.resolveAttribute(R.attr.snackbarActionTextColor, typedValue, true);
        snackbarActionTextColor = typedValue.data;

        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        colorPrimary = typedValue.data;

        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        colorPrimaryDark = typedValue.data;

        theme.resolveAttribute(R.attr.archiveToolbarColor, typedValue, true);
        archiveToolbarColor = typedValue.data;

        theme.resolveAttribute(R.attr.archiveStatusBarColor, typedValue, true);
        archiveStatusBarColor = typedValue.data;

        theme.resolveAttribute(R.attr.trashToolbarColor, typedValue, true);
        trashToolbarColor = typedValue.data;

        theme.resolveAttribute(R.attr.trashStatusBarColor, typedValue, true);
        trashStatusBarColor = typedValue.data;

        // windowLightStatusBar exists only from API 23, so on older devices lightStatusBar stays
        // false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            int[] attrs = new int[]{android.R.attr.windowLightStatusBar};
            TypedArray array = getTheme().obtainStyledAttributes(attrs);

            try {
                lightStatusBar = array.getBoolean(0, false);

            } finally {
                // TypedArray instances are pooled and must be recycled; the finally block does
                // this even if reading throws.
                array.recycle();
            }
        }
    }

    /**
     * Clicks reach switchTab only while the notes fragment is showing; in archive or trash a click
     * does nothing.
     */
    private void initSwitchTabButton() {

        TooltipCompat.setTooltipText(switchTabButton, getString(R.string.switch_tab));

        switchTabButton.setOnClickListener((View view) -> {

            Fragment f = currentFragment();

            if (f instanceof TabbedNoteFragment) {

                TabbedNoteFragment tnf = (TabbedNoteFragment) f;
                tnf.switchTab();
            }
        });
    }

    /**
     * Each removeObservers call before observe drops observers this activity registered earlier on
     * the same LiveData, so calling this more than once does not stack duplicate handlers.
     */
    private void observeViewModels() {

        syncViewModel.getSyncInProgressLiveData().removeObservers(this);

        syncViewModel.getSyncInProgressLiveData().observe(this, (Boolean inProgress) -> {

            this.setProgressVisible(inProgress);
        });


        syncViewModel.getMessageLiveData().removeObservers(this);

        syncViewModel.getMessageLiveData().observe(this, (string) -> {

            this.showSnackbarMessage(string);
        });


        syncViewModel.getSignInRequestLiveData().removeObservers(this);

        // A sign-in request launches the sign-in intent under request code 3; onActivityResult
        // then calls onBackupResult on RESULT_OK and onLoginFailed otherwise.
        syncViewModel.getSignInRequestLiveData().observe(this, async -> {

            Intent intent = DriveSyncUtils.getSignInClient().getSignInIntent();

            this.startActivityForResult(intent, 3);
        });


        syncViewModel.getAutoSyncEnabledLiveData().removeObservers(this);

        // Only a true value is acted on: it stores auto sync as enabled and refreshes the notes
        // fragment. A false value changes nothing here.
        syncViewModel.getAutoSyncEnabledLiveData().observe(this, enabled -> {

            boolean autoSyncToDriverEnabled = enabled;
            if (autoSyncToDriverEnabled) {

                WeNoteOptions.setAutoSyncToGoogleDrive(autoSyncToDriverEnabled);

                this.refreshCurrentFragment();
            }
        });


        syncViewModel.getAuthorizeRequestLiveData().removeObservers(this);

        // An authorization request carries its own intent. Its result returns under request code
        // 20, where success starts a sync and any other result restarts sign-in.
        syncViewModel.getAuthorizeRequestLiveData().observe(this, request -> {

            Intent intent = request.getIntent();

            this.startActivityForResult(intent, 20);
        });
    }

    private void openSearch() {

        Intent intent = new Intent(this, SearchFragmentActivity.class);
        startActivity(intent);

        // No transition animation when opening search.
        this.overridePendingTransition(0, 0);
    }

    /**
     * Compares the theme name stored in the options with the themeName attribute of the theme this
     * activity was created with. A mismatch means the theme was changed on another screen, and
     * onResume then recreates the activity.
     */
    private boolean isThemeChanged() {

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = this.getTheme();
        theme.resolveAttribute(R.attr.themeName, typedValue, true);

        return !WeNoteOptions.INSTANCE.getTheme().name().equals(typedValue.string.toString());
    }

    /**
     * Refreshes the list only when the notes fragment is showing.
     */
    private void refreshCurrentFragment() {

        Fragment fragment = currentFragment();

        if (fragment instanceof TabbedNoteFragment) {

            TabbedNoteFragment f = (TabbedNoteFragment) fragment;
            f.refresh();
        }
    }

    /**
     * Records the lock option before launching settings so that case 13 of onActivityResult can
     * tell whether the lock was switched on while there.
     */
    private void openSettings() {

        lockAfterSettings = WeNoteOptions.isLockWeNoteApp();
        Intent intent = new Intent(this, PreferenceFragmentActivity.class);
        this.startActivityForResult(intent, 13);
    }

    private void openShop() {

        BillingUtils.showShopDialog(getSupportFragmentManager(), Shop.Combo);

        ObjectUtils.trackScreen(this, "ShopDialogFragment");
    }

    /**
     * Premium and Combo are checked first, and either one being enabled hides the entry. Otherwise
     * the entry shows as soon as any other shop is found not enabled. Example: with Premium and
     * Combo off and every remaining shop enabled, the loop finds nothing and the method returns
     * false.
     */
    private boolean shouldShowShopItem() {

        if (WeNoteOptions.INSTANCE.isShopEnabled(Shop.Premium)) {
            return false;
        }

        if (WeNoteOptions.INSTANCE.isShopEnabled(Shop.Combo)) {
            return false;
        }

        for (Shop shop : Shop.values()) {

            if (shop == Shop.Premium || shop == Shop.Combo) {
                continue;
            }

            if (!WeNoteOptions.INSTANCE.isShopEnabled(shop)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing when the lock option is off. Otherwise it reads the stored password once and,
     * if one exists, starts the lock screen under request code 17; onActivityResult finishes this
     * activity if that screen is cancelled.
     */
    private void checkPasswordLock() {

        if (!WeNoteOptions.isLockWeNoteApp()) {
            return;
        }

        ObjectUtils.observeOnce(
                PasswordRepository.INSTANCE.getPassword(),
                this,
                p -> {

                    // Lock enabled but no stored password: there is nothing to check against, so
                    // no lock screen is shown.
                    if (null == p) {
                        return;
                    }

                    Intent intent = new Intent(this, LockFragmentActivity.class);
                    intent.putExtra("INTENT_EXTRA_PASSWORD", p);
                    this.startActivityForResult(intent, 17);
                    // Suppresses the transition animation for the lock screen, as openSearch does
                    // for search.
                    this.overridePendingTransition(0, 0);
                });
    }

    /**
     * Logs one event per preference under the MainActivity category, sending enum values by name
     * and booleans as true or false strings. It is called only on a fresh start, not when the
     * activity is recreated.
     */
    private void logPreferences() {

        ObjectUtils.logEvent(
                "MainActivity",
                "layout",
                WeNoteOptions.INSTANCE.getLayout(LayoutType.All).name());

        ObjectUtils.logEvent(
                "MainActivity",
                "layout_for_calendar",
                WeNoteOptions.INSTANCE.getLayout(LayoutType.Calendar).name());

        ObjectUtils.logEvent(
                "MainActivity",
                "attachment_quality",
                WeNoteOptions.INSTANCE.getAttachmentQuality().name());

        ObjectUtils.logEvent(
                "MainActivity",
                "notes_sort_info",
                WeNoteOptions.INSTANCE.getNotesSortInfo().name());

        ObjectUtils.logEvent(
                "MainActivity",
                "is_auto_sync_to_google_drive",
                Boolean.toString(WeNoteOptions.isAutoSyncToGoogleDrive()));

        ObjectUtils.logEvent(
                "MainActivity",
                "is_auto_backup",
                Boolean.toString(WeNoteOptions.isAutoBackup()));

        ObjectUtils.logEvent(
                "MainActivity",
                "is_pin_to_status_bar",
                Boolean.toString(WeNoteOptions.isPinToStatusBar()));

        ObjectUtils.logEvent(
                "MainActivity",
                "theme",
                WeNoteOptions.INSTANCE.getTheme().name());

        ObjectUtils.logEvent(
                "MainActivity",
                "is_auto_url_link",
                Boolean.toString(WeNoteOptions.isAutoUrlLink()));

        ObjectUtils.logEvent(
                "MainActivity",
                "is_auto_phone_link",
                Boolean.toString(WeNoteOptions.isAutoPhoneLink()));

        ObjectUtils.logEvent(
                "MainActivity",
                "is_show_lunar_calendar",
                Boolean.toString(WeNoteOptions.isShowLunarCalendar()));

        ObjectUtils.logEvent(
                "MainActivity",
                "is_24_hour_clock",
                Boolean.toString(WeNoteOptions.is24HourClock()));

        ObjectUtils.logEvent(
                "MainActivity",
                "is_move_checked_item_to_bottom",
                Boolean.toString(WeNoteOptions.isMoveCheckedItemToBottom()));

        ObjectUtils.logEvent(
                "MainActivity",
                "is_lock_wenote_app",
                Boolean.toString(WeNoteOptions.isLockWeNoteApp()));

        ObjectUtils.logEvent(
                "MainActivity",
                "font_type",
                WeNoteOptions.INSTANCE.getFontType().name());

        ObjectUtils.logEvent(
                "MainActivity",
                "card_display",
                WeNoteOptions.INSTANCE.getCardDisplay().name());
    }

    private void showSnackbarRes(int messageID, int buttonTextID, View.OnClickListener listener) {

        showSnackbar(getString(messageID), buttonTextID, listener);
    }

    /**
     * Falls back to the default theme when a premium theme is stored but the Theme feature is not
     * unlocked, and writes that back so later reads, including isThemeChanged, agree. It must run
     * before the layout is inflated for the style to reach the views.
     */
    private void applyTheme(Context context) {

        if (!BillingUtils.isFeatureUnlocked(Feature.Theme)) {

            if (WeNoteOptions.INSTANCE.getTheme().premium) {
                WeNoteOptions.INSTANCE.setTheme(ThemeDefaults.defaultTheme);
            }
        }

        context.setTheme(ThemeUtils.getCurrentThemeStyle(ThemeType.TransparentStatusBar));
    }

    /**
     * A button id of 0 and a null listener make showSnackbar add no action button.
     */
    private void showSnackbarMessage(String string) {
        this.showSnackbar(string, 0, null);
    }

    /**
     * The raised case converts 4 dp to pixels so the shadow looks the same across screen
     * densities; the flat case sets zero.
     */
    private void setAppBarElevation(boolean show) {

        int dp = 4;

        if (show) {
            ViewCompat.setElevation(appBarLayout, ObjectUtils.dpToPixelsInt(dp));
        } else {
            ViewCompat.setElevation(appBarLayout, 0);
        }
    }

    /**
     * Reports any sign-in result other than RESULT_OK as an error snackbar.
     */
    private void onLoginFailed(Intent intent) {
        this.showErrorSnackbar(R.string.unable_log_in_to_google_drive);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    private void setProgressVisible(boolean show) {

        if (show) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reached after a successful sign-in (request 3); starts a sync through DriveSyncUtils with
     * the flags false and true.
     */
    private void onBackupResult(Intent intent) {
        DriveSyncUtils.startSync(this.syncViewModel, false, true);
    }

    /**
     * Reached when authorization (request 20) does not return RESULT_OK; it sends the user back
     * through sign-in under request code 3.
     */
    private void onSyncRequest(Intent intent) {

        Intent loginIntent = DriveSyncUtils.getSignInClient().getSignInIntent();
        this.startActivityForResult(loginIntent, 3);
    }

    /**
     * Reached after a successful authorization; it starts a sync with both flags false, unlike the
     * path after sign-in.
     */
    private void onSyncResult(Intent intent) {
        DriveSyncUtils.startSync(this.syncViewModel, false, false);
    }

    private void showErrorSnackbar(int resID) {
        this.showSnackbarRes(resID, 0, null);
    }

    /**
     * Turns on auto backup only when both storage permissions are already held. Otherwise it
     * either shows a rationale dialog with request id 24 or requests the permissions directly, and
     * returns without enabling backup. A later grant handled in onRequestPermissionsResult case 15
     * enables it there.
     */
    public void checkStoragePermissionAndBackup() {

        if (!BackupUtils.hasWriteStoragePermission() || !BackupUtils.hasReadStoragePermission()) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Request id 24 is what onDialogPositive and onDialogCancelled match on. Both
                // request the permission, so dismissing the rationale still leads to the system
                // prompt.
                ConfirmDialog dialog = ConfirmDialog.newInstanceFromResources(
                        0,
                        R.string.get_write_external_storage_permission_rationale_backup,
                        android.R.string.yes,
                        0,
                        24);

                FragmentManager fragmentManager = getSupportFragmentManager();
                dialog.show(fragmentManager, "GENERIC_CONFIRM_DIALOG_FRAGMENT");

                return;

            } else {

                BackupUtils.requestStoragePermission(this);
                return;
            }
        }

        // Refreshes the notes list so it reflects backup being turned on.
        WeNoteOptions.setAutoBackup(true);
        this.refreshCurrentFragment();
    }

    //
    // API
    //

    public void dismissActionMode() {

        // Clears the field after finish so isActionModeShown reports false at once.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    public void dismissSnackbar() {

        // Clears the field so a second call is a no-op.
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    public boolean isActionModeShown() {
        return actionMode != null;
    }

    /**
     * Posts recreate with a 1 ms delay on the current thread's looper instead of calling it
     * directly, so it runs after the current callback, such as onResume or onActivityResult, has
     * returned.
     */
    public void recreateActivity() {
        new Handler().postDelayed(this::recreate, 1);
    }

    public void syncNow() {

        DriveSyncUtils.syncNow(syncViewModel);
    }

    /**
     * Restyles the app bar for a section: elevation, toolbar and status bar colours, the
     * light-status-bar flag, title, icon tints and switch-tab button, then toolbar action
     * visibility. Notes uses the primary colours and follows lightStatusBar. Archive and trash
     * always clear the light flag, so the status bar icons stay light on their own colours.
     */
    public void applyFragmentType(FragmentType type) {

        switch (type) {

            case Notes: {

                this.setAppBarElevation(false);

                toolbar.setBackgroundColor(colorPrimary);

                this.setStatusBarColor(colorPrimaryDark);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (lightStatusBar) {

                        // Get the current flags and OR with new flags for light status bar.
                        View decor = this.getWindow().getDecorView();
                        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {

                        // Get the current flags and clear the light status bar flag.
                        View decor = this.getWindow().getDecorView();
                        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                }

                toolbar.setTitleTextColor(noteToolbarForeground);
                Drawable drawable = toolbar.getOverflowIcon();
                // The overflow drawable is tinted in place with SRC_ATOP, so the three-dot icon
                // takes the foreground colour while keeping its shape.
                drawable.setColorFilter(noteToolbarForeground, PorterDuff.Mode.SRC_ATOP);

                // Tints the drawer toggle icon to match the title colour.
                drawerToggle.getDrawerArrowDrawable().setColor(noteToolbarForeground);

                this.setTitle(R.string.app_name);

                this.setSwitchTabVisibility(View.GONE);

                this.updateMenuItems(type);
                break;
            }

            case Archive: {

                this.setAppBarElevation(true);

                toolbar.setBackgroundColor(archiveToolbarColor);

                this.setStatusBarColor(archiveStatusBarColor);

                // Get the current flags and clear the light status bar flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    View decor = this.getWindow().getDecorView();
                    decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                toolbar.setTitleTextColor(toolbarForeground);
                Drawable drawable = toolbar.getOverflowIcon();
                drawable.setColorFilter(toolbarForeground, PorterDuff.Mode.SRC_ATOP);

                drawerToggle.getDrawerArrowDrawable().setColor(toolbarForeground);

                this.setTitle(R.string.nav_archive);

                this.setSwitchTabVisibility(View.GONE);

                this.updateMenuItems(type);
                break;
            }

            case Trash: {

                this.setAppBarElevation(true);

                toolbar.setBackgroundColor(trashToolbarColor);

                this.setStatusBarColor(trashStatusBarColor);

                // Get the current flags and clear the light status bar flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    View decor = this.getWindow().getDecorView();
                    decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                toolbar.setTitleTextColor(toolbarForeground);
                Drawable drawable = toolbar.getOverflowIcon();
                drawable.setColorFilter(toolbarForeground, PorterDuff.Mode.SRC_ATOP);

                drawerToggle.getDrawerArrowDrawable().setColor(toolbarForeground);

                this.setTitle(R.string.nav_trash);

                this.setSwitchTabVisibility(View.GONE);

                this.updateMenuItems(type);
                break;
            }

            // Any other type fails ObjectUtils.check.
            default:
                ObjectUtils.check(false);
        }
    }

    /**
     * Ignored unless the notes fragment is showing.
     */
    public void editNote(@NonNull Note note) {

        Fragment fragment = this.currentFragment();

        if (fragment instanceof TabbedNoteFragment) {
            ((TabbedNoteFragment) fragment).openNoteEditor(note);
        }
    }

    public void addNote(@NonNull PlainNote.Type type) {

        Fragment fragment = this.currentFragment();

        if (fragment instanceof TabbedNoteFragment) {
            ((TabbedNoteFragment) fragment).addNote(type);
        }
    }

    /**
     * Expects an action mode started through startActionMode to be active.
     */
    public void setActionModeTitle(@NonNull String title) {
        actionMode.setTitle(title);
    }

    /**
     * Anchors the snackbar to the content container with a long duration. An action button is
     * attached only when both a nonzero string id and a listener are given. The new snackbar
     * replaces the stored one, so dismissSnackbar closes only the latest.
     */
    public void showSnackbar(
            @NonNull String message,
            int buttonTextID,
            @Nullable View.OnClickListener listener) {

        Snackbar snackbar = Snackbar.make(
                findViewById(R.id.content),
                message,
                Snackbar.LENGTH_LONG);

        if (buttonTextID != 0 && listener != null) {
            snackbar.setActionTextColor(this.snackbarActionTextColor);
            snackbar.setAction(buttonTextID, listener);
        }

        snackbar.show();
        this.snackbar = snackbar;
    }

    public void setNoteFragmentFlag(boolean enable) {

        Fragment fragment = currentFragment();

        if (fragment instanceof TabbedNoteFragment) {

            TabbedNoteFragment ntf = (TabbedNoteFragment) fragment;
            ntf.setFlag(enable);
        }
    }

    // END API

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Clears any snackbar before switching sections so it does not stay over another list.
        this.dismissSnackbar();

        Fragment fragment = this.currentFragment();
        int itemID = item.getItemId();

        if (itemID == R.id.nav_notes) {

            // Reselecting the section already showing keeps the existing fragment and its state
            // instead of replacing it; the same check guards archive and trash below.
            if (!(fragment instanceof TabbedNoteFragment)) {

                TabbedNoteFragment tnf = TabbedNoteFragment.newInstance();

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content, tnf);
                transaction.commit();

                this.applyFragmentType(FragmentType.Notes);
            }

        } else if (itemID == R.id.nav_archive) {

            if (!(fragment instanceof ArchiveFragment)) {

                ArchiveFragment af = ArchiveFragment.newInstance();

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content, af);
                transaction.commit();

                this.applyFragmentType(FragmentType.Archive);
            }

        } else if (itemID == R.id.nav_trash) {

            if (!(fragment instanceof TrashFragment)) {

                TrashFragment tf = TrashFragment.newInstance();

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content, tf);
                transaction.commit();

                this.applyFragmentType(FragmentType.Trash);
            }

        } else if (itemID == R.id.nav_settings) {

            this.openSettings();

        } else if (itemID == R.id.nav_feedback) {

            this.showFeedbackDialog();

        } else if (itemID == R.id.nav_shop) {

            this.openShop();
        }

        // The drawer closes for every item, including settings, feedback and shop.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true lets NavigationView show the item as selected.
        return true;
    }

    /**
     * Starts the mode through the AppCompat delegate and keeps it, so that dismissActionMode,
     * setActionModeTitle and isActionModeShown act on it. The result may be null.
     */
    @Nullable
    public ActionMode startActionMode(@NonNull ActionMode.Callback callback) {

        actionMode = super.getDelegate().startSupportActionMode(callback);
        return actionMode;
    }

    /**
     * Notes shows every action except empty trash. Archive and trash hide both add actions, and
     * show sort, layout and search only when the matching fragment is attached and has notes.
     * Trash never shows search, but shows empty trash when it has notes. Nothing happens until
     * onCreateOptionsMenu has stored the items.
     */
    public void updateMenuItems(@NonNull FragmentType type) {

        switch (type) {

            case Notes: {

                // addNoteItem stands for all six items, since they are assigned together.
                if (addNoteItem != null) {

                    addNoteItem.setVisible(true);
                    addChecklistItem.setVisible(true);
                    sortItem.setVisible(true);
                    layoutItem.setVisible(true);
                    searchItem.setVisible(true);
                    emptyTrashItem.setVisible(false);
                }

                break;
            }

            case Archive: {

                if (addNoteItem != null) {

                    addNoteItem.setVisible(false);
                    addChecklistItem.setVisible(false);
                    emptyTrashItem.setVisible(false);

                    Fragment f = currentFragment();

                    if (f instanceof ArchiveFragment) {

                        ArchiveFragment af = (ArchiveFragment) f;

                        if (af.isEmpty()) {

                            sortItem.setVisible(false);
                            layoutItem.setVisible(false);
                            searchItem.setVisible(false);
                        } else {

                            sortItem.setVisible(true);
                            layoutItem.setVisible(true);
                            searchItem.setVisible(true);
                        }
                    } else {

                        // Archive is selected but its fragment is not yet attached, so the list
                        // actions stay hidden until the next menu refresh.
                        sortItem.setVisible(false);
                        layoutItem.setVisible(false);
                        searchItem.setVisible(false);
                    }
                }

                break;
            }

            case Trash: {

                if (addNoteItem != null) {

                    addNoteItem.setVisible(false);
                    addChecklistItem.setVisible(false);

                    Fragment f = currentFragment();

                    if (f instanceof TrashFragment) {

                        TrashFragment tf = (TrashFragment) f;

                        if (tf.isNoteListEmpty()) {

                            emptyTrashItem.setVisible(false);
                            sortItem.setVisible(false);
                            layoutItem.setVisible(false);
                            searchItem.setVisible(false);
                        } else {

                            emptyTrashItem.setVisible(true);
                            sortItem.setVisible(true);
                            layoutItem.setVisible(true);
                            searchItem.setVisible(false);
                        }

                    } else {

                        emptyTrashItem.setVisible(false);
                        sortItem.setVisible(false);
                        layoutItem.setVisible(false);
                        searchItem.setVisible(false);
                    }
                }

                break;
            }

            default:
                ObjectUtils.check(false);
        }
    }

    /**
     * Only the storage rationale (id 24) is handled; other ids are ignored.
     */
    @Override
    public void onDialogPositive(int requestID) {
        if (24 == requestID) {
            BackupUtils.requestStoragePermission(this);
        }
    }

    /**
     * Cancelling the rationale still requests the permission, the same as the positive button.
     */
    @Override
    public void onDialogCancelled(int requestID) {
        if (24 == requestID) {
            BackupUtils.requestStoragePermission(this);
        }
    }

    /**
     * Colours the status bar through the drawer layout, which draws the status bar background,
     * rather than through the window; the theme is chosen with a transparent status bar.
     */
    public void setStatusBarColor(@ColorInt int color) {

        drawerLayout.setStatusBarBackgroundColor(color);
    }

    public void setSwitchTabVisibility(int visibility) {

        switchTabButton.setVisibility(visibility);
    }

    /**
     * Dispatches on the request codes this activity starts: 3 for sign-in, 13 for settings, 17 for
     * the lock screen and 20 for authorization. Any other code goes to the superclass, which lets
     * fragments receive their own results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // Google Drive sign in.
            case 3: {

                if (resultCode == Activity.RESULT_OK) {

                    this.onBackupResult(data);

                } else {

                    this.onLoginFailed(data);
                }

                break;
            }

            // Returned from settings.
            case 13: {

                // Settings may change sort or display options, so whichever list is showing is
                // re-sorted or redrawn.
                Fragment f = this.currentFragment();

                if (f instanceof TabbedNoteFragment) {
                    ((TabbedNoteFragment) f).sortCurrentFragment();
                } else if (f instanceof ArchiveFragment) {
                    ((ArchiveFragment) f).refreshAdapter();
                } else if (f instanceof TrashFragment) {

                    TrashFragment trashFragment = (TrashFragment) f;
                    trashFragment.notifyAdapterChanged();
                }

                // Result code 5 from settings triggers a delayed recreate through
                // recreateActivity.
                if (resultCode == 5) {
                    this.recreateActivity();
                }

                // Locks at once when the lock was off before settings and is on now. Setting the
                // field first keeps a later return from settings from prompting again.
                if (!lockAfterSettings && WeNoteOptions.isLockWeNoteApp()) {

                    lockAfterSettings = true;
                    this.checkPasswordLock();
                }

                break;
            }

            // Returned from lock screen.
            case 17: {

                // Leaving the lock screen without unlocking closes this activity too.
                if (resultCode == RESULT_CANCELED) {
                    this.finish();
                }

                break;
            }

            // Google Drive authorization.
            case 20: {

                if (resultCode == Activity.RESULT_OK) {

                    this.onSyncResult(data);

                } else {

                    this.onSyncRequest(data);
                }

                break;
            }

            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Back first closes an open drawer; only a closed drawer lets the default back handling run.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {

            drawer.closeDrawer(GravityCompat.START);

        } else {

            super.onBackPressed();
        }
    }

    /**
     * The theme is set before super.onCreate and layout inflation, and the theme colours are read
     * only after, so both use the chosen style.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.applyTheme(this);
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_main);

        this.loadThemeAttributes();

        this.appBarLayout = findViewById(R.id.app_bar_layout);
        this.toolbar = findViewById(R.id.toolbar);
        // The switch-tab button sits inside the toolbar layout, so it is looked up from the
        // toolbar.
        this.switchTabButton = toolbar.findViewById(R.id.switch_tab_image_button);
        this.progressBar = findViewById(R.id.smooth_progress_bar);
        this.setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);
        // syncState aligns the toggle icon with the drawer's current open or closed state.
        drawerToggle.syncState();

        this.initNavigationView();
        this.setAppBarElevation(false);

        // ViewModelProviders returns the same instances across configuration changes, so after
        // each recreate the observers are registered again on the kept view models.
        syncViewModel = ViewModelProviders.of(this).get(SyncViewModel.class);
        billingViewModel = ViewModelProviders.of(this).get(BillingViewModel.class);
        this.observeViewModels();
        this.observeBilling();

        this.initSwitchTabButton();
        this.showSyncFailedSnackbar();

        // Only a fresh start installs the notes fragment and runs the rater, preference logging
        // and lock check. After recreation the fragment manager restores the previous fragment,
        // and only lockAfterSettings is read back.
        if (savedInstanceState == null) {

            FragmentManager fragmentManager = getSupportFragmentManager();

            TabbedNoteFragment tnf = TabbedNoteFragment.newInstance();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content, tnf);
            transaction.commit();

            AppRater.maybeShowRateDialog(this);
            this.logPreferences();
            this.checkPasswordLock();

        } else {

            lockAfterSettings = savedInstanceState.getBoolean(
                    "IS_LOCK_WENOTE_APP_BEFORE_SETTINGS_KEY");
        }
    }

    /**
     * Stores the six action items for updateMenuItems; onPrepareOptionsMenu sets their visibility
     * afterwards.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.main, menu);

        this.addNoteItem = menu.findItem(R.id.action_add_note);
        this.addChecklistItem = menu.findItem(R.id.action_add_checklist);
        this.sortItem = menu.findItem(R.id.action_sort);
        this.layoutItem = menu.findItem(R.id.action_layout);
        this.emptyTrashItem = menu.findItem(R.id.action_empty_trash);
        this.searchItem = menu.findItem(R.id.action_search);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int itemID = item.getItemId();

        // Add actions go to addNote, which only acts while the notes fragment is showing, and each
        // action is logged under the menu label.
        if (itemID == R.id.action_add_note) {

            this.addNote(PlainNote.Type.Text);

            ObjectUtils.logEvent(
                    "MainActivity",
                    "menu",
                    "action_add_note");

            return true;
        }

        if (itemID == R.id.action_add_checklist) {

            this.addNote(PlainNote.Type.Checklist);

            ObjectUtils.logEvent(
                    "MainActivity",
                    "menu",
                    "action_add_checklist");

            return true;
        }

        // Sort and layout go to whichever list fragment is showing, and each fragment type handles
        // them itself; the action is logged even when no fragment matches.
        Fragment f = this.currentFragment();

        if (itemID == R.id.action_sort) {

            if (f instanceof TabbedNoteFragment) {
                ((TabbedNoteFragment) f).sort();
            } else if (f instanceof ArchiveFragment) {
                ((ArchiveFragment) f).sort();
            } else if (f instanceof TrashFragment) {

                TrashFragment tf = (TrashFragment) f;
                tf.sort();
            }

            ObjectUtils.logEvent(
                    "MainActivity",
                    "menu",
                    "action_sort");

            return true;

        } else if (itemID == R.id.action_layout) {

            if (f instanceof TabbedNoteFragment) {
                ((TabbedNoteFragment) f).changeLayout();
            } else if (f instanceof ArchiveFragment) {
                ((ArchiveFragment) f).changeLayout();
            } else if (f instanceof TrashFragment) {

                TrashFragment tf = (TrashFragment) f;
                tf.changeLayout();
            }

            ObjectUtils.logEvent(
                    "MainActivity",
                    "menu",
                    "action_layout");

            return true;

        } else if (itemID == R.id.action_empty_trash) {

            if (f instanceof TrashFragment) {

                TrashFragment tf = (TrashFragment) f;
                tf.confirmDelete(null);
            }

            ObjectUtils.logEvent(
                    "MainActivity",
                    "menu",
                    "action_empty_trash");

            return true;

        } else if (itemID == R.id.action_search) {

            openSearch();

            ObjectUtils.logEvent(
                    "MainActivity",
                    "menu",
                    "action_search");

            return true;
        }

        // Unhandled items, including the drawer toggle's home button, fall through to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes action visibility each time the menu is prepared, for example after
     * invalidateOptionsMenu, using the checked drawer item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean result = super.onPrepareOptionsMenu(menu);
        this.updateMenuItems(this.currentFragmentType());
        return result;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        switch (requestCode) {

            // Storage permission for backup.
            case 15: {

                // An empty grantResults array means the request was interrupted, and it is treated
                // as not granted.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {

                    WeNoteOptions.setAutoBackup(true);
                    this.refreshCurrentFragment();

                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    // A denial where no rationale would be shown usually means the system will not
                    // prompt again, so the snackbar action opens the app settings screen instead.
                    String message = this.getString(R.string.grant_storage_permission_to_backup);

                    this.showSnackbar(
                            message,
                            R.string.permissions,
                            view -> ObjectUtils.openAppSettings(this));
                }

                break;
            }

            default:
                super.onRequestPermissionsResult(
                        requestCode,
                        permissions,
                        grantResults);
        }
    }

    /**
     * Catches a theme change made on another screen while this one was paused.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (isThemeChanged()) {
            this.recreateActivity();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back after recreation.
        outState.putBoolean("IS_LOCK_WENOTE_APP_BEFORE_SETTINGS_KEY", lockAfterSettings);
    }
}
