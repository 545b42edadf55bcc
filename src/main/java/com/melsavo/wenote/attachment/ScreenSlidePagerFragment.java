/*
 * Shows a list of attachments in a ViewPager, one ScreenSlidePageFragment per item, and keeps the
 * host activity's title showing the current position and the count. onCreate reads the list, the
 * start index and the read-only flag from the arguments, and onCreateView, which builds the pager,
 * relies on them. The adapter reads the same list object, deleteCurrentAttachment shrinks it, and
 * getAttachments returns it. currentIndex follows the selected page and survives recreation
 * through the saved state.
 */
package com.melsavo.wenote.attachment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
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

    /**
     * Passes the one-based page number and the list size to of_template, so item 0 of 3 becomes 1
     * and 3. It needs viewPager from onCreateView and a ScreenSlidePagerActivity as host.
     */
    private void updateTitle() {
        int currentIndex = this.viewPager.getCurrentItem();
        int count = this.attachments.size();
        String title = getString(R.string.of_template, currentIndex + 1, count);
        ((ScreenSlidePagerActivity) getActivity())
                .setActivityTitle(title);
    }

    public ScreenSlidePagerFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle must hold INTENT_EXTRA_ATTACHMENTS, INTENT_EXTRA_INDEX and INTENT_EXTRA_READONLY,
     * the keys onCreate reads.
     */
    public static ScreenSlidePagerFragment newInstance(Bundle bundle) {
        ScreenSlidePagerFragment fragment = new ScreenSlidePagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        ObjectUtils.trackScreen(getActivity(), "ScreenSlidePagerFragment");
    }

    public void deleteCurrentAttachment() {
        ObjectUtils.check(!this.readOnly);

        int currentIndex = this.viewPager.getCurrentItem();
        Attachment attachment = this.attachments.remove(currentIndex);
        // Notifying first lets the pager see the smaller count before a page is selected.
        this.adapter.notifyDataSetChanged();

        int count = this.attachments.size();
        if (count > 0) {
            // Clamps to the new last page. Deleting index 2 of 3 leaves 2 items and selects min(2,
            // 1) = 1, while deleting index 0 stays at 0, which now shows the next attachment. An
            // emptied list skips selection.
            this.viewPager.setCurrentItem(Math.min(currentIndex, count - 1));
        }

        updateTitle();
    }

    /**
     * Returns the live list, not a copy, so callers see any deletions made here.
     */
    public ArrayList<Attachment> getAttachments() {
        return this.attachments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.screen_slide_pager_fragment, container, false);

        this.viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        this.adapter = new ScreenSlidePagerAdapter(getFragmentManager());
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.addOnPageChangeListener(pageChangeListener);
        this.viewPager.setPageTransformer(true, new DepthPageTransformer());
        // Applies the index chosen in onCreate before the title is built from the current item.
        this.viewPager.setCurrentItem(this.currentIndex);

        updateTitle();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // The list must be present, since getCount and updateTitle call size on it.
        this.attachments = args.getParcelableArrayList("INTENT_EXTRA_ATTACHMENTS");

        // First creation takes the index from the arguments; recreation uses the value onSaveInstanceState saved.
        if (savedInstanceState == null) {
            this.currentIndex = args.getInt("INTENT_EXTRA_INDEX");
        } else {
            this.currentIndex = savedInstanceState.getInt("INDEX_KEY");
        }

        // Read from the arguments on every creation, because it is not kept in the saved state.
        this.readOnly = args.getBoolean(
                "INTENT_EXTRA_READONLY");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentIndex is kept in step with the visible page by PageChangeListener.onPageSelected.
        outState.putInt("INDEX_KEY",
                this.currentIndex);
    }

    /**
     * Builds a new ScreenSlidePageFragment for each position from the shared list.
     * FragmentStatePagerAdapter keeps the fragments near the current page and saves the state of
     * the others.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // -2 marks every page as changed, so pages are rebuilt after a deletion.
        @Override
        public int getItemPosition(Object object) { return -2; }

        @Override
        public int getCount() {
            return attachments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ScreenSlidePageFragment.newInstance(
                    attachments.get(position));
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the field current so onSaveInstanceState saves the page the user last reached.
            currentIndex = position;
            updateTitle();
        }
    }
}
