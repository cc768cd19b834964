/*
 * Shows one festival map record, chosen by the map_id argument, on a Google Map and turns a tap on
 * a pin into a selection: the camera animates to the pin, a highlighted pin image appears over a
 * darkened map, and a card dialog chosen by pin type opens. Pins arrive through view-model
 * subjects and are split by canGroup() between a grouping cluster manager, which re-clusters on
 * camera idle, and a plain one; initializeClusters must run after onMapReady has created both
 * managers. Selection state is held in mSelectedMarker, mSelectedPinIv, mDarkOverlay and
 * mActionBarOverlay, and resetMapStatus undoes all of it and posts SelectedPin(false). Saved pins
 * can be created by long press, renamed and deleted in the SavedPin table of the active app's
 * database. EventBus delivery is live only between onStart and onStop, and Rx subscriptions are
 * held in a CompositeDisposable that is disposed in onDestroy.
 */
package com.bridania.master.map;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.models.Pin;
import com.bridania.master.map.search.MapSearchAdapter;
import com.bridania.master.map.search.MapSearchFragment;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.parking.ParkingDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.search.SearchResultItem;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestCardDialog;
import com.bridania.master.view.FestTextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.data.kml.KmlLayer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnMapReadyCallback, so onMapReady receives the GoogleMap; most map-dependent work is
 * wired there rather than in onViewCreated.
 */
public class BaseFestMapFragment extends Fragment implements OnMapReadyCallback {

    public static final  String TAG             = BaseFestMapFragment.class.getSimpleName();
    /**
     * The next three keys are read from the fragment arguments in onViewCreated; MAP_ID must name
     * a model that ModelCore can return, because later code reads mMap without a null check.
     */
    public static final String PIN_ID         = "pin_id";
    public static final String PIN_TYPE       = "pin_type";
    public static final String MAP_ID         = "map_id";

    /**
     * Bitmap of the selected pin, laid over the map at the marker's screen position while the real
     * marker is hidden.
     */
    public ImageView         mSelectedPinIv;
    /**
     * Darkening layer over the map, shown while a pin is selected and hidden again by
     * resetMapStatus.
     */
    public View              mDarkOverlay;
    /**
     * Stays null until onMapReady runs; the location button returns early while it is null.
     */
    public GoogleMap         mGoogleMap;
    public Map               mMap;
    public MapViewModel    mMapViewModel;
    /**
     * mGroupingClusterManager holds pins whose canGroup() is true and mClusterManager holds the
     * rest; every add and remove path below routes a pin by that same test, so a pin sits in only
     * one of them.
     */
    public ClusterManager<Pin>   mClusterManager, mGroupingClusterManager;
    /**
     * Renderer for the grouping manager; updateSelectedStatus asks it for a pin's marker and can
     * tell it to skip one cluster.
     */
    public FestClusterRenderer mFestClusterRenderer;
    public NoClusterRenderer mNoClusterRenderer;
    public String            mPinType;
    /**
     * Read from the arguments together with mPinType; nothing else in this class reads either
     * value.
     */
    public long              mPinId;
    /**
     * The marker hidden while its pin is selected, so that only mSelectedPinIv shows;
     * resetMapStatus makes it visible again.
     */
    public Marker            mSelectedMarker;
    /**
     * Created once the dark overlay has been laid out, and only when the activity has a support
     * action bar; it stays null otherwise, and the add and remove helpers check for that.
     */
    public FrameLayout       mActionBarOverlay;
    public CompositeDisposable mCompositeDisposable;

    /**
     * Builds a full-width strip of the given pixel height with a fixed translucent ARGB
     * background. The strip is not attached here; addOverlayToActionBar adds it to the window's
     * root view.
     */
    public FrameLayout createActionBarOverlay(int height){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);

        FrameLayout overlay = new FrameLayout(getContext());
        overlay.setLayoutParams(layoutParams);
        overlay.setBackgroundColor(Color.parseColor("#88000000"));

