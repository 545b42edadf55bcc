/*
 * Backs a view pager with image pages: the page count is the size of the id list, and each page is
 * built from the id at its position.
 */
package com.melsavo.wenote.billing;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Supplies one ImageFragment per image of ImagePagerDialogFragment, in list order.
 */
public class ImagePagerAdapter
        extends FragmentPagerAdapter {
    private final List<Integer> imageResourceIds;

    public ImagePagerAdapter(FragmentManager fm, List<Integer> imageResourceIds) {
        super(fm);
        this.imageResourceIds = imageResourceIds;
    }

    @Override
    public int getCount() {
        return imageResourceIds.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
        // this position yet.
        return ImageFragment.newInstance(imageResourceIds.get(position));
    }
}
