package com.melsavo.wenote.attachment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.A;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.milo.postNotes.R;
import com.melsavo.wenote.AppUtils;
import com.melsavo.wenote.model.Attachment;

import java.util.ArrayList;

/**
 * A Fragment subclass. Use the
 * {@link ScreenSlidePagerFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class ScreenSlidePagerFragment extends Fragment {
    private ViewPager viewPager;
    private ScreenSlidePagerAdapter adapter;
    private PageChangeListener pageChangeListener = new PageChangeListener();
    private ArrayList<Attachment> attachments;
    private boolean readOnly;
    private int currentIndex;

    private void updateTitle() {
        int currentIndex = this.viewPager.getCurrentItem();
        int count = this.attachments.size();
        // The pager index is zero-based, so item 0 of 3 attachments is shown with 1 and 3.
        String title = getString(R.string.of_template, currentIndex + 1, count);
        ((ScreenSlidePagerActivity) N())
                .setActivityTitle(title);
    }

    public ScreenSlidePagerFragment() {
        // Required empty public constructor
    }

    public static ScreenSlidePagerFragment newInstance(Bundle bundle) {
        ScreenSlidePagerFragment fragment = new ScreenSlidePagerFragment();
        fragment.m(bundle);
        return fragment;
    }

    @Override
    public void Ga() {
        super.Ga();
        AppUtils.trackScreen(N(), "ScreenSlidePagerFragment");
    }

    public void deleteCurrentAttachment() {
        // Deletion is only allowed when the pager was opened without INTENT_EXTRA_READONLY.
        AppUtils.check(!this.readOnly);

        int currentIndex = this.viewPager.getCurrentItem();
        Attachment attachment = this.attachments.remove(currentIndex);
        this.adapter.b();

        int count = this.attachments.size();
        // Clamps to the new last page, e.g. deleting index 2 of 3 selects index 1; with no pages
        // left there is nothing to select.
        if (count > 0) {
            this.viewPager.setCurrentItem(Math.min(currentIndex, count - 1));
        }

        updateTitle();
    }

    public ArrayList<Attachment> getAttachments() {
        // Returns the live list, so callers see deletions made here.
        return this.attachments;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.screen_slide_pager_fragment, container, false);

        this.viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        this.adapter = new ScreenSlidePagerAdapter(Y());
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.a(pageChangeListener);
        this.viewPager.setPageTransformer(true, new DepthPageTransformer());
        // Set after the adapter is attached, since ViewPager ignores the index while it has no
        // adapter.
        this.viewPager.setCurrentItem(this.currentIndex);

        updateTitle();

        return rootView;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        Bundle args = S();

        this.attachments = args.getParcelableArrayList("INTENT_EXTRA_ATTACHMENTS");

        // First creation takes the index from the arguments; recreation uses the value e saved.
        if (savedInstanceState == null) {
            this.currentIndex = args.getInt("INTENT_EXTRA_INDEX");
        } else {
            this.currentIndex = savedInstanceState.getInt("INDEX_KEY");
        }

        this.readOnly = args.getBoolean(
                "INTENT_EXTRA_READONLY");
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        // currentIndex is kept in step with the visible page by PageChangeListener.b.
        outState.putInt("INDEX_KEY",
                this.currentIndex);
    }

    private class ScreenSlidePagerAdapter extends A {
        public ScreenSlidePagerAdapter(androidx.fragment.app.m fm) {
            super(fm);
        }

        // -2 marks every page as changed, so pages are rebuilt after a deletion.
        @Override
        public int a(Object object) { return -2; }

        @Override
        public int a() {
            // Reads the shared list, so the count drops right after a deletion.
            return attachments.size();
        }

        @Override
        public Fragment c(int position) {
            return ScreenSlidePageFragment.newInstance(
                    attachments.get(position));
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void a(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void b(int position) {
            // Keeps the field current so e saves the page the user last reached.
            currentIndex = position;
            updateTitle();
        }
    }
}
