/*
 * Map screen that plots assets as markers and clusters, draws geofences, and previews a tapped
 * asset in a bottom sheet, with a sliding panel for choosing which services to load. callFilters
 * turns the selected services into a QueryMap and sends the asset collection and geofence
 * requests, but only once isMapReady is set. Results come back through the event-bus callbacks
 * registered in onResume, and the whole map is redrawn by updateMapElements. Marker and cluster
 * taps set mSelectedMarker, fetch details when needed and collapse the bottom sheet.
 * mRequestServices holds the selection being edited and mPreviousServices holds the last applied
 * one. A Timer reruns onRefresh with mIsAutoRefresh set, which keeps existing data and the loader
 * out of the way.
 */
package org.tallario.mobime.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.jasminb.jsonapi.JSONAPIDocument;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.tallario.mobime.MobimeApp;
import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.config.AppPreferences;
import org.tallario.mobime.events.DialogEvent;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.events.ToastEvent;
import org.tallario.mobime.interfaces.OnBottomSheetClickListener;
import org.tallario.mobime.interfaces.RefreshableActivity;
import org.tallario.mobime.interfaces.ServiceFilter;
import org.tallario.mobime.interfaces.ServicesSlidingPanel;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.common.Address;
import org.tallario.mobime.models.common.BusinessService;
import org.tallario.mobime.models.common.Location;
import org.tallario.mobime.models.geofences.GeoFence;
import org.tallario.mobime.models.usages.Usage;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.views.asset.AssetPreview;
import org.tallario.mobime.views.asset.AssetPreviewStrategy;
import org.tallario.mobime.views.drawer.Drawer;
import org.tallario.mobime.views.loader.Loader;
import org.tallario.mobime.views.map.ClusterMarker;
import org.tallario.mobime.views.map.ClusterMarkerManager;
import org.tallario.mobime.views.map.GoogleMapFragment;
import org.tallario.mobime.views.map.MarkerInfoWindowAdapter;
import org.tallario.mobime.views.map.MarkerOptionsTag;
import org.tallario.mobime.views.map.SelectedMarker;
import org.tallario.mobime.views.usage.UsagesTooltipsGroup;
import org.tallario.mobime.views.widgets.BusinessServiceAdapter;
import org.tallario.mobime.views.widgets.ServiceRowItem;
import org.tallario.mobime.views.widgets.SmartTextView;
import org.tallario.mobime.webservices.QueryMap;

/**
 * One activity receives map clicks, cluster clicks, marker clicks and request results, so every
 * callback below works on the same fields on the UI thread.
 */
