/*
 * Feeds a ViewPager a fixed list of fragments, taking tab titles from a parallel array that is
 * read at the same position.
 */
package com.dallalix.springs.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragmentList;
    private String[] tablist;

    public HomeViewPagerAdapter(FragmentManager fm, String[] tablist, List<Fragment> fragmentList) {
        super(fm);
        this.tablist = tablist;
        this.fragmentList = fragmentList;
    }

    @Override
    public int getCount() {
        // A null fragment list gives a pager with no pages.
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public String getPageTitle(int position) {
        // The title comes from tablist at the fragment's index; a null array gives empty titles.
        return tablist == null ? "" : tablist[position];
    }
}
