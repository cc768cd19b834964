/*
 * Shows a festival map inside a child map fragment and loads its pins, saved pins and friends'
 * locations. newInstance stores the map id, an optional pin type and a pin id as arguments.
 * onViewCreated creates the subscription container and requests the map, and onMapReady then runs
 * one Rx chain. The chain initializes the map, its pin categories and saved pins, fills the two
 * cluster managers, fetches friends, and finally updates the UI and selects a requested pin.
 * onDestroy disposes that chain, and the options menu opens the filters screen when filters are
 * enabled.
 */
package com.bridania.master.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.filter.MapFiltersFragment;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.map.models.Pin;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShareManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import common.helpers.text.builders.MessageBuilder;

import java.util.List;

public class FestMapFragment extends BaseFestMapFragment {
    @SuppressWarnings("unused")
    public final static String TAG = FestMapFragment.class.getSimpleName();

    /**
     * Created in onViewCreated and disposed in onDestroy, so onDestroy depends on onViewCreated
     * having run first.
     */
    public CompositeDisposable mCompositeDisposable;

    public FestMapFragment() { }

    /**
     * A null pinType, or a pinId of -1, means no pin is selected once loading finishes.
     */
    public static FestMapFragment newInstance(long mapId, @Nullable String pinType, long pinId) {
        FestMapFragment festMapFragment = new FestMapFragment();

        Bundle args = new Bundle();

        args.putLong("map_id", mapId);
        args.putString("pin_type", pinType);
        args.putLong("pin_id", pinId);

        festMapFragment.setArguments(args);

        return festMapFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        mCompositeDisposable.dispose();

        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        Context context = getContext();

        // The context is null when the fragment is no longer attached. Returning here skips all
        // loading.
        if (context == null) {
            return;
        }

        Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        // The cluster managers are set up before the chain below adds pins to them.
        initializeClusters(getMapViewModel().getPinIconMap());

        // The three initialization steps are subscribed on a new thread. observeOn then moves
        // loadInitialPins, which touches the cluster managers, to the main thread. The friends
        // request runs on a computation thread, and its result is delivered back on the main
        // thread.
        Disposable disposable = getMapViewModel().initializeMap(context, database, getMap().getId())
            .andThen(getMapViewModel().initializeMapPinCategories(database, getMap().getId()))
            .andThen(getMapViewModel().initializeSavedPins(database, getMap().getId(), getMap().getSavedPinCategoryId())).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .andThen(loadInitialPins()).observeOn(Schedulers.computation())
            .andThen(getMapViewModel().getFacebookFriends(context, LocationShareManager.isSharingLocation(), getMap().isLocationSharingEnabled())).observeOn(AndroidSchedulers.mainThread())
            .subscribe((List<MapPinCategoryFilter> friends) -> {
                // By the time the result arrives the fragment may be detached, so no UI work is
                // done.
                if (getActivity() == null) {
                    return;
                }

                // Friend pins are shown only while this device is sharing its location.
                if (LocationShareManager.isSharingLocation()) {
                    getMapViewModel().showFriendPins(friends);
                }

                if (getMap().isFiltersEnabled()) {
                    // Enabling the options menu leads to onCreateOptionsMenu, which inflates the
                    // filters action.
                    setHasOptionsMenu(true);
                }

                // Selects a pin only when both a pin type and a pin id other than -1 were given.
                // The 500 ms delay runs after the pins were added to the cluster managers.
                if (mPinType != null && mPinId != -1) {
                    // Select the requested pin once the map has settled
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Marker map keys are a type prefix plus the id: "0_" for POI, "1_"
                            // for STAGE and "2_" for SAVED_PIN. For example, POI 42 is looked up
                            // as "0_42". Any other type selects nothing.
                            if (mPinType.equals("POI")) {
                                Pin pin = getMapViewModel().getMarkerMap().get(MessageBuilder.newBuilder("0_").append(mPinId).toString());

                                handleMarkerClick(pin, 16f);
                            }
                            else if (mPinType.equals("STAGE")) {
                                Pin pin = getMapViewModel().getMarkerMap().get(MessageBuilder.newBuilder("1_").append(mPinId).toString());

                                handleMarkerClick(pin, 16f);
                            }
                            else if (mPinType.equals("SAVED_PIN")) {
                                Pin pin = getMapViewModel().getMarkerMap().get(MessageBuilder.newBuilder("2_").append(mPinId).toString());

                                handleMarkerClick(pin, 16f);
                            }
                        }
                    }, 500);
                }
            }, throwable -> {
                // A failure anywhere in the chain is only logged, and nothing further is shown.
                Log.e(TAG, "Failed to load map", throwable);
            });

            mCompositeDisposable.add(disposable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filters) {
            FragmentManager fm = getActivity().getSupportFragmentManager();

            Fragment filtersFragment = MapFiltersFragment.newInstance(getMap().getId());
            // The result goes to the parent fragment with request code 284, not to this fragment.
            filtersFragment.setTargetFragment(getParentFragment(), 284);

            FragmentTransaction t = fm.beginTransaction();
            t.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right);
            // The filters screen is added over the activity's content root and put on the back
            // stack, so Back removes it. The same pair of animations is used for entering and for
            // popping.
            t.add(android.R.id.content, filtersFragment);
            t.addToBackStack(null);
            t.commit();
        }

        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must exist before getMapAsync, because onMapReady adds its subscription to it.
        mCompositeDisposable = new CompositeDisposable();

        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Pins that can group go to the grouping cluster manager and all others to the plain one. Each
     * manager is then clustered once so the pins appear. This runs when the chain subscribes to
     * it, not when this method is called.
     */
    private Completable loadInitialPins() {
        return Completable.fromCallable(() -> {
            for (Pin pin : getMapViewModel().getMarkerMap().values()) {
                if (pin.canGroup()) {
                    getGroupingClusterManager().addItem(pin);
                }
                else {
                    getClusterManager().addItem(pin);
                }
            }

            getGroupingClusterManager().cluster();
            getClusterManager().cluster();

            return Completable.complete();
        });
    }
}
