/*
 * Hosts the search screen: a SearchView above a SearchFragment placed in the content container.
 * Text changes from the view go through TextObserver to the fragment, which updates the view model
 * query. The fragment reads the raw text back through getSearchedKeyword. After the close button
 * clears the text, CloseObserver refocuses the field and reopens the keyboard.
 */
package com.melsavo.wenote.search;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.PairListener;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.ui.ThemeUtils;

public class SearchFragmentActivity extends AppCompatActivity {
    private SearchView searchView;
    private SearchFragment searchFragment;
    private final TextObserver textObserver = new TextObserver();
    private final CloseObserver closeObserver = new CloseObserver();

    /**
     * Sets the Search theme style. onCreate calls this before super.onCreate and setContentView,
     * so the inflated views use that style.
     */
    private void applyTheme(Context context) {
        ThemeType currentThemeType = ThemeType.Search;
        int styleId = ThemeUtils.getCurrentThemeStyle(currentThemeType);

        context.setTheme(styleId);
    }

    /**
     * Requires searchFragment to be set, which onCreate does before any typing can occur.
     */
    private void onSearchTextChanged(SearchView searchView, String searchText) {
        searchFragment.onSearchTextChanged(searchView, searchText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_fragment_activity);
        searchView = findViewById(R.id.search_view);
        // Observers are attached once per activity instance, as the view is inflated.
        searchView.attachTextObserver(textObserver);
        searchView.attachCloseObserver(closeObserver);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // On first creation a new fragment is added. After recreation the fragment manager has
        // already restored it, so it is looked up instead of added twice.
        if (savedInstanceState == null) {
            searchFragment = SearchFragment.newInstance();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content, searchFragment);
            ft.commit();
        } else {
            searchFragment = (SearchFragment)getSupportFragmentManager().findFragmentById(R.id.content);
        }

        // Opens the keyboard from a callback handed to ObjectUtils.addLayoutCallback for the
        // search view, not directly in onCreate.
        ObjectUtils.addLayoutCallback(searchView, () -> searchView.focusAndShowKeyboard());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts exactly like the back button.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Returns the untrimmed field text, or null while searchView is unset. SearchFragment does the
     * trimming and blank checks.
     */
    public String getSearchedKeyword() {
        if (searchView == null) {
            return null;
        }
        return searchView.getSearchedKeyword();
    }

    private class TextObserver implements PairListener<SearchView, String> {
        @Override
        public void accept(SearchView searchView, String searchText) {
            onSearchTextChanged(searchView, searchText);
        }
    }

    private class CloseObserver implements PairListener<SearchView, Void> {
        @Override
        public void accept(SearchView searchView, Void v) {
            searchView.focusAndShowKeyboard();
        }
    }
}
