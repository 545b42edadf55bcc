/*
 * Feeds a ViewPager with one page fragment per TabInfo in the list the constructor receives. The
 * adapter keeps that list object as given, so the owner can change it and call
 * notifyDataSetChanged. getItemId ties each page to its TabInfo id. getItemPosition returns
 * POSITION_NONE for every page except the settings fragment, so a data change rebuilds all other
 * pages. instantiateItem and destroyItem keep a position-keyed map of weak references, which
 * getCachedFragment reads so callers can reach the live page fragment.
 */
package com.melsavo.wenote.note;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.dialog.TabInfoSettingsFragment;
import com.melsavo.wenote.model.TabInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class NoteTabsAdapter extends FragmentPagerAdapter {

  /**
   * Held by reference and never copied, so changes made by the owner show up in getCount, getItem
   * and getPageTitle.
   */
  private final List<TabInfo> tabInfos;

  /**
   * Keyed by pager position. Entries are added in instantiateItem and removed in destroyItem. Weak
   * references let a fragment the manager drops be collected while an entry remains.
   */
  private final SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<>();

  public NoteTabsAdapter(FragmentManager fm, @NonNull final List<TabInfo> tabInfos) {
    super(fm);

    this.tabInfos = tabInfos;
  }

  @Override
  public int getCount() {
    return tabInfos.size();
  }

  // The settings fragment always sits at the last position; every other page is recreated.
  @Override
  public int getItemPosition(@NonNull Object object) {
    if (object instanceof TabInfoSettingsFragment) {
      return tabInfos.size() - 1;
    } else {
      return POSITION_NONE;
    }
  }

  @Override
  public CharSequence getPageTitle(int position) {

    return ObjectUtils.getTabTitle(tabInfos.get(position));
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    // The superclass may reuse a fragment already in the manager instead of calling getItem;
    // either way the result is what gets cached.
    Fragment fragment = (Fragment) super.instantiateItem(container, position);

    fragmentRefs.put(position, new WeakReference<>(fragment));

    return fragment;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    fragmentRefs.remove(position);

    super.destroyItem(container, position, object);
  }

  @Override
  public Fragment getItem(int position) {
    final TabInfo item = tabInfos.get(position);

    if (item.getType() == TabInfo.Type.All
        || item.getType() == TabInfo.Type.Calendar
        || item.getType() == TabInfo.Type.Custom) {

      // Dashboard pages receive their position, not the tab id, so a rebuilt page gets the
      // position it was created at.
      return DashboardFragment.newInstance(position);
    } else if (item.getType() == TabInfo.Type.Settings) {
      return TabInfoSettingsFragment.newInstance();
    } else {
      ObjectUtils.check(false);
      return null;
    }
  }

  @Override
  public long getItemId(int position) {
    // FragmentPagerAdapter names its fragments by this id, so a fragment stays bound to its tab
    // rather than to its position.
    return tabInfos.get(position).getId();
  }

  /**
   * Returns null when nothing is cached at that position or when the fragment has already been
   * collected.
   */
  public Fragment getCachedFragment(int position) {
    WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
    return fragmentRef == null ? null : fragmentRef.get();
  }
}
