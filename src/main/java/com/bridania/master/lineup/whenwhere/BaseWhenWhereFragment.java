/*
 * The views are looked up only once the layout exists, so the view fields are null before
 * onViewCreated. The host hands in the event type filter manager through its setter. As a data set
 * loader, it answers reload with a fresh load() and does nothing in process, leaving both the
 * loading and the display of results to subclasses.
 */
package com.bridania.master.lineup.whenwhere;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.modelcore.dataset.DataSet;

/**
 * Base of the schedule lists (When, tour schedule): the list with a search box over it, a
 * progress bar and an empty layout, all hidden until the subclass shows them. Subclasses load
 * their events as a ModelCore data set loader.
 */
public abstract class BaseWhenWhereFragment extends BaseListFragment implements DataSet.DataSetLoader {

    /**
     * These fields stay null until onViewCreated runs, so getSearchView returns null before then.
     */
    public ProgressBar mProgressBar;
    public View mEmptyLayout;
    public SearchView mSearchView;
    public boolean mHasShownProgressSpinner = false;
    public EventTypeFilteringManager mEventTypeFilteringManager;

    /**
     * The name of the data set the subclass loads.
     */
    public abstract String getDataSetName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.when_where_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mSearchView = view.findViewById(R.id.search_view);
    }

    public SearchView getSearchView() {
        return mSearchView;
    }

    /**
     * Until the host calls this, the filter manager field is null.
     */
    public void setEventTypeFilterManager(EventTypeFilteringManager eventTypeFilteringManager) {
        mEventTypeFilteringManager = eventTypeFilteringManager;
    }

    /**
     * Events are read afresh each time, so a cached set never hides changed data.
     */
    @Override
    public DataSet reload(DataSet dataSet) {
        return load();
    }

    @Override
    public void process(DataSet dataSet, Object argument) {
    }
}
