/*
 * A dialog for a ListPreference that chooses the reminder sound. Before super.onCreate it fills
 * the preference's entries: bundled raw-resource sounds come first, then system notification
 * sounds sorted by title. The index of the chosen entry, kept in selectedIndex and saved across
 * recreation, preselects the single-choice list. On OK the chosen URI string is validated, offered
 * to the change listener and stored, and the summary is refreshed through getCurrentRingtoneTitle,
 * which maps the stored sound back to a title.
 */
package com.melsavo.wenote.preference;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.reminder.ReminderUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class RingtonePreferenceDialog extends PreferenceDialogFragmentCompat {

    /**
     * When non-null it is stopped whenever the dialog closes, whether the user pressed OK or
     * cancel.
     */
    Ringtone ringtone;
    /**
     * Index into the preference's entries and entry values; it falls back to 0, the first bundled
     * sound, when the stored value is not found.
     */
    int selectedIndex;

    public static Uri getRawResourceUri(Context context, String rawResourceName) {
        if (ObjectUtils.isBlank(rawResourceName)) {
            return  null;
        }

        int rawResourceId = context.getResources().getIdentifier(
                rawResourceName, "raw", context.getPackageName());
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + rawResourceId);
    }

    public static String getCurrentRingtoneTitle() {
        ContextWrapper context = WeNoteApplication.getInstance();

        String reminderSound = WeNoteOptions.getReminderSound();
        // An empty stored value means no URI. A blank entry in extraRingtones also maps to null
        // through getRawResourceUri, so the two match in the loop below.
        final Uri ringtoneUri = reminderSound.equals("")
                ? null
                : Uri.parse(reminderSound);

        Resources resources = context.getResources();
        String[] extraRingtones = resources.getStringArray(R.array.extraRingtones);
        String[] extraRingtoneTitles = resources.getStringArray(R.array.extraRingtoneTitles);
        ObjectUtils.check (extraRingtones.length == extraRingtoneTitles.length);

        for (int i = 0; i < extraRingtones.length; ++i) {
            Uri rawResourceUri = getRawResourceUri(context, extraRingtones[i]);
            // A null URI is compared with == because calling equals on it would throw; it matches
            // only an entry whose resource name is blank.
            if (ringtoneUri == null) {
                if (ringtoneUri == rawResourceUri) {
                    return extraRingtoneTitles[i];
                }
            }
            else {
                if (ringtoneUri.equals(rawResourceUri)) {
                    return extraRingtoneTitles[i];
                }
            }
        }

        // The value is not a bundled sound, so RingtoneManager resolves it; a null result means no
        // ringtone exists at that URI and no title is returned.
        Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
        if (ringtone == null) {
            return null;
        }

        return ringtone.getTitle(context);
    }

    /**
     * Reads the entry value at selectedIndex. The empty string that populateRingtones stores for a
     * null URI turns back into null here.
     */
    final Uri getSelectedUri() {
        ListPreference preference = (ListPreference) getPreference();
        CharSequence[] values = preference.getEntryValues();
        String value = (String) values[selectedIndex];
        if (ObjectUtils.isBlank(value)) {
            return null;
        }

        Uri result = Uri.parse(value);
        if (result != null && result.toString().length() > 0) {
            return result;
        }

        return null;
    }

    /**
     * PreferenceDialogFragmentCompat reads the "key" argument to find the preference this dialog
     * edits.
     */
    public static RingtonePreferenceDialog newInstance(String key) {

        final RingtonePreferenceDialog fragment = new RingtonePreferenceDialog();
        final Bundle b = new Bundle(1);
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    private void populateRingtones() {

        // The LinkedHashMap keeps bundled sounds first, in array order. A system sound with the
        // same title as a bundled one replaces that URI but keeps the bundled position.
        Map<String, Uri> map = new LinkedHashMap<>();

        Resources resources = getResources();
        String[] extraRingtones = resources.getStringArray(R.array.extraRingtones);
        String[] extraRingtoneTitles = resources.getStringArray(R.array.extraRingtoneTitles);
        ObjectUtils.check (extraRingtones.length == extraRingtoneTitles.length);

        for (int i = 0; i < extraRingtones.length; ++i) {
            map.put(extraRingtoneTitles[i], getExtraRingtoneUri(extraRingtones[i]));
        }

        Map<String, Uri> systemRingtones = getSystemRingtones(RingtoneManager.TYPE_NOTIFICATION);
        map.putAll(systemRingtones);

        // keySet and values iterate in the same order, so names[i] and uris[i] always describe the
        // same sound.
        String[] names = map.keySet().toArray(new String[0]);
        Uri[] uris = map.values().toArray(new Uri[0]);

        String[] res = new String[uris.length];
        for (int i = 0; i < uris.length; ++i) {
            Uri uri = uris[i];
            // Entry values must be strings, so a null URI is stored as ""; getSelectedUri reverses
            // this.
            if (uri == null) {
                res[i] = "";
            }
            else {
                res[i] = uri.toString();
            }
        }

        ListPreference preference = (ListPreference) getPreference();
        preference.setEntries(names);
        preference.setEntryValues(res);
    }

    private Uri getExtraRingtoneUri(String rawResourceName) {
        Context context = getContext();
        return getRawResourceUri(context, rawResourceName);
    }

    private Map<String, Uri> getSystemRingtones(int type) {
        Context context = getContext();

        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(type);

        Cursor cursor = manager.getCursor();

        // The TreeMap orders system sounds by title. When two cursor rows share a title, only the
        // later row survives.
        Map<String, Uri> res = new TreeMap<>();
        try {
            while (cursor.moveToNext()) {
                String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                // getRingtoneUri takes the cursor's current row position, so it must be called
                // while the cursor sits on that row.
                Uri notificationUri = manager.getRingtoneUri(cursor.getPosition());
                res.put(notificationTitle, notificationUri);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }

        return res;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // This fragment listens to both buttons; the base class records which button was clicked
        // and passes the result to onDialogClosed as positiveResult.
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);

        ListPreference preference = (ListPreference) getPreference();
        Context context = getContext();
        // Shows the entries that populateRingtones set as a single-choice list preselected at
        // selectedIndex; taps go to ReminderSoundClickListener.
        builder.setSingleChoiceItems(preference.getEntries(),
                  selectedIndex,
                  new ReminderSoundClickListener(this, context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Entries must exist before findIndexOfValue below and before onPrepareDialogBuilder reads
        // them.
        populateRingtones();
        super.onCreate(savedInstanceState);

        ListPreference preference = (ListPreference) getPreference();

        if (savedInstanceState == null) {
            // findIndexOfValue returns -1 when the stored value is not among the entries, for
            // example when a system sound is no longer installed; the first entry is used instead.
            this.selectedIndex = preference.findIndexOfValue(preference.getValue());
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
        }
        else {
            // The restored index only points at the same sound if the entries are rebuilt in the
            // same order.
            this.selectedIndex = savedInstanceState.getInt(RingtonePreferenceDialog.SAVE_STATE_KEY, 0);
        }
    }

    private final static String SAVE_STATE_KEY = "SAVE_STATE_KEY";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_STATE_KEY, this.selectedIndex);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (ringtone != null) {
            ringtone.stop();
        }
        ListPreference preference = (ListPreference) getPreference();
        // On cancel the preference keeps its old value.
        if (!positiveResult || this.selectedIndex < 0) {
            return;
        }

        final Uri selectedUri = getSelectedUri();
        String value = selectedUri == null
                ? ""
                : selectedUri.toString();

        // An invalid value, or a veto from the change listener, leaves the preference and its
        // summary unchanged.
        if (ReminderUtils.isValidRingtone(value)) {
            if (preference.callChangeListener((Object) value)) {
                preference.setValue(value);

                // The title comes from getCurrentRingtoneTitle, which reads the sound from
                // WeNoteOptions rather than from value.
                String title = RingtonePreferenceDialog.getCurrentRingtoneTitle();
                preference.setSummary(title);
            }
        }
    }
}
