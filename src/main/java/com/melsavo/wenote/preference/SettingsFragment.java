/*
 * Drives the settings screen: it inflates the preference XML, binds each row by key in onCreate,
 * and routes row clicks to sign-in, sync, theme, lock, backup and link actions. Results come back
 * along several paths that must line up: startActivityForResult codes 2, 3 and 20 end in
 * onActivityResult, permission codes end in onRequestPermissionsResult, and dialogs that have this
 * fragment as their target call the listener interfaces it implements. Sync and password state
 * arrive through activity-scoped view models, whose observers toggle and lock rows. List values
 * are copied into WeNoteOptions by onSharedPreferenceChanged, which only listens between onResume
 * and onPause.
 */
package com.melsavo.wenote.preference;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ConfirmDialog;
import com.melsavo.wenote.RequestDialogListener;
import com.melsavo.wenote.Theme;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.attachment.AttachmentQuality;
import com.melsavo.wenote.attachment.AttachmentQualityDialogFragment;
import com.melsavo.wenote.attachment.AttachmentQualityListener;
import com.melsavo.wenote.attachment2.AttachmentUtils;
import com.melsavo.wenote.backup.BackupFragmentActivity;
import com.melsavo.wenote.backup.BackupUtils;
import com.melsavo.wenote.billing.BillingUtils;
import com.melsavo.wenote.billing.Feature;
import com.melsavo.wenote.billing.Shop;
import com.melsavo.wenote.calendar.FirstDayOfWeek;
import com.melsavo.wenote.font.FontType;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.PasswordViewModel;
import com.melsavo.wenote.password.ClearLockDialogFragment;
import com.melsavo.wenote.password.ClearLockListener;
import com.melsavo.wenote.password.InputPasswordDialogType;
import com.melsavo.wenote.password.PasswordListenerRegistry;
import com.melsavo.wenote.password.PasswordResultListener;
import com.melsavo.wenote.password.PasswordUtils;
import com.melsavo.wenote.password.SecretUnlockDialogFragment;
import com.melsavo.wenote.password.SecretUnlockListener;
import com.melsavo.wenote.password.SetupPasswordDialogFragment;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.repository.NoteRepository;
import com.melsavo.wenote.repository.PasswordRepository;
import com.melsavo.wenote.sync.DriveSyncUtils;
import com.melsavo.wenote.sync.SyncViewModel;
import com.melsavo.wenote.theme.ThemeDialogFragment;
import com.melsavo.wenote.theme.ThemeSelectionListener;
import com.melsavo.wenote.ui.CardDisplay;
import com.melsavo.wenote.ui.TextSize;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Dialogs reach these callbacks because this fragment is set as their target. The password result
 * is different: it arrives because the fragment is passed to PasswordUtils.showInputPasswordDialog
 * or attached through PasswordListenerRegistry.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback,
        SharedPreferences.OnSharedPreferenceChangeListener,
        LogOutListener,
        PasswordResultListener,
        ClearLockListener,
        SecretUnlockListener,
        AttachmentQualityListener,
        RequestDialogListener,
        ThemeSelectionListener {
    /**
     * These rows are looked up by key in onCreate and then used without null checks, so every key
     * must exist in R.xml.preferences.
     */
    private Preference googleDriveAccountPref;
    private SwitchPreferenceCompat autoSyncPref;
    private Preference tapToSyncPref;
    private Preference themePref;
    private ListPreference textSizePref;
    private ListPreference fontTypePref;
    private ListPreference cardDisplayPref;
    private ListPreference firstDayOfWeekPref;
    private Preference reminderSoundPref;
    private Preference setupLockPref;
    private Preference clearLockPref;
    private CheckBoxPreference lockWenoteAppPref;
    private CheckBoxPreference scrollCalendarPref;
    private Preference secretUnlockPref;
    private Preference attachmentQualityPref;
    private Preference backupPref;
    private SwitchPreferenceCompat autoBackupPref;
    private Preference rateAppPref;
    private Preference translationsPref;
    private Preference facebookPagePref;
    private Preference shareAppPref;
    private Preference trelloBoardPref;
    private Preference privacyPolicyPref;
    private Preference versionPref;

    /**
     * Counts quick taps on the version row. It climbs from 0 to 20, then is bumped to 21 to mark
     * the hidden feature as triggered.
     */
    private volatile int secretClickCount = 0;
    /**
     * Both view models come from the host activity's ViewModelProvider in onCreate, so they
     * outlive this fragment and are shared with anything else that uses the same activity scope.
     */
    private SyncViewModel syncViewModel;
    private PasswordViewModel secretNotesViewModel;

    /**
     * From Android O the sound is set in the notification channel settings opened by
     * launchReminderSoundSettings, so no summary is shown. Earlier releases show the title
     * returned by RingtonePreferenceDialog.getCurrentRingtoneTitle.
     */
    private void updateReminderSoundSummary() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.reminderSoundPref.setSummary((CharSequence) null);
        } else {
            this.reminderSoundPref.setSummary(RingtonePreferenceDialog.getCurrentRingtoneTitle());
        }
    }

    /**
     * The scroll option is hidden while the fullscreen calendar is on. onSharedPreferenceChanged
     * runs this again whenever FULLSCREEN_CALENDAR changes.
     */
    private void updateCalendarPrefs() {
        if (WeNoteOptions.isFullscreenCalendar()) {
            this.scrollCalendarPref.setVisible(false);
        } else {
            this.scrollCalendarPref.setVisible(true);
        }
    }

    /**
     * A timestamp of zero or less means no sync has happened yet, and the summary is cleared.
     * Otherwise the synced template is filled with a relative time. This runs again on every
     * sync-in-progress change and when _24_HOUR_CLOCK changes.
     */
    private void updateSyncedSummary() {
        long lastSyncTimestamp = WeNoteOptions.getLastSyncTimestamp();
        if (lastSyncTimestamp <= 0) {
            this.tapToSyncPref.setSummary((CharSequence) null);
        } else {
            final String relativeTime = ObjectUtils.formatRelativeTime(
                    lastSyncTimestamp,
                    true,
                    false,
                    false);
            final String syncedText = getString(R.string.synced_template, relativeTime);
            this.tapToSyncPref.setSummary(syncedText);
        }
    }

    private void updateThemeSummary() {
        final Theme theme = WeNoteOptions.INSTANCE.getTheme();
        this.themePref.setSummary(theme.stringResourceId);
    }

    /**
     * Reveals the secret unlock row after 20 taps, each within 1024 ms of the previous one. Every
     * tap schedules a reset, but only the timer of the latest tap still sees its own count and
     * zeroes it. Example: taps at 0, 500 and 900 ms give a count of 3; the timers posted at 0 and
     * 500 find 3 and do nothing, and the one posted at 900 zeroes it at 1924 ms. Always returns
     * true, so the click counts as handled.
     */
    private boolean onVersionClicked() {
        if (this.secretUnlockPref.isVisible()) {
            return true;
        }

        // At 21 the feature has already been triggered, so further taps are ignored. The reset
        // posted by the 20th tap compares against 20, so it cannot bring the count back down.
        if (this.secretClickCount >= 20) {
            return true;
        }

        ++this.secretClickCount;
        final int thisClickCount = this.secretClickCount;
        // Reset the counter when no further click arrives in time
        new Handler().postDelayed(
                () -> {
                    // A later tap has already raised the count past thisClickCount, so only the
                    // newest timer matches.
                    if (thisClickCount == this.secretClickCount) {
                        this.secretClickCount = 0;
                    }
                },
                1024);

        if (this.secretClickCount == 20) {
            // Moving past 20 stops more taps from starting a second query while the first is still
            // pending.
            ++this.secretClickCount;

            // The row only appears if at least one locked note exists. With none, the taps are
            // used up with no visible effect.
            ObjectUtils.observeOnce(
                    NoteRepository.INSTANCE.countLockedNotesLive(),
                    this,
                    count -> {
                        if (count <= 0) {
                            return;
                        }

                        this.secretUnlockPref.setVisible(true);
                        ObjectUtils.logEvent("PreferenceFragment", "versionPreferenceSecretClick", null);
                        ObjectUtils.showLongToast(R.string.activate_secret_unlock_note_feature);
                    });
        }

        return true;
    }

    /**
     * The target fragment must be set before showing, because PreferenceDialogFragmentCompat finds
     * its preference through the target fragment. The tag is the one the preference library uses
     * for its own dialogs.
     */
    private void showDialog(PreferenceDialogFragmentCompat dialog) {
        dialog.setTargetFragment(this, 0);
        dialog.show(this.getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
    }

    /**
     * Unchecks auto sync so the switch does not stay on without a signed-in account.
     */
    private void onSignInFailed(Intent intent) {
        this.autoSyncPref.setChecked(false);
        this.getSettingsActivity().showSnackbarResId(R.string.unable_log_in_to_google_drive);
    }

    private void onSignInSucceeded(Intent intent) {
        updateGoogleAccountSummary();
    }

    /**
     * A null password means no lock exists, so setup starts directly. With a password, the user
     * must first enter it. That dialog reports back with use case 11 to onPasswordEntered, which
     * calls this method again with null to open setup for the new password.
     */
    private void showPasswordDialog(Password password) {
        if (password == null) {
            SetupPasswordDialogFragment dialogFragment = SetupPasswordDialogFragment.newInstance(null);
            dialogFragment.show(this.getFragmentManager(), "SETUP_PASSWORD_DIALOG_FRAGMENT");
            ObjectUtils.trackScreen(this.getActivity(), "SetupPasswordDialogFragment");
        } else {
            PasswordUtils.showInputPasswordDialog(password,
                    InputPasswordDialogType.ChangePassword,
                    null,
                    this,
                    11,
                    this.getActivity());
        }
    }

    /**
     * Uses request code 3, so a successful result in onActivityResult checks auto sync and always
     * starts a sync.
     */
    private void launchSyncSignIn(Intent intent) {
        startActivityForResult(DriveSyncUtils.getGoogleSignInClient().getSignInIntent(), 3);
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Called for request code 20 when the returned screen finished with RESULT_OK. The intent is
     * not read.
     */
    private void startAutomaticSync(Intent intent) {
        DriveSyncUtils.silentSignInThenSyncAsync(this.syncViewModel, false, false);
    }

    /**
     * Both the backup directory and its root path must be usable before BackupFragmentActivity
     * opens. Either failure only shows a toast.
     */
    private void startBackup() {
        if (!BackupUtils.isBackupDirectoryAvailable()) {
            ObjectUtils.showShortToast(R.string.backup_failed);
        } else {
            if (!ObjectUtils.ensureDirectoryPath(BackupUtils.getBackupRootPath())) {
                ObjectUtils.showShortToast(R.string.backup_failed);
            } else {
                Intent intent = new Intent(this.getContext(), BackupFragmentActivity.class);
                this.startActivity(intent);
            }
        }
    }

    private void showAttachmentQualityDialog() {
        AttachmentQualityDialogFragment fragment = AttachmentQualityDialogFragment.newInstance();
        fragment.setTargetFragment(this, 0);
        fragment.show(this.getFragmentManager(), "ATTACHMENT_QUALITY_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(this.getActivity(), "AttachmentQualityDialogFragment");
    }

    /**
     * Below Jelly Bean the storage permissions are not checked. Otherwise both read and write must
     * be held. If the system says a rationale should be shown, a confirm dialog with request code
     * 23 appears first; either answer leads through onDialogPositive or onDialogCancelled to
     * requestStoragePermission, whose code 16 result starts the backup.
     */
    private void onBackupClick() {
        // Request permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.startBackup();
        } else {
            if (BackupUtils.hasWriteStoragePermission() && BackupUtils.hasReadStoragePermission()) {
                this.startBackup();
            } else {
                if (this.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ConfirmDialog confirmDialog = ConfirmDialog.newInstanceFromResources(
                            0,
                            R.string.get_write_external_storage_permission_rationale_backup,
                            android.R.string.yes,
                            0,
                            23);
                    confirmDialog.setTargetFragment(this, 0);
                    confirmDialog.show(this.getFragmentManager(), "GENERIC_CONFIRM_DIALOG_FRAGMENT");
                } else {
                    this.requestStoragePermission();
                }
            }
        }
    }

    /**
     * Reads the locked-note count once. With no locked notes the password is cleared right away.
     * With some, a dialog shows the count, and only its confirmation, arriving in onConfirm2,
     * clears the password.
     */
    private void onClearPasswordClick() {
        ObjectUtils.observeOnce(
                NoteRepository.INSTANCE.countLockedNotesLive(),
                this,
                count -> {
                    if (count <= 0) {
                        PasswordRepository.INSTANCE.clearAll();
                        ObjectUtils.logEvent("PreferenceFragment", "clearPassword", null);
                        return;
                    }

                    ClearLockDialogFragment clearLockDialogFragment =
                            ClearLockDialogFragment.newInstance(count);
                    clearLockDialogFragment.setTargetFragment(this, 0);
                    clearLockDialogFragment.show(this.getFragmentManager(), "CONFIRM_CLEAR_PASSWORD_DIALOG_FRAGMENT");
                    ObjectUtils.trackScreen(this.getActivity(), "ConfirmClearPasswordDialogFragment");
                });
    }

    /**
     * Assumes the host is a PreferenceFragmentActivity; any other host makes this cast throw.
     */
    private PreferenceFragmentActivity getSettingsActivity() {
        return (PreferenceFragmentActivity) this.getActivity();
    }

    /**
     * If an account is already signed in, the row offers log-out through a dialog that calls
     * logOut. Otherwise sign-in uses request code 2, which syncs afterwards only when no sync has
     * happened before.
     */
    private void signIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.getContext());
        if (account != null) {
            LogOutDialog logOutDialog = LogOutDialog.newInstance(account.getDisplayName());
            logOutDialog.setTargetFragment(this, 0);
            logOutDialog.show(this.getFragmentManager(), "PREFERENCE_CONFIRM_LOG_OUT_DIALOG_FRAGMENT");
            ObjectUtils.trackScreen(this.getActivity(), "PreferenceConfirmLogOutDialogFragment");

        } else {
            startActivityForResult(DriveSyncUtils.getGoogleSignInClient().getSignInIntent(), 2);
        }
    }

    /**
     * Sets the list row to the enum name held in WeNoteOptions. It is called from onCreate before
     * onResume registers the change listener, so the write does not loop back into
     * onSharedPreferenceChanged.
     */
    private void updateCardDisplaySummary() {
        this.cardDisplayPref.setValue(WeNoteOptions.INSTANCE.getCardDisplay().name());
    }

    private void updateFirstDayOfWeekSummary() {
        this.firstDayOfWeekPref.setValue(WeNoteOptions.INSTANCE.getFirstDayOfWeek().name());
    }

    /**
     * Runs when the auto backup switch changes; turning it off needs nothing. Turning it on checks
     * both storage permissions and then the backup directory, and unchecks the switch if the
     * directory fails. Without permissions it shows a rationale dialog with code 24, or asks
     * through BackupUtils directly.
     */
    private void onAutoBackupChanged(boolean newValue) {
        // Request permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }

        if (!newValue) {
            // NOP
        } else {
            if (BackupUtils.hasWriteStoragePermission() && BackupUtils.hasReadStoragePermission()) {
                if (!BackupUtils.isBackupDirectoryAvailable()) {
                    ObjectUtils.showShortToast(R.string.backup_failed);
                    this.autoBackupPref.setChecked(false);
                } else {
                    if (!ObjectUtils.ensureDirectoryPath(BackupUtils.getBackupRootPath())) {
                        ObjectUtils.showShortToast(R.string.backup_failed);
                        this.autoBackupPref.setChecked(false);
                    }
                }
            } else {
                if (this.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ConfirmDialog confirmDialog = ConfirmDialog.newInstanceFromResources(
                            0,
                            R.string.get_write_external_storage_permission_rationale_backup,
                            android.R.string.yes,
                            0,
                            24);
                    confirmDialog.setTargetFragment(this, 0);
                    confirmDialog.show(this.getFragmentManager(), "GENERIC_CONFIRM_DIALOG_FRAGMENT");
                } else {
                    BackupUtils.requestStoragePermission(this);
                }
            }
        }
    }

    private void updateFontTypeSummary() {
        this.fontTypePref.setValue(WeNoteOptions.INSTANCE.getFontType().name());
    }

    /**
     * Turning auto sync on without an account starts sign-in with code 2. A failed or cancelled
     * sign-in unchecks the switch again in onSignInFailed.
     */
    private void onAutoSyncChanged(boolean newValue) {
        if (!newValue) {
            // NOP
        } else {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.getContext());
            if (account == null) {
                signIn();
            }
        }
    }

    /**
     * Old observers are removed first, so calling this more than once leaves one observer per
     * LiveData. While the visible flag is true, the sync, lock and backup rows are locked. Every
     * false value unlocks them and shows the success snackbar.
     */
    private void observeSecretLock() {
        this.secretNotesViewModel.getVisible().removeObservers(this);
        this.secretNotesViewModel.getVisible().observe(
                this,
                visible -> {
                    this.setLockedUi(visible);
                    if (!visible) {
                        this.getSettingsActivity().showSnackbarResId(R.string.secret_unlock_notes_success);
                    }
                });

        this.secretNotesViewModel.getPassword().removeObservers(this);
        // setupLockPref.setEnabled(false) in onCreate() is reversed only here, so the setup-lock row stays in its
        // startup state until the password LiveData first emits.
        this.secretNotesViewModel.getPassword().observe(
                this,
                password -> {
                    this.setupLockPref.setEnabled(true);
                    // A stored password shows its type as the summary and reveals the clear and
                    // app-lock rows. With no password, app lock is also unchecked before it is
                    // hidden, so it cannot stay on without a password.
                    if (password != null) {
                        this.setupLockPref.setSummary(password.getType().stringResourceId);
                        this.clearLockPref.setVisible(true);
                        this.lockWenoteAppPref.setVisible(true);
                    } else {
                        this.setupLockPref.setSummary((CharSequence) null);
                        this.clearLockPref.setVisible(false);
                        this.lockWenoteAppPref.setChecked(false);
                        this.lockWenoteAppPref.setVisible(false);
                    }
                });
    }

    /**
     * Called from both the sync-progress and secret-unlock observers. The last value delivered
     * decides the state of these rows and of the activity's progress indicator.
     */
    private void setLockedUi(boolean value) {
        if (value) {
            this.getSettingsActivity().setProgressVisible(true);
            this.autoSyncPref.setEnabled(false);
            this.googleDriveAccountPref.setEnabled(false);
            this.tapToSyncPref.setEnabled(false);
            this.setupLockPref.setEnabled(false);
            this.clearLockPref.setEnabled(false);
            this.secretUnlockPref.setEnabled(false);
            this.backupPref.setEnabled(false);
        } else {
            this.getSettingsActivity().setProgressVisible(false);
            this.autoSyncPref.setEnabled(true);
            this.googleDriveAccountPref.setEnabled(true);
            this.tapToSyncPref.setEnabled(true);
            this.setupLockPref.setEnabled(true);
            this.clearLockPref.setEnabled(true);
            this.secretUnlockPref.setEnabled(true);
            this.backupPref.setEnabled(true);
        }
    }

    /**
     * Observes four view-model streams. Progress locks the rows and refreshes the synced time;
     * status messages become snackbars; a sign-in request starts sign-in with code 3; and an
     * account event starts the intent it carries with code 20. Old observers are removed first so
     * that repeated calls do not stack them.
     */
    private void observeSync() {
        this.syncViewModel.getSyncInProgress().removeObservers(this);
        this.syncViewModel.getSyncInProgress().observe(
                this,
                value -> {
                    this.setLockedUi(value);
                    this.updateSyncedSummary();
                });

        this.syncViewModel.getStatusMessage().removeObservers(this);
        this.syncViewModel.getStatusMessage().observe(
                this,
                message -> {
                    this.getSettingsActivity().showSnackbar(message);
                });

        this.syncViewModel.getSignInRequired().removeObservers(this);
        this.syncViewModel.getSignInRequired().observe(
                this,
                required -> {
                    startActivityForResult(DriveSyncUtils.getGoogleSignInClient().getSignInIntent(), 3);
                });

        this.syncViewModel.getAccount().removeObservers(this);
        this.syncViewModel.getAccount().observe(
                this,
                account -> {
                    // Code 20 returns to onActivityResult. RESULT_OK restarts sync silently;
                    // anything else falls back to a full sign-in with code 3.
                    this.startActivityForResult(account.getIntent(), 20);
                });
    }

    private void updateTextSizeSummary() {
        this.textSizePref.setValue(WeNoteOptions.INSTANCE.getTextSize().name());
    }

    /**
     * Asks for both storage permissions under code 16. onRequestPermissionsResult then starts a
     * backup and checks auto backup if the first result, which is for write as listed here, was
     * granted.
     */
    private void requestStoragePermission() {
        requestPermissions(
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                16);
    }

    /**
     * On Android O and later the system channel settings open for the channel that ReminderUtils
     * creates. If no activity handles that screen, the error is logged instead of crashing.
     * Earlier releases show the in-app ringtone picker dialog.
     */
    private void launchReminderSoundSettings(Preference preference) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.getContext().getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, ReminderUtils.createDefaultNotificationChannel());

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException error) {
                Log.e("PreferenceFragment", "", error);
                ObjectUtils.logEvent(
                        "showReminderSoundListPreferenceDialogFragmentCompat",
                        "fatal",
                        error.getMessage());
            }
        } else {
            this.showDialog(RingtonePreferenceDialog.newInstance(preference.getKey()));
        }
    }

    /**
     * The row is hidden as soon as the count arrives. When locked notes exist, a dialog shows the
     * count, and its confirmation arrives in onConfirm.
     */
    private void onSecretUnlockClick() {
        ObjectUtils.observeOnce(
                NoteRepository.INSTANCE.countLockedNotesLive(),
                this,
                count -> {
                    this.secretUnlockPref.setVisible(false);

                    if (count <= 0) {
                        return;
                    }

                    SecretUnlockDialogFragment secretUnlockNotesDialogFragment =
                            SecretUnlockDialogFragment.newInstance(count);
                    secretUnlockNotesDialogFragment.setTargetFragment(this, 0);
                    secretUnlockNotesDialogFragment.show(this.getFragmentManager(), "CONFIRM_SECRET_UNLOCK_NOTES_DIALOG_FRAGMENT");
                    ObjectUtils.trackScreen(this.getActivity(), "ConfirmSecretUnlockNotesDialogFragment");
                });
    }

    /**
     * Reads the current password once, so later password changes do not reopen the dialog.
     */
    private void onSetupLockClick() {
        ObjectUtils.observeOnce(
                this.secretNotesViewModel.getPassword(),
                this,
                password -> this.showPasswordDialog(password));
    }

    private void showShopDialog() {
        BillingUtils.showShopDialog(this.getFragmentManager(), Shop.Theme);
        ObjectUtils.trackScreen(this.getActivity(), "ShopDialogFragment");
    }

    private void syncNow() {
        DriveSyncUtils.silentSignInThenSyncAsync(this.syncViewModel, true, true);
    }

    /**
     * Finds the position of the first theme in the same family as the current one. If none
     * matches, the index ends up equal to the list size; for example, three themes with no match
     * give 3.
     */
    private void showThemeDialog() {
        ArrayList<Theme> themes = new ArrayList<>(Arrays.asList(Theme.getValuesForArrayAdapter()));
        int themeIndex = 0;
        for (Theme t : themes) {
            if (t.isSameFamily(WeNoteOptions.INSTANCE.getTheme())) {
                break;
            }
            ++themeIndex;
        }
        ThemeDialogFragment fragment = ThemeDialogFragment.newInstance(themes, themeIndex);
        fragment.setTargetFragment(this, 0);
        fragment.show(this.getFragmentManager(), "THEME_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(this.getActivity(), "ThemeDialogFragment");
    }

    private void updateAttachmentQualitySummary() {
        final AttachmentQuality attachmentQuality =
                WeNoteOptions.INSTANCE.getAttachmentQuality();
        this.attachmentQualityPref.setSummary(attachmentQuality.stringResourceId);
    }

    /**
     * Auto backup cannot stay checked without both storage permissions, for example after they
     * were revoked in system settings.
     */
    private void updateAutoBackupPref() {
        if (!BackupUtils.hasReadStoragePermission() || !BackupUtils.hasWriteStoragePermission()) {
            this.autoBackupPref.setChecked(false);
        }
    }

    /**
     * Auto sync is unchecked when no Google account is signed in.
     */
    private void updateGoogleAccountState() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.getContext());
        if (account == null) {
            this.autoSyncPref.setChecked(false);
        }
    }

    private void updateGoogleAccountSummary() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.getContext());
        if (account != null) {
            this.googleDriveAccountPref.setSummary(account.getDisplayName());
        } else {
            this.googleDriveAccountPref.setSummary(R.string.preference_not_log_in);
        }
    }

    /**
     * Confirmation from the clear-lock dialog opened in onClearPasswordClick. It clears the same
     * data as the no-locked-notes path there.
     */
    @Override
    public void onConfirm2() {
        PasswordRepository.INSTANCE.clearAll();
        ObjectUtils.logEvent("PreferenceFragment", "clearPassword", null);
    }

    /**
     * Unregisters the listener registered in onResume; the two must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        // Because the listener is registered only while resumed, preference writes made in
        // onCreate never reach onSharedPreferenceChanged.
        super.onResume();
        this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        ObjectUtils.trackScreen(this.getActivity(), "PreferenceFragment");
    }

    @Override
    public void logOut() {
        // Sign-out finishes asynchronously. The summary and the auto sync switch update only in
        // the completion callback, which is bound to the activity.
        DriveSyncUtils.getGoogleSignInClient().signOut().addOnCompleteListener(
                this.getActivity(), (com.google.android.gms.tasks.OnCompleteListener<Void>) task -> {
                    this.updateGoogleAccountSummary();
                    this.autoSyncPref.setChecked(false);
                });
    }

    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 2 and 3 both come from Google sign-in and check auto sync on success. Code 2 syncs
        // only if the last sync timestamp shows none has happened, while code 3 always syncs. Code
        // 20 comes from the account intent in observeSync. Any other code goes to the superclass.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    this.onSignInSucceeded(data);
                    this.autoSyncPref.setChecked(true);
                    if (WeNoteOptions.getLastSyncTimestamp() <= 0) {
                        DriveSyncUtils.silentSignInThenSyncAsync(this.syncViewModel, false, true);
                    }
                } else {
                    this.onSignInFailed(data);
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    this.onSignInSucceeded(data);
                    this.autoSyncPref.setChecked(true);
                    DriveSyncUtils.silentSignInThenSyncAsync(this.syncViewModel, false, true);
                } else {
                    this.onSignInFailed(data);
                }
                break;
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    this.startAutomaticSync(data);
                } else {
                    this.launchSyncSignIn(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPasswordEntered(int useCase, Note note) {
        // Only use case 11 is issued from this fragment; any other value fails ObjectUtils.check.
        if (useCase == 11) {
            this.showPasswordDialog(null);
        } else {
            ObjectUtils.check(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles codes 15 and 16 only, and the first grant result decides. For 16 it starts a
        // backup and checks auto backup. For 15 it checks the backup directory and unchecks auto
        // backup if the directory is unusable.
        if (15 != requestCode && 16 != requestCode) {
            return;
        }

        if ((grantResults.length > 0) &&
                (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (16 == requestCode) {
                this.startBackup();
                this.autoBackupPref.setChecked(true);
            } else {
                ObjectUtils.check(15 == requestCode);
                if (!BackupUtils.isBackupDirectoryAvailable()) {
                    ObjectUtils.showShortToast(R.string.backup_failed);
                    this.autoBackupPref.setChecked(false);
                } else {
                    if (!ObjectUtils.ensureDirectoryPath(BackupUtils.getBackupRootPath())) {
                        ObjectUtils.showShortToast(R.string.backup_failed);
                        this.autoBackupPref.setChecked(false);
                    }
                }
            }
        } else {
            // When the system says no rationale is needed after a denial, the snackbar offers a
            // button that opens the app's system settings. Hosts that are not a
            // PreferenceFragmentActivity get a toast instead.
            if (!this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Activity activity = this.getActivity();
                if (activity instanceof PreferenceFragmentActivity) {
                    ((PreferenceFragmentActivity) activity).showSnackbarWithAction(
                            this.getString(R.string.grant_storage_permission_to_backup),
                            R.string.permissions,
                            v -> ObjectUtils.openAppSettings(activity));
                } else {
                    ObjectUtils.showShortToast(R.string.backup_failed_because_no_external_storage_permission);
                }
            }

            // A denied code 15 request unchecks auto backup; a denied code 16 request leaves the
            // switch as it was.
            if (15 == requestCode) {
                this.autoBackupPref.setChecked(false);
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onThemeChosen(Theme theme) {
        // Premium themes need the Theme feature unlocked; otherwise the shop opens and nothing is
        // saved.
        if (theme.premium && !BillingUtils.isFeatureUnlocked(Feature.Theme)) {
            this.showShopDialog();
            return;
        }

        final Theme oldTheme = WeNoteOptions.INSTANCE.getTheme();
        WeNoteOptions.INSTANCE.setTheme(theme);
        this.updateThemeSummary();

        // The activity is recreated only when the chosen theme differs from the stored one.
        if (theme != oldTheme) {
            this.getActivity().recreate();
        }
    }

    @Override
    public void onAttachmentQualitySelected(AttachmentQuality quality) {
        WeNoteOptions.INSTANCE.setAttachmentQuality(quality);
        this.updateAttachmentQualitySummary();
    }

    @Override
    public boolean onPreferenceDisplayDialog(PreferenceFragmentCompat caller, Preference preference) {
        final String key = preference.getKey();
        // Only the reminder sound row is handled here. Returning false for other keys lets the
        // preference library show its default dialog.
        if ("REMINDER_SOUND".equals(key)) {
            this.launchReminderSoundSettings(preference);
            return true;
        }

        return false;
    }

    @Override
    public void onDialogPositive(int requestCode) {
        // Code 23 comes from onBackupClick and asks through this fragment with code 16. Code 24
        // comes from onAutoBackupChanged and asks through BackupUtils.
        if (23 == requestCode) {
            this.requestStoragePermission();
        } else if (24 == requestCode) {
            BackupUtils.requestStoragePermission(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. Rows are looked up first because every later step uses them. List
        // values are written before onResume registers the listener. Password-dependent rows start
        // disabled or hidden. The view models must exist before observeSync and observeSecretLock
        // attach to them.
        super.onCreate(savedInstanceState);

        PreferenceGroup preferenceGroup = this.getPreferenceScreen();
        this.autoSyncPref = preferenceGroup.findPreference("AUTO_SYNC_TO_GOOGLE_DRIVE");
        this.googleDriveAccountPref = preferenceGroup.findPreference("_GOOGLE_DRIVE_ACCOUNT");
        this.tapToSyncPref = preferenceGroup.findPreference("_TAP_TO_SYNC");
        this.themePref = preferenceGroup.findPreference("_THEME");
        this.textSizePref = preferenceGroup.findPreference("_TEXT_SIZE");
        this.fontTypePref = preferenceGroup.findPreference("_FONT_TYPE");
        this.cardDisplayPref = preferenceGroup.findPreference("_CARD_DISPLAY");
        this.firstDayOfWeekPref = preferenceGroup.findPreference("_FIRST_DAY_OF_WEEK");
        this.reminderSoundPref = preferenceGroup.findPreference("REMINDER_SOUND");
        this.setupLockPref = preferenceGroup.findPreference("_SETUP_LOCK");
        this.clearLockPref = preferenceGroup.findPreference("_CLEAR_LOCK");
        this.lockWenoteAppPref = preferenceGroup.findPreference("LOCK_WENOTE_APP");
        this.scrollCalendarPref = preferenceGroup.findPreference("SCROLL_CALENDAR_TO_VIEW_REMINDERS");
        this.secretUnlockPref = preferenceGroup.findPreference("_SECRET_UNLOCK_NOTES");
        this.attachmentQualityPref = preferenceGroup.findPreference("_ATTACHMENT_QUALITY");
        this.backupPref = preferenceGroup.findPreference("_BACKUP");
        this.autoBackupPref = preferenceGroup.findPreference("AUTO_BACKUP");
        this.rateAppPref = preferenceGroup.findPreference("_RATE_APP");
        this.translationsPref = preferenceGroup.findPreference("_TRANSLATIONS");
        this.facebookPagePref = preferenceGroup.findPreference("_FACEBOOK_PAGE");
        this.shareAppPref = preferenceGroup.findPreference("_SHARE_APP");
        this.trelloBoardPref = preferenceGroup.findPreference("_TRELLO_BOARD");
        this.privacyPolicyPref = preferenceGroup.findPreference("_PRIVACY_POLICY");
        this.versionPref = preferenceGroup.findPreference("_VERSION");

        this.updateTextSizeSummary();
        this.updateFontTypeSummary();
        this.updateCardDisplaySummary();
        this.updateFirstDayOfWeekSummary();

        this.googleDriveAccountPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> {
            this.signIn();
            return true;
        });
        this.tapToSyncPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> {
            this.syncNow();
            return true;
        });
        this.themePref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> {
            this.showThemeDialog();
            return true;
        });
        this.setupLockPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> {
            this.onSetupLockClick();
            return true;
        });
        this.clearLockPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> {
            this.onClearPasswordClick();
            return true;
        });
        this.attachmentQualityPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> {
            this.showAttachmentQualityDialog();
            return true;
        });
        this.secretUnlockPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> {
            this.onSecretUnlockClick();
            return true;
        });
        this.backupPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> {
            this.onBackupClick();
            return true;
        });
        this.rateAppPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> {
            ObjectUtils.openPlayStore(this.getActivity());
            ObjectUtils.logEvent("PreferenceFragment", "launch", "rate_app");
            return true;
        });
        this.translationsPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> {
            ObjectUtils.openTranslations(this.getActivity());
            ObjectUtils.logEvent("PreferenceFragment", "launch", "translations");
            return true;
        });
        this.facebookPagePref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> {
            ObjectUtils.launchFacebookPage(this.getActivity());
            ObjectUtils.logEvent("PreferenceFragment", "launch", "facebook");
            return true;
        });
        this.shareAppPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> {
            AttachmentUtils.shareApp(this.getContext());
            ObjectUtils.logEvent("PreferenceFragment", "share_app", null);
            return true;
        });
        this.trelloBoardPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> {
            ObjectUtils.openTrelloBoard(this.getActivity());
            ObjectUtils.logEvent("PreferenceFragment", "launch", "trello_board");
            return true;
        });
        this.privacyPolicyPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> {
            ObjectUtils.openPrivacyPolicy(this.getActivity());
            ObjectUtils.logEvent("PreferenceFragment", "launch", "privacy_policy");
            return true;
        });
        this.versionPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> this.onVersionClicked());

        this.versionPref.setSummary("1.59");

        this.updateGoogleAccountSummary();
        this.updateGoogleAccountState();
        this.updateSyncedSummary();
        this.updateThemeSummary();
        this.updateReminderSoundSummary();
        this.updateAttachmentQualitySummary();
        this.updateAutoBackupPref();
        this.updateCalendarPrefs();

        this.setupLockPref.setEnabled(false);
        // Clear lock stays hidden until a password is observed, and secret unlock stays hidden
        // until the version taps reveal it.
        this.clearLockPref.setVisible(false);
        this.secretUnlockPref.setVisible(false);

        // Activity scope lets these instances survive recreation of this fragment and be shared
        // with the host.
        this.syncViewModel = ViewModelProviders.of(this.getActivity()).get(SyncViewModel.class);
        this.secretNotesViewModel = ViewModelProviders.of(this.getActivity()).get(PasswordViewModel.class);

        this.observeSync();
        this.observeSecretLock();
    }

    @Override
    public void onDialogCancelled(int requestCode) {
        // Cancelling the rationale dialog still asks for the permission, the same as confirming
        // it.
        if (23 == requestCode) {
            this.requestStoragePermission();
        } else if (24 == requestCode) {
            BackupUtils.requestStoragePermission(this);
        }
    }

    @Override
    public void onDismissedWithoutSuccess() {
        // Attaches this fragment to PasswordListenerRegistry again after a password dialog closes
        // without success.
        PasswordListenerRegistry.attachListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // AUTO_SYNC_TO_GOOGLE_DRIVE is tested on its own, outside the else-if chain below.
        if ("AUTO_SYNC_TO_GOOGLE_DRIVE".equals(key)) {
            this.onAutoSyncChanged(sharedPreferences.getBoolean("AUTO_SYNC_TO_GOOGLE_DRIVE", false));
        }

        if ("AUTO_BACKUP".equals(key)) {
            this.onAutoBackupChanged(sharedPreferences.getBoolean("AUTO_BACKUP", false));
        } else if ("FULLSCREEN_CALENDAR".equals(key)) {
            this.updateCalendarPrefs();
            this.getActivity().setResult(5);
        } else if ("SCROLL_CALENDAR_TO_VIEW_REMINDERS".equals(key)) {
            this.getActivity().setResult(5);
        } else if ("_TEXT_SIZE".equals(key)) {
            // valueOf throws IllegalArgumentException if the list value is not an exact TextSize
            // constant name, so the list entry values must match the enum.
            final TextSize textSize = TextSize.valueOf(this.textSizePref.getValue());
            final TextSize oldTextSize = WeNoteOptions.INSTANCE.getTextSize();

            WeNoteOptions.INSTANCE.setTextSize(textSize);

            if (textSize != oldTextSize) {
                this.getActivity().setResult(5);
            }
        } else if ("_FONT_TYPE".equals(key)) {
            final FontType fontType = FontType.valueOf(this.fontTypePref.getValue());
            final FontType oldFontType = WeNoteOptions.INSTANCE.getFontType();

            WeNoteOptions.INSTANCE.setFontType(fontType);

            if (fontType != oldFontType) {
                this.getActivity().setResult(5);
            }
        } else if ("_CARD_DISPLAY".equals(key)) {
            final CardDisplay cardDisplay = CardDisplay.valueOf(this.cardDisplayPref.getValue());
            final CardDisplay oldCardDisplay = WeNoteOptions.INSTANCE.getCardDisplay();

            WeNoteOptions.INSTANCE.setCardDisplay(cardDisplay);

            if (cardDisplay != oldCardDisplay) {
                this.getActivity().setResult(5);
            }
        } else if ("_FIRST_DAY_OF_WEEK".equals(key)) {
            final FirstDayOfWeek firstDayOfWeek = FirstDayOfWeek.valueOf(this.firstDayOfWeekPref.getValue());
            WeNoteOptions.INSTANCE.setFirstDayOfWeek(firstDayOfWeek);
        } else if ("_24_HOUR_CLOCK".equals(key)) {
            this.updateSyncedSummary();
        }
    }

    @Override
    public void onConfirm() {
        // Confirmation from the secret unlock dialog. It hides the row again and hands the
        // password view model to PasswordUtils.reencryptAllNotes.
        this.secretUnlockPref.setVisible(false);
        PasswordUtils.reencryptAllNotes(this.secretNotesViewModel);
        ObjectUtils.logEvent("PreferenceFragment", "onConfirmSecretUnlockNotes", null);
    }
}
