/*
 * Lists maps and opens the chosen one in MapActivity. newInstance can pass an optional string of
 * map ids that narrows the list. onViewCreated hands that string to MapListViewModel, whose Single
 * runs the database query on a new thread and delivers the list on the main thread. The result
 * hides the progress bar and builds the adapter, whose click callback logs a choose-map analytics
 * event and starts MapActivity with the map's id. The subscription is kept in
 * mCompositeDisposable, which is created in onViewCreated and disposed in onDestroy.
 */
package com.bridania.master.map.maplist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.map.MapActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class MapListFragment extends Fragment {

    private static final String LIST_IDS_BUNDLE_PARAM = "maplist_ids";

    /**
     * Holds the map-list subscription so that onDestroy can cancel a query that is still running
     * and drop its callback.
     */
    public CompositeDisposable mCompositeDisposable;

    /**
     * The ids string is stored in the arguments exactly as given. Passing null yields the
     * unfiltered list.
     */
    public static MapListFragment newInstance(String ids) {

        MapListFragment fragment = new MapListFragment();
        Bundle args = new Bundle();
        args.putString(LIST_IDS_BUNDLE_PARAM, ids);
        fragment.setArguments(args);
        return fragment;
    }


    public MapListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.map_list_landing_layout, container, false);
    }


    @Override
    public void onDestroy() {

        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mCompositeDisposable = new CompositeDisposable();

        // A null ids string means no filter: the view model then loads every map. A main-screen
        // tab is made without arguments and lists every map.
        String ids = getArguments() == null ? null : getArguments().getString(LIST_IDS_BUNDLE_PARAM);

        RecyclerView mapsRecycler = view.findViewById(R.id.maps_recycler);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);

        // Scoped to this fragment, so each MapListFragment instance gets its own view model and
        // runs its own query.
        MapListViewModel mapListViewModel = ViewModelProviders.of(this).get(MapListViewModel.class);
        // subscribeOn keeps the database read off the main thread. observeOn moves the result back
        // to the main thread, because the consumer below touches views.
        mCompositeDisposable.add(
                mapListViewModel.getMapsList(ids)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(maps -> {
                            progressBar.setVisibility(View.GONE);
                            // The recycler is configured only once data arrives. Until then it has
                            // no adapter and the progress bar stays visible.
                            mapsRecycler.setHasFixedSize(true);
                            mapsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                            mapsRecycler.setItemAnimator(new DefaultItemAnimator());
                            mapsRecycler.setAdapter(new MapListRecyclerAdapter(getContext(), maps, map -> {
                                Bundle bundle = new Bundle();
                                bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
                                bundle.putString(getString(R.string.analytics_param_key_name), map.getDisplayName());
                                String eventKey = getString(R.string.analytics_event_choosemap);

                                AnalyticsManagerVersion4.trackEvent(getContext(), eventKey, bundle);

                                Intent mapIntent = new Intent(getContext(), MapActivity.class);
                                // This literal key has the same text as MapTypesFragment.MAP_ID
                                // but is not tied to that constant, so renaming one does not
                                // change the other.
                                mapIntent.putExtra("map_id", map.getId());
                                startActivity(mapIntent);
                            }));
                        }));
    }
}
