/*
 * Provides a search bar made of a text field and a close button. Each edit is trimmed and
 * broadcast to text observers by TextSubject, which also shows the close button only while the
 * trimmed text is non-empty. Tapping close runs CloseClickListener. Its clearing fires the text
 * observers with "" before the close observers run. As a CollapsibleActionView it clears the text
 * when collapsed, and when expanded it widens to match its parent and shows the keyboard.
 */
package com.melsavo.wenote.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.view.CollapsibleActionView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.milo.postNotes.R;
import com.melsavo.wenote.ListenerRegistry;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.PairListener;

public class SearchView extends LinearLayoutCompat implements CollapsibleActionView {
    /**
     * Package-private so CloseClickListener can clear it directly.
     */
    final EditText mSearchSrcTextView;
    private final ImageView mCloseButton;
    private final TextSubject textWatcher = new TextSubject();
    /**
     * Package-private so CloseClickListener can fire it; the activity registers through
     * attachCloseObserver.
     */
    final SimpleSubject<SearchView, Void> closeSubject = new SimpleSubject<>();
    private final OnClickListener mOnClickListener = new CloseClickListener(this);

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        // Falls back to the platform searchViewStyle attribute for default styling.
        this(context, attrs, android.R.attr.searchViewStyle);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below find them.
        inflater.inflate(R.layout.search_view, this, true);

        mSearchSrcTextView = findViewById(R.id.search_src_text);

        mCloseButton = findViewById(R.id.search_close_btn);
        // Starts hidden; afterTextChanged shows it once the trimmed text is non-empty.
        mCloseButton.setVisibility(GONE);
        mCloseButton.setOnClickListener(mOnClickListener);

        // Registered last, after mCloseButton is assigned, because each text change toggles that
        // button.
        mSearchSrcTextView.addTextChangedListener(textWatcher);
    }

    public void attachCloseObserver(PairListener<SearchView, Void> observer) {
        closeSubject.addListener(observer);
    }

    public void attachTextObserver(PairListener<SearchView, String> observer) {
        textWatcher.addListener(observer);
    }

    public void focusAndShowKeyboard() {
        ObjectUtils.showKeyboard(mSearchSrcTextView.getContext(), mSearchSrcTextView);
    }

    @Override
    public void onActionViewCollapsed() {
        // Clear search text.
        mSearchSrcTextView.setText(null);
        ObjectUtils.hideKeyboard(mSearchSrcTextView);
    }

    @Override
    public void onActionViewExpanded() {
        // Requires the view to already have layout parameters from its parent before being
        // expanded.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(layoutParams);
        requestLayout();

        focusAndShowKeyboard();
    }

    public String getSearchedKeyword() {
        return mSearchSrcTextView.getText().toString();
    }

    private class TextSubject extends ListenerRegistry<SearchView, String> implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // Trimming first means whitespace-only text hides the close button and observers
            // receive "", never padding.
            String text = editable.toString().trim();
            if (text.isEmpty()) {
                mCloseButton.setVisibility(GONE);
            } else {
                mCloseButton.setVisibility(VISIBLE);
            }
            notifyListeners(SearchView.this, text);
        }
    }

    /**
     * The private constructor limits creation to SearchView. The public override only delegates,
     * giving package callers such as CloseClickListener a public notifyListeners.
     */
    static class SimpleSubject<S, A> extends ListenerRegistry<S, A> {
        private SimpleSubject() {}

        @Override
        public void notifyListeners(S s, A arg) {
            super.notifyListeners(s, arg);
        }
    }
}
