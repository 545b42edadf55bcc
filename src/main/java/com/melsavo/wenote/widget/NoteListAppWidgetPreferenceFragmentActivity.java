/*
 * Hosts NoteListWidgetConfigFragment to edit the look of a note-list widget's config, which
 * arrives in the intent extras. Whenever the activity finishes, the overridden finish returns the
 * fragment's edited config as an OK result. The configure activity reads that result and copies
 * the look fields into its working config.
 */
package com.melsavo.wenote.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.model.NoteListConfig;
import com.melsavo.wenote.ui.ThemeUtils;

public class NoteListAppWidgetPreferenceFragmentActivity extends AppCompatActivity
{
    private NoteListWidgetConfigFragment fragment;

    private void applyTheme(Context context)
    {
        int resId = ThemeUtils.getCurrentThemeStyle(ThemeType.Preference);
        context.setTheme(resId);
    }

    private void initToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.nav_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Every path that calls finish, including the up button, returns the edited config with
     * RESULT_OK. This replaces the RESULT_CANCELED set in onCreate.
     */
    @Override
    public void finish()
    {
        // The fragment field is set in both branches of onCreate, so it is available here after
        // recreation as well.
        NoteListConfig updatedConfig = fragment.getUpdatedConfig();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("INTENT_EXTRA_NOTE_LIST_CONFIG", updatedConfig);
        setResult(RESULT_OK, resultIntent);

        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        applyTheme(this);
        super.onCreate(savedInstanceState);

        // A default that stays in place only if the activity ends without going through finish.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.note_list_app_widget_preference_fragment_activity);
        initToolbar();

        if (savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            // The fragment is built from these extras, which must hold the config to edit.
            ObjectUtils.check(extras != null);
            fragment = NoteListWidgetConfigFragment.newInstance(extras);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment);
            transaction.commit();
        }
        else
            fragment = (NoteListWidgetConfigFragment)getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (!isFinishing())
            return;
    }
}
