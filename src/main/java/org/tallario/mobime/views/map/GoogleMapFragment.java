package org.tallario.mobime.views.map;

import android.app.ActionBar;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import org.tallario.mobime.MobimeApp;
import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.interfaces.ServicesSlidingPanel;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.services.GoogleApiHelper;
import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.bus.EventBus;

/**
 * Fragment containing Google Map related functionality.
 */
public class GoogleMapFragment extends SupportMapFragment implements GoogleMap.OnMapLoadedCallback,
        GoogleMap.CancelableCallback, OnMapReadyCallback {

    //___Constants
    public static final String TAG = GoogleMapFragment.class.getSimpleName();

    /**
     * Bundle keys written in onSaveInstanceState and read back in onActivityCreated; both sides
     * must use the same constant.
     */
    private static final String BUNDLE_IS_CLUSTERING_ENABLED = "BUNDLE_IS_CLUSTERING_ENABLED";
    private static final String BUNDLE_GO_TO_USER_LOCATION = "BUNDLE_GO_TO_USER_LOCATION";
    private static final String BUNDLE_RESTORED_CAMERA_POSITION = "BUNDLE_RESTORED_CAMERA_POSITION";
    public static final int MY_LOCATION_BUTTON = R.id.myLocationButton; 
    public static final int MY_SERVICES_BUTTON = R.id.myServicesButton;

    /**
     * Zoom used when centring on the user; setCameraPosition applies any zoom above -1.
     */
    public static final int ZOOM_DEFAULT = 18;
    
    //___Fields
    private Context mContext;
    /**
     * Collects every position passed to addMarker and addClusterMarker. clearMap replaces it, so
     * fitToBounds covers only markers added since then. build() throws IllegalStateException if
     * nothing was included.
     */
    private LatLngBounds.Builder mBounds = new LatLngBounds.Builder();
    private GoogleMap mMap;

    /**
     * Manages the on/off clustering logic of {@link ClusterMarker}s.
     */
    private ClusterMarkerManager<ClusterMarker> mClusterManager;

    /**
     * Manages the {@link ClusterMarker} renderer.
     */
    private ClusterMarkerRenderer mClusterMarkerRenderer;

    /**
     * The currently selected non-clustered marker.
     */
    private SelectedMarker mSelectedMarker;

    /**
     * Register the camera position. This field is set when the map is loaded first
     * time and when a {@link GoogleMap.CancelableCallback} camera animation finishes.
     */
    private CameraPosition mCameraPosition;

    /**
     * Register the camera position if it was restored on an orientation change scenario.
     */
    private CameraPosition mRestoredCameraPosition;

    //___Bind Fields
    private Marker mMyPositionMarker;

    @BindView(R.id.myMapButtons)
    public LinearLayout mMapButtonsLayout;
    /**
     * Ids handled by toggleMapButtons; it stays empty, so toggling does nothing, until
     * setMapButtons is called.
     */
    private int[] mMapButtons = {};

    //___Flags
    /**
     * Setting this flag allows the map to zoom to the user current
     * location {@link Location} when map tiles are loaded.
     */
    private boolean isLocationServiceEnabled = false;

    /**
     * Flag that switches on/off the map clustering.
     */
    private boolean isClusteringEnabled = false;

    //___Listeners
    private OnMapReadyListener mMapReadyListener;

    //___Initialization
    public static GoogleMapFragment newInstance() {
        return newInstance(false, false);
    }

    /**
     * The flags are set on the instance, not in fragment arguments. After recreation they return
     * only through the saved state read in onActivityCreated.
     */
    public static GoogleMapFragment newInstance(
            boolean isLocationServiceEnabled, boolean isClusteringEnabled) {
        GoogleMapFragment mapFragment = new GoogleMapFragment();
        mapFragment.isLocationServiceEnabled = isLocationServiceEnabled;
        mapFragment.isClusteringEnabled = isClusteringEnabled;

        return mapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        // The map arrives later in onMapReady. Methods that use mMap without a null check need
        // that callback to have run first.
        getMapAsync(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // mRestoredCameraPosition is read by setCameraStartPosition when the map finishes loading,
        // where it takes priority over the user location.
        if (savedInstanceState != null) {
            isClusteringEnabled = savedInstanceState.getBoolean(BUNDLE_IS_CLUSTERING_ENABLED);
            isLocationServiceEnabled = savedInstanceState.getBoolean(BUNDLE_GO_TO_USER_LOCATION);
            mRestoredCameraPosition = savedInstanceState.getParcelable(BUNDLE_RESTORED_CAMERA_POSITION);
        }
        
        // Adjust map button top margin according to action bar height
        ActionBar actionBar = getActivity().getActionBar();
        
        // Pushes the buttons below the action bar. With no action bar, the inflated margins stay
        // as they are.
        if (actionBar != null) {
            ViewGroup.MarginLayoutParams mapButtonsLayoutParams =
                    (ViewGroup.MarginLayoutParams) mMapButtonsLayout.getLayoutParams();
            
            mapButtonsLayoutParams.setMargins(0, actionBar.getHeight(), 0, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(BUNDLE_GO_TO_USER_LOCATION, isLocationServiceEnabled);
        outState.putBoolean(BUNDLE_IS_CLUSTERING_ENABLED, isClusteringEnabled);
        // Saves the live camera, not mCameraPosition, so a pan by the user survives recreation.
        // Before the map has come, the camera restored earlier, if any, is kept.
        outState.putParcelable(BUNDLE_RESTORED_CAMERA_POSITION, mMap != null ? mMap.getCameraPosition() : mRestoredCameraPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view is wrapped in a RelativeLayout so the buttons inflated next sit on top of
        // it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        // Create a relative layout with the map as child of it
        RelativeLayout layout = new RelativeLayout(mContext);
        layout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        inflater.inflate(R.layout.map_buttons, layout);
        
        // Binding must follow the inflate. myMapButtons is required and the two buttons are
        // optional, so the layout must contain myMapButtons.
        ButterKnife.bind(this, layout);
        
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register to app event bus
        EventBus.registerAnnotatedReceiver(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister from app event bus
        EventBus.unregisterAnnotatedReceiver(this);
    }

    //___Getters/Setters
    public boolean isLocationServiceEnabled() {
        return isLocationServiceEnabled;
    }

    public void setOnMapReadyListener(OnMapReadyListener mapReadyListener) {
        mMapReadyListener = mapReadyListener;
    }

    public void setMapButtons(int[] mapButtons) {
        mMapButtons = mapButtons;
    }
    
    /**
     * true shows each button with background alpha 230 of 255. false uses GONE so the space
     * collapses. Ids not found in the layout are skipped.
     */
    public void toggleMapButtons(boolean toggle) {    	
    	for (int buttonId : mMapButtons) {    		
    		final View button = mMapButtonsLayout.findViewById(buttonId);
    		
    		if (button != null) {
    			if (toggle) {
        			button.getBackground().setAlpha(230);
        			button.setVisibility(View.VISIBLE);
    			} else {
    				button.setVisibility(View.GONE);
    			}
    		}
    	}
    }

    //___Click Handlers
    @OnClick(R.id.myLocationButton)
    @Optional
    public void onMyLocationClick(View view) {
        // Starts a location lookup but does not move the camera here. The host is notified only if
        // it implements OnMyLocationListener.
        MobimeApp.getGoogleApiHelper().getAsyncCurrentLocation();

        if (mContext instanceof OnMyLocationListener) {
            ((OnMyLocationListener) mContext).onMyLocationClick();
        }
    }

    @OnClick(R.id.myServicesButton)
    @Optional
    public void onMyServicesClick(View view) {
        if (mContext instanceof ServicesSlidingPanel) {
            ((ServicesSlidingPanel) mContext)
                    .toggleServicesSlidingPanel(true);
        }
    }
    
    //___User Location
    /**
     * Set my position marker without clearing the existing map overlays.
     * 
     * @param myLatLng : current user position {@link LatLng}.
     */
    private void setMyLocationMarker(LatLng myLatLng) {
        // A null position is ignored. The single marker is reused so repeated updates do not stack
        // markers.
        if (myLatLng != null) {
            if (mMyPositionMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(myLatLng)
                        .icon(BitmapDescriptorFactory.fromResource(
                                R.drawable.map_current_location));
    
                mMyPositionMarker = mMap.addMarker(markerOptions);
            } else {
                mMyPositionMarker.setPosition(myLatLng);
            }
        }
    }
    
    //__Map Initialization
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is set before the listener runs. The listener runs before setClusterManager, so
        // mClusterManager is still null inside it and addClusterMarker cannot be used there.
        mMap = googleMap;
        // onMapLoaded fires once the map has rendered, and the start camera position is chosen
        // there.
        mMap.setOnMapLoadedCallback(this);
        
        // Map is loaded triggers other map operations
        if (mMapReadyListener != null) {
            mMapReadyListener.onMapReady(googleMap);
        }

        setMapUISettings();
        setClusterManager();
    }

    @Override
    public void onMapLoaded() {
        setCameraStartPosition();
    }

    private void setMapUISettings() {
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);
    }

    private void setClusterManager() {
        // With clustering off, mClusterManager and mClusterMarkerRenderer stay null.
        // addClusterMarker, redrawCluster and getClusterMarker then cannot be used.
        if (isClusteringEnabled) {
            // Add cluster manager to manage in/out clustering logic
            mClusterManager = new ClusterMarkerManager<>(mContext, mMap);

            // Set all marker listeners at once
            mClusterManager.setAllClickListeners(mContext, mMap);

            // Custom renderer to handle logic for drawing marker
            mClusterMarkerRenderer = new ClusterMarkerRenderer(mContext, mMap, mClusterManager);
            mClusterManager.setRenderer(mClusterMarkerRenderer);

            // Each camera stop lets the manager re-cluster for the new zoom.
            mMap.setOnCameraIdleListener(mClusterManager);

            // Add cluster logic
            // 1. Switch between SingleCluster to/from Multicluster
            // 2. Execute render() method of Renderer class above and draw corresponding markers
            mClusterManager.cluster();
        }
    }

    //___Map Operations
    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * Removes all markers from the map, saving the user position marker and clear the bounds.
     */
    public void clearMap() {
        // mMap.clear() also removes the position marker. Only its position is kept, and
        // setMyLocationMarker adds a fresh marker after the clear.
        LatLng myLatLng = null;

        if (mMyPositionMarker != null) {
            myLatLng = mMyPositionMarker.getPosition();
            mMyPositionMarker = null;
        }

        if (mMap != null) {
            mMap.clear();
        }

        if (isClusteringEnabled && mClusterManager != null) {
            mClusterManager.clearItems();
        }

        mBounds = new LatLngBounds.Builder();

        setMyLocationMarker(myLatLng);
    }

    //___Cluster Operations
    /**
     * Adds a marker with the given icon to the map and registers it in the map bounds.
     * 
     * @param position : {@link LatLng} where the marker will be placed.
     * @param iconDescriptor : Icon that will identify the marker icon on the map.
     */
    public ClusterMarker addClusterMarker(LatLng position, BitmapDescriptor iconDescriptor) {
        ClusterMarker marker = new ClusterMarker(position, iconDescriptor);
        mClusterManager.addItem(marker);
        mBounds.include(position);

        return marker;
    }

    /**
     * Adds a marker with the given icon to the map and registers it in the map bounds.
     * 
     * @param position : {@link LatLng} where the marker will be placed.
     * @param markerIcon : Icon that will identify the marker icon on the map.
     * 
     * @return the added marker.
     */
    public Marker addMarker(LatLng position, BitmapDescriptor markerIcon) {
        // Create an empty tag and set it later on the assets for each created marker.
        MarkerOptionsTag optionsTag = new MarkerOptionsTag();
        
        // zIndex 0 matches the unselected value in setSelectedMarkerIcon; selected markers use 10.
        MarkerOptions markerOptions = new MarkerOptions().position(position)
                .icon(markerIcon).zIndex(0);

        Marker marker = mMap.addMarker(markerOptions);
        // The tag starts without an asset. MarkerInfoWindowAdapter reads the asset, so it must be
        // set before the info window opens.
        marker.setTag(optionsTag);

        mBounds.include(position);

        return marker;
    }

    /**
     * @param cluster : {@link Cluster} of {@link ClusterMarker} object.
     * 
     * @return The {@link Marker} object associated to the {@link Cluster}.
     */
    public Marker getClusterMarker(Cluster<ClusterMarker> cluster) {
        return mClusterMarkerRenderer.getMarker(cluster);
    }

    /**
     * @param clusterMarker : {@link ClusterMarker} object.
     *
     * @return The {@link Marker} object associated to the {@link ClusterMarker}.
     */
    public Marker getClusterMarker(ClusterMarker clusterMarker) {
        return mClusterMarkerRenderer.getMarker(clusterMarker);
    }

    public void setSelectedMarker(SelectedMarker selectedMarker) {
        // The previous selection is reset first, so at most one marker shows the selected icon. A
        // clustered selection is ignored when clustering is off.
        clearSelectedMarker();

        if (selectedMarker != null) {
            if (!selectedMarker.isClustered()) {
                mSelectedMarker = selectedMarker;
                setSelectedMarkerIcon(true);
            } else if (mClusterMarkerRenderer != null) {
                mClusterMarkerRenderer.setSelectedMarker(selectedMarker);
            }
        }
    }

    public void clearSelectedMarker() {
        // The icon is reset while mSelectedMarker still points at the marker; swapping these lines
        // would leave the old marker drawn as selected.
        setSelectedMarkerIcon(false);
        mSelectedMarker = null;

        if (mClusterMarkerRenderer != null) {
            mClusterMarkerRenderer.setSelectedMarker(null);
        }
    }

    private void setSelectedMarkerIcon(boolean isSelected) {
        if (mSelectedMarker != null) {
            Asset asset = mSelectedMarker.getAsset();
            if (asset != null) {
                BitmapDescriptor markerIcon = asset.getMarkerIcon(mContext, isSelected);
                if (markerIcon != null) {
                    Marker marker = mSelectedMarker.getMarker();
                    marker.setIcon(markerIcon);
                    // A z-index of 10 draws the selected marker above the others, which sit at 0.
                    marker.setZIndex(isSelected ? 10 : 0);
                }
            }
        }
    }
    
    /**
     * Fits the map camera to the bounds of all markers placed on the map.
     */
    public void fitToBounds() {
        // Throws if no marker has been added since the last clearMap.
        LatLngBounds bounds = mBounds.build();
        
        // Padding is app_bar_height plus 10 dp. For example, 112 px plus 10 dp at density 2 gives
        // 112 + 20 = 132 px.
        int padding = (int) (getResources().getDimensionPixelSize(R.dimen.app_bar_height)
                + Utils.convertToPx(mContext, TypedValue.COMPLEX_UNIT_DIP, 10));
        
        // Fits the map camera to the defined bounds with the desired padding.
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), this);
    }

    /**
     * Uses only this cluster's items and leaves mBounds untouched.
     */
    public void fitClusterToBounds(Cluster<ClusterMarker> cluster) {
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        
        for (ClusterItem marker : cluster.getItems()) {
            boundsBuilder.include(marker.getPosition());
        }
        
        LatLngBounds bounds = boundsBuilder.build();
        
        int padding = (int) (getResources().getDimensionPixelSize(R.dimen.app_bar_height)
                + Utils.convertToPx(mContext, TypedValue.COMPLEX_UNIT_DIP, 10));
        
        // Fits the map camera to the defined bounds with the desired padding.
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), this);
    }

    /**
     * Forces re clustering of all markers on the map.
     */
    public void redrawCluster() {
        mClusterManager.cluster();
    }

    public void setMapPadding(int left, int top, int right, int bottom) {
        if (mMap != null) {
            mMap.setPadding(left, top, right, bottom);
        }
    }

    //___Camera Operations
    /**
     * Sets the initial camera position: the restored one if any, otherwise the current
     * user location when location is enabled and the camera was not moved manually.
     */
    private void setCameraStartPosition() {
        // Priority: restored camera, then user location, then the map's current camera as a
        // baseline.
        if (mRestoredCameraPosition != null) {
            mCameraPosition = mRestoredCameraPosition;
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mRestoredCameraPosition));
        } else if (isLocationServiceEnabled) {
            Location currentLocation = GoogleApiHelper.getCurrentLocation();
            // On first load mCameraPosition is null, so the camera never counts as manually moved.
            if (currentLocation != null && !isCameraManuallyMoved()) {
                LatLng myLatLng = locationToLatLng(currentLocation);
                setCameraPosition(myLatLng, ZOOM_DEFAULT, true);
                setMyLocationMarker(myLatLng);
            }
        } else {
            // Records a baseline so any later panning makes isCameraManuallyMoved return true.
            mCameraPosition = mMap.getCameraPosition();
        }
    }

    public void setCameraPosition(LatLng latLng, int zoom, boolean animate) {
        CameraUpdate cameraUpdate;
        // -1, or any negative zoom, keeps the current zoom.
        if (zoom > -1) {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        } else {
            cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
        }

        if (animate) {
            // Only animated moves reach onFinish and update mCameraPosition; moveCamera leaves it
            // unchanged.
            mMap.animateCamera(cameraUpdate, this);
        } else {
            mMap.moveCamera(cameraUpdate);
        }
    }

    public void setCameraPosition(LatLng latLng, boolean animate) {
        setCameraPosition(latLng, -1, animate);
    }

    private LatLng locationToLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onFinish() {
        mCameraPosition = mMap.getCameraPosition();
    }

    @Override
    public void onCancel() { }

    public boolean isCameraMaxZoom() {
        // Exact float comparison; true only when the zoom equals the maximum exactly.
        return mMap.getMaxZoomLevel() == mMap.getCameraPosition().zoom;
    }

    public boolean isCameraManuallyMoved() {
        // Returns false while no baseline has been recorded.
        return mCameraPosition != null && !mCameraPosition.equals(mMap.getCameraPosition());
    }

    /**
     * Callback that handles {@link Location} events published through the app event bus.
     *
     * @param action : {@link String} containing the published action identifier.
     * @param data : location {@link Location}.
     */
    @ReceiveEvents(name = GoogleApiHelper.EVENT_NAME)
    public void onLocationEvent(String action, Object data) {
        // Clears the sticky event so a later registration does not receive it again.
        EventBus.clearStickyEvents(action);

        // Non-Location payloads, and any before the map has come, are ignored. A Location always
        // recentres, even if the user moved the camera.
        if (data instanceof Location && mMap != null) {
            Location location = (Location) data;
            LatLng myLatLng = locationToLatLng(location);
            setCameraPosition(myLatLng, ZOOM_DEFAULT, true);
            setMyLocationMarker(myLatLng);
        }
    }

    //___Listener Classes
    public interface OnMyLocationListener {

        /**
         * Triggers callback logic in {@link GoogleMapFragment} and action in
         * the implementing Context in response to user click on "MyLocation" button over the map
         */
        void onMyLocationClick();
    }

    public interface OnMapReadyListener {

        /**
         * Called when the map of the {@link GoogleMapFragment} is ready to be used.
         *
         * @param map : {@link GoogleMap} that was loaded and used to put the markers on.
         */
        void onMapReady(GoogleMap map);
    } 
}
