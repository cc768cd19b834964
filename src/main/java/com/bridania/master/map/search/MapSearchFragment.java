/*
 * Builds a search index for one map off the main thread, then rebuilds a sectioned result list on
 * every change to the query. onViewCreated sets up the toolbar and the search field, then starts
 * MapSearchViewModel.initialize on the io scheduler with a new MapSearchDatabaseHelper. When that
 * completes, showResults(null) lists every pin. Typing feeds trimmed text to showResults, which
 * walks the view model's categories and asks for each one's results. The initialize subscription
 * lives in mCompositeDisposable until onDestroy.
 */
package com.bridania.master.map.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.SearchResultItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the pins on the map by name and description. With no query every pin is listed; the
 * results come under their category names. A chosen pin is handed to the map through
 * MapSearchAdapter.MapEntitySelected.
 */
public class MapSearchFragment extends Fragment {

    public static final String MAP_ID = "map_id";
    /**
     * Read back in onViewCreated and handed unchanged to initialize.
     */
    public static final String PIN_KEYS = "pin_keys";

    /**
     * Scoped to this fragment, not the activity, so its index is not shared with the map screen.
     */
    public MapSearchViewModel mMapSearchViewModel;
    public RecyclerView mRecyclerView;
    /**
     * Created with the fragment; onDestroy disposes it, which stops an unfinished initialize from
     * calling showResults afterwards.
     */
    public CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * @param pinKeys the "<type>_<id>" keys of the pins on the map
     */
    public static MapSearchFragment newInstance(long mapId, ArrayList<String> pinKeys) {
        MapSearchFragment fragment = new MapSearchFragment();
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        args.putStringArrayList(PIN_KEYS, pinKeys);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the items other parts of the screen added, so the search toolbar shows none; this
        // runs only because onViewCreated calls setHasOptionsMenu(true).
        menu.clear();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_search_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        mMapSearchViewModel = ViewModelProviders.of(this).get(MapSearchViewModel.class);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(v -> getFragmentManager().popBackStack());

        mRecyclerView = view.findViewById(R.id.map_search_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        SearchView searchView = view.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Results already follow each keystroke, so submit only drops focus from the
                // field; returning true marks the submit as handled.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The index is ready once initialize has completed.
                if (mMapSearchViewModel.mMapSearchDatabaseHelper != null) {
                    // Blank or whitespace-only text becomes null, so clearing the field lists
                    // every pin again; "  cafe " is searched as "cafe".
                    showResults(newText.trim().isEmpty() ? null : newText.trim());
                }
                return true;
            }
        });

        int appId = PreferencesFactory.getActiveAppPreferences().getAppId();
        // The index is built on io, and observeOn moves the completion to the main thread, where
        // showResults can touch mRecyclerView. A failure is only printed, and the list stays
        // empty.
        mCompositeDisposable.add(mMapSearchViewModel.initialize(new MapSearchDatabaseHelper(), DatabaseFactory.getAppDatabase(appId),
                getArguments().getLong(MAP_ID), getArguments().getStringArrayList(PIN_KEYS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> showResults(null), Throwable::printStackTrace));
    }

    /**
     * A null query lists every pin.
     */
    public void showResults(String query) {
        // Example: categories A with 2 hits, B with none and C with 1 give rows [A, a1, a2, C,
        // c1]; B gets no header.
        List<Object> rows = new ArrayList<>();
        for (MapPinCategories category : mMapSearchViewModel.getAllCategories()) {
            List<SearchResultItem> results = mMapSearchViewModel.getResults(category.getId(), query);
            if (!results.isEmpty()) {
                rows.add(category.getName());
                rows.addAll(results);
            }
        }
        // A new adapter per query replaces the old list wholesale instead of diffing it.
        mRecyclerView.setAdapter(new MapSearchAdapter(rows));
    }
}
