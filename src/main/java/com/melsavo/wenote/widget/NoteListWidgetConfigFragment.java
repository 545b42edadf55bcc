/*
 * Preference screen for editing one note-list widget's config, which arrives as a parcelable in
 * the fragment arguments. onCreate looks up the preferences by key and fills them from the config.
 * The layout is written to the config as soon as the layout dialog calls back. Transparency, text
 * size, font, row count and attachment count stay in the preferences until getUpdatedConfig copies
 * them into the same config object and returns it. Row and attachment settings are shown only for
 * the List layout.
 */
package com.melsavo.wenote.widget;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SeekBarPreference;

import com.melsavo.wenote.Layout;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.font.FontType;
import com.melsavo.wenote.model.NoteListConfig;
import com.melsavo.wenote.note.layout.LayoutDialog;
import com.melsavo.wenote.note.layout.OnLayoutSelectedListener;
import com.melsavo.wenote.ui.TextSize;

public class NoteListWidgetConfigFragment extends PreferenceFragmentCompat implements OnLayoutSelectedListener {

    ////////////////////////////////////////////////////////
    //  Variable
    ////////////////////////////////////////////////////////

    private NoteListConfig noteListConfig;

    private SeekBarPreference alphaPreference;
    private ListPreference textSizePreference;
    private ListPreference fontTypePreference;
    private Preference layoutPreference;
    private ListPreference listViewRowPreference;
    private ListPreference visibleAttachmentCountPreference;

    // The seek bar holds 255 - alpha, shown as a percentage.
    private int alphaToPercent()
    {
        // Reads the seek bar value, which is 255 minus alpha, as a clamped whole percent of
        // transparency. Example: config alpha 204 gives seek value 51, then 51 / 255 * 100 = 20,
        // shown as "20%".
        return Math.min(100, Math.max(0,(int) (((double) alphaPreference.getValue()) / 255.0 * 100.0)));
    }

    private int percentToAlpha()
    {
        // Turns the whole-percent transparency back into an alpha, clamped to 0..255. Example: 20%
        // gives (100 - 20) * 255 / 100 = 204. Because the value passes through a truncated
        // percent, alpha 200 becomes seek 55, then 21%, then 201.
        return Math.min(255, Math.max(0, (int) ((100.0 - (double) alphaToPercent()) * 255.0 / 100.0)));
    }

    private void updateAlphaSummary()
    {
        alphaPreference.setSummary(alphaToPercent() + "%");
    }

    private void setupAlphaPreference()
    {
        alphaPreference.setUpdatesContinuously(true);

        alphaPreference.setOnPreferenceChangeListener((preference, newValue) ->
        {
            // The change listener runs before the seek bar stores the new value, and
            // updateAlphaSummary reads getValue(). Posting the update to the view defers it until
            // the new value is in place.
            getView().post(this::updateAlphaSummary);

            return true;
        });

        alphaPreference.setValue(255 - noteListConfig.getAlpha());

        updateAlphaSummary();
    }

    private void updateTextSizeSummary()
    {
        // Selects the entry whose value is the enum constant's name. getUpdatedConfig parses it
        // back with valueOf, so the entry values in the preference XML must match the constant
        // names.
        textSizePreference.setValue(noteListConfig.getTextSize().name());
    }

    private void updateFontTypeSummary()
    {
        fontTypePreference.setValue(noteListConfig.getFontType().name());
    }

    private void updateListViewRowSummary()
    {
        // The row count is stored as its decimal string and read back with Integer.parseInt in
        // getUpdatedConfig. The attachment count below works the same way.
        listViewRowPreference.setValue(Integer.toString(noteListConfig.getListViewRow()));
    }

    private void updateVisibleAttachmentCountSummary()
    {
        visibleAttachmentCountPreference.setValue(Integer.toString(noteListConfig.getVisibleAttachmentCount()));
    }

    private void updateLayoutSummary()
    {
        layoutPreference.setSummary(noteListConfig.getLayout().stringResourceId);
    }

    private void showLayoutDialog()
    {
        // Only List and CompactList are offered. onLayoutSelected checks for exactly these two,
        // and the widget's row rendering accepts no others.
        LayoutDialog layoutDialog = LayoutDialog.newInstance(new Layout[] {Layout.List, Layout.CompactList}, noteListConfig.getLayout());
        // Registers this fragment as the target so the dialog can deliver its choice through
        // onLayoutSelected.
        layoutDialog.setTargetFragment(this, 0);
        layoutDialog.show(getFragmentManager(), "LAYOUT_DIALOG_FRAGMENT");
    }

