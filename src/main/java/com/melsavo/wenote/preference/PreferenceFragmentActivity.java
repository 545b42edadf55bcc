/*
 * Hosts the settings screen. onCreate applies the preference theme, inflates the layout with its
 * toolbar and progress bar, and on a fresh start places a SettingsFragment into the content
 * container. It also offers snackbar and progress-bar helpers that hosted fragments can call;
 * every snackbar anchors to that same content view. The toolbar's home/up button closes the
 * activity.
 */
package com.melsavo.wenote.preference;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.milo.postNotes.R;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.ui.ThemeUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class PreferenceFragmentActivity extends AppCompatActivity {

    private SmoothProgressBar progressBar;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(R.string.nav_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The theme has to be set before super.onCreate and setContentView run so that the inflated
     * views and later attribute lookups use the preference style.
     */
    private void applyTheme(Context context) {
        ThemeType preferenceTheme =  ThemeType.Preference;
        int themeStyle = ThemeUtils.getCurrentThemeStyle(preferenceTheme);
        context.setTheme(themeStyle);
    }

    private int snackbarActionTextColor;

    /**
     * Reads the colour from the activity's current theme, so it must run after applyTheme or it
     * would resolve against the default theme; typedValue.data holds the raw colour value.
     */
    private void resolveSnackbarColor() {
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.snackbarActionTextColor, typedValue, true);
        this.snackbarActionTextColor = typedValue.data;
    }

    public void showSnackbar(String text) {
        View view = findViewById(R.id.content);
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    public void showSnackbarWithAction(String text,
                                       int actionTextResId,
                                       View.OnClickListener clickListener) {
        View view = findViewById(R.id.content);

        // A duration of 0 equals Snackbar.LENGTH_LONG, so this snackbar stays up as long as the
        // ones from the other helpers.
        Snackbar snackbar = Snackbar.make(view,
                text,
                0);
        snackbar.setActionTextColor(this.snackbarActionTextColor);
        snackbar.setAction(actionTextResId, clickListener);
        snackbar.show();
    }

    public void showSnackbarResId(int resId) {
        View view = findViewById(R.id.content);
        Snackbar.make(view, resId, Snackbar.LENGTH_LONG).show();
    }

    /**
     * progressBar is only assigned in onCreate, so calling this before then throws a
     * NullPointerException.
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        applyTheme(this);
        super.onCreate(savedInstanceState);

        resolveSnackbarColor();

        setContentView(R.layout.preference_fragment_activity);

        setupToolbar();

        this.progressBar =
                (SmoothProgressBar) findViewById(R.id.smooth_progress_bar);

        // On recreation the fragment manager restores the fragment already in R.id.content;
        // replacing it again would throw away that restored fragment.
        if (savedInstanceState == null) {
            final SettingsFragment settingsFragment = SettingsFragment.newInstance();
            final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.content, settingsFragment);
            t.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // The up arrow simply finishes the activity and returns to whatever screen started it.
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
