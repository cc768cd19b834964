/*
 * Shows the parking map. Once Google Maps is ready, it refreshes parking status from the API and
 * stores it through the map view model. It then builds the parking pins and saved pins and adds
 * them to two cluster managers on the main thread. A failed refresh shows a dialog, but the map
 * still loads from what the view model builds afterwards. The filters action opens
 * ParkingFiltersFragment on top. The subscription made in onMapReady is held in a
 * CompositeDisposable that onViewCreated creates and onDestroy disposes.
 */
package com.bridania.master.map.parking;

import android.app.AlertDialog;
import android.os.Bundle;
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
import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.map.models.Pin;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ParkingMapFragment extends BaseFestMapFragment {

    public static final String TAG = ParkingMapFragment.class.getSimpleName();

    public CompositeDisposable mCompositeDisposable;

    /**
     * The dialog is not cancelable, so only the OK button dismisses it.
     */
    private void showUpdateFailedDialog() {
        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(getContext());
        mAlertDialogBuilder.setTitle(R.string.parking_update_error_title)
                .setMessage(R.string.parking_update_error_message)
                .setCancelable(false)
                .setPositiveButton(R.string.livechat_okay, null);

        AlertDialog dialog = mAlertDialogBuilder.create();
        dialog.show();
    }

    public static ParkingMapFragment newInstance(long mapId, String pinType, long pinId) {
        ParkingMapFragment mapFragment = new ParkingMapFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("map_id", mapId);
        bundle.putString("pin_type", pinType);
        bundle.putLong("pin_id", pinId);
        mapFragment.setArguments(bundle);

        return mapFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This runs only after setHasOptionsMenu(true), which onMapReady calls once the pins are
        // built and only when the map has filters enabled.
        inflater.inflate(R.menu.map_menu, menu);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.map_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The field is null if onViewCreated never ran, since that is where it is created.
        // Disposing stops pending callbacks from running after the fragment is destroyed.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }

        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // The fragment may be detached by the time the map is ready, and the later steps need a
        // context.
        if (getContext() == null) {
            return;
        }

        int appId = PreferencesFactory.getActiveAppPreferences().getAppId();
        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        // The request and save run on a computation thread. The error dialog runs on the main
        // thread, the map and saved-pin setup return to computation, and the cluster work runs on
        // the main thread. initializeParkingMap and initializeSavedPins are called while this
        // chain is built, on the calling thread. Their Completables are subscribed only after the
        // earlier steps finish.
        Disposable disposable = FestApiClient.getInstance().getService()
                .getParkingStatus(appId)
                .subscribeOn(Schedulers.computation())
                .flatMapCompletable(
                        parkingJsonResponse -> {
                            if (parkingJsonResponse.isSuccessful()) {
                                return getMapViewModel().saveParkingData(parkingJsonResponse.body());
                            }

                            // A non-successful HTTP response becomes an error, so it takes the
                            // same dialog path as a network failure.
                            return Completable.error(new Throwable("Failed to update Parking data."));
                        }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    // This runs before onErrorResumeNext swallows the error, so the user sees the
                    // dialog while setup continues with Completable.complete().
                    showUpdateFailedDialog();
                })
                .onErrorResumeNext(throwable -> {
                    // Continue with the map setup even if the update failed
                    return Completable.complete();
                })
                .observeOn(Schedulers.computation())
                .andThen(getMapViewModel().initializeParkingMap(getContext(), db, getMap().getId()))
                .andThen(getMapViewModel().initializeSavedPins(getContext(), db, getMap().getId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // Cluster icons are set up first. Then pins whose canGroup is true go to the
                    // grouping manager and all others go to the plain manager. Each manager is
                    // clustered once, after every pin has been added.
                    initializeClusters(getMapViewModel().getPinIconMap());

                    for (Pin pin : getMapViewModel().getMarkerMap().values()) {
                        if (pin.canGroup()) {
                            getGroupingClusterManager().addItem(pin);
                        } else {
                            getClusterManager().addItem(pin);
                        }
                    }

                    getGroupingClusterManager().cluster();
                    getClusterManager().cluster();

                    if (getMap().isFiltersEnabled()) {
                        setHasOptionsMenu(true);
                    }

                    // Focuses on the pin requested at creation. For pin id 17 the lookup key is
                    // "4_17", and handleMarkerClick receives zoom 16.
                    if (mPinType != null && mPinId != -1 && mPinType.equals("PARKING")) {
                        final Pin parkingPin = getMapViewModel().getMarkerMap().get("4_" + mPinId);
                        handleMarkerClick(parkingPin, 16);
                    }
                }, throwable -> {
                    // Errors are ignored
                });

        // This relies on onViewCreated having run first, which holds because getMapAsync is called
        // only there.
        mCompositeDisposable.add(disposable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filters) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment mapFiltersFragment = ParkingFiltersFragment.newInstance(getMap().getId());
            // The fragment is added over android.R.id.content and put on the back stack, so the
            // filters screen's Up button can pop it. It uses the same slide animations for enter,
            // exit, pop enter and pop exit.
            mapFiltersFragment.setTargetFragment(getParentFragment(), 284);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right);
            ft.add(android.R.id.content, mapFiltersFragment);
            ft.addToBackStack(null);
            ft.commit();

        }

        // Returns true for every item, including items other than action_filters.
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCompositeDisposable = new CompositeDisposable();

        SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);
    }
}
