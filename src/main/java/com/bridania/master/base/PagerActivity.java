/*
 * Binds a tab strip to a view pager and reports each page that becomes current to analytics under
 * its tab title. onCreate inflates the layout and attaches the page listener, so setPagerAdapter
 * and setSelectedNavigationIndex work only after it has run. setPagerAdapter must come before any
 * page is tracked, because trackPageView reads titles from the stored adapter.
 */
package com.bridania.master.base;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.google.android.material.tabs.TabLayout;

/**
 * A drawer screen with a row of tabs over a pager of fragments. Subclasses build their adapter
 * after super.onCreate, hand it to setPagerAdapter and pick the first tab with
 * setSelectedNavigationIndex. Each page that becomes the current one is passed to trackPageView.
 */
public class PagerActivity extends BaseActivity {

    public TabLayout mTabLayout;
    public ViewPager mViewPager;
    public SimpleFragmentPagerAdapter mPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager_activity);

        mTabLayout = findViewById(R.id.pager_tab_layout);
        mViewPager = findViewById(R.id.pager_view_pager);

        // onPageSelected fires only when the current item changes, which is why
        // setSelectedNavigationIndex tracks the unchanged case itself.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                trackPageView(position);
            }
        });
    }

    public void setPagerAdapter(SimpleFragmentPagerAdapter adapter) {
        mPagerAdapter = adapter;
        mViewPager.setAdapter(adapter);
        // Binding the tabs after the adapter is set lets setupWithViewPager make one tab per
        // adapter page, titled from the adapter.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Shows the tab at index. Selecting the tab that is already shown still tracks it, so the
     * first page gets its view as well.
     */
    public void setSelectedNavigationIndex(int index) {
        int before = mViewPager.getCurrentItem();
        mViewPager.setCurrentItem(index);
        // Example: the pager is at 0 and index is 0, so no page change fires and page 0 is tracked
        // here. The count check skips an empty adapter.
        if (mViewPager.getCurrentItem() == before && mPagerAdapter != null && before < mPagerAdapter.getCount()) {
            trackPageView(before);
        }
    }

    /**
     * Tracks the page at position as a screen, under its tab title.
     */
    public void trackPageView(int position) {
        AnalyticsManagerVersion4.trackScreenView(this, String.valueOf(mPagerAdapter.getPageTitle(position)));
    }
}