    private void updateListViewRowEnabled()
    {
        // The row count applies only to the List layout. The widget renders CompactList bodies as
        // a single line, so the setting is hidden for it.
        if (noteListConfig.getLayout() == Layout.List)
        {
            listViewRowPreference.setVisible(true);
        }
        else
        {
            listViewRowPreference.setVisible(false);
        }
    }

    private void updateVisibleAttachmentCountEnabled()
    {
        // Attachments are drawn only in the List layout, so the count setting is hidden otherwise.
        if (noteListConfig.getLayout() == Layout.List)
        {
            visibleAttachmentCountPreference.setVisible(true);
        }
        else
        {
            visibleAttachmentCountPreference.setVisible(false);
        }
    }

    ////////////////////////////////////////////////////////
    //  Static Method
    ////////////////////////////////////////////////////////

    public static NoteListWidgetConfigFragment newInstance(Bundle bundle) {
        // The bundle must carry the config under "INTENT_EXTRA_NOTE_LIST_CONFIG". onCreate checks
        // the bundle and reads the config from it.
        NoteListWidgetConfigFragment fragment = new NoteListWidgetConfigFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    ////////////////////////////////////////////////////////
    //  API Method
    ////////////////////////////////////////////////////////

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        addPreferencesFromResource(com.milo.postNotes.R.xml.note_list_widget_preferences);
    }

    @Override
    public void onLayoutSelected(Layout layout) {
        // Stores the layout in the config at once, then refreshes the summary and the visibility
        // of the List-only preferences.
        ObjectUtils.check(layout == Layout.List || layout == Layout.CompactList);

        noteListConfig.setLayout(layout);

        updateLayoutSummary();
        updateListViewRowEnabled();
        updateVisibleAttachmentCountEnabled();
    }

    public NoteListConfig getUpdatedConfig()
    {
        // Mutates and returns the same config instance received in the arguments, so callers share
        // that object.
        noteListConfig.setAlpha(percentToAlpha());
        noteListConfig.setTextSize(TextSize.valueOf(textSizePreference.getValue()));
        noteListConfig.setFontType(FontType.valueOf(fontTypePreference.getValue()));
        noteListConfig.setListViewRow(Integer.parseInt(listViewRowPreference.getValue()));
        noteListConfig.setVisibleAttachmentCount(Integer.parseInt(visibleAttachmentCountPreference.getValue()));
        return noteListConfig;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        ObjectUtils.check(bundle != null);

        noteListConfig = bundle.getParcelable("INTENT_EXTRA_NOTE_LIST_CONFIG");

        // The preference screen already exists here because super.onCreate of
        // PreferenceFragmentCompat runs onCreatePreferences. These lookups must therefore stay
        // after the super call.
        PreferenceGroup preferenceGroup = getPreferenceScreen();

        alphaPreference = (SeekBarPreference) preferenceGroup.findPreference("_NOTE_LIST_WIDGET_ALPHA");
        textSizePreference = (ListPreference) preferenceGroup.findPreference("_NOTE_LIST_WIDGET_TEXT_SIZE");
        fontTypePreference = (ListPreference) preferenceGroup.findPreference("_NOTE_LIST_WIDGET_FONT_TYPE");
        layoutPreference = preferenceGroup.findPreference("_NOTE_LIST_WIDGET_LAYOUT");
        listViewRowPreference = (ListPreference) preferenceGroup.findPreference("_NOTE_LIST_WIDGET_LIST_VIEW_ROW");
        visibleAttachmentCountPreference = (ListPreference) preferenceGroup.findPreference("_NOTE_LIST_WIDGET_VISIBLE_ATTACHMENT_COUNT");

        // All preference fields and the config must be set before the setup and update calls
        // below, since each of them reads both.
        setupAlphaPreference();

        updateTextSizeSummary();
        updateFontTypeSummary();
        updateListViewRowSummary();
        updateVisibleAttachmentCountSummary();
        layoutPreference.setOnPreferenceClickListener(preference -> {
            showLayoutDialog();
            return true;
        });
        updateLayoutSummary();
        updateListViewRowEnabled();
        updateVisibleAttachmentCountEnabled();
    }

}
