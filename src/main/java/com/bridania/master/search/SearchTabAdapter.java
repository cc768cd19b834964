/*
 * Feeds a view pager with the search's result tabs, one SearchFragment per title. setFragmentMap
 * refills both lists from one LinkedHashMap, so titles and fragments stay paired by index in the
 * map's insertion order, and then asks the pager to refresh. During that refresh, getItemPosition
 * tells the pager which old pages survive, and getItemId ties each page to its title.
 */
package com.bridania.master.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The result tabs of a search, one per title in the order given.
 */
public class SearchTabAdapter extends FragmentPagerAdapter {

    public final List<String> mTitles = new ArrayList<>();
    public final List<SearchFragment> mFragments = new ArrayList<>();

    public SearchTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setFragmentMap(LinkedHashMap<String, SearchFragment> fragmentMap) {
        mTitles.clear();
        mFragments.clear();
        mTitles.addAll(fragmentMap.keySet());
        mFragments.addAll(fragmentMap.values());
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    /**
     * Keyed by title, so a tab that moves to another position between searches is not shown
     * with the page of the tab that was there before.
     */
    @Override
    public long getItemId(int position) {
        return mTitles.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragment equality is identity, so only the very fragment objects passed to the last
        // setFragmentMap keep a position; any other page is reported as POSITION_NONE and the
        // pager removes it.
        int index = mFragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