        return overlay;
    }

    /**
     * Fragment LifeCycle Methods
     */

    @Override
    public void onDestroy(){
        // Ends the style and KML downloads and every pin-subject subscription made in onMapReady.
        // The composite is created in onViewCreated, so this assumes the view was created at least
        // once.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Registers for EventBus in onStart and unregisters in onStop, so search selections are
     * delivered only while the fragment is started.
     */
    @Override
    public void onStart(){
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(){
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Inflates the layout that holds the map, overlays and buttons; all view lookups happen in
     * onViewCreated.
     */
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment, container, false);
    }

    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new composite for each created view; onMapReady adds to it and onDestroy disposes it.
        mCompositeDisposable = new CompositeDisposable();

        // Scoped to the activity rather than the fragment, so the pin state held there is shared
        // with anything else in the same activity that asks for MapViewModel.
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);
        // Clears the view model's state on every view creation, so pins from an earlier view are
        // not carried over.
        mMapViewModel.resetData();

        // Dark Overlay
        mDarkOverlay = view.findViewById(R.id.dark_overlay);
        // Hidden at start; updateSelectedStatus shows it and resetMapStatus hides it.
        mDarkOverlay.setVisibility(View.GONE);
        // The overlay's on-screen top is known only after layout, so measuring waits for a global
        // layout pass, and the listener removes itself so the strip is built only once.
        mDarkOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once laid out, use the overlay's top on screen as the height of the action bar overlay.
                mDarkOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] location = new int[2];
                mDarkOverlay.getLocationOnScreen(location);
                if( ( (AppCompatActivity) getActivity() ).getSupportActionBar() != null ){
                    // location[1] is the overlay's top on screen, so the strip spans from the
                    // screen top down to where the map content begins; for example, an overlay top
                    // at y = 200 px gives a strip 200 px tall.
                    mActionBarOverlay = createActionBarOverlay(location[1]);
                }
            }
        });

        mSelectedPinIv = (ImageView) view.findViewById(R.id.selected_pin_image);
        // Hidden until updateSelectedState places it over a marker.
        mSelectedPinIv.setVisibility( View.GONE );

        // My location button
        final ImageButton myLocationButton = (ImageButton) view.findViewById(R.id.my_location_btn);
        // getLong returns 0 and getString returns null when a key is missing.
        long mapId = getArguments().getLong(MAP_ID);
        mPinType = getArguments().getString(PIN_TYPE);
        mPinId = getArguments().getLong(PIN_ID);

        // Any failure in the model lookup is only printed, which leaves mMap at its previous
        // value.
        try {
            mMap = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(mMap.isRestricted()){
            // the my location button is hidden on restricted maps
            myLocationButton.setVisibility( View.GONE);
        }else{
            myLocationButton.setVisibility( View.VISIBLE);
        }

        // Handles three cases in order: permission and location services both on, permission
        // missing, or services off. Clicks before the map is ready are ignored.
        myLocationButton.setOnClickListener(v -> {
            if (mGoogleMap == null) {
                return;
            }

            // Both checks must pass before the camera moves; otherwise the later branches ask for
            // whichever is missing, permission first.
            if(PermissionsManager.isLocationPermissionGranted(getActivity()) && PermissionsManager.isLocationServicesEnabled(getActivity())){
                //user has all perms, simply move camera to user location
                enableUserLocation();
                // getMyLocation returns null until the my-location layer has a fix; the catch
                // absorbs that and any other failure, and the camera stays where it was.
                try {
                    Location location = mGoogleMap.getMyLocation();
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
                    // Zoom 16 is the same level handleMarkerClick uses when it is given zoom 0.
                    cameraPosition.zoom(16);
                    cameraPosition.target(latLng);
                    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()));
                } catch ( Exception ignored ) {

                }

            }else if(!PermissionsManager.isLocationPermissionGranted(getActivity())){
                //request user permission
                requestLocationPermission();
            } else if(!PermissionsManager.isLocationServicesEnabled(getActivity())) {
                //request user location services
                PermissionsManager.createLocationServicesDialog(getActivity()).show();
            }
        });

        ImageButton searchButton = ( ImageButton ) view.findViewById( R.id.search_button );

        // The search button is shown only when the map record enables search.
        if ( mMap.isSearchEnabled() ) {
            searchButton.setVisibility( View.VISIBLE );

            searchButton.setOnClickListener( v -> {
                // The view model's list of pins on the map is handed to the search fragment so it
                // can build its results from it.
                ArrayList<String> pinsOnMap = mMapViewModel.getPinsOnMap();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                MapSearchFragment fragment = MapSearchFragment.newInstance( mMap.getId(), pinsOnMap );
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The same pair of slide animations is used for entering, exiting and their
                // back-stack reverses.
                fragmentTransaction.setCustomAnimations( R.anim.filter_in_right, R.anim.filter_out_right,  R.anim.filter_in_right, R.anim.filter_out_right);
                // Added over the whole activity content rather than into this fragment's layout,
                // and placed on the back stack so that Back, or the popBackStack in
                // MapEntitySelected, removes it.
                fragmentTransaction.add( android.R.id.content, fragment, "map_search" );
                fragmentTransaction.addToBackStack( null );
                fragmentTransaction.commit();
            });
        } else {
            searchButton.setVisibility( View.GONE );
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Tracks a map screen view on every resume, labelled with the map's display name.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_map), mMap.getDisplayName());
    }

    /**
     * Receives the result of requestLocationPermission; the request code 123 has to match the one
     * passed to requestPermissions there.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull  String[] permissions, @NonNull  int[] grantResults) {
        // An empty result array means the request was interrupted, and nothing is done then.
        if (grantResults.length > 0) {
            if (requestCode == 123) {
                // Rechecks the permission state rather than reading grantResults.
                if(PermissionsManager.isLocationPermissionGranted(getActivity())){
                    mGoogleMap.setMyLocationEnabled(true);
                } else {
                    // Runs for each permission in the request, so more than one permanently denied
                    // permission can open more than one dialog.
                    for( String permission : permissions ){
                        if( PermissionsManager.hasPermissionBeenDeniedPermanently(getContext(), permission) ){
                            PermissionsManager.createLocationDialog(getContext(), new PermissionsManager.OnOptionSelectedCallback() {
                                @Override
                                public void onClickAccept() {

                                }

                                @Override
                                public void onClickCancel() {

                                }
                            }).show();
                        }
                    }
                }
                // Marks the permissions as requested, which hasPermissionBeenDeniedPermanently can
                // take into account on later results.
                PermissionsManager.setPermissionsRequested( getContext(), permissions );

                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    /**
     * Location Permission Handling
     */

   @SuppressLint("MissingPermission")
    private void enableUserLocation() {
        // Turns on the map's my-location layer when permission is held; otherwise it starts the
        // permission request, and onRequestPermissionsResult turns the layer on once the
        // permission is granted.
        if (PermissionsManager.isLocationPermissionGranted(getActivity())) {
            mGoogleMap.setMyLocationEnabled(true);
        } else {
            requestLocationPermission();
        }
    }

    private void requestLocationPermission() {
        // Guards against asking again when permission is already held; the permissions to request
        // come from PermissionsManager for this context.
        if(!PermissionsManager.isLocationPermissionGranted(getActivity())){
            requestPermissions( PermissionsManager.getRequestableLocationPermissions(getContext()), 123);
        }
    }

    /**
     *  Event Bus Integration
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MapEntitySelected( MapSearchAdapter.MapEntitySelected event ) {

        // Pops the search fragment that the search button pushed onto the back stack, so the map
        // is visible again before the selection animates.
        if ( getActivity() != null ) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        // Search results give a type string and an entity id; these are turned into the view-model
        // marker key by a numeric prefix.
        SearchResultItem item = event.searchResultItem;
        String type = item.getType();
        long id = item.getEntityId();

        // Keys are "<prefix>_<entityId>", with 0 for POI, 1 for STAGE and 2 for SAVED_PIN; for
        // example, POI 42 looks up "0_42". Other types select nothing, though the search is still
        // tracked below.
        if ( type.equals( "POI" ) ) {
            Pin pin = mMapViewModel.getMarkerMap().get( "0_" + id );
            // Forces zoom 16 instead of keeping the current zoom as a direct marker tap does.
            handleMarkerClick( pin, 16f );
        } else if ( type.equals( "STAGE" ) ) {
            Pin pin = mMapViewModel.getMarkerMap().get( "1_" + id );
            handleMarkerClick( pin, 16f );
        } else if ( type.equals( "SAVED_PIN" ) ) {
            Pin pin = mMapViewModel.getMarkerMap().get( "2_" + id );
            handleMarkerClick( pin, 16f );
        }

        // The event records the map name and the search result key under the search event.
        Bundle analyticsProps = new Bundle();
        analyticsProps.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
        analyticsProps.putString(getString(R.string.analytics_param_key_mapname),  mMap.getDisplayName());
        analyticsProps.putString(getString(R.string.analytics_param_key_name),     item.getKey());

        AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_search), analyticsProps);
    }

    /**
     * Pin Selection State Handling
     */

    private void resetMapStatus(){
        // Undoes every part of a selection: the action bar strip, the hidden marker, the dark
        // overlay and the pin image, and then posts SelectedPin(false) for listeners.
        removeOverlayFromActionBar();
        if(mSelectedMarker != null){
            // mSelectedMarker is not cleared, so a later reset shows the same marker again;
            // updateSelectedState replaces it on the next selection.
            mSelectedMarker.setVisible(true);
        }
        mDarkOverlay.setVisibility(View.GONE);
        mSelectedPinIv.setVisibility(View.GONE);
        EventBus.getDefault().post( new SelectedPin(false) );
    }

    /**
     * Checking getParent() makes removal a no-op when the strip is not attached, so resetMapStatus
     * can be called any number of times.
     */
    private void removeOverlayFromActionBar(){
        if(mActionBarOverlay != null && mActionBarOverlay.getParent() != null){
            ((ViewGroup)getActivity().getWindow().getDecorView().getRootView()).removeView(mActionBarOverlay);
        }
    }

    /**
     * The parent check keeps the strip from being added twice, since several dialogs call this
     * while one selection is open.
     */
    private void addOverlayToActionBar(){
        if(mActionBarOverlay != null && mActionBarOverlay.getParent() == null){
            ((ViewGroup)getActivity().getWindow().getDecorView().getRootView()).addView(mActionBarOverlay);
        }
    }

    /**
     * Swaps the real marker for the selected-pin bitmap at the same spot. A null marker, which
     * happens when the renderer has not drawn the pin, leaves the selection without an image and
     * the marker untouched.
     */
    private void updateSelectedState(Marker marker, Pin pin){

        if(marker == null){
            return;
        }

        // The selected icon is looked up by the pin's category id in the view model's cache.
        Bitmap bitmap = mMapViewModel.getSelectedPinIconMap().get(pin.getMapPinCategoryId() );
        // Converts the pin's LatLng to screen pixels using the camera's current projection, so the
        // camera has to have finished moving; handleMarkerClick calls this only from onFinish.
        Point markerPosition = getGoogleMap().getProjection().toScreenLocation(pin.getPosition());
        mSelectedPinIv.setImageBitmap(bitmap);
        // Offsets by half the bitmap width and by its full height so that the image's bottom
        // centre sits on the marker point: a marker at (500, 800) with a 60 x 90 bitmap places the
        // image at (470, 710). The half width uses integer division.
        mSelectedPinIv.setX( markerPosition.x - ( bitmap.getWidth() / 2) );
        mSelectedPinIv.setVisibility( View.VISIBLE);
        mSelectedPinIv.setY(markerPosition.y - bitmap.getHeight() );
        mSelectedMarker = marker;
        // Hides the real marker so that it does not show under or beside the enlarged image.
        mSelectedMarker.setVisible(false);
    }

    /**
     * Shows the dark overlay and then finds the marker to highlight; a grouped pin may be hidden
     * inside a cluster, and that case needs extra work before a marker exists.
     */
    private void updateSelectedStatus(Pin pin){
        mDarkOverlay.setVisibility(View.VISIBLE);
        Marker marker;
        // The renderer used here must match the manager that holds the pin, so it follows the same
        // canGroup() split as the pin subjects.
        if(pin.canGroup()){
            marker = mFestClusterRenderer.getMarker(pin);

            // No marker means the pin is currently drawn as part of a cluster at this zoom.
            if(marker == null){
                final float zoom = this.getGoogleMap().getCameraPosition().zoom;
                // Searches the clusters the algorithm produces at the current zoom for the one
                // containing the pin, and passes it to setClusterToNotRender before re-clustering.
                for (Cluster<Pin> markerCluster : mGroupingClusterManager.getAlgorithm().getClusters(zoom)) {
                    if (markerCluster.getItems().contains(pin)){
                        mFestClusterRenderer.setClusterToNotRender(markerCluster);
                        break;
                    }
                }
                // Removing and re-adding the pin, followed by cluster(), makes the manager
                // recompute its clusters and redraw them.
                mGroupingClusterManager.removeItem(pin);
                mGroupingClusterManager.addItem(pin);
                mGroupingClusterManager.cluster();

                // Clustering and rendering run asynchronously, so the marker is read 250 ms later
                // instead of right after cluster(); the cluster exclusion is then cleared with
                // null before the pin is highlighted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Marker marker = mFestClusterRenderer.getMarker(pin);
                        mFestClusterRenderer.setClusterToNotRender(null);
                        updateSelectedState(marker, pin);
                    }
                }, 250);

            }else{
                updateSelectedState(marker, pin);
            }
        }else{
            marker = mNoClusterRenderer.getMarker(pin);
            updateSelectedState(marker, pin);
        }
    }

    /**
     * handleMarkerClick method will be triggered when a user selects any pin on the map, including if they selected a set
     * of clustered pins and the cluster was expanded.
     *
     * @param pin - the pin that the user selected
     */

    public void handleMarkerClick(Pin pin, float zoom) {

        // The pin's coordinates become the camera target.
        LatLng latLng = new LatLng(pin.getLatitude(), pin.getLongitude());
        GoogleMap map = getGoogleMap();

        CameraUpdate cameraUpdate;

        // A zoom of 0 is treated as missing and becomes 16; cluster item taps pass the current
        // camera zoom, so those taps only pan the camera.
        if ( zoom != 0 ) {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        } else {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 16);
        }

        // Animates for 400 ms; selection, the SelectedPin(true) event and the dialog all wait for
        // onFinish, and a cancelled animation, such as one cut short by another camera move,
        // selects nothing.
        map.animateCamera(cameraUpdate, 400, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // Runs after the camera has settled, which updateSelectedState needs for its
                // screen projection.
                updateSelectedStatus(pin);

                EventBus.getDefault().post( new SelectedPin(true) );

                // Types 0, 1 and 4 share the details card, type 2 opens the saved-pin card, type 3
                // opens the friend card, and any other type only highlights the pin.
                switch(pin.getType()){
                    case 0:
                        showMapPinDialog(pin);
                        break;
                    case 1:
                        showMapPinDialog(pin);
                        break;
                    case 2:
                        showSavedPinDialog(pin);
                        break;
                    case 3:
                        showFriendPinDialog(pin);
                        break;
                    case 4:
                        showMapPinDialog(pin);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel() {}
        });
    }

    /**
     * Map Initialization
     */

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null context means the fragment is no longer attached, and the map is left
        // unconfigured.
        if (getContext() == null) {
            return;
        }

        // Both managers are created before any subscription below uses them through the getters;
        // initializeClusters later gives each its renderer.
        mGroupingClusterManager = new ClusterManager<>(getContext(), googleMap);
        mClusterManager = new ClusterManager<>(getContext(), googleMap);

        mGoogleMap = googleMap;
        // The built-in location button, toolbar and compass are turned off; the layout's own
        // my-location button takes the place of the first.
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        // Restricted maps keep the camera target inside the record's south-west to north-east box.
        if(getMap().isRestricted()){
            double southWestLat = getMap().getSWLat();
            double southWestLng = getMap().getSWLon();
            LatLng southWest = new LatLng(southWestLat, southWestLng);

            double northEastLat = getMap().getNELat();
            double northEastLng = getMap().getNELon();
            LatLng northEast = new LatLng(northEastLat, northEastLng);

            LatLngBounds southWestARdio = new LatLngBounds(southWest, northEast);
            googleMap.setLatLngBoundsForCameraTarget(southWestARdio);
        }

        // Starts at the midpoint of the bounds; for example, latitudes 10 and 12 give 11. A plain
        // average of the longitudes, so the box is assumed not to cross the antimeridian.
        double centerLat = (mMap.getSWLat() + mMap.getNELat())/2;
        double centerLon = (mMap.getSWLon() + mMap.getNELon())/2;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(centerLat, centerLon), mMap.getInitialZoom());
        googleMap.moveCamera(cameraUpdate);
        // Zoom limits come from the map record and apply to all later camera moves, including the
        // fixed zoom 16 used elsewhere.
        googleMap.setMinZoomPreference(mMap.getMinZoom());
        googleMap.setMaxZoomPreference(mMap.getMaxZoom());

        // Enables the my-location layer when the map allows it; without permission this starts a
        // permission request.
        if (mMap.isUserLocationEnabled()) {
            enableUserLocation();
        }

        // The active app id is passed to the style and KML fetches and to the tile provider.
        int userAppId = PreferencesFactory.getActiveAppPreferences().getAppId();

        // Setting Map Styles. If there is one
        if (getMap().getStyleUrl() != null && !getMap().getStyleUrl().isEmpty()) {
            // The style JSON is fetched on the computation scheduler and applied on the main
            // thread; a failed fetch is ignored and the default style stays.
            mCompositeDisposable.add(mMapViewModel.fetchMapStyleJson(getContext(), getMap(), userAppId)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(style -> mGoogleMap.setMapStyle(new MapStyleOptions(style)), throwable -> {}));
        }

        // Drawing KML Layer. If there is one
        if (getMap().getKmlUrl() != null && !getMap().getKmlUrl().isEmpty()) {
            // Same threading as the style fetch; the KML layer is built and added on the main
            // thread because it adds map objects, and errors are ignored.
            mCompositeDisposable.add(mMapViewModel.fetchKml(getContext(), getMap(), userAppId)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(is -> {
                        KmlLayer layer = new KmlLayer(mGoogleMap, is, getContext());
                        layer.addLayerToMap();
                    }, throwable -> {}));
        }

        // Asset Url
        if (getMap().getAssetUrl() != null && !getMap().getAssetUrl().isEmpty()) {
            // A negative zIndex keeps the custom tiles under tile overlays at the default zIndex
            // of 0.
            TileOverlayOptions mapExpansionTileOverlayOptions = new TileOverlayOptions();
            mGoogleMap.addTileOverlay(mapExpansionTileOverlayOptions
                    .tileProvider(new FestTileProvider(getContext(), mMap, userAppId))
                    .zIndex(-1));
        }


        // Both managers are offered every marker click, and each reacts only to markers from its
        // own collections. Returning true stops the map's default click behaviour of centring and
        // showing an info window.
        googleMap.setOnMarkerClickListener( marker -> {
            mClusterManager.onMarkerClick(marker);
            mGroupingClusterManager.onMarkerClick(marker);
            return true;
        });

        // Long press creates saved pins only when the map record has a non-zero saved-pin category
        // id.
        if ( getMap().getSavedPinCategoryId() != 0 ) {
            mGoogleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    showCreateSavedPinDialog(latLng);
                }
            });
        }

        // These subscriptions have no observeOn, so their handlers run on whichever thread the
        // view model emits on.
        mCompositeDisposable.add(mMapViewModel.getAddPinSubject()
                .subscribe(pin -> {
                    if (pin.canGroup()) {
                        getGroupingClusterManager().addItem(pin);
                        getGroupingClusterManager().cluster();
                    } else {
                        getClusterManager().addItem(pin);
                        getClusterManager().cluster();
                    }
                }));

        mCompositeDisposable.add(mMapViewModel.getDeletePinSubject()
                .subscribe(pin -> {
                    if (pin.canGroup()) {
                        getGroupingClusterManager().removeItem(pin);
                        getGroupingClusterManager().cluster();
                    } else {
                        getClusterManager().removeItem(pin);
                        getClusterManager().cluster();
                    }
                }));

        // The list variants add every pin first and then cluster each manager once, instead of
        // once per pin.
        mCompositeDisposable.add(mMapViewModel.getAddPinListSubject()
                .subscribe(pinList -> {
                    for (Pin pin : pinList) {
                        if (pin.canGroup()) {
                            getGroupingClusterManager().addItem(pin);
                        } else {
                            getClusterManager().addItem(pin);
                        }
                    }
                    // Both managers are re-clustered even if the list held pins for only one of
                    // them.
                    getClusterManager().cluster();
                    getGroupingClusterManager().cluster();
                }));

        mCompositeDisposable.add(mMapViewModel.getDeletePinListSubject()
                .subscribe(pinList -> {
                    for (Pin pin : pinList) {
                        if (pin.canGroup()) {
                            getGroupingClusterManager().removeItem(pin);
                        } else {
                            getClusterManager().removeItem(pin);
                        }
                    }
                    getClusterManager().cluster();
                    getGroupingClusterManager().cluster();
                }));

        // Both item listeners pass the current zoom, so tapping a single pin pans to it without
        // changing zoom; returning true marks the click as handled.
        getClusterManager().setOnClusterItemClickListener( pin -> {
            handleMarkerClick(pin, getGoogleMap().getCameraPosition().zoom);
            return true;
        });

        getGroupingClusterManager().setOnClusterItemClickListener( pin -> {
            handleMarkerClick(pin, getGoogleMap().getCameraPosition().zoom);
            return true;
        });

    }

    /**
     * Returns null before onMapReady has run.
     */
    public GoogleMap getGoogleMap(){
        return mGoogleMap;
    }

    /**
     * Must run after onMapReady, because it uses mGoogleMap and both cluster managers, and before
     * any selection, because updateSelectedStatus reads both renderers. Both renderers share the
     * same pin icon cache.
     */
    public void initializeClusters(HashMap<Long, Bitmap> pinIconCache) {

        // Only the grouping manager listens for camera idle, so only it re-clusters when the zoom
        // changes.
        mGoogleMap.setOnCameraIdleListener(mGroupingClusterManager);
        mFestClusterRenderer = new FestClusterRenderer(getContext(), mGoogleMap, mGroupingClusterManager, pinIconCache);
        // The minimum cluster size comes from the map record's minimum group size.
        mFestClusterRenderer.setMinClusterSize(getMap().getMinGroupSize());
        mGroupingClusterManager.setRenderer(mFestClusterRenderer);

        mNoClusterRenderer = new NoClusterRenderer(getContext(), mGoogleMap, mClusterManager, pinIconCache);
        mClusterManager.setRenderer(mNoClusterRenderer);
    }

    /**
     * Dialog Methods. Each pin type has a different dialog associated with it
     * We create an instance of that dialog and present it to the user.
     */

    public void showMapPinDialog(final Pin pin){
        // Opens the card for pin types 0, 1 and 4, giving details, directions and close actions;
        // every exit path calls resetMapStatus.
        final FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_details_dialog);

        // The window dim is set to zero, and the darkening comes from mDarkOverlay and the action
        // bar strip instead.
        dialog.getWindow().setDimAmount(0);

        // Covers the action bar area with the strip so that it matches the darkened map.
        addOverlayToActionBar();
        // Back or an outside tap cancels the dialog, and that also clears the selection.
        dialog.setOnCancelListener( dialog1 -> {
            resetMapStatus();
        });

        TextView title = (TextView) dialog.findViewById(R.id.title);
        RelativeLayout categoryContainer = (RelativeLayout) dialog.findViewById(R.id.category_container);
        TextView category = (TextView) dialog.findViewById(R.id.category);
        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.close_btn);
        RelativeLayout detailsBtn = (RelativeLayout) dialog.findViewById(R.id.map_pin_details_btn);
        RelativeLayout openNavBtn = (RelativeLayout) dialog.findViewById(R.id.open_nav_btn);

        // Directions are offered only when the map record enables them.
        if(!getMap().isDirectionsEnabled()){
            openNavBtn.setVisibility(View.GONE);
        }

        category.setText(pin.getMapPinCategoryName());
        title.setText(pin.getName());

        String color = pin.getColor();

        // Pin colours may come with or without a leading '#'; for example, "FF8800" becomes
        // "#FF8800" before Color.parseColor.
        if(color != null && !color.isEmpty()){
            if(!color.startsWith("#")){
                color = "#" + color;
            }
        }else{
            color = "#000000"; //color not set, will be defaulted to black color
        }
        // SRC_ATOP tints the category background drawable with the pin colour.
        categoryContainer.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);

        closeBtn.setOnClickListener( v ->{
            resetMapStatus();
            dialog.hide();
        });
        // Opens the detail screen for the pin's entity id, using a different extra key for each
        // type; types other than 0, 1 and 4 only close the card.
        detailsBtn.setOnClickListener( v -> {
            resetMapStatus();
            dialog.hide();
            Intent intent;
            long id = pin.getEntityId();

            // Type 0 goes to POI details, type 1 to the stage screen and type 4 to parking
            // details.
            if ( pin.getType() == 0 ) {
                intent = new Intent(getActivity(), POIDetailActivity.class);
                intent.putExtra("poi_id", id);
                startActivity(intent);
            } else if ( pin.getType() == 1 ) {
                intent = new Intent(getActivity(), StageActivity.class);
                intent.putExtra("StageId", id);
                startActivity(intent);
            } else if( pin.getType() == 4 ) {
                intent = new Intent(getActivity(), ParkingDetailActivity.class);
                intent.putExtra("parking_id", id);
                startActivity(intent);
            }
        });
        // Clears the selection and tracks a directions event, then hands the pin to
        // directionsNavigationHelper.
        openNavBtn.setOnClickListener( v -> {
            resetMapStatus();
            dialog.hide();

            Bundle analyticsProps = new Bundle();
            analyticsProps.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
            analyticsProps.putString(getString(R.string.analytics_param_key_mapname),  mMap.getDisplayName());
            analyticsProps.putString(getString(R.string.analytics_param_key_name),     pin.getName());

            if (pin.getType() == 0) {
                analyticsProps.putString(getString(R.string.analytics_param_key_type), "POI");
            } else if (pin.getType() == 1) {
                analyticsProps.putString(getString(R.string.analytics_param_key_type), "Stage");
            } else if (pin.getType() == 4) {
                analyticsProps.putString(getString(R.string.analytics_param_key_type), "Parking");
            }

            AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_directions), analyticsProps);

            directionsNavigationHelper(pin);
        });

        // Tracks a view event each time the card opens; types other than 0, 1 and 4 are tracked
        // without a type value.
        Bundle analyticsProps = new Bundle();
        analyticsProps.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
        analyticsProps.putString(getString(R.string.analytics_param_key_mapname),  mMap.getDisplayName());
        analyticsProps.putString(getString(R.string.analytics_param_key_name),     pin.getName());

        if (pin.getType() == 0) {
            analyticsProps.putString(getString(R.string.analytics_param_key_type), "POI");
        } else if (pin.getType() == 1) {
            analyticsProps.putString(getString(R.string.analytics_param_key_type), "Stage");
        } else if (pin.getType() == 4) {
            analyticsProps.putString(getString(R.string.analytics_param_key_type), "Parking");
        }

        AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_view), analyticsProps);

        dialog.show();
    }

    /**
     * Card for saved pins, with rename, delete and directions actions; rename and delete swap this
     * card for another one without clearing the selection.
     */
    public void showSavedPinDialog(final Pin pin){
        final FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_custom_dialog);

        dialog.getWindow().setDimAmount(0);

        addOverlayToActionBar();
        dialog.setOnCancelListener( dialog1 -> {
            resetMapStatus();
        });

        FestTextView title = (FestTextView) dialog.findViewById(R.id.title);
        RelativeLayout categoryContainer = (RelativeLayout) dialog.findViewById(R.id.category_container);
        TextView category = (TextView) dialog.findViewById(R.id.category);
        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.close_btn);
        RelativeLayout openNavBtn = (RelativeLayout) dialog.findViewById(R.id.open_nav_btn);
        RelativeLayout editNameBtn = (RelativeLayout) dialog.findViewById(R.id.map_pin_edit_name_btn);
        RelativeLayout trashBtn = (RelativeLayout) dialog.findViewById(R.id.trash_btn);

        if(!getMap().isDirectionsEnabled()){
            openNavBtn.setVisibility(View.GONE);
        }

        title.setText(pin.getName());
        category.setText(pin.getMapPinCategoryName());

        // The same colour rule as in the details card: a missing '#' is added before parsing.
        String color = pin.getColor();

        // As in the details and delete dialogs, empty or null falls back to black.
        if(color != null && !color.isEmpty()){
            if(!color.startsWith("#")){
                color = "#" + color;
            }
        }else{
            color = "#000000"; //color not set, will be defaulted to black color
        }

        categoryContainer.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);

        closeBtn.setOnClickListener( v -> {
            resetMapStatus();
            dialog.hide();
        });
        // Hides the card without resetMapStatus, so the pin stays highlighted while the rename
        // dialog is open.
        editNameBtn.setOnClickListener( v -> {
            dialog.hide();
            showEditNameDialog(pin);
        });
        // Directions for saved pins are tracked with the type "Custom Pin" and no name.
        openNavBtn.setOnClickListener( v -> {
            resetMapStatus();
            dialog.hide();
            Bundle analyticsProps = new Bundle();
            analyticsProps.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
            analyticsProps.putString(getString(R.string.analytics_param_key_mapname),  mMap.getDisplayName());
            analyticsProps.putString(getString(R.string.analytics_param_key_type),     "Custom Pin");
            AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_directions), analyticsProps);
            directionsNavigationHelper(pin);
        });
        // Also keeps the selection; the delete confirmation either clears it or reopens this card.
        trashBtn.setOnClickListener( v ->  {
            dialog.hide();
            showDeleteCustomPinDialog(pin);
        });

        // A view event is tracked on every opening, including each return from the rename or
        // delete dialogs.
        Bundle analyticsProps = new Bundle();
        analyticsProps.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
        analyticsProps.putString(getString(R.string.analytics_param_key_mapname),  mMap.getDisplayName());
        analyticsProps.putString(getString(R.string.analytics_param_key_name),     pin.getName());
        analyticsProps.putString(getString(R.string.analytics_param_key_type),     "Custom Pin");
        AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_view), analyticsProps);

        dialog.show();
    }

    /**
     * Asks for confirmation before leaving the app for the navigation intent; Cancel simply closes
     * the dialog.
     */
    private void showNavigationAppDialog(Intent intent){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.open_navigation_app)
                .setCancelable(true)
                .setPositiveButton(R.string.general_open,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Shown when no app can handle the Google Maps intent.
     */
    private void showNoAppAvailableDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder
                .setMessage(R.string.no_navigation_app_available)
                .setCancelable(true)
                .setPositiveButton(R.string.general_ok,null);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Picks the navigation app by the map record's navigation app field: null means Google Maps
     * and "Waze" in any case means Waze. Any other value does nothing.
     */
    private void directionsNavigationHelper(Pin pin) {
        Double latitude = pin.getLatitude();
        Double longitude = pin.getLongitude();

        if (getMap().getNavigationApp() == null) {
            // google maps is the default
            // Create a Uri from an intent string. Use the result to create an Intent.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:"+latitude+","+longitude+"?q="+latitude+","+longitude+"("+pin.getName()+")"));

            // Make the Intent explicit by setting the Google Maps package
            intent.setPackage("com.google.android.apps.maps");
            // Attempt to start an activity that can handle the Intent
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                // Google Maps goes through a confirmation dialog, while the Waze branch below
                // starts its activity straight away.
                showNavigationAppDialog(intent);
            }
            else{
                showNoAppAvailableDialog();
            }
        }
        else if (getMap().getNavigationApp().equalsIgnoreCase("Waze"))
        {
            // link to waze app or play store if it's not installed
            if(Utils.isAppInstalled(getContext(), getString(R.string.waze_package_name))){
                // The pin's coordinates are put into the Waze link, with navigation requested.
                String wazeUrl = "https://www.waze.com/ul?ll="+ latitude + "," + longitude + "&navigate=yes";
                Uri wazeUri = Uri.parse(wazeUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, wazeUri);
                intent.setPackage("com.waze");
                startActivity(intent);
            }
            else{
                //link to play store
                Uri uri = Uri.parse("market://details?id=com.waze");
                // Opens the Waze store page through a market URI when Waze is not installed.
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(likeIng);
            }

        }

    }

    /**
     * Rename dialog for a saved pin; both Save and Cancel return to the saved-pin card, which
     * keeps the selection open.
     */
    public void showEditNameDialog(final Pin pin){
        final FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_edit_name_dialog);

        dialog.getWindow().setDimAmount(0);

        // Asks for the soft keyboard to be shown as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );

        addOverlayToActionBar();
        dialog.setOnCancelListener( dialog1 -> {
            resetMapStatus();
        });

        EditText input = (EditText) dialog.findViewById(R.id.edit_name_input);
        LinearLayout save = (LinearLayout) dialog.findViewById(R.id.save_btn);
        LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.cancel_btn);
        final ImageButton clearButton = (ImageButton) dialog.findViewById(R.id.clear_text_btn);

        // Pre-filled with the current name, so Save without an edit writes the same name back.
        input.setText(pin.getName());

        // Empties the text, which triggers the watcher below and hides the button again.
        clearButton.setOnClickListener( v -> {
            input.getText().clear();
            input.setText("");
        });

        input.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // count is the number of characters just inserted, so the button follows the last edit
            // rather than the text length: typing shows it and deleting a character (count 0)
            // hides it even if text remains.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });


        // An empty name is ignored and leaves the dialog open.
        save.setOnClickListener( v -> {
            String newName = input.getText().toString();

            if (!newName.equals("")) {

                // Updates the in-memory pin first, so the reopened card shows the new name.
                pin.setName(newName);

                int activeAppId = PreferencesFactory.getActiveAppPreferences().getAppId();
                Database database = DatabaseFactory.getAppDatabase(activeAppId);
                ContentValues updatedName = new ContentValues();
                updatedName.put("SavedPinId", pin.getEntityId());
                updatedName.put("Name", newName);
                // Writes the SavedPin row whose SavedPinId matches the pin's entity id, setting
                // the same id and the new name.
                database.update("SavedPin", updatedName, "SavedPinId="+pin.getEntityId());

                dialog.hide();
                // Reopens the saved-pin card in place of this dialog, which tracks a new view
                // event.
                showSavedPinDialog(pin);
            }

        });
        cancel.setOnClickListener( v -> {
            dialog.hide();
            showSavedPinDialog(pin);
        });

        dialog.show();
    }

    /**
     * Delete confirmation for a saved pin; Delete and Close clear the selection, and Cancel goes
     * back to the saved-pin card.
     */
    public void showDeleteCustomPinDialog(final Pin pin){
        final FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_delete_custom_pin_dialog);

        dialog.getWindow().setDimAmount(0);

        addOverlayToActionBar();
        dialog.setOnCancelListener( dialog1 -> {
            resetMapStatus();
        });

        FestTextView title = (FestTextView) dialog.findViewById(R.id.title);
        RelativeLayout categoryContainer = (RelativeLayout) dialog.findViewById(R.id.category_container);
        TextView category = (TextView) dialog.findViewById(R.id.category);
        LinearLayout cancelBtn = (LinearLayout) dialog.findViewById(R.id.cancel_btn);
        LinearLayout deleteBtn = (LinearLayout) dialog.findViewById(R.id.delete_btn);
        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.close_btn);

        title.setText(pin.getName());
        category.setText(pin.getMapPinCategoryName());

        String color = pin.getColor();

        if(color != null && !color.isEmpty()){
            if(!color.startsWith("#")){
                color = "#" + color;
            }
        }else{
            color = "#000000"; //color not set, will be defaulted to black color
        }
        categoryContainer.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);


        // Deletes the database row first and then informs the view model; the marker itself is not
        // removed here.
        deleteBtn.setOnClickListener( v -> {
            Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
            // The row is matched on SavedPinId equal to the pin's entity id.
            database.delete("SavedPin", "SavedPinId = " + pin.getEntityId());
            mMapViewModel.removeSavedPin(pin.getEntityId());

            Bundle analyticsProps = new Bundle();
            analyticsProps.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
            analyticsProps.putString(getString(R.string.analytics_param_key_mapname),  mMap.getDisplayName());
            AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_removecustompin), analyticsProps);

            resetMapStatus();
            dialog.hide();
        });
        cancelBtn.setOnClickListener( v -> {
            dialog.hide();
            showSavedPinDialog(pin);
        });

        closeBtn.setOnClickListener( v -> {
            resetMapStatus();
            dialog.hide();
        });

        dialog.show();
    }

    /**
     * Name prompt for a new saved pin at a long-pressed position. Unlike the pin cards, it does
     * not touch the window dim, the action bar strip or the selection, and it sets no cancel
     * listener.
     */
    public void showCreateSavedPinDialog( LatLng latLng ) {
        final FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView( R.layout.map_pin_edit_name_dialog );

        dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );

        EditText input = ( EditText ) dialog.findViewById( R.id.edit_name_input );
        LinearLayout save = ( LinearLayout ) dialog.findViewById( R.id.save_btn );
        LinearLayout cancel = ( LinearLayout ) dialog.findViewById( R.id.cancel_btn );
        final ImageButton clearButton = ( ImageButton ) dialog.findViewById( R.id.clear_text_btn );

        clearButton.setOnClickListener( v -> {
            input.getText().clear();
            input.setText( "" );
        } );
        // Starts hidden because the input starts empty, and the watcher shows it once text is
        // typed.
        clearButton.setVisibility( View.INVISIBLE );

        input.addTextChangedListener( new TextWatcher() {
            public void afterTextChanged( Editable s ) {}

            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}

            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                if (count > 0) {
                    clearButton.setVisibility( View.VISIBLE );
                } else {
                    clearButton.setVisibility( View.INVISIBLE );
                }
            }
        } );


        save.setOnClickListener( v -> {
            String name = input.getText().toString();

            if ( !name.equals( "" )) {

                int activeAppId = PreferencesFactory.getActiveAppPreferences().getAppId();
                Database database = DatabaseFactory.getAppDatabase(activeAppId);

                try {
                    // createSavedPin may throw; the error is only printed, and the analytics event
                    // and the dialog close below still happen.
                    Pin savedPin = mMapViewModel.createSavedPin(database, getMap(), name, latLng.latitude, latLng.longitude);

                    // The new pin is added to the manager chosen by canGroup(), as the pin
                    // subjects do, and the map is re-clustered right away.
                    if(savedPin.canGroup()){
                        getGroupingClusterManager().addItem(savedPin);
                        getGroupingClusterManager().cluster();
                    }else{
                        getClusterManager().addItem(savedPin);
                        getClusterManager().cluster();
                    }
                } catch ( Exception ex ) {
                    ex.printStackTrace();
                }

                Bundle analyticsProps = new Bundle();
                analyticsProps.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
                analyticsProps.putString(getString(R.string.analytics_param_key_mapname),  mMap.getDisplayName());
                AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_addcustompin), analyticsProps);

                dialog.hide();
            }

        });
        // Cancelling creates nothing.
        cancel.setOnClickListener( v -> dialog.hide() );

        dialog.show();
    }

    /**
     * Card for type 3 pins, showing a rounded image, the name and the description; Close and
     * cancel clear the selection.
     */
    private void showFriendPinDialog(final Pin pin){
        final FestCardDialog dialog = new FestCardDialog(getContext());
        dialog.setContentView(R.layout.map_pin_friends_dialog);

        dialog.getWindow().setDimAmount(0);

        addOverlayToActionBar();
        dialog.setOnCancelListener( dialog1 -> {
            resetMapStatus();
        });

        ImageView friendImage = (ImageView) dialog.findViewById(R.id.friend_profile_image);
        FestTextView friendName = (FestTextView) dialog.findViewById(R.id.friend_name);
        FestTextView friendDetails = (FestTextView) dialog.findViewById(R.id.friend_details);
        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.close_btn);

        Resources resources = getResources();
        // The view model builds the pin image from the pin's icon URL.
        Bitmap bitMap = getMapViewModel().createPinIcon(getContext(), pin.getIconUrl());
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, bitMap);
        // Half the larger side gives a circle for square bitmaps; for example, 120 x 120 gives a
        // radius of 60.
        roundedBitmapDrawable.setCornerRadius(Math.max(bitMap.getWidth(), bitMap.getHeight()) / 2.0f);

        friendImage.setImageDrawable(roundedBitmapDrawable);
        friendName.setText(pin.getName());
        friendDetails.setText(pin.getDescription());

        closeBtn.setOnClickListener( v -> {
            resetMapStatus();
            dialog.hide();
        });

        Bundle analyticsProps = new Bundle();
        analyticsProps.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
        analyticsProps.putString(getString(R.string.analytics_param_key_mapname),  mMap.getDisplayName());
        // Friend views are tracked with the type "Friend" and no name.
        analyticsProps.putString(getString(R.string.analytics_param_key_type),     "Friend");
        AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_view), analyticsProps);

        dialog.show();
    }

    /**
     * Getters
     */

    public Map getMap(){
        // Holds whatever onViewCreated loaded for MAP_ID.
        return this.mMap;
    }

    public MapViewModel getMapViewModel(){
        return this.mMapViewModel;
    }

    /**
     * Manager for pins whose canGroup() is false; null until onMapReady.
     */
    public ClusterManager<Pin> getClusterManager(){
        return this.mClusterManager;
    }

    /**
     * Manager for pins whose canGroup() is true; null until onMapReady.
     */
    public ClusterManager<Pin> getGroupingClusterManager(){
        return this.mGroupingClusterManager;
    }

    /**
     * EventBus event posted with true after a selection animation finishes and with false by
     * resetMapStatus.
     */
    public static class SelectedPin {
        public boolean mIsSelected;

        /**
         * The flag is fixed at construction; each change of selection posts a new event.
         */
        public SelectedPin( final boolean isSelected ) {
            mIsSelected = isSelected;
        }

        public boolean isSelected() {
            return mIsSelected;
        }
    }
}