public class MoveActivity extends AppBarActivity
        implements GoogleMap.OnMapClickListener, com.google.maps.android.clustering.ClusterManager.OnClusterClickListener<ClusterMarker>, com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener<ClusterMarker>,
        ServiceRequestEvent.RequestListener, OnBottomSheetClickListener,
        RefreshableActivity, ServiceFilter, ServicesSlidingPanel,
        Asset.AssetEvent, Address.AddressEvent,
        GeoFence.GeoFenceEvent, Usage.UsageEvent, ClusterMarkerManager.OnMarkerClickListener,
        GoogleMapFragment.OnMapReadyListener, GoogleMapFragment.OnMyLocationListener {

    private static final String TAG = MoveActivity.class.getSimpleName();
    /**
     * Request code for SearchLocationActivity, checked in onActivityResult.
     */
    private static final int SEARCH_LOCATION_REQUEST = 1;

    public static final String AVAILABLE_ASSETS = "AVAILABLE_ASSETS";
    public static final String INTENT_CLEAR_FLAG = "INTENT_CLEAR_FLAG";
    public static final String PREFS_SERVICES_CHANGED = "SERVICES_CHANGED";
    public static final String PREFS_ACTIVE_SERVICES = "ACTIVE_SERVICES";

    /**
     * A result with this code clears the selection and hides the sheet.
     */
    public static final int ASSET_ACTIVITY_REQUEST = 2;

    private GoogleMapFragment mMapFragment;
    @BindView(R.id.bottom_sheet)
    View bottomSheet;

    /**
     * Null until the runnable posted in setBottomSheet has run, which is why the collapse, hide
     * and expand helpers check it first.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    
    /**
     * Starts at the resource dimension and is overwritten by getPeekSizeByAsset on each new
     * selection. The sheet callback uses the current value as the map's bottom padding.
     */
    @BindDimen(R.dimen.asset_preview_height_with_metrics)
    int peekHeight;

    @BindView(R.id.tooltip_container)
    ViewGroup tooltipsContainer;

    @BindView(R.id.asset_preview)
    AssetPreview mAssetPreview;

    private BusinessServiceAdapter mBusinessServiceAdapter;
    private SelectedMarker mSelectedMarker;
    private Loader mLoader;
    private ServiceRowItem.Label mServiceLabel;

    /**
     * Built anew on each onStart when automatic refresh is configured, and cancelled in onStop.
     */
    private Timer mTimer;
    
    /**
     * Set in onMapReady. Until then onRefresh does nothing and callFilters builds a query without
     * sending it.
     */
    private boolean isMapReady = false;
    
    /**
     * Only the assets actually placed on the map, meaning those with a location, a position and a
     * marker icon. It is passed to the search screen.
     */
    private ArrayList<Asset> mAssets = new ArrayList<>();
    /**
     * The full asset list from the last collection response, replaced as a whole each time.
     */
    private ArrayList<Asset> mAvailableAssets = new ArrayList<>();
    private ArrayList<BusinessService> mAvailableServices = new ArrayList<>();
    /**
     * Services selected in the panel right now. This can differ from mPreviousServices until the
     * change is applied or reverted.
     */
    private ArrayList<BusinessService> mRequestServices = new ArrayList<>();
    private ArrayList<GeoFence> mGeoFences = new ArrayList<>();

    /**
     * Request objects are created once and reused. Most callers skip a new call while the previous
     * one is still pending.
     */
    private Asset.Request mAssetCollectionRequest;
    private Asset.Request mAssetRequest;
    private GeoFence.Request mGeofenceRequest;
    private Usage.Request mUsageCollectionRequest;
    
    private ViewGroup mServicesSlidingPanel;
    private View mApplyChanges;

    private UsagesTooltipsGroup mUsagesTooltipsGroup;

    private boolean mIsServicesSlidingPanelShown;

    private List<ServiceRowItem> mActiveServicesListItems = new ArrayList<>();

    /**
     * Snapshot of the last applied selection. changesWereMade compares against it to enable the
     * apply button and to ask before discarding changes.
     */
    private ArrayList<BusinessService> mPreviousServices = new ArrayList<>();

    /**
     * Keeps the map's bottom padding in step with the sheet: peekHeight when collapsed, and
     * peekHeight plus the nested list height when expanded. bottomSheetHide sets the padding for
     * the hidden state.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View view, int newState) {
            // In single-selector mode a drag snaps the sheet back to collapsed, so that mode can't
            // be expanded by dragging.
            if (newState == BottomSheetBehavior.STATE_DRAGGING &&
                    mAssetPreview.isSingleSelectorMode()) {
                bottomSheetCollapse();
            } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                mAssetPreview.toggleArrow(false);
            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                mAssetPreview.toggleArrow(false);
                // Once the sheet is collapsed or expanded it can't be swiped away. Only
                // bottomSheetHide turns hiding back on before it hides the sheet.
                mBottomSheetBehavior.setHideable(false);
                if(mMapFragment != null) {
                    mMapFragment.setMapPadding(0, 0, 0, peekHeight);
                }
            } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                mAssetPreview.toggleArrow(true);
                mBottomSheetBehavior.setHideable(false);
                if (mMapFragment != null) {
                    mMapFragment.setMapPadding(0, 0, 0,
                            peekHeight + mAssetPreview.getNestedAssetsListHeight());
                }
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset ) { }
    };

    /**
     * True only for a timer-driven refresh. It keeps the loader hidden, keeps the loaded assets
     * and map in clear(), and skips the usage reload. onRefresh resets it, but only once the map
     * is ready.
     */
    private boolean mIsAutoRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are inflated and bound before the map fragment is attached and its listener set.
        setContentView();
        setMapFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setAppBarDrawerItem(Drawer.DrawerItem.MOVE);

        if (AppConfiguration.getInstance().hasAutomaticRefresh()) {
            startRefreshTimer(AppConfiguration.getInstance().getRefreshPeriod());
        }
        // Only a first start with nothing loaded shows the loader and refreshes, so later starts
        // keep their markers. If the map isn't ready yet, onRefresh returns at once and onMapReady
        // sends the requests instead.
        if (mAssets.size() == 0) {
            mLoader.toggleServiceLoader(true);
            onRefresh();
        }
    }

    @Override
    protected void onStop() {
        stopRefreshTimer();
        super.onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The services panel is rebuilt hidden in onCreate, so the drawer is unlocked to match it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for the asset, usage and geofence request events while resumed. onPause
        // unregisters again.
        org.droidparts.bus.EventBus.registerReceiver(this,
                Asset.Request.EVENT_NAME,
                Usage.Request.EVENT_NAME,
                GeoFence.Request.EVENT_NAME);
        // Usages are reloaded on every resume. A request that is still pending is not restarted.
        requestActiveUsages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        org.droidparts.bus.EventBus.unregisterReceiver(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an explicit true extra clears the selection and hides the sheet.
        if (intent != null && intent.hasExtra(INTENT_CLEAR_FLAG) && intent.getBooleanExtra(INTENT_CLEAR_FLAG, false)){
            clearSelectedMarker();
            bottomSheetHide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is also GoogleApiHelper.RESOLUTION_CODE, which BaseActivity handles.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEARCH_LOCATION_REQUEST) {
            if (resultCode == RESULT_OK) {
                String placeId = null;
                if (data.getStringExtra(SearchLocationActivity.PLACE_ID) != null) {
                    placeId = data.getStringExtra(SearchLocationActivity.PLACE_ID);
                }
                if (data.getStringExtra(SearchLocationActivity.PLACE_NAME) != null) {
                    mAppBarSearch.setText(data.getStringExtra(SearchLocationActivity.PLACE_NAME));
                }
                if (data.getStringExtra(SearchLocationActivity.PLACE_TYPED) != null) {
                    mLastPlaceTyped = data.getStringExtra(SearchLocationActivity.PLACE_TYPED);
                }

                // The camera moves only when the result carries a location.
                LatLng location = data.getParcelableExtra(SearchLocationActivity.PLACE);

                // Zooms to ZOOM_DEFAULT for a picked place id and 13 otherwise. The camera moves only once
                // the map is ready.
                if (location != null && isMapReady) {
                    if (placeId != null){
                        mMapFragment.setCameraPosition(location,
                                GoogleMapFragment.ZOOM_DEFAULT, true);
                    } else {
                        mMapFragment.setCameraPosition(location,
                                13, true);
                    }
                }
            } else {
                // Any result other than OK, such as the user going back, clears the search
                // history.
                clearSearchHistory();
            }
        } else if (requestCode == ASSET_ACTIVITY_REQUEST){
            clearSelectedMarker();
            bottomSheetHide();
        }
    }

    /**
     * The Timer runs on its own thread, so RefreshTask hops to the UI thread. The first run comes
     * after one full period, then one run every period.
     */
    private void startRefreshTimer(long period) {
        mTimer = new Timer();
        mTimer.schedule(new RefreshTask(),
                period,
                period);
    }

    private void stopRefreshTimer() {
        if (mTimer != null) {
            // A cancelled Timer can't be scheduled again, which is why startRefreshTimer always
            // builds a new one.
            mTimer.cancel();
        }
    }

    private void setMapFragment() {
        // Pending transactions are flushed so a fragment restored after recreation can be found by
        // its tag and is reused instead of a second map being added.
        mFragmentManager.executePendingTransactions();
        GoogleMapFragment fragment =
                (GoogleMapFragment) mFragmentManager.findFragmentByTag(GoogleMapFragment.TAG);
        if (fragment != null && fragment.isAdded()) {
            mMapFragment = fragment;
        } else {
            mMapFragment = GoogleMapFragment.newInstance(true, true);
            addFragmentToContainer(R.id.map_container,
                    mMapFragment, GoogleMapFragment.TAG);
        }
        // The listener is set on both paths, so a reused fragment also reports back to this
        // activity instance.
        mMapFragment.setOnMapReadyListener(this);
        mMapFragment.setMapButtons(
                new int[] { R.id.myServicesButton, R.id.myLocationButton }
        );
    }

    private void setContentView() {
        View contentView = mInflater.inflate(R.layout.activity_move, mContentContainer);

        // The Loader is created before the panel and sheet setup, and those steps later show and
        // dismiss it.
        mLoader = new Loader(this, contentView, false);

        // Binding fills bottomSheet, tooltipsContainer, mAssetPreview and peekHeight, and
        // setBottomSheet reads bottomSheet right after.
        ButterKnife.bind(this, contentView);
        
        setServicesSlidingPanel();

        setBottomSheet();
    }

    private void setBottomSheet() {
        if (mBottomSheetBehavior == null) {
            // Setup is posted to the view's message queue, so the behavior is null until the
            // runnable runs. The sheet is hidden before it is made visible, so it never shows in
            // an open state.
            bottomSheet.post(new Runnable() {
                @Override
                public void run() {

                mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

                mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
                bottomSheetHide();

                    bottomSheet.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void saveFiltersOnSharedPreferences() {
        if (mRequestServices != null) {
            // Only service ids are stored. restoreFilters maps them back to available services, so
            // an id that is no longer available drops out on restore.
            Set<String> set = new HashSet<>();

            for (BusinessService service : mRequestServices) {
                if (!set.contains(service.getIntgrId())) {
                    set.add(service.getIntgrId());
                }
            }

            AppPreferences.addSet(this, PREFS_ACTIVE_SERVICES, set);
            // The changed flag lets restoreFilters tell a selection deliberately left empty from a
            // first launch with nothing saved.
            AppPreferences.add(this, PREFS_SERVICES_CHANGED, String.valueOf(true));
        }
    }

    private void setServicesSlidingPanel() {
        mServicesSlidingPanel = (ViewGroup) mInflater.inflate(R.layout.services_sliding_panel,
                mLayoutContainer, false);

        // Added as the last child of mLayoutContainer, so it is drawn above the earlier children.
        mLayoutContainer.addView(mServicesSlidingPanel, mLayoutContainer.getChildCount());

        mServicesSlidingPanel.setVisibility(View.INVISIBLE);
        mIsServicesSlidingPanelShown = false;

        String rawFontPath = "fonts/Roboto/Roboto-Regular.ttf";
        ((SmartTextView) mServicesSlidingPanel
                .findViewById(R.id.services_panel_label))
                .setTypeface(rawFontPath);
        ((SmartTextView) mServicesSlidingPanel
                .findViewById(R.id.services_apply_label))
                .setTypeface(rawFontPath);

        mApplyChanges = mServicesSlidingPanel
                .findViewById(R.id.services_apply_changes);
        // Apply starts disabled. addFilter, removeFilter and opening the panel enable it whenever
        // the selection differs from mPreviousServices.
        Utils.setEnableView((ViewGroup) mApplyChanges, false);
        mApplyChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing apply with no difference does nothing and leaves the panel open.
                if (changesWereMade()) {
                    onCloseServicesSlidingPanel();
                    saveFiltersOnSharedPreferences();
                }
            }
        });

        mServicesSlidingPanel.findViewById(R.id.close_services)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onCloseServicesSlidingPanelConfirmation();
                            }
                        }
                );

        // Order of the list: the count label and the internal services, then the partner block,
        // then a trailing spacer. mRequestServices is still empty here, so the label's first count
        // is 0.
        setAvailableServices();
        setExternalServices();

        int startRowHeight = getResources()
                .getDimensionPixelOffset(R.dimen.services_panel_list_item_empty_row_height);
        mActiveServicesListItems.add(new ServiceRowItem.ServiceEmptySpace(startRowHeight));

        ListView businessServicesListView = (ListView) mServicesSlidingPanel
                .findViewById(R.id.services_grid);

        mBusinessServiceAdapter =
                new BusinessServiceAdapter(this, businessServicesListView, mActiveServicesListItems);

        businessServicesListView.setAdapter(mBusinessServiceAdapter);

        // Runs after mAvailableServices, mApplyChanges and mServiceLabel exist, because addFilter
        // uses all three. A missing changed flag parses as false.
        restoreFilters(AppPreferences.getStringSet(this, PREFS_ACTIVE_SERVICES),
                Boolean.valueOf(AppPreferences.get(this, PREFS_SERVICES_CHANGED)));
    }

    /**
     * Example: saved ids {a,c} with a, b and c available selects a and c. No saved ids and flag
     * false, as on a first run, selects all available services. Flag true with an empty saved set
     * leaves the selection empty.
     */
    private void restoreFilters(Set<String> activeServices, boolean hasChanged) {
        if (activeServices != null && activeServices.size() != 0) {
            for (BusinessService service : mAvailableServices) {
                if (activeServices.contains(service.getIntgrId())) {
                    mRequestServices.add(service);
                }
            }
        }

        if (mRequestServices.size() == 0 && !hasChanged){
            for (BusinessService service : mAvailableServices) {
                addFilter(service);
            }
        }

        updateServiceStates(mRequestServices);

        // The restored selection becomes the baseline, so apply starts disabled.
        mPreviousServices = new ArrayList<>(mRequestServices);
    }

    /**
     * Uses BusinessService.equals through contains, so each available service's selected flag
     * matches membership in the given list.
     */
    private void updateServiceStates(ArrayList<BusinessService> services) {
        for (BusinessService service : mAvailableServices) {
            if (services.contains(service)) {
                service.setSelected(true);
            } else {
                service.setSelected(false);
            }
        }
    }

    private void setAvailableServices() {
        List<BusinessService> businessServices =
                AppConfiguration.getInstance().getBusinessServices();

        String label =
                String.format(getResources().getString(R.string.active_services_label),
                        mRequestServices.size(), businessServices.size());

        mServiceLabel = new ServiceRowItem.Label(label);
        mActiveServicesListItems.add(mServiceLabel);

        if (businessServices.size() > 0) {
            for (BusinessService service : businessServices) {
                // Only available services get a row and enter mAvailableServices. The label's
                // second count here still counts every configured service.
                if (service.isAvailable()) {
                    mAvailableServices.add(service);
                    mActiveServicesListItems.add(new ServiceRowItem.InternalService(service));
                }
            }
        }
    }

    private void setExternalServices() {
        List<BusinessService> externalServices =
                AppConfiguration.getInstance().getExternalServices();

        // With no external services the partner spacer and label are left out entirely.
        if (externalServices.size() > 0) {
            int startRowHeight = getResources()
                    .getDimensionPixelOffset(R.dimen.services_panel_list_item_empty_row_height);
            mActiveServicesListItems.add(new ServiceRowItem.ServiceEmptySpace(startRowHeight));

            String label =
                    getResources().getString(R.string.partner_services_label);
            mActiveServicesListItems.add(new ServiceRowItem.Label(label));

            for (BusinessService service : externalServices) {
                mActiveServicesListItems.add(new ServiceRowItem.ExternalService(service));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the panel, possibly asking to discard changes. Next it clears a
        // visible sheet and selection. Only then does it leave the screen.
        if (mIsServicesSlidingPanelShown) {
            onCloseServicesSlidingPanelConfirmation();
        } else if (BottomSheetBehavior.STATE_HIDDEN != mBottomSheetBehavior.getState()) {
            clearSelectedMarker();
            bottomSheetHide();
        } else {
            super.onBackPressed();
        }
    }

    private boolean changesWereMade() {
        return !Utils.isEqualList(mRequestServices, mPreviousServices);
    }

    private void onCloseServicesSlidingPanel() {
        // The panel closes before any reload, so the loader shows over the map.
        toggleServicesSlidingPanel(false);
        // Reloads only when no request exists yet or the services derived from the selection differ
        // from those last sent (the operators follow from the services).
        if (mAssetCollectionRequest == null
                || !getRequestFilters(mRequestServices).get("service").equals(mAssetCollectionRequest.getQueryMap().getFilters().get("service"))) {
            callFilters();
        }
    }

    /**
     * With unapplied changes a dialog asks first. Yes closes, sends the request and saves the
     * filters. No puts back the last applied selection and closes.
     */
    private void onCloseServicesSlidingPanelConfirmation() {
        if (!changesWereMade()) {
            toggleServicesSlidingPanel(false);
        } else {
            new DialogEvent(true)
                    .withMessage(R.string.services_sliding_panel_apply_changes)
                    .withPositiveText(R.string.yes_button)
                    .withNegativeText(R.string.no_button)
                    .withPositiveOnClickListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            toggleServicesSlidingPanel(false);
                            callFilters();
                            saveFiltersOnSharedPreferences();

                            org.droidparts.bus.EventBus.clearStickyEvents(new String[]{"EVENT_DIALOG"});
                        }
                    })
                    .withNegativeOnClickListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reverting copies the last applied selection back into the same list,
                            // resyncs each service's selected flag and redraws the rows.
                            mRequestServices.clear();
                            mRequestServices.addAll(mPreviousServices);
                            updateServiceStates(mRequestServices);

                            mBusinessServiceAdapter.notifyDataSetChanged();

                            mPreviousServices = new
                                    ArrayList<>(mPreviousServices);

                            toggleServicesSlidingPanel(false);

                            org.droidparts.bus.EventBus.clearStickyEvents(new String[]{"EVENT_DIALOG"});
                        }
                    })
                    .post();
        }
    }

    @Override
    public void toggleServicesSlidingPanel(boolean showPanel) {
        // Only a real change of state acts. Showing an open panel or hiding a closed one does
        // nothing.
        if (!mIsServicesSlidingPanelShown && showPanel) {
            // The drawer stays locked closed while the panel is up and is unlocked when it slides
            // out.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            Animation slideInAnimation = AnimationUtils
                    .loadAnimation(MoveActivity.this, R.anim.slide_right_left);
            mServicesSlidingPanel.startAnimation(slideInAnimation);
            mServicesSlidingPanel.setVisibility(View.VISIBLE);
            mIsServicesSlidingPanelShown = true;
            // The apply button and the count label are refreshed each time the panel opens,
            // because the selection can change while it is hidden.
            if (changesWereMade()) {
                Utils.setEnableView((ViewGroup) mApplyChanges, true);
            } else {
                Utils.setEnableView((ViewGroup) mApplyChanges, false);
            }
            mServiceLabel.updateLabel(
                    String.format(getResources().getString(R.string.active_services_label),
                            mRequestServices.size(), mAvailableServices.size()));
            if (mBusinessServiceAdapter != null) {
                mBusinessServiceAdapter.notifyDataSetChanged();
            }
        } else if (mIsServicesSlidingPanelShown && !showPanel) {
            Animation slideOutAnimation = AnimationUtils
                    .loadAnimation(MoveActivity.this, R.anim.slide_left_right);
            mServicesSlidingPanel.startAnimation(slideOutAnimation);
            mServicesSlidingPanel.setVisibility(View.INVISIBLE);
            mIsServicesSlidingPanelShown = false;
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onRefresh() {
        if (isMapReady) {
            // A timer refresh is skipped, and the flag consumed, while a marker is selected, the
            // panel is open or login is showing, because the refresh would clear the selection.
            if (mIsAutoRefresh
                    && (mSelectedMarker != null || mIsServicesSlidingPanelShown || isLoginOpen())) {
                mIsAutoRefresh = false;

                return;
            }
            // Pending requests are cancelled and the loader dismissed before new ones are sent.
            onCancelRequests();
            // Clear existing markers
            clearSelectedMarker();
            bottomSheetHide();

            // Only a manual refresh reloads usages. The timer path leaves the tooltips as they
            // are.
            if (!mIsAutoRefresh) {
                requestActiveUsages();
            }

            callFilters();

            mIsAutoRefresh = false;
        }
    }

    @Override
    protected void onCreateAppBarLayout() {
        super.onCreateAppBarLayout();
        super.toggleAppBarShadow(true);
        super.toggleAppBarTitle(false);
        super.toggleAppBarSearch(true);
    }

    protected void onSearchClick() {
        clearSelectedMarker();
        bottomSheetHide();

        Intent searchLocationIntent = new Intent(this, SearchLocationActivity.class);
        // The typed text is passed back only when the search field is not empty.
        if (!TextUtils.isEmpty(mAppBarSearch.getText())){
            searchLocationIntent.putExtra(SearchLocationActivity.PLACE_TYPED, mLastPlaceTyped);
        }
        // Passes the assets currently plotted, not the full response, to the search screen.
        searchLocationIntent.putParcelableArrayListExtra(MoveActivity.AVAILABLE_ASSETS, mAssets);
        startActivityForResult(searchLocationIntent, SEARCH_LOCATION_REQUEST);
    }

    @Override
    public void onSearchCreate() {
        super.onSearchCreate();
        mAppBarSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClick();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Marked ready before callFilters, which sends requests only when this is true.
        isMapReady = true;

        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(this, mInflater));
        map.setOnMapClickListener(this);

        mMapFragment.toggleMapButtons(true);

        // Top padding is the app bar height plus 4 dp, so the map's own controls sit below the
        // bar.
        float topPadding = getResources().getDimensionPixelSize(R.dimen.app_bar_height)
                + Utils.convertToPx(this, TypedValue.COMPLEX_UNIT_DIP,
                4.0F);

        mMapFragment.setMapPadding(0, (int) topPadding, 0, 0); //default padding
        // The API helper connects only once the map exists. callFilters then sends the first
        // filtered request that earlier calls only built.
        MobimeApp.getGoogleApiHelper().connect();
        callFilters();
    }

    /**
     * Always clears the selection and hides the sheet. During an auto refresh the data and markers
     * stay until the new response replaces them through updateMapElements.
     */
    private void clear() {
        clearSelectedMarker();
        bottomSheetHide();


        if (!mIsAutoRefresh) {
            mAssets.clear();
            mAvailableAssets.clear();
            mGeoFences.clear();

            if (mMapFragment != null) {
                mMapFragment.clearMap();
            }
        }
    }

    /**
     * Each service id becomes its own "service" filter, and all operators become a single
     * bracketed filter. Example: service A with operator "x,y" and service B with operator "y"
     * gives service=A, service=B and operator=[x,y].
     */
    @Override
    public void callFilters() {
        if (isMapReady) {
            clear();
        }

        // An empty selection drops the collection request, so nothing is loaded.
        // onCloseServicesSlidingPanel treats a null request as a reason to reload.
        if (mRequestServices.size() == 0) {
            mAssetCollectionRequest = null;
        } else {
            QueryMap.Builder builder = new QueryMap.Builder();

            Map<String, ArrayList<String>> requestFilters = getRequestFilters(mRequestServices);
            for (String key : requestFilters.keySet()) {
                ArrayList<String> values = requestFilters.get(key);
                if ("operator".equals(key)) {
                    // The operator filter is left out when no selected service has an operator.
                    if (values.size() > 0) {
                        builder.addFilter(key, "[" + StringUtils.join(values, ",") + "]");
                    }
                } else {
                    for (String value : values) {
                        builder.addFilter(key, value);
                    }
                }
            }

            // Before the map is ready the query is built and discarded, and onMapReady calls
            // callFilters again.
            if (isMapReady) {
                requestAssetCollection(builder.build());
                requestGeoFences();
            }
        }

        // Every call makes the current selection the applied baseline, even when nothing was sent.
        mPreviousServices = new ArrayList<>(mRequestServices);
    }

    @Override
    public void addFilter(BusinessService service) {
        // Duplicates are ignored. After any call the apply button, the count label and the list
        // are refreshed.
        if (!mRequestServices.contains(service)) {
            mRequestServices.add(service);
        }

        if (changesWereMade()) {
            Utils.setEnableView((ViewGroup) mApplyChanges, true);
        } else {
            Utils.setEnableView((ViewGroup) mApplyChanges, false);
        }

        mServiceLabel.updateLabel(
                String.format(getResources().getString(R.string.active_services_label),
                        mRequestServices.size(), mAvailableServices.size()));

        if (mBusinessServiceAdapter != null) {
            mBusinessServiceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void removeFilter(BusinessService service) {
        // With nothing selected, a removal first selects every available service. Example: with A,
        // B and C available and none selected, removing B leaves A and C.
        if (mRequestServices.size() == 0 && mAvailableServices.size() > 0) {
            for (BusinessService businessService : mAvailableServices) {
                addFilter(businessService);
            }
        }

        if(mRequestServices.contains(service)) {
            mRequestServices.remove(service);
        }

        if (changesWereMade()) {
            Utils.setEnableView((ViewGroup) mApplyChanges, true);
        } else {
            Utils.setEnableView((ViewGroup) mApplyChanges, false);
        }

        mServiceLabel.updateLabel(
                String.format(getResources().getString(R.string.active_services_label),
                        mRequestServices.size(), mAvailableServices.size()));

        if (mBusinessServiceAdapter != null) {
            mBusinessServiceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCancelRequests() {
        ServiceRequestEvent.cancelAllRequests();
        // Cancels every request, not only this screen's.
        mLoader.dismiss();
    }

    /**
     * Redraws from scratch, geofences first and then assets. Both the asset and the geofence
     * responses call it, so whichever arrives last draws both from the stored lists.
     */
    private void updateMapElements() {
        if (mMapFragment != null) {
            mMapFragment.clearMap();
            addGeofences();
            setAssets();
        }
    }

    /**
     * Clusterable assets go to the cluster manager. Others get a plain marker whose
     * MarkerOptionsTag carries the asset, which onMarkerClick reads back.
     */
    private void setAssets() {
        mAssets.clear();

        for (Asset asset : mAvailableAssets) {
            Location location = asset.getLocation();

            if (location != null) {
                LatLng latLng = location.getPosition();

                if (latLng != null) {
                    com.google.android.gms.maps.model.BitmapDescriptor markerIcon = asset.getMarkerIcon(this, false);

                    if (markerIcon != null) {
                        if (asset.isClusterable()) {
                            mMapFragment.addClusterMarker(latLng, markerIcon).setAsset(asset);
                        } else {
                            Object tag = mMapFragment.addMarker(latLng, markerIcon).getTag();

                            if (tag != null && tag instanceof MarkerOptionsTag) {
                                ((MarkerOptionsTag) tag).setAsset(asset);
                            }
                        }
                        // Assets without a location, a position or an icon are silently left off
                        // both the map and mAssets.
                        mAssets.add(asset);
                    }
                }
            }
        }

        // The clusters are redrawn once after all items have been added.
        mMapFragment.redrawCluster();

        // The camera is fitted to all markers only when the location service is off. Otherwise it
        // is left where it is.
        if (!mMapFragment.isLocationServiceEnabled()) {
            mMapFragment.fitToBounds();
        }
    }

    public void requestAssetCollection(QueryMap queryMap) {
        // A call while the request is pending is dropped, and its query is not applied. A null
        // query loads with only the metric include.
        if (mAssetCollectionRequest == null) {
            mAssetCollectionRequest = new Asset.Request();
            mAssetCollectionRequest.setTag(TAG);
        } else if (mAssetCollectionRequest.isPending()) {
            return;
        }

        if (queryMap == null) {
            queryMap = new QueryMap.Builder()
                    .addInclude("metric")
                    .build();
        }
        mAssetCollectionRequest.setQueryMap(queryMap);
        // Timer refreshes run without the full-screen loader.
        if (!mIsAutoRefresh) {
            mLoader.show();
        }
        mAssetCollectionRequest.call();
    }

    public void requestAsset(Asset asset) {
        if (asset != null) {
            // Only aggregator assets need a detail fetch, which includes their nested assets.
            // Other assets are shown from data already held.
            if (asset.isAggregator()) {
                if (mAssetRequest == null) {
                    mAssetRequest = new Asset.Request(asset.getId());
                    mAssetRequest.setTag(TAG);

                    QueryMap queryMap = new QueryMap.Builder()
                            .addInclude("metric")
                            .addInclude("asset")
                            .build();

                    mAssetRequest.setQueryMap(queryMap);
                } else {
                    // A newer tap cancels the pending detail request and reuses it with the new
                    // id, keeping the same query.
                    if (mAssetRequest.isPending()) {
                        mAssetRequest.cancel();
                    }
                    mAssetRequest.setId(asset.getId());
                }

                mAssetRequest.call();
                mAssetPreview.toggleLoaders(true);
            } else {
                AssetPreviewStrategy.getInstance(mAssetPreview)
                        .updateLayoutValues(asset, asset.getAssets());
            }

            // Every preview path ends in single-selector mode with the sheet collapsed, so the
            // drag guard in the sheet callback applies.
            mAssetPreview.setSingleSelectorMode(true);
            bottomSheetCollapse();
        }
    }

    @Override
    public boolean onClusterClick(com.google.maps.android.clustering.Cluster<ClusterMarker> cluster) {
        // At maximum zoom a cluster can't be split further, so it is selected and previewed as a
        // list. Otherwise the selection is cleared and the camera zooms to the cluster's bounds.
        if (mMapFragment.isCameraMaxZoom()) {
            boolean isEqualSelection = onEqualMarkerSelection(cluster);

            if (!isEqualSelection) {
                // The first item's asset sets the peek height and is stored in the selection. All
                // items' assets fill the preview.
                Asset firstAsset = cluster.getItems().iterator().next().getAsset();

                peekHeight = AssetPreviewStrategy.getInstance(mAssetPreview)
                        .getPeekSizeByAsset(firstAsset, true);
                mBottomSheetBehavior.setPeekHeight(peekHeight);

                com.google.android.gms.maps.model.Marker marker = mMapFragment.getClusterMarker(cluster);

                setSelectedMarker(new SelectedMarker(firstAsset, cluster, marker));

                List<Asset> assets = new ArrayList<>();

                for (ClusterMarker clusterItem : cluster.getItems()) {
                    assets.add(clusterItem.getAsset());
                }

                AssetPreviewStrategy.getInstance(mAssetPreview)
                        .updateClusterLayoutValues(firstAsset, assets);

                LatLng position = marker.getPosition();
                if (position != null) {
                    mMapFragment.setCameraPosition(position, true);
                }
            }
        } else {
            if (mSelectedMarker != null) {
                clearSelectedMarker();
            }
            mAssetPreview.clear();
            bottomSheetHide();

            mMapFragment.fitClusterToBounds(cluster);
        }

        // Returning true consumes the click, so the map's default marker handling does not run.
        return true;
    }

    @Override
    public boolean onClusterItemClick(ClusterMarker clusterItem) {
        clearSearchHistory();

        // Tapping the item that is already selected does nothing.
        boolean isEqualSelection = onEqualMarkerSelection(clusterItem);

        if (!isEqualSelection) {
            Asset asset = clusterItem.getAsset();
            peekHeight = AssetPreviewStrategy.getInstance(mAssetPreview)
                    .getPeekSizeByAsset(asset, false);
            mBottomSheetBehavior.setPeekHeight(peekHeight);

            com.google.android.gms.maps.model.Marker marker = mMapFragment.getClusterMarker(clusterItem);
            // A z-index of 10 draws the selected marker above its neighbours.
            marker.setZIndex(10.0F);
            setSelectedMarker(new SelectedMarker(asset, clusterItem, marker));

            requestAsset(asset);

            LatLng position = clusterItem.getPosition();
            if (position != null) {
                mMapFragment.setCameraPosition(position, true);
            }
        }

        return true;
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        clearSearchHistory();

        boolean isEqualSelection = onEqualMarkerSelection(marker);

        if (!isEqualSelection) {
            Object tag = marker.getTag();

            // Markers without a MarkerOptionsTag are ignored, apart from clearing the search
            // history.
            if (tag != null && tag instanceof MarkerOptionsTag) {
                Asset asset = ((MarkerOptionsTag) tag).getAsset();

                setSelectedMarker(new SelectedMarker(asset, marker));

                // Assets with simple info only show the marker's info window and hide the sheet,
                // with no detail request.
                if (!asset.hasSimpleInfo()) {
                    peekHeight = AssetPreviewStrategy.getInstance(mAssetPreview)
                            .getPeekSizeByAsset(asset, false);
                    mBottomSheetBehavior.setPeekHeight(peekHeight);

                    requestAsset(asset);
                } else {
                    marker.showInfoWindow();
                    bottomSheetHide();
                }

                LatLng position = marker.getPosition();

                if (position != null) {
                    mMapFragment.setCameraPosition(position, true);
                }
            }
        }

        return true;
    }

    public void setSelectedMarker(SelectedMarker selectedMarker) {
        // Clearing the old selection also cancels its pending detail request and empties the
        // preview.
        if (mSelectedMarker != null) {
            clearSelectedMarker();
        }
        mSelectedMarker = selectedMarker;
        mMapFragment.setSelectedMarker(mSelectedMarker);
    }

    public void clearSelectedMarker() {
        // Works with nothing selected. mMapFragment may still be null when this runs during early
        // setup.
        if (mAssetRequest != null && mAssetRequest.isPending()) {
            mAssetRequest.cancel();
        }
        mSelectedMarker = null;
        if (mMapFragment != null) {
            mMapFragment.clearSelectedMarker();
        }

        mAssetPreview.clear();
    }

    /**
     * See if user clicked on a marker of the selected asset
     * @return true if selected marker
     */
    public boolean onEqualMarkerSelection(Object object) {
        // A plain Marker is compared with the stored marker. Anything else, such as a cluster or a
        // cluster item, is compared with the stored cluster item.
        if (mSelectedMarker != null) {
            if (object instanceof com.google.android.gms.maps.model.Marker) {
                return object.equals(mSelectedMarker.getMarker());
            } else {
                return object.equals(mSelectedMarker.getClusterItem());
            }
        } else {
            return false;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map deselects and hides the sheet.
        clearSelectedMarker();
        bottomSheetHide();
    }

    @Override
    public void bottomSheetCollapse() {
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void bottomSheetHide() {
        if (mBottomSheetBehavior != null) {
            // Hiding first makes the sheet hideable again, because the callback sets it
            // non-hideable on collapse and expand.
            mBottomSheetBehavior.setHideable(true);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (mMapFragment != null) {
            mMapFragment.setMapPadding(0, 0, 0, 0); //MINIMAL MAP PADDING
        }
    }

    @Override
    public void bottomSheetExpand() {
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public int getBottomSheetState() {
        return mBottomSheetBehavior.getState();
    }

    private void addGeofences() {
        // Each geofence is drawn as its own GeoJSON layer on the current map.
        for (GeoFence geoFence : mGeoFences) {
            com.google.maps.android.geojson.GeoJsonLayer layer =
                    new com.google.maps.android.geojson.GeoJsonLayer(mMapFragment.getMap(), geoFence.getGeoJson());
            GeoFence.changeGeoFenceColor(this, layer, false);
            layer.addLayerToMap();
        }
    }

    public void requestGeoFences() {
        // Sent only when geofences are configured. It uses the same create-once,
        // skip-while-pending pattern as the asset collection.
        if (AppConfiguration.getInstance().hasGeofences()) {
            if (mGeofenceRequest == null) {
                mGeofenceRequest = new GeoFence.Request();
                mGeofenceRequest.setTag(TAG);
                mGeofenceRequest.setErrorMessage(R.string.request_geofences_error);
                mGeofenceRequest.setParseErrorMessage(R.string.request_geofences_parse_error);
            } else if (mGeofenceRequest.isPending()) {
                return;
            }

            mGeofenceRequest.call();
        }
    }

    public void requestActiveUsages() {
        // Needs a logged-in account. It fetches at most three active usages, sorted by start date
        // with the newest first, since the leading "-" means descending order.
        if (Account.getInstance() != null) {
            if (mUsageCollectionRequest == null) {
                mUsageCollectionRequest = new Usage.Request();
                mUsageCollectionRequest.setTag(TAG);

                QueryMap queryMap = new QueryMap.Builder()
                        .addFilter("status", Usage.Status.ACTIVE.getIntgrId())
                        .addPageSize(3)
                        .addSort("-startDate")
                        .build();

                mUsageCollectionRequest.setQueryMap(queryMap);
            } else if (mUsageCollectionRequest.isPending()) {
                return;
            }

            mLoader.toggleServiceLoader(true);
            // Old tooltips are removed before the call, so none show while it loads.
            tooltipsContainer.removeAllViews();
            mUsageCollectionRequest.call();
        }
    }

    private void onAssetResponse(Asset asset) {
        // Only the asset loader inside the preview is turned off. The preview is then filled from
        // the detail response with its nested assets.
        mAssetPreview.toggleAssetLoader(false);
        AssetPreviewStrategy.getInstance(mAssetPreview).updateLayoutValues(asset, asset.getAssets());
    }

    private void onAssetCollectionResponse(Object data) {
        mLoader.toggleServiceLoader(false);
        // Ignored while a marker is selected, so a reply can't redraw the map under an open
        // preview. An empty list shows a toast and keeps the current markers.
        if (mSelectedMarker == null &&  data instanceof JSONAPIDocument) {
            data = ((JSONAPIDocument) data).get();
            ArrayList assets = Utils.getCollection(Asset.class, (ArrayList) data);
            mAvailableAssets = new ArrayList<>(assets);
            if (assets.size() > 0) {
                updateMapElements();
            } else {
                ToastEvent.show(R.string.no_devices_found);
            }
        }
    }

    @Override
    public void onUsageEvent(Object data) {
        mLoader.toggleServiceLoader(false);
        if (data instanceof JSONAPIDocument){
            data = ((JSONAPIDocument) data).get();
            ArrayList usages = Utils.getCollection(Usage.class, (ArrayList) data);
            // An empty result leaves the existing tooltips in place. The tooltip group is created
            // once and reused.
            if (usages.size() > 0) {
                if (mUsagesTooltipsGroup == null) {
                    mUsagesTooltipsGroup = new UsagesTooltipsGroup(this, tooltipsContainer);
                }
                tooltipsContainer.removeAllViews();
                mUsagesTooltipsGroup.addUsageTooltips(usages);
            }
        }
    }

    @Override
    public void onAssetEvent(Object object) {
        try {
            // A single Asset is a detail response, and anything else is handled as a collection.
            // On any exception the selection and sheet are reset before it is rethrown.
            if (object instanceof Asset) {
                onAssetResponse((Asset) object);
            } else {
                onAssetCollectionResponse(object);
            }
        } catch (Exception e) {
            clearSelectedMarker();
            bottomSheetHide();

            throw e;
        }
    }

    @Override
    public void onAddressEvent(String address, String assetId) {
        Asset asset = mAssetPreview.getAsset();
        // Only an address for the asset still in the preview is shown, so a late reply for an
        // older selection is dropped.
        if (asset != null && assetId.equals(asset.getId())) {
            mAssetPreview.setAddress(address);
        }
    }

    @Override
    public void onMyLocationClick() {
        clearSearchHistory();
    }

    @Override
    public void onGeoFenceEvent(Object data) {
        mLoader.toggleServiceLoader(false);
        // Like asset collections, this is ignored while a marker is selected. Otherwise it
        // replaces the stored geofences and redraws.
        if (mSelectedMarker == null && data instanceof ArrayList) {
            mGeoFences = new ArrayList<>((ArrayList) data);
            updateMapElements();
        }
    }

    /**
     * Both lists keep first-seen order without duplicates. Each operator string is a
     * comma-separated list that is split into single operators, and services with an empty
     * operator add none.
     */
    private Map<String, ArrayList<String>> getRequestFilters(ArrayList<BusinessService> services) {
        Map<String, ArrayList<String>> requestFilters =
                new HashMap<String, ArrayList<String>>();

        ArrayList<String> serviceFilters = new ArrayList<>();
        ArrayList<String> operatorFilters = new ArrayList<>();

        for (BusinessService service : services) {
            if (!serviceFilters.contains(service.getIntgrId())) {serviceFilters.add(service.getIntgrId()); }
            if (!StringUtils.isEmpty(service.getOperator())) {
                for (String operator : StringUtils.split(service.getOperator(), ",")) {
                    if (!operatorFilters.contains(operator)) {
                        operatorFilters.add(operator);
                    }
                }
            }
        }

        requestFilters.put("service", serviceFilters);
        requestFilters.put("operator", operatorFilters);

        return requestFilters;
    }

    /**
     * Timer callbacks arrive on a background thread, so the refresh is posted to the UI thread
     * with the auto flag set just before.
     */
    private class RefreshTask extends TimerTask {

        @Override
        public void run() {
            MoveActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIsAutoRefresh = true;
                    onRefresh();
                }
            });
        }
    }
}
