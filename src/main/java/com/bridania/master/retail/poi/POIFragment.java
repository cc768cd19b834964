/*
 * Shows the POIs of one map-pin category, or a given set of POI ids, as a searchable, filterable
 * list with an optional rotating sponsor header. onResume asks ModelCore for a data set, and this
 * fragment, as the loader, builds it in load. load sorts the POIs and collects the union of their
 * subtypes into a MapPinDataSet. onReady binds that set to a POIAdapter wrapped in a
 * SeparatorAdapter and sets up the filter bar and search box. The subtype filter from the dialog
 * and the search text both narrow visiblePois, the list the adapter currently shows. EventBus is
 * registered only between onStart and onStop: favorite changes are posted as FavoriteEvent, and an
 * UpdateFavoriteEvent triggers a fresh data request.
 */
package com.bridania.master.retail.poi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.CategoryFilter;
import com.bridania.master.lineup.FilterDialogFragment;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.FilterableType;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.SubTypes;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.MapPinNameSeparatorFactory;
import com.bridania.master.retail.POIFavoritesFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.CategoryFilterView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class POIFragment extends BaseListFragment implements DataSet.DataSetLoader {

    public static String TAG = POIFragment.class.getSimpleName();
    public static final String PIN_CATEGORY_ID_TAG = "PIN_CATEGORY_ID";
    public static final String HIDE_FILTER_BAR = "HIDE_FILTER_BAR";

    public ProgressBar loadingBar;
    public LinearLayout emptyLayout;
    public POIAdapter adapter;
    public MapPinDataSet dataSet;
    /**
     * Filled only when pinCategoryId is -784, from the "poi_list_id" argument; load iterates it in
     * that mode.
     */
    public long[] poiListIds;
    public int pinCategoryId;
    /**
     * Set once onReady has run, so that a recreated view does not show the loading bar again.
     */
    public boolean dataLoaded = false;

    public RotatingSponsorView sponsorView;
    public View headerView;

    /**
     * -1 means no subtype filter; any other value is the id of the subtype that rows must have.
     */
    public long selectedSubTypeId = -1;
    public CategoryFilterView filterView;
    /**
     * The subset currently shown: all POIs, or those passing the subtype filter. Search matches
     * only within this list.
     */
    public List<POI> visiblePois = new ArrayList<>();
    public boolean hideFilterBar = false;
    /**
     * Stored so that onReady starts the sponsor timer only while the fragment is visible to the
     * user.
     */
    public boolean visibleToUser = false;

    public Toolbar searchToolbar;
    public SearchView searchView;

    public static class FavoriteEvent {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final POIFavoritesFragment.UpdateFavoriteEvent event) {
        // The data set is requested under TAG plus the category id, a different key from the plain
        // TAG used in onResume.
        String tag = TAG + pinCategoryId;
        ModelCore.getCore().requestDataSet(tag, this);
    }

    public class MapPinDataSet implements DataSet {

        public int startSortTypeId;
        public List<POI> data = new ArrayList<>();
        public List<FilterableType> subTypes = new ArrayList<>();
    }

    @Override
    public void process(DataSet dataSet, Object dataSource) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 123 carries the filter dialog's choice. The chosen subtype id is read from
        // the filter view and drives both the header and the list. Clearing the filter (-1) brings
        // back the sponsor header, so its timer is restarted. Any other RESULT_OK only restarts
        // the timer.
        if (resultCode == 123) {
            filterView.onActivityResult(data);
            selectedSubTypeId = filterView.getSelectedCategoryId();
            updateHeaderForSubType(selectedSubTypeId);
            filterBySubType(selectedSubTypeId);
            if (selectedSubTypeId == -1) {
                startSponsorTimer();
            }
        }
        else if(resultCode == Activity.RESULT_OK) {
            startSponsorTimer();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -784 is the value that onViewCreated and load test for to switch to the list of POIs
        // given by id.
        pinCategoryId = BundleChecker.getExtra(PIN_CATEGORY_ID_TAG, -784, getArguments());
        hideFilterBar = getArguments().getBoolean(HIDE_FILTER_BAR, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.poi_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onListItemClick(final ListView l, View v, int position, long id) {
        // Rows that report id -1 open nothing. Every other id is a POI id from
        // POIAdapter.getItemId and is sent to the detail screen.
        if (id == -1) {
            return;
        }
        final Intent intent = new Intent(getActivity(), LaunchManager.getPOIDetailClass(v.getContext()));
        intent.putExtra("poi_id", id);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (sponsorView != null && SponsorsCache.hasSponsors())
            sponsorView.stopTimer();
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public void onReady(DataSet data) {

        // The result may arrive after the fragment has left its activity or lost its view, and
        // then nothing can be bound.
        if (getActivity() == null || getView() == null) {
            return;
        }

        dataSet = (MapPinDataSet) data;
        // visiblePois is refilled from the new data before any filter is applied again further
        // down.
        visiblePois.clear();
        visiblePois.addAll(dataSet.data);

        List<FilterableType> dataSubtypes = dataSet.subTypes;

        // The filter bar appears only when some POI has subtypes and the arguments did not ask to
        // hide the bar. Tapping it opens the dialog with the current selection and pauses the
        // sponsor rotation.
        if (dataSubtypes.size() > 0 && !hideFilterBar) {
            filterView.setVisibility(View.VISIBLE);

            final ArrayList<CategoryFilter> categoryFilters = filterView.createCategoryFilterList(dataSet.subTypes);

            filterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterDialog(categoryFilters, selectedSubTypeId);

                    if (sponsorView != null) {
                        sponsorView.stopTimer();
                    }
                }
            });
        } else {
            filterView.setVisibility(View.GONE);
        }

        loadingBar.setVisibility(View.GONE);
        dataLoaded = true;

        // With no POIs, the empty layout replaces the search toolbar and the list's scrolling
        // behavior is removed, so the list no longer scrolls with the app bar. With POIs,
        // AppBarLayout.ScrollingViewBehavior is attached and the sponsor header is shown if no
        // subtype is selected.
        if (dataSet.data.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            searchToolbar.setVisibility(View.GONE);
            ((CoordinatorLayout.LayoutParams) getListView().getLayoutParams()).setBehavior(null);
        }
        else {
            emptyLayout.setVisibility(View.GONE);
            searchToolbar.setVisibility(View.VISIBLE);
            ((CoordinatorLayout.LayoutParams) getListView().getLayoutParams()).setBehavior(new AppBarLayout.ScrollingViewBehavior());
            updateHeaderForSubType(selectedSubTypeId);

            if (visibleToUser) {
                startSponsorTimer();
            }
        }

        final List separator = new ArrayList<>();

        // The name separator is added only when startSortTypeId is not 8; in that case load has
        // sorted the POIs by name.
        if (dataSet.startSortTypeId != 8) {
            separator.add(new MapPinNameSeparatorFactory(getActivity()));
        }

        // The adapter is created once and kept; later loads only swap its data, so the list keeps
        // the same adapter and listener.
        if (adapter == null) {
            adapter = new POIAdapter(getActivity(), dataSet.data, POIAdapter.POIListType.poi_list, new POIAdapter.AddToFavoritesListener() {
                @Override
                public void onFavoritesChanged() {
                    EventBus.getDefault().post(new FavoriteEvent());
                }
            });
            setListAdapter(new SeparatorAdapter<>(adapter, separator));
        } else {
            adapter.setData(dataSet.data);
            adapter.notifyDataSetChanged();
        }
        // After a reload the previous subtype choice is applied again to the new data.
        if (selectedSubTypeId != -1) {
            filterBySubType(selectedSubTypeId);
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing hides the sponsor header. Clearing the text brings it back, but only if
                // no subtype filter is active.
                if(headerView != null && getListView().getHeaderViewsCount() > 0 && !newText.isEmpty()) {
                    getListView().removeHeaderView(headerView);
                }
                if(headerView != null && newText.isEmpty() && selectedSubTypeId == -1){
                    addHeader();
                }

                List<POI> searchedPois = new ArrayList<>();

                // Matching is a case-insensitive substring test on the name: with the text "bar",
                // "Main Stage Bar" matches and "Barn" also matches. POIs outside the active
                // subtype filter are never searched.
                for (POI poi : visiblePois) {
                    if (poi.getName().toLowerCase().contains(newText.toLowerCase())) {
                        searchedPois.add(poi);
                    }
                }

                //update adapter
                adapter.setData(searchedPois);
                // A new SeparatorAdapter is built around the same POIAdapter so the separators are
                // worked out again for the searched list. The empty layout is hidden even when
                // nothing matches.
                setListAdapter(new SeparatorAdapter<>(adapter, separator));

                emptyLayout.setVisibility(View.GONE);

                return false;
            }
        });
    }

    /**
     * Shows FilterDialogFragment by adding it over the activity's content view. The target
     * fragment is set with code 123 so that its result comes back through onActivityResult.
     */
    public final void showFilterDialog(ArrayList<CategoryFilter> categoryFilters, long selectedSubTypeId) {
        final Bundle args = new Bundle();
        args.putParcelableArrayList("CATEGORY_FILTERS", categoryFilters);
        args.putLong("SELECTED_SUBTYPE_ID", selectedSubTypeId);

        FragmentManager fm = getActivity().getSupportFragmentManager();

        FilterDialogFragment dialog = new FilterDialogFragment();
        dialog.setArguments(args);
        dialog.setTargetFragment(this, 123);

        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.add(android.R.id.content, dialog);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The data set is requested again on every resume, so returning to the screen reloads the
        // list. After that, the screen view is logged with the category name.
        ModelCore.getCore().requestDataSet(TAG, this);

        final String category = ModelQueries.getPOICategoryNameFromCategoryId(DatabaseFactory.getAppDatabase(), pinCategoryId);
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_pois), category);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so events are received only while
        // the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pinCategoryId == -784) {
            //no category given: the POIs are passed in by id
            poiListIds = BundleChecker.getExtra("poi_list_id", null, getArguments());
        }

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);

        searchToolbar = (Toolbar) view.findViewById(R.id.search_toolbar);
        searchView = (SearchView) view.findViewById(R.id.search_view);

        loadingBar = (ProgressBar) view.findViewById(R.id.lineup_bar);
        filterView = (CategoryFilterView) view.findViewById(R.id.filter_layout);
        filterView.setVisibility(View.GONE);

        if (!dataLoaded) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        getListView().setNestedScrollingEnabled(true);

        // The sponsor header and its view exist only when sponsors are cached. Otherwise both stay
        // null, and startSponsorTimer and the header methods do nothing with them.
        if (SponsorsCache.hasSponsors()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            headerView = inflater.inflate(R.layout.rotating_sponsor_banner, null);
            sponsorView = (RotatingSponsorView) headerView.findViewById(R.id.sponsor_view);
        }
    }


    @Override
    public DataSet reload(DataSet currentDataSet) {
        return load();
    }


    @Override
    public DataSet load() {
        MapPinDataSet data = new MapPinDataSet();

        // The category's pin type supplies the start sort type. When it is 8, POI ids are kept in
        // the order of the pin type's sorted list. Any other value, and the by-id mode, sort the
        // POIs by name instead.
        MapPinTypes pinType = ModelQueries.getPoiStartSortOrderFromCategoryId(DatabaseFactory.getAppDatabase(), pinCategoryId);

        long pinTypeId = pinType.getId();
        data.startSortTypeId = pinType.getStartSortTypeId();

        if (pinCategoryId != -784) {
            //Normal POIs
            if (data.startSortTypeId == 8) {
                List<Long> ids = ModelQueries.getAllSortedMapPinIds(DatabaseFactory.getAppDatabase(), pinTypeId);
                data.data = getPoisFromIds(ids);
            } else {
                List<Long> ids = getAZPoisFromCategory(pinCategoryId);
                data.data = sortPoisAZ(getPoisFromIds(ids));
            }
        } else {
            //POIs passed in by id
            List<Long> ids = new ArrayList<>();
            for (long id : poiListIds) {
                ids.add(id);
            }

            data.data = sortPoisAZ(getPoisFromIds(ids));
        }

        // Subtypes are gathered in a HashSet so that a subtype shared by several POIs is listed
        // once, as decided by its equals and hashCode. The resulting order follows the set, not
        // the POIs.
        Set<FilterableType> subTypes = new HashSet<>();

        for (POI poi : data.data) {
            subTypes.addAll(poi.getSubTypeList());
        }

        data.subTypes.addAll(subTypes);

        return data;
    }

    public List<Long> getAZPoisFromCategory(int pinCategoryId) {
        return ModelQueries.getAllPOIIdsByCategory(DatabaseFactory.getAppDatabase(), pinCategoryId);
    }

    /**
     * POIs whose lookup throws are logged and skipped, so the result can be shorter than ids.
     */
    public List<POI> getPoisFromIds(List<Long> ids) {
        List<POI> pois = new ArrayList<>();

        for (long id : ids) {
            try {
                pois.add((POI) ModelCore.getCore().requestModel(Model.ModelType.POI, id, false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return pois;
    }
    
    /**
     * The timer runs only when both the header and the sponsor view exist, which means sponsors
     * were cached when the view was created.
     */
    public final void startSponsorTimer() {
        if (sponsorView != null && headerView != null) {
            sponsorView.startTimer();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        visibleToUser = isVisibleToUser;

        // Visibility changes start or stop the sponsor rotation. The stored flag lets a later
        // onReady start it as well.
        if (isVisibleToUser && headerView != null) {
            startSponsorTimer();
        }
        else if (!isVisibleToUser) {
            if (sponsorView != null) {
                sponsorView.stopTimer();
            }
        }
    }

    /**
     * Null names sort after all others. A leading "the " in any letter case is dropped and the
     * comparison ignores case. For example, "The Grove" compares as "grove" and sorts after
     * "Apple".
     */
    public int sortAZ(String poi1Title, String poi2Title) {
        if ((poi1Title == null) && (poi2Title == null)) {
            return 0;
        } else if (poi1Title == null) {
            return 1;
        } else if (poi2Title == null) {
            return -1;
        }

        poi1Title = (poi1Title.toLowerCase().startsWith("the ")) ? poi1Title.substring(4) : poi1Title;
        poi2Title = (poi2Title.toLowerCase().startsWith("the ")) ? poi2Title.substring(4) : poi2Title;
        return poi1Title.toLowerCase().compareTo(poi2Title.toLowerCase());
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    public List<POI> sortPoisAZ(List<POI> pois) {
        Comparator<POI> comparator = new Comparator<POI>() {
            @Override
            public int compare(POI lhs, POI rhs) {
                String lhString = lhs.getName();
                String rhString = rhs.getName();
                return sortAZ(lhString, rhString);
            }
        };

        Collections.sort(pois, comparator);
        return pois;
    }


    /**
     * Keeps POIs that have a subtype with the given id; -1 restores the full data list. The
     * adapter is pointed at the result and refreshed.
     */
    public final void filterBySubType(long subTypeId) {
        List<POI> filteredList = new ArrayList<>();

        if (subTypeId != -1) {
            for (POI poi : dataSet.data) {
                for (SubTypes subType : poi.getSubTypeList()) {
                    if (subType.getId() == subTypeId) {
                        filteredList.add(poi);
                    }
                }
            }

            visiblePois = filteredList;
        } else {
            visiblePois = dataSet.data;
        }
        adapter.setData(visiblePois);
        adapter.notifyDataSetChanged();
    }

    /**
     * -1 (no filter) tries to add the sponsor header; any subtype stops the rotation and removes
     * the header.
     */
    public final void updateHeaderForSubType(long subTypeId) {

        if (subTypeId == -1) {
            addHeader();
        } else {
            if (sponsorView != null) {
                sponsorView.stopTimer();
            }
            getListView().removeHeaderView(headerView);
        }
    }

    public final void addHeader() {
        // The header is added only once, and only when the view exists, sponsors are cached and
        // sponsor headers are enabled in preferences. On older platform versions ListView accepts
        // headers only before an adapter is set, so any current adapter is detached and then set
        // again. The header is added as not selectable.
        if (getView() != null && getListView().getHeaderViewsCount() <= 0 && SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isPOISponsorsEnabled()) {
            ListAdapter currentAdapter = null;
            if (getListAdapter() != null) {
                currentAdapter = getListAdapter();
                setListAdapter(null);
            }
            getListView().addHeaderView(headerView, null, false);
            if (currentAdapter != null) {
                setListAdapter(currentAdapter);
            }
        }
    }

    public void setSelectedSubTypeId(long selectedSubTypeId){
        this.selectedSubTypeId = selectedSubTypeId;
    }

    public long getSelectedSubTypeId(){
        return selectedSubTypeId;
    }
    public void setHideFilterBar(boolean hideFilterBar){
        this.hideFilterBar = hideFilterBar;
    }
    public MapPinDataSet getDataSet (){
        return dataSet;
    }
}
