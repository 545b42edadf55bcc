/*
 * Lets the user pick which note a sticky-note home screen widget shows, and saves that choice with
 * the widget's display settings. onCreate reads the widget id from the launching intent and
 * finishes at once if it is missing. It then takes the config from an intent extra, from the saved
 * instance state, or from a copy of the stored default with both ids zeroed. Toolbar menu items
 * forward add, sort, layout and search requests to the hosted StickyNoteNoteListFragment, and
 * typed search text flows from the SearchView through searchObserver back into that fragment. A
 * note click fills in the config's ids and calls saveConfig, which returns RESULT_OK only after
 * the stored row matches what was written.
 */
package com.melsavo.wenote.widget;

import android.animation.Animator;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.PairListener;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.StickyNoteConfig;
import com.melsavo.wenote.note.NoteSection;
import com.melsavo.wenote.repository.StickyNoteConfigRepository;
import com.melsavo.wenote.search.SearchView;
import com.melsavo.wenote.ui.ThemeUtils;

public class StickyNoteAppWidgetConfigureFragmentActivity extends AppCompatActivity {

    /**
     * Adapter that receives search text changes from the SearchView and hands both arguments to
     * this activity's private onSearchTextChanged.
     */
    private class SearchTextObserver implements PairListener<SearchView,String> {
        @Override
        public void accept(SearchView searchView, String searchedText) {
            onSearchTextChanged(searchView,searchedText);
        }
    }

    /**
     * A single instance, so openSearch attaches the same observer object each time it finds a
     * SearchView.
     */
    private final SearchTextObserver searchObserver = new SearchTextObserver();

    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the launching intent; if it is still invalid
     * after that, onCreate finishes the activity.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Toolbar that animateSearchToolbar reveals over toolbar and hides again; it is left
     * package-private, unlike the other views.
     */
    Toolbar searchToolbar;
    private Toolbar toolbar;
    /**
     * Reveal animation length in milliseconds, read from the platform's medium animation time in
     * onCreate.
     */
    private int animTime;

    private StickyNoteNoteListFragment noteListFragment;

    /**
     * Working copy of the widget settings, written to the bundle in onSaveInstanceState and read
     * back in onCreate; its widget and note ids stay zero until a note is picked or a config
     * arrives in the intent.
     */
    private StickyNoteConfig config;

    private MenuItem searchMenuItem;
    private SearchView searchView;



    /**
     * Returns the same object this activity edits, not a copy, so a caller that changes it changes
     * what saveConfig later writes.
     */
    public StickyNoteConfig getConfig() {
        return this.config;
    }

    private void addChecklist() {

        noteListFragment.addChecklistNote();
    }

    private void addNote() {

        noteListFragment.addTextNote();
    }

    /**
     * Gives the window x coordinate of the search action's center, used as the reveal origin; a
     * view at window x 900 that is 96 wide gives 948. R.id.action_search must already be laid out.
     */
    private int getSearchButtonCenterX() {

        View v = findViewById(R.id.action_search);
        int location[] = new int[2];
        v.getLocationInWindow(location);
        location[0] += v.getWidth() / 2;
        return location[0];
    }

