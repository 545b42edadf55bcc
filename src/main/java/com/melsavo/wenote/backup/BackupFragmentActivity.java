/*
 * Hosts BackupFragment under a toolbar whose menu empties or imports backups, and offers a
 * snackbar, progress bar and menu-visibility setter for the fragment to drive. On first creation
 * it waits for one value from the count LiveData before adding the fragment; after recreation it
 * reuses the fragment the manager restored. Once the activity is finishing, it closes the database
 * registries and deletes the export and import working directories.
 */
package com.melsavo.wenote.backup;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.repository.CountRepository;
import com.melsavo.wenote.repository.LocalBackupDatabaseRegistry;
import com.melsavo.wenote.repository.NamedDatabaseRegistry;
import com.melsavo.wenote.ui.ThemeUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class BackupFragmentActivity extends AppCompatActivity {

    /**
     * Remembers the requested visibility of the empty item, because setEmptyMenuVisible can be
     * called before onCreateOptionsMenu has created the item; the menu applies this value when it
     * is built.
     */
    private boolean menuVisible;
    private BackupFragment fragment;
    private MenuItem emptyMenuItem;
    private SmoothProgressBar progressBar;

    public BackupFragmentActivity() {
        this.menuVisible = true;
    }

    /**
     * The fragment is null until the count observer fires, so an import chosen before then does
     * nothing.
     */
    private void importBackup() {
        if (this.fragment == null) {
            return;
        }
        this.fragment.launchFilePicker();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.preference_backup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void applyTheme(Context context) {
        context.setTheme(ThemeUtils.getCurrentThemeStyle(ThemeType.Main));
    }

    /**
     * Same guard as importBackup: a delete-all request before the fragment exists is ignored.
     */
    private void emptyBackup() {
        if (this.fragment == null) {
            return;
        }
        this.fragment.showDeleteAllDialog();
    }

    public void showMessage(String message) {
        Snackbar.make(findViewById(R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public void setEmptyMenuVisible(boolean visible) {
        if (this.emptyMenuItem != null) {
            this.emptyMenuItem.setVisible(visible);
        }
        this.menuVisible = visible;
    }

    /**
     * progressBar is looked up in onCreate, so this must be called after onCreate.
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
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.backup_fragment_activity);
        setupToolbar();

        this.progressBar = (SmoothProgressBar) findViewById(R.id.smooth_progress_bar);

        if (savedInstanceState == null) {
            // The fragment is created only once the count LiveData has delivered a value; the
            // value itself is not used.
            ObjectUtils.observeOnce(
                    CountRepository.INSTANCE.getCountLive(),
                    this,
                    count -> {
                        this.fragment = BackupFragment.newInstance();
                        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.content, this.fragment);
                        ft.commit();
                    });
        } else {
            // After recreation the fragment manager has already restored the fragment, so it is
            // fetched rather than added again.
            this.fragment = (BackupFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.backup_menu, menu);
        this.emptyMenuItem = menu.findItem(R.id.action_empty_backup);
        this.emptyMenuItem.setVisible(this.menuVisible);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_empty_backup:
                emptyBackup();
                return true;
            case R.id.action_import_backup:
                importBackup();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a real exit does the cleanup; a pause that is not finishing keeps the databases
        // open and the files in place.
        if (isFinishing()) {
            CountRepository.INSTANCE.getCountLive();
            NamedDatabaseRegistry.INSTANCE.closeAll();
            LocalBackupDatabaseRegistry.INSTANCE.closeAll();

            ObjectUtils.deleteFilePath(BackupDirectory.Export.get());
            ObjectUtils.deleteFilePath(BackupDirectory.Import.get());
        }
    }
}
