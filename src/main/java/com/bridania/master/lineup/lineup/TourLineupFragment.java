/*
 * Shows a two-column grid of performers with a search box and a category filter bar, backed by
 * TourLineupViewModel. onActivityCreated sets up the view model, hands it the event-type ids from
 * the arguments, and starts two background loads whose results come back on the main thread in
 * populateLineup and populateFilters. Typing a search or returning from the filter dialog (request
 * code 123) swaps the adapter's data, then updateSponsorHeader turns the sponsor header on or off
 * and rebuilds the spacing decoration to match. The sponsor rotation timer is started and stopped
 * on visibility changes, resume, pause and filter results.
 */
package com.bridania.master.lineup.lineup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.lineup.CategoryFilter;
import com.bridania.master.lineup.FilterDialogFragment;
import com.bridania.master.lineup.artist.TourPerformerAdapter;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.Utils;
import com.bridania.master.view.CategoryFilterView;

import app.tour.lineup.PerformerClickListener;
import app.tour.lineup.TourLineupClickListener;
import app.tour.lineup.TourSpanSizeLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourLineupFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public SearchView searchView;
    public LinearLayout emptyLayout;
    public TourPerformerAdapter adapter;
    public TourLineupViewModel viewModel;

    /**
     * Set to true by populateLineup. onViewCreated shows the progress bar only while this is
     * false, so a view recreated after loading does not show the spinner again.
     */
    public boolean dataLoaded = false;

    public ProgressBar progressBar;

    public CategoryFilterView categoryFilterView;

    /**
     * The event-type ids are read back in onActivityCreated and limit which performers and filter
     * categories the view model loads.
     */
    public static TourLineupFragment newInstance(boolean hideFilterSpinner, long[] eventTypeIds) {

        Bundle args = new Bundle();
        args.putBoolean("hide_filter_spinner", hideFilterSpinner);
        args.putLongArray("event_type_filter_ids", eventTypeIds);

        TourLineupFragment fragment = new TourLineupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no arguments, so onActivityCreated falls back to an empty Bundle and the filtering
     * manager receives null ids.
     */
    public static TourLineupFragment newInstance() {
        return new TourLineupFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to this fragment. initialize creates its CompositeDisposable,
        // which must exist before getLineup and getLineupFilters add their subscriptions to it.
        viewModel = ViewModelProviders.of(this).get(TourLineupViewModel.class);
        viewModel.initialize();

        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        long[] eventTypeIds = args.getLongArray("event_type_filter_ids");
        String eventFilterType = args.getString("event_filter_type");
        // Must come before both loads, because getLineupData and getLineupFilterData each consult
        // the filtering manager.
        viewModel.createEventTypeFilteringManager(eventTypeIds, eventFilterType);

        // Both callbacks run on the main thread and go through the static populate methods,
        // passing this fragment explicitly.
        viewModel.getLineup(artistDataSet -> populateLineup(this, artistDataSet));

        viewModel.getLineupFilters(data -> populateFilters(this, data));
    }

    /**
     * Returns early when the fragment is no longer attached, because the code below needs a
     * context and resources. An empty list shows the empty layout and leaves the recycler without
     * an adapter; otherwise the search view is revealed.
     */
    public static void populateLineup(TourLineupFragment lineupFragment, ArtistDataSet artistDataSet) {
        if (lineupFragment.getActivity() == null) {
            return;
        }

        lineupFragment.progressBar.setVisibility(View.GONE);
        lineupFragment.dataLoaded = true;

        if (artistDataSet.artistList.size() == 0) {
            lineupFragment.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            lineupFragment.searchView.setVisibility(View.VISIBLE);
        }

        // The same flag goes to the adapter and to the spacing decoration, so the header slot and
        // the item spacing agree.
        boolean hasHeader = lineupFragment.viewModel.hasSponsors();

        if (artistDataSet.artistList.size() > 0) {
            PerformerClickListener performerClickListener = new PerformerClickListener(lineupFragment);

            lineupFragment.adapter = new TourPerformerAdapter(lineupFragment.getContext(), artistDataSet.artistList, hasHeader);
            lineupFragment.adapter.setOnClickPerformerListener(performerClickListener);

            lineupFragment.recyclerView.setHasFixedSize(true);

            // 8dp is converted to pixels for the current screen density.
            int spacing = Utils.getPixelsForDp(lineupFragment.getResources(), 8);

            TourPerformerAdapter.GridSpacingItemDecoration dec =
                    new TourPerformerAdapter.GridSpacingItemDecoration(spacing, hasHeader);

            // Inserting at index 0 lets updateSponsorHeader find and replace this decoration later
            // at that same index.
            lineupFragment.recyclerView.addItemDecoration(dec, 0);
            int columnCount = 2;
            GridLayoutManager tourGridLayoutManager = new GridLayoutManager(lineupFragment.getContext(), columnCount);

            TourSpanSizeLookup spanSizeLookup = new TourSpanSizeLookup(lineupFragment);
            tourGridLayoutManager.setSpanSizeLookup(spanSizeLookup);

            lineupFragment.recyclerView.setLayoutManager(tourGridLayoutManager);
            lineupFragment.recyclerView.setAdapter(lineupFragment.adapter);
        }
    }

    /**
     * The filter bar appears only when at least one event type came back. The click listener
     * receives both this fragment and the CategoryFilter list built from those types.
     */
    public static void populateFilters(TourLineupFragment lineupFragment, EventTypeDataSetLoader.EventTypeDataSet data) {

        if (lineupFragment.getActivity() == null) {
            return;
        }

        if (data.eventTypes.size() > 0) {

            lineupFragment.categoryFilterView.setVisibility(View.VISIBLE);

            ArrayList<CategoryFilter> categoryFilterList
                    = lineupFragment.categoryFilterView.createCategoryFilterList(data.eventTypes);

            TourLineupClickListener clickListener = new TourLineupClickListener(lineupFragment, categoryFilterList);
            lineupFragment.categoryFilterView.setOnClickListener(clickListener);

        } else {
            lineupFragment.categoryFilterView.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.lineup_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        emptyLayout = view.findViewById(R.id.empty_layout);
        progressBar = view.findViewById(R.id.lineup_bar);
        searchView = view.findViewById(R.id.search_view);

        recyclerView = view.findViewById(R.id.participants_recycler);

        categoryFilterView = view.findViewById(R.id.filter_layout);
        // Kept hidden until populateFilters finds event types to show.
        categoryFilterView.setVisibility(View.GONE);

        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        searchView.setOnClickListener((view1) -> searchView.onActionViewExpanded());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The search runs over the view model's filtered list, so a query only narrows the
                // category that is already selected. When no adapter exists yet, a new one is
                // created without a header.
                ArrayList<Artist> tempArrayList =
                        viewModel.getSearchedLineup(newText);
                if (adapter == null) {
                    adapter = new TourPerformerAdapter(getActivity(), tempArrayList, false);
                } else {
                    adapter.setData(tempArrayList);
                }

                // A selected category id of -1 means no category. For example, typing "a" hides
                // the header, and clearing the text brings it back only when there are sponsors
                // and no category is selected.
                boolean showSponsorHeader = viewModel.hasSponsors() && newText.isEmpty()
                        && categoryFilterView.getSelectedCategoryId() == -1L;

                updateSponsorHeader(showSponsorHeader);

                // Hidden on every text change, even when the search finds nothing.
                emptyLayout.setVisibility(View.GONE);

                return false;
            }
        });
    }

    /**
     * The adapter must already exist. The spacing decoration is assumed to sit at index 0, where
     * populateLineup put it. With no decoration present, only the adapter's flag changes and no
     * refresh is requested.
     */
    public final void updateSponsorHeader(boolean showSponsorHeader) {
        adapter.enableSponsorHeader(showSponsorHeader);

        // The spacing decoration depends on whether the sponsor header is shown, so it is replaced
        if (recyclerView.getItemDecorationCount() > 0) {
            RecyclerView.ItemDecoration oldDecor = recyclerView.getItemDecorationAt(0);
            recyclerView.removeItemDecoration(oldDecor);
            int spacing = Utils.getPixelsForDp(getResources(), 8);
            RecyclerView.ItemDecoration newDecor =
                    new TourPerformerAdapter.GridSpacingItemDecoration(spacing, showSponsorHeader);
            recyclerView.addItemDecoration(newDecor, 0);

            // Rebinds every item so that both the header state and the new spacing take effect.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 123 is the request code used for the filter dialog
        if (requestCode == 123) {
            // The view reads the chosen category from the result intent; getSelectedCategoryId
            // then returns it, or -1 for none.
            categoryFilterView.onActivityResult(data);

            long categoryId = categoryFilterView.getSelectedCategoryId();

            List<Artist> artists = new ArrayList<>();
            if (categoryId != -1L) {

                // Keeps an artist when its event-type list contains the selected id. For example,
                // with category 5 selected, an artist with types [2, 5] is kept and one with [3]
                // is dropped. The map has an entry for every artist in the list, because
                // getLineupData fills it before applying the filter.
                for (Artist artist : viewModel.getArtistDataSet().artistList) {

                    long artistId = artist.getId();

                    List<Long> eventTypeIdList = viewModel.getArtistDataSet().eventTypeIdsMap.get(artistId);
                    if (eventTypeIdList.contains(categoryFilterView.getSelectedCategoryId())) {
                        artists.add(artist);
                    }
                }
            } else {
                // With no category selected, the full loaded list is used as it is, without a
                // copy.
                artists = viewModel.getArtistDataSet().artistList;
            }

            // Stored so that later searches run within this category.
            viewModel.setFilteredArtistList(artists);

            if (adapter == null) {
                adapter = new TourPerformerAdapter(getActivity(), artists, false);
            } else {
                adapter.setData(artists);
            }

            // Unlike the search path, this does not look at the search text.
            boolean showSponsorHeader = viewModel.hasSponsors() && categoryFilterView.getSelectedCategoryId() == -1L;
            updateSponsorHeader(showSponsorHeader);

            if (adapter.getSponsorRotatingSponsorView() != null && showSponsorHeader) {
                adapter.getSponsorRotatingSponsorView().startTimer();
            }
        }
    }

    /**
     * The dialog is added over android.R.id.content with this fragment as its target and request
     * code 123, so its result comes back to onActivityResult. It is given the filter list and the
     * currently selected id.
     */
    public final void showFilterDialog(ArrayList<CategoryFilter> categoryFilterList, long category) {

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("CATEGORY_FILTERS", categoryFilterList);
        bundle.putLong("SELECTED_SUBTYPE_ID", category);

        FragmentManager fm = getActivity().getSupportFragmentManager();

        FilterDialogFragment filterFragment = new FilterDialogFragment();
        filterFragment.setArguments(bundle);

        filterFragment.setTargetFragment(this, 123);

        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(android.R.id.content, filterFragment);
        ft.commit();
    }

    /**
     * Stops the sponsor rotation when the fragment is hidden (for example in a pager) and restarts
     * it when it becomes visible. Nothing happens until an adapter with a sponsor view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        RotatingSponsorView rotatingSponsorView = null;
        if (adapter != null) {
            rotatingSponsorView = adapter.getSponsorRotatingSponsorView();
        }

        if (!isVisibleToUser && rotatingSponsorView != null) {
            rotatingSponsorView.stopTimer();
        } else if (isVisibleToUser && rotatingSponsorView != null) {
            rotatingSponsorView.startTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null && adapter.getSponsorRotatingSponsorView() != null && viewModel.hasSponsors()) {

            // The timer restarts only when no category is selected, which matches the rule for
            // when the header is shown.
            boolean isFiltered = categoryFilterView.getSelectedCategoryId() != -1L;

            if (!isFiltered) {
                adapter.getSponsorRotatingSponsorView().startTimer();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null && adapter.getSponsorRotatingSponsorView() != null && viewModel.hasSponsors()) {
            adapter.getSponsorRotatingSponsorView().stopTimer();
        }
    }

    /**
     * artistList holds the sorted performers that passed the event-type filter. eventTypeIdsMap
     * maps each successfully loaded performer id to its event-type ids, including performers that
     * the filter excluded.
     */
    public static class ArtistDataSet implements DataSet {
        public final List<Artist> artistList;
        public Map<Long, List<Long>> eventTypeIdsMap;

        public ArtistDataSet() {
            artistList = new ArrayList<>();
            eventTypeIdsMap = new HashMap<>();
        }
    }
}