    private void loadAnimationDuration() {

        this.animTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    private void setupSearchToolbar() {

        this.searchToolbar = findViewById(R.id.search_toolbar);
        this.searchToolbar.inflateMenu(R.menu.search_toolbar_menu);

        // The expand listener receives this activity; openSearch expands this item and
        // onBackPressed collapses it.
        this.searchMenuItem = this.searchToolbar.getMenu().findItem(R.id.action_search_st);
        this.searchMenuItem.setOnActionExpandListener(new StickyNoteActionCollapseListener(this));
    }

    private void changeLayout() {

        this.noteListFragment.showLayoutDialog();
    }

    /**
     * Reads the clicked note's plain-note id, which must be positive. It writes that id and this
     * widget's id into config, then saveConfig(true) stores it and finishes with RESULT_OK once
     * the stored row matches.
     */
    public void onNoteClick(NoteSection section, View view, int clickIndex) {

        Note note = (Note) section.getNotes().get(clickIndex);
        long plainNoteId = note.getPlainNote().getId();
        ObjectUtils.check(ObjectUtils.isPositive(plainNoteId));
        this.config.setAppWidgetId(this.appWidgetId);
        this.config.setPlainNoteId(plainNoteId);
        saveConfig(true);
    }

    @Override
    public void onBackPressed() {

        // Back closes an open search first, so only a second press leaves, keeping the
        // RESULT_CANCELED set in onCreate unless a note was saved.
        if (this.searchMenuItem.isActionViewExpanded()) {
            this.searchMenuItem.collapseActionView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Applies the main theme style from ThemeUtils to the given context. onCreate calls it before
     * super.onCreate so the theme is in place before any view is inflated.
     */
    private void applyTheme(Context activity) {

        @StyleRes int themeRedId = ThemeUtils.getCurrentThemeStyle(ThemeType.Main);
        activity.setTheme(themeRedId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        applyTheme(this);

        super.onCreate(savedInstanceState);
        loadAnimationDuration();

        // Cancelled is the default result, so leaving the widget host's configure step without
        // picking a note does not place the widget.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (this.appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // On first creation the config comes from the intent, which handleControlAction sends for
        // an existing widget, or else from the stored default. On recreation it comes from the
        // bundle.
        if (savedInstanceState == null) {
            this.config = intent.getParcelableExtra("INTENT_EXTRA_STICKY_NOTE_CONFIG");
            if (this.config == null) {
                // No config passed in: start from a copy of the saved default.
                StickyNoteConfig appConfig = WeNoteOptions.INSTANCE.getStickyNoteConfig();
                this.config = new StickyNoteConfig(appConfig.getAppWidgetId(),
                        appConfig.getPlainNoteId(),
                        appConfig.isShowTitleBar(),
                        appConfig.isShowControlButton(),
                        appConfig.isShowAttachments(),
                        appConfig.getAlpha()
                        );
                // The default copy keeps only the display settings; both ids are cleared so no
                // earlier widget's or note's id is carried into this one.
                this.config.setAppWidgetId(0);
                this.config.setPlainNoteId(0);
            } else {
                // A config sent in the intent must belong to the same widget as the intent's
                // widget id extra.
                ObjectUtils.check(this.appWidgetId == this.config.getAppWidgetId());
            }

        } else {
            this.config = savedInstanceState.getParcelable("STICKY_NOTE_CONFIG_KEY");
        }

        // The cancelled result now carries the widget id extra, which the widget host reads from
        // the result intent.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
        setResult(RESULT_CANCELED, resultValue);

        setContentView(R.layout.sticky_note_app_widget_configure_fragment_activity);

        this.toolbar = findViewById(R.id.toolbar);
        setupSearchToolbar();
        setSupportActionBar(this.toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setTitle(R.string.pick_a_sticky_note);

        // The fragment is created only once; after recreation the fragment manager has already
        // restored it, so it is looked up in R.id.content instead of being replaced.
        if (savedInstanceState == null) {
            this.noteListFragment = StickyNoteNoteListFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(
                R.id.content,
                this.noteListFragment
            );
            transaction.commit();
        } else {
            this.noteListFragment = (StickyNoteNoteListFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sticky_note_app_widget_configure_menu, menu);
        return true;
    }

    private void showSettingsDialog() {

        StickyNoteStyleConfigureDialogFragment.newInstance().show(this.getSupportFragmentManager(), "STICKY_NOTE_STYLE_CONFIGURE_DIALOG_FRAGMENT");
    }

    /**
     * Starts the reveal of the search toolbar and expands the search item. When the expanded
     * action view is a SearchView, it keeps that view and attaches searchObserver so typed text
     * reaches the list fragment.
     */
    private void openSearch() {

        this.animateSearchToolbar(true);
        this.searchMenuItem.expandActionView();

        View searchActionView = this.searchMenuItem.getActionView();
        if (searchActionView instanceof SearchView) {
            this.searchView = (SearchView) searchActionView;
            this.searchView.attachTextObserver(this.searchObserver);
        }
    }

    private void sortNotes() {

        this.noteListFragment.showSortDialog();
    }

    /**
     * Every handled item returns true; only add-note and add-checklist are not logged through
     * ObjectUtils.logEvent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            showSettingsDialog();
            ObjectUtils.logEvent("StickyNoteAppWidgetConfigureFragmentActivity", "menu", "action_settings");
            return true;

        } else if (id == R.id.action_search) {
            openSearch();
            ObjectUtils.logEvent("StickyNoteAppWidgetConfigureFragmentActivity", "menu", "action_search");
            return true;

        } else if (id == R.id.action_sort) {
            sortNotes();
            ObjectUtils.logEvent("StickyNoteAppWidgetConfigureFragmentActivity", "menu", "action_sort");
            return true;
        } else if (id == R.id.action_layout) {
            changeLayout();
            ObjectUtils.logEvent("StickyNoteAppWidgetConfigureFragmentActivity", "menu", "action_layout");
            return true;
        } else if (id == R.id.action_add_note) {
            addNote();
            return true;
        } else if (id == R.id.action_add_checklist) {
            addChecklist();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes a fresh copy of config, keeping its database id, then watches the widget's stored
     * config until it equals that copy. Only then does it refresh the widget and, when finish is
     * true, return RESULT_OK with the widget id. The finally block runs as soon as the write and
     * the observer are set up, not after the match: it zeroes config's ids and stores config as
     * the default for the next new widget. newConfig was copied before that, so the zeroing does
     * not change what is written or compared.
     */
    private void saveConfig(boolean finish) {

        try {
            StickyNoteConfig newConfig = new StickyNoteConfig(this.config.getAppWidgetId(),
                    this.config.getPlainNoteId(),
                    this.config.isShowTitleBar(),
                    this.config.isShowControlButton(),
                    this.config.isShowAttachments(),
                    this.config.getAlpha()
            );
            newConfig.setId(this.config.getId());
            StickyNoteConfigRepository.INSTANCE.updateConfig(newConfig);

            LiveData<StickyNoteConfig> liveData = StickyNoteConfigRepository.INSTANCE.observeConfig(appWidgetId);
            // Clearing earlier observers first means a repeated save leaves only one comparison
            // running against this activity.
            liveData.removeObservers(this);
            liveData.observe(this, savedConfig -> {

                // Null values are skipped and the observer keeps waiting for a later value.
                if (savedConfig == null) {
                    return;
                }

                // The stored row's id is copied over first, so any mismatch found by equals comes
                // from the other fields.
                newConfig.setId(savedConfig.getId());

                if (newConfig.equals(savedConfig)) {
                    liveData.removeObservers(this);
                    WidgetUtils.updateStickyNoteAppWidget(this.appWidgetId);

                    if (finish) {
                        Intent resultValue = new Intent();
                        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        setResult(RESULT_OK, resultValue);
                        finish();
                    }
                }
            });
        } finally {
            this.config.setAppWidgetId(0);
            this.config.setPlainNoteId(0);
            WeNoteOptions.INSTANCE.setStickyNoteConfig(this.config);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putParcelable("STICKY_NOTE_CONFIG_KEY", this.config);
    }

    /**
     * Below Lollipop the search toolbar is only shown or hidden, since circular reveal needs API
     * 21. Otherwise it grows from radius 0 to the toolbar width, or shrinks back, around the
     * search button's center at half the toolbar height. For example, a toolbar 1080 wide and 168
     * high with the button centered at 948 reveals from (948, 84) out to radius 1080.
     */
    void animateSearchToolbar(boolean open) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (open) {
                this.searchToolbar.setVisibility(View.VISIBLE);
            } else {
                this.searchToolbar.setVisibility(View.GONE);
            }
        } else {
            int w = this.toolbar.getWidth();
            int cx = getSearchButtonCenterX();
            int cy = this.toolbar.getHeight() >> 1;

            Animator anim;
            if (open) {
                anim = ViewAnimationUtils.createCircularReveal(this.searchToolbar, cx, cy, 0, w);
            } else {
                anim = ViewAnimationUtils.createCircularReveal(this.searchToolbar, cx, cy, w, 0);
            }
            anim.setDuration(this.animTime);

            anim.addListener(new ViewHideOnAnimationEndListener(this, open));

            // On open the view must be visible before start, or the reveal would play on a hidden
            // view; on close, the listener built with open=false handles the end.
            if (open) {
                this.searchToolbar.setVisibility(View.VISIBLE);
            }
            anim.start();
        }
    }

    /**
     * When the activity finishes with a widget id and a positive note id still in config, the
     * config is saved without calling finish again. This covers reconfiguring through the intent
     * without picking a note. Because saveConfig zeroes both ids, it does not save a second time
     * after a note click.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (this.isFinishing()) {
            if (this.config.getAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID
                    && ObjectUtils.isPositive(this.config.getPlainNoteId())) {
                saveConfig(false);
            }
        }
    }

    /**
     * Null until openSearch has found a SearchView.
     */
    public String getSearchKeyword() {
        return this.searchView == null ? null : this.searchView.getSearchedKeyword();
    }

    /**
     * Search text changes are passed straight to the list fragment, which does the filtering.
     */
    private void onSearchTextChanged(SearchView searchView, String searchedText) {

        this.noteListFragment.onSearchTextChanged(searchView, searchedText);
    }
}
