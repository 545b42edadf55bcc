/*
 * Lets the user pick which note list a home-screen widget shows and tune its look, then saves the
 * result and refreshes the widget. onCreate builds a working NoteListConfig from three sources:
 * the intent (an existing widget), the stored defaults (a new widget), or the saved state (after
 * recreation). The settings menu sends that config to the preference activity, and
 * readResultConfig copies the returned look fields back. Picking a tab calls applyTab, which hands
 * off to commitConfig(true). A finishing onPause calls commitConfig(false) unless the config's
 * widget id is already INVALID. commitConfig resets the id to INVALID, so a picked config is never
 * written twice.
 */
package com.melsavo.wenote.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.NoteListConfig;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.repository.NoteListConfigRepository;
import com.melsavo.wenote.ui.ThemeUtils;

public class NoteListAppWidgetConfigureFragmentActivity extends AppCompatActivity
{
    /**
     * Request code for the preference screen; onActivityResult matches it to route the result to
     * readResultConfig.
     */
    private final int REQUEST_CODE_PREFERENCE = 28;

    /**
     * Taken from the launching intent in onCreate; the activity finishes at once if the intent
     * does not carry one.
     */
    private int appWidgetId = 0;
    private WidgetConfigureListFragment fragment;
    private NoteListConfig noteListConfig;
    private Toolbar toolbar;

    /**
     * Sends the live working config, so the preference screen starts from whatever the user has
     * already changed here.
     */
    private void openPreferences()
    {
        Intent intent = new Intent(this, NoteListAppWidgetPreferenceFragmentActivity.class);
        intent.putExtra("INTENT_EXTRA_NOTE_LIST_CONFIG", noteListConfig);
        startActivityForResult(intent, REQUEST_CODE_PREFERENCE);
    }

    private void applyTheme(Context context)
    {
        int resId = ThemeUtils.getCurrentThemeStyle(ThemeType.Main);
        context.setTheme(resId);
    }

