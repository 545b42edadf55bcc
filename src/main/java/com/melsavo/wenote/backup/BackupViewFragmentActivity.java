/*
 * Shows the contents of one backup, passed in as a parcelable intent extra, by hosting
 * BackupViewFragment under a title showing the backup's timestamp. Toolbar actions for layout,
 * sort and search are forwarded to the fragment. Search shows a second toolbar with a circular
 * reveal centred on the search button, and text typed in its SearchView reaches the fragment
 * through SearchQueryCallback. It also gives the fragment helpers for action mode, snackbar,
 * progress bar and status bar color, keeping the current action mode and snackbar so they can be
 * finished or dismissed later.
 */
package com.melsavo.wenote.backup;

import androidx.appcompat.view.ActionMode;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.PairListener;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.model.Backup;
import com.melsavo.wenote.search.SearchView;
import com.melsavo.wenote.ui.ThemeUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class BackupViewFragmentActivity
        extends AppCompatActivity {

    /**
     * Turns SearchView text changes into onSearch calls, which pass the query on to the fragment.
     */
    private class SearchQueryCallback
            implements PairListener<SearchView, String> {

        @Override
        public void accept(SearchView searchView, String query) {
            onSearch(searchView, query);
        }

    }

    private Backup backup;
    private int animDuration;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    private Toolbar toolbar;
    Toolbar searchToolbar;
    private BackupViewFragment fragment;
    private ActionMode actionMode;
    private Snackbar snackbar;
    private final SearchQueryCallback searchCallback = new SearchQueryCallback();
    private SmoothProgressBar progressBar;

    /**
     * Returns the search button's horizontal centre in window coordinates, used as the reveal
     * origin; for example, a button at x 900 that is 96 wide gives 948.
     */
    private int getSearchButtonCenterX() {
        View menuView = findViewById(R.id.action_search);

        int menuViewOffsetInScreen[] = new int[2];
        menuView.getLocationInWindow(menuViewOffsetInScreen);

        int menuViewCenterX = menuViewOffsetInScreen[0] + (menuView.getWidth() / 2);
        return menuViewCenterX;
    }

    private void loadAnimDuration() {
        this.animDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    /**
     * Collapsing the search item is reported through SearchCollapseListener, which holds this
     * activity.
     */
    private void setupSearchToolbar() {
        this.searchToolbar = (Toolbar) findViewById(R.id.search_toolbar);
        this.searchToolbar.inflateMenu(R.menu.search_toolbar_menu);
        this.searchMenuItem = this.searchToolbar.getMenu().findItem(R.id.action_search_st);
        this.searchMenuItem.setOnActionExpandListener(new SearchCollapseListener(this));
    }

    private void toggleLayout() {
        this.fragment.showLayoutDialog();
    }

    /**
     * Reveals the search toolbar, then expands its action view; the query observer is attached
     * only when that view is the app's SearchView, so searchView stays null otherwise.
     */
    private void expandSearch() {
        animateSearchVisible(true);

        this.searchMenuItem.expandActionView();
        View actionView = this.searchMenuItem.getActionView();

        if (actionView instanceof SearchView) {
            this.searchView = (SearchView) actionView;
            this.searchView.attachTextObserver(searchCallback);
        }
    }

    private void showSortDialog() {
        this.fragment.showSortDialog();
    }

    private void applyTheme(Context context) {
        context.setTheme(ThemeUtils.getCurrentThemeStyle(ThemeType.Main));
    }

    private void onSearch(SearchView view, String query) {
        this.fragment.onSearchQueryChanged(view, query);
    }

    /**
     * Below Lollipop there is no circular reveal, so the visibility flips at once.
     */
    private void animateSearchVisible(final boolean visible) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (visible) {
                this.searchToolbar.setVisibility(View.VISIBLE);
            } else {
                this.searchToolbar.setVisibility(View.GONE);
            }
            return;
        }

        // The reveal radius runs from 0 to the toolbar width when showing and back down when
        // hiding. It is centred on the search button and the toolbar's vertical middle; for
        // example, height 112 shifted right by one gives 56.
        int screenWidth = this.toolbar.getWidth();
        int center_x = getSearchButtonCenterX();
        int center = this.toolbar.getHeight() >> 1;

        Animator animator;
        if (visible) {
            animator = ViewAnimationUtils.createCircularReveal(
                    this.searchToolbar,
                    center_x,
                    center,
                    0,
                    screenWidth);
        } else {
            animator = ViewAnimationUtils.createCircularReveal(
                    this.searchToolbar,
                    center_x,
                    center,
                    screenWidth,
                    0);
        }

        animator.setDuration(this.animDuration);

        // The listener receives the visible flag, so it can act on the toolbar once the animation
        // ends.
        animator.addListener(new ViewHideAnimatorListener(this, visible));

        // When showing, the toolbar is made visible before the animator starts so the reveal is
        // drawn on a visible view.
        if (visible) {
            this.searchToolbar.setVisibility(View.VISIBLE);
        }

        animator.start();
    }

    /**
     * Called when the search action view collapses: turning search mode off hides the search
     * toolbar with the reverse reveal.
     */
    public void setSearchMode(boolean searchMode) {
        animateSearchVisible(searchMode);
    }

    /**
     * Null until search has been expanded with the app's SearchView attached.
     */
    public String getSearchKeyword() {
        if (this.searchView == null) {
            return null;
        }
        return this.searchView.getSearchedKeyword();
    }

    /**
     * Clears the field so a later call does not dismiss the same snackbar twice.
     */
    public void dismissSnackbar() {
        if (this.snackbar != null) {
            this.snackbar.dismiss();
            this.snackbar = null;
        }
    }

    public boolean isActionModeActive() {
        return this.actionMode != null;
    }

    /**
     * Requires an active action mode; isActionModeActive reports whether there is one.
     */
    public void setActionModeTitle(String title) {
        this.actionMode.setTitle(title);
    }

    public void setProgressVisible(boolean visible) {
        if (visible) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the started mode so isActionModeActive, setActionModeTitle and finishActionMode act on
     * it.
     */
    public ActionMode beginActionMode(ActionMode.Callback callback) {
        this.actionMode = super.getDelegate().startSupportActionMode(callback);
        return this.actionMode;
    }

    public void showSnackbar(String message) {
        this.snackbar = Snackbar.make(findViewById(R.id.content), message, Snackbar.LENGTH_LONG);
        this.snackbar.show();
    }

    /**
     * Window.setStatusBarColor exists from Lollipop on; on older versions the call does nothing.
     */
    public void setStatusBarColor2(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open search and leaves the activity only when search is closed.
        if (this.searchMenuItem.isActionViewExpanded()) {
            this.searchMenuItem.collapseActionView();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.applyTheme(this);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The backup extra must be present, since its timestamp is read below for the title.
        this.backup = intent.getParcelableExtra("INTENT_EXTRA_BACKUP");

        loadAnimDuration();

        setContentView(R.layout.backup_view_fragment_activity);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        setupSearchToolbar();

        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.progressBar = (SmoothProgressBar) findViewById(R.id.smooth_progress_bar);

        setTitle(ObjectUtils.formatDateTimeLong(this.backup.getTimestamp()));

        if (savedInstanceState == null) {
            // The fragment receives the whole extras bundle, including the backup under
            // "INTENT_EXTRA_BACKUP".
            this.fragment = BackupViewFragment.newInstance(intent.getExtras());
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content, this.fragment);
            ft.commit();
        } else {
            this.fragment = (BackupViewFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.backup_view_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items break out to return true and log a menu event; anything else is left to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_layout:
                toggleLayout();
                ObjectUtils.logEvent(
                        BackupViewFragmentActivity.class.getSimpleName(),
                        "menu", "action_layout");
                break;
            case R.id.action_search:
                expandSearch();
                ObjectUtils.logEvent(
                        BackupViewFragmentActivity.class.getSimpleName(),
                        "menu", "action_search");
                break;
            case R.id.action_sort:
                showSortDialog();
                ObjectUtils.logEvent(
                        BackupViewFragmentActivity.class.getSimpleName(),
                        "menu", "action_sort");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Clears the field so isActionModeActive turns false once the mode is finished.
     */
    public void finishActionMode() {
        if (this.actionMode != null) {
            this.actionMode.finish();
            this.actionMode = null;
        }
    }
}
