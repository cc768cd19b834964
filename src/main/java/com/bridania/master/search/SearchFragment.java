/*
 * Shows the results of one type in a list. newInstance stores the type in the fragment's
 * arguments; the fragment takes the view model shared with its activity, observes the LiveData for
 * that type and swaps in a new adapter on every update. Only ARTIST, EVENT and POI types are
 * observed.
 */
package com.bridania.master.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

import java.util.List;

/**
 * Shows the search results of one type.
 */
public class SearchFragment extends BaseFragment {

    public RecyclerView recyclerView;

    public SearchViewModel viewModel;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * type travels in the arguments bundle.
     */
    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is restored when the fragment is recreated, so the type survives where
     * a constructor parameter would not.
     */
    public static SearchFragment newInstance(String type){
        Bundle args = new Bundle();
        args.putString("type", type);

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so this is the same SearchViewModel that SearchActivity posts
        // result lists to.
        viewModel = ViewModelProviders.of(getActivity()).get(SearchViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Requires the "type" argument that newInstance sets.
        String type = getArguments().getString("type");

        recyclerView = view.findViewById(R.id.search_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        Observer<List<SearchResultItem>> listObserver = new Observer<List<SearchResultItem>>() {
            @Override
            public void onChanged(@Nullable List<SearchResultItem> searchResultItems) {
                // Each update builds a new adapter instead of changing the old one's list, so the
                // list starts again from the top.
                SearchAdapter adapter = new SearchAdapter(searchResultItems);
                recyclerView.setAdapter(adapter);
            }
        };

        // Any other type, such as NEWS, observes nothing and the list stays empty.
        switch (type){
            case SearchDatabaseHelper.ARTIST_TYPE:
                // Observing with the view's lifecycle as owner removes the observer when
                // this fragment's view is destroyed.
                viewModel.getArtistResults().observe(getViewLifecycleOwner(), listObserver);
                break;
            case SearchDatabaseHelper.EVENT_TYPE:
                viewModel.getEventResults().observe(getViewLifecycleOwner(), listObserver);
                break;
            case SearchDatabaseHelper.POI_TYPE:
                viewModel.getPoiResults().observe(getViewLifecycleOwner(), listObserver);
                break;
        }
    }
}