    /**
     * Saves the working config, then waits for the database to show the saved values before it
     * refreshes the widget. With true, it also reports success to the widget host and closes. The
     * copy is a separate object, so the finally block's resets of noteListConfig do not change
     * what is stored or what is compared below.
     */
    private void commitConfig(boolean tryInstallMidnightRefresher)
    {
        try
        {
            final NoteListConfig updatedConfig = new NoteListConfig(noteListConfig.getAppWidgetId(),
                    noteListConfig.getType(),
                    noteListConfig.getName(),
                    noteListConfig.getAlpha(),
                    noteListConfig.getFontType(),
                    noteListConfig.getTextSize(),
                    noteListConfig.getLayout(),
                    noteListConfig.getListViewRow(),
                    noteListConfig.getVisibleAttachmentCount(),
                    noteListConfig.getSortInfo());

            // Carrying the existing row id lets insertOrUpdate update the widget's current row
            // instead of adding a second one.
            updatedConfig.setId(noteListConfig.getId());
            NoteListConfigRepository.INSTANCE.insertOrUpdate(updatedConfig);

            final LiveData<NoteListConfig> configLive;
            configLive = NoteListConfigRepository.INSTANCE.getNoteListConfigLiveData(appWidgetId);

            // Drops any observer from an earlier commit, so only this commit's callback reacts to
            // the LiveData.
            configLive.removeObservers(this);
            configLive.observe(this, updatedConfigFromDb ->
            {
                // A null value means no row for this widget is visible yet; the next emission is
                // awaited.
                if (updatedConfigFromDb == null)
                    return;

                // Copies the database id into the local copy, so that an id difference alone
                // cannot make equals fail.
                updatedConfig.setId(updatedConfigFromDb.getId());
                // Earlier data may still be emitted before the write lands; only an emission
                // matching the saved values continues.
                if (!updatedConfig.equals(updatedConfigFromDb))
                    return;

                configLive.removeObservers(this);
                WidgetUtils.updateNoteListAppWidget(appWidgetId);

                // Only applyTab passes true; the onPause path saves and refreshes but neither sets
                // a result nor finishes.
                if (tryInstallMidnightRefresher)
                {
                    if (updatedConfig.getType() == TabInfo.Type.Calendar)
                    {
                        // Cancelling first keeps a single midnight refresher in place for a
                        // calendar widget.
                        WidgetUtils.cancelMidnightRefresher();
                        WidgetUtils.installMidnightRefresher();
                    }

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
        }
        finally
        {
            // This runs right after the observer is registered, before it fires, and also when the
            // insert throws. Setting INVALID makes onPause skip a second commit. The cleared sort
            // info and widget id keep the saved preference a widget-neutral default for the next
            // new widget.
            noteListConfig.setAppWidgetId(AppWidgetManager.INVALID_APPWIDGET_ID);
            noteListConfig.setSortInfo(SortInfo.None);
            WeNoteOptions.INSTANCE.setNoteListConfig(noteListConfig);
        }
    }

    /**
     * Copies only the look fields (alpha, font, size, layout, rows, attachment count). The tab
     * type, name, widget id and sort info chosen here are kept.
     */
    private void readResultConfig(Intent data)
    {
        NoteListConfig newConfig = data.getParcelableExtra(
                "INTENT_EXTRA_NOTE_LIST_CONFIG");

        noteListConfig.setAlpha(newConfig.getAlpha());
        noteListConfig.setFontType(newConfig.getFontType());
        noteListConfig.setTextSize(newConfig.getTextSize());
        noteListConfig.setLayout(newConfig.getLayout());
        noteListConfig.setListViewRow(newConfig.getListViewRow());
        noteListConfig.setVisibleAttachmentCount(newConfig.getVisibleAttachmentCount());
    }

    /**
     * Binds the chosen tab to this widget and commits. For example, a Calendar tab whose sort is
     * None gets Reminder sort, while a Calendar tab that already has a sort keeps it.
     */
    public void applyTab(TabInfo tabInfo)
    {
        noteListConfig.setType(tabInfo.getType());
        noteListConfig.setName(tabInfo.getName());
        noteListConfig.setAppWidgetId(appWidgetId);

        if (noteListConfig.getType() == TabInfo.Type.Calendar
                && noteListConfig.getSortInfo() == SortInfo.None)
            noteListConfig.setSortInfo(SortInfo.Reminder);

        commitConfig(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_CODE_PREFERENCE:
                // A cancelled preference screen leaves the working config untouched.
                if (resultCode == RESULT_OK)
                    readResultConfig(data);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        applyTheme(this);
        super.onCreate(savedInstanceState);

        // Reporting cancel up front means a back press before any tab is picked tells the host the
        // setup failed.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // Without a widget id there is nothing to configure or report to.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
            finish();
            return;
        }

        if (savedInstanceState == null)
        {
            // A config in the intent comes from tapping an existing widget's title, via the
            // provider's control action.
            noteListConfig = intent.getParcelableExtra(
                    "INTENT_EXTRA_NOTE_LIST_CONFIG");

            // A new widget starts from a copy of the stored default config. Its widget id stays
            // INVALID until a tab is picked, so leaving early commits nothing.
            if (noteListConfig == null)
            {
                NoteListConfig preferredConfig = WeNoteOptions.INSTANCE.getNoteListConfig();
                noteListConfig = new NoteListConfig(preferredConfig.getAppWidgetId(),
                        preferredConfig.getType(),
                        preferredConfig.getName(),
                        preferredConfig.getAlpha(),
                        preferredConfig.getFontType(),
                        preferredConfig.getTextSize(),
                        preferredConfig.getLayout(),
                        preferredConfig.getListViewRow(),
                        preferredConfig.getVisibleAttachmentCount(),
                        preferredConfig.getSortInfo());

                noteListConfig.setAppWidgetId(AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            else
                ObjectUtils.check(appWidgetId == noteListConfig.getAppWidgetId());
        }
        else
            noteListConfig = savedInstanceState.getParcelable("NOTE_LIST_CONFIG_KEY");

        // The cancel result is set again, now with the widget id extra, which the host reads from
        // the result.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultIntent);

        setContentView(R.layout.note_list_app_widget_configure_fragment_activity);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setTitle(R.string.pick_a_note_list);

        // On recreation, the fragment manager restores the existing list fragment, so a new one is
        // only created on first launch.
        if (savedInstanceState == null)
        {
            fragment = WidgetConfigureListFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment);
            transaction.commit();
        }
        else
            fragment = (WidgetConfigureListFragment)getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.note_list_app_widget_configure_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_settings)
        {
            openPreferences();

            ObjectUtils.logEvent("NoteListAppWidgetConfigureFragmentActivity", "menu", "action_settings");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Only a real exit saves; a temporary pause, such as opening the preference screen, must
        // not commit.
        if (!isFinishing())
            return;

        if (noteListConfig.getAppWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
            /* No widget is bound to the config, e.g. it has already been committed. */
            return;
        }

        // Saves look changes for a widget that already had a tab bound, without setting a result
        // or finishing a second time.
        commitConfig(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putParcelable("NOTE_LIST_CONFIG_KEY", noteListConfig);
    }

    /**
     * Returns the working object itself, so changes a caller makes to it are part of what later
     * gets committed.
     */
    public NoteListConfig getConfig()
    {
        return noteListConfig;
    }
}
