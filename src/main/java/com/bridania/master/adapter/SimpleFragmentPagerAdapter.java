/*
 * Serves pager pages from a list of FragmentParams, each holding either a ready Fragment or a
 * class and argument Bundle to instantiate on first request. The constructor sorts the list once
 * by ascending order, and getItem fills a SparseArray cache keyed by position so each position
 * builds its fragment only once. Titles and tags are read from the same params objects, so
 * changing a params field shows up on the next lookup.
 */
package com.bridania.master.adapter;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    
    public static class FragmentParams {

        public String tag;
        public Class<?> cls;
        public Bundle args;
        public Fragment fragment;
        public CharSequence title;
        public int order;

        public FragmentParams(Class<?> cls, CharSequence title, String tag, Bundle args) {
            this(cls, title, tag, args, 0);
        }
        
        public FragmentParams(Class<?> cls, CharSequence title, String tag, Bundle args, int order) {
            this.cls = cls;
            this.title = title;
            this.tag = tag;
            this.args = args;
            this.order = order;
        }
        
        public FragmentParams(Class<?> cls, CharSequence title, String tag) {
            this(cls, title, tag, 0);
        }
        
        public FragmentParams(Class<?> cls, CharSequence title, String tag, int order) {
            this(cls, title, tag, null, order);
        }
        
        public FragmentParams(Fragment fragment, CharSequence title, String tag) {
            this(fragment, title, tag, 0);
        }
        
        public FragmentParams(Fragment fragment, CharSequence title, String tag, int order) {
            this.fragment = fragment;
            this.title = title;
            this.tag = tag;
            this.order = order;
        }
    }
    
    /**
     * Sorts by ascending order: fp0.order 2 and fp1.order 1 returns 1, placing fp0 after fp1.
     * Collections.sort is stable, so equal orders keep their list order.
     */
    public static final Comparator<FragmentParams> orderComparator = new Comparator<FragmentParams>() {
        @Override
        public int compare(FragmentParams fp0, FragmentParams fp1) {
            return fp1.order < fp0.order ? 1 : fp1.order > fp0.order ? -1 : 0;  
        }
    };
    
    public SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();
    public FragmentActivity activity;
    public List<FragmentParams> fragmentParams;

    public SimpleFragmentPagerAdapter(FragmentActivity parent, List<FragmentParams> paramArray) {
        super(parent.getSupportFragmentManager());
        activity = parent;
        fragmentParams = paramArray;
        
        if (fragmentParams != null) {
            // The caller's list is sorted in place, so the caller sees the new order too.
            Collections.sort(fragmentParams, orderComparator);
        }
    }

    public void addItem(FragmentParams params) {
        if (params != null) {
            // Appends at the end without re-sorting, so the order field of a later item is
            // ignored.
            fragmentParams.add(params);
        }
    }
    
    @Override
    public Fragment getItem(int position) {
        // The cache is checked before the params, so a fragment is created at most once per
        // position for this adapter.
        Fragment fragment = fragmentCache.get(position);
        if (fragment == null) {
            // retrieve fragment parameters
            FragmentParams fragParams = fragmentParams.get(position);
            
            // check for existing fragment instance in parameters
            fragment = fragParams.fragment;
            
            // if no fragment retrieved from parameters, instantiate based on class name
            if (fragment == null) {
                // Args may be null for params built without a Bundle.
                fragment = Fragment.instantiate(activity, fragParams.cls.getName(), fragParams.args);
            }
            
            // store fragment in cache
            fragmentCache.put(position, fragment);
        }
        
        return fragment;
    }

    @Override
    public int getCount() {
        return fragmentParams.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentParams.get(position).title;
    }
    
    public void setTabTitle(FragmentParams params, String newTitle){
    	params.title = newTitle; // triggers update on next getPageTitle() call
    }

    /**
     * Linear scan returning the first position whose tag equals the given one, or -1 for a null
     * tag or no match.
     */
    public int getPosition(String tag) {
        if (tag == null) {
            return -1;
        }
        
        for (int i=0; i<fragmentParams.size(); i++) {
            String currentTag = fragmentParams.get(i).tag;
            if (currentTag != null && currentTag.equals(tag)) {
                return i;
            }
        }

        return -1;
    }

    public String getTagForPosition(int position) {
        return fragmentParams.get(position).tag;
    }
    
    public CharSequence getTitleForPosition(int position) {
        return fragmentParams.get(position).title;
    }
}
