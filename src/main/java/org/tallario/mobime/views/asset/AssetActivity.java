/*
 * Shows one asset with a map, a highlight header, a metrics toolbar, an accordion of detail
 * sections and an actions toolbar. The asset id comes from the intent or from saved state.
 * onResume registers for asset, action and component bus events and requests the asset.
 * onAssetEvent receives the result; for a charging station it first fetches the components and
 * lets onComponentEvent finish. populateAssetDetail fills the screen and runs both when the map
 * becomes ready and when responses arrive, so either may come first. A successful action opens the
 * usage screen in a fresh task.
 */
package org.tallario.mobime.views.asset;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.events.ServiceHttpErrorEvent;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.events.ToastEvent;
import org.tallario.mobime.interfaces.AssetDetailFragmentInterface;
import org.tallario.mobime.interfaces.LoaderContext;
import org.tallario.mobime.interfaces.OnActivityResult;
import org.tallario.mobime.interfaces.RefreshableActivity;
import org.tallario.mobime.interfaces.TaggedContext;
import org.tallario.mobime.models.actions.Action;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.Bike;
import org.tallario.mobime.models.assets.ChargingStation;
import org.tallario.mobime.models.assets.Component;
import org.tallario.mobime.models.common.Address;
import org.tallario.mobime.models.common.Location;
import org.tallario.mobime.models.metrics.Metric;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.services.FetchAddressIntentService;
import org.tallario.mobime.views.AppBarActivity;
import org.tallario.mobime.views.loader.Loader;
import org.tallario.mobime.views.map.GoogleMapFragment;
import org.tallario.mobime.views.metrics.MetricsToolbarFragment;
import org.tallario.mobime.views.usage.UsageActivity;
import org.tallario.mobime.views.widgets.Accordion;
import org.tallario.mobime.views.widgets.ActionsToolbar;
import org.tallario.mobime.webservices.QueryMap;

public class AssetActivity extends AppBarActivity implements View.OnClickListener,
        GoogleMap.OnMapClickListener, ServiceRequestEvent.RequestListener, LoaderContext, RefreshableActivity, TaggedContext,
        Action.ActionEvent, Asset.AssetEvent, Component.ComponentEvent, Address.AddressEvent, GoogleMapFragment.OnMapReadyListener {

    /**
     * Tags the requests made here and is returned by getTag.
     */
    public static final String TAG = AssetActivity.class.getSimpleName();

    /**
     * parent assets, related with the asset shown
     */
    public static final String PARENT_RELATED_ASSETS = "PARENT_RELATED_ASSETS";

    /**
     * source asset id running in this activity
     */
    public static final String EXTRA_ASSET = "SOURCE";

    /**
     * asset address
     */
    public static final String EXTRA_ASSET_ADDRESS = "ASSET_ADDRESS";

    @BindView(R.id.asset_highlight) AssetHighlight assetHighlight;
    @BindView(R.id.asset_info) ExpandableListView assetInfo;
    @BindView(R.id.actions_toolbar) ActionsToolbar actionsToolbar;
    @BindView(R.id.asset_highlight_metrics_container) FrameLayout mMetricsContainer;

    private Loader mLoader;
    private GoogleMapFragment mMapFragment;
    private Asset mAsset;
    /**
     * Id to show: read from EXTRA_ASSET in onCreate and saved and restored under
     * SELECTED_ASSET_ID. populateAssetDetail ignores a loaded asset whose id differs from it.
     */
    private String mSelectedAssetId;
    /**
     * One request object is reused. It is built with its query on first use, and later calls only
     * change its id.
     */
    private Asset.Request mAssetRequest;
    private Component.Request mComponentRequest;
    /**
     * Starts empty so the dock-name search in getRelatedDockName also works when the intent has no
     * parent list.
     */
    private ArrayList<Asset> mParentRelatedAssets;
    private static final String SELECTED_ASSET_ID = "SELECTED_ASSET_ID";
    MetricsToolbarFragment mMetricsToolbarFragment;
    /**
     * Detail sections from the asset, keyed by title. The map is built on the first populate and
     * then only updated, so it is null until then.
     */
    private LinkedHashMap<String, Object> mAssetInfoStructure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = mInflater.inflate(R.layout.activity_asset, mContentContainer);
        mLoader = new Loader(this, view, false);
        // After a restore, the fragment manager already holds the map fragment, so it is looked up
        // rather than added a second time.
        if (savedInstanceState != null) {
            getMapFragment();
        } else {
            setMapFragment();
        }
        ButterKnife.bind(this, view);

        mParentRelatedAssets = new ArrayList<>();

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_ASSET)) {
            mSelectedAssetId = intent.getStringExtra(EXTRA_ASSET);
        }

        if (intent != null && intent.hasExtra(PARENT_RELATED_ASSETS)) {
            mParentRelatedAssets = getIntent().getParcelableArrayListExtra(PARENT_RELATED_ASSETS);
        }

        setAssetSelectionResult();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SELECTED_ASSET_ID, mSelectedAssetId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so events are received only while the activity
        // is resumed. The asset is re-requested on every resume.
        org.droidparts.bus.EventBus.registerReceiver(this,
                Asset.Request.EVENT_NAME,
                Action.Request.EVENT_NAME,
                Component.Request.EVENT_NAME);
        requestSelectedAsset();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onResume runs next and requests again; that second call returns early while this request
        // is still pending.
        mSelectedAssetId = savedInstanceState.getString(SELECTED_ASSET_ID);
        requestSelectedAsset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        org.droidparts.bus.EventBus.unregisterReceiver(this);
    }

    @Override
    public void onRefresh() {
        // Cancels all requests in flight, not only the asset one, and then reloads the selected
        // asset with a new request, since the cancelled one stays pending until its failure
        // arrives.
        onCancelRequests();
        mAssetRequest = null;
        requestSelectedAsset();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Loader getLoader() {
        return mLoader;
    }

    private void requestSelectedAsset() {
        // Without an id from the intent or saved state, nothing is loaded.
        if(mSelectedAssetId != null) {
            requestAsset(mSelectedAssetId);
        }
    }

    @Override
    protected void onCreateAppBarLayout() {
        super.onCreateAppBarLayout();
        toggleAppBarShadow(true);
        setAppBarHomeAsUpIndicator(true);
    }

    private void setAssetInfo(){
        if (mAssetInfoStructure == null) {
            mAssetInfoStructure = mAsset.getDetailFragments(this);
            Accordion accordion = new Accordion(this,mAssetInfoStructure);
            assetInfo.setAdapter(accordion);
            // Opens the first section when there is at least one.
            if (assetInfo.getCount() > 0)
                assetInfo.expandGroup(0);
            assetInfo.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                //Expand only one group at time
                @Override
                public void onGroupExpand (int groupPosition){
                    // Collapsing every other group keeps only the just-expanded one open.
                    for (int i = 0; i < assetInfo.getCount(); i++) {
                        if (i != groupPosition)
                            assetInfo.collapseGroup(i);
                    }
                }
            });

        } else {
            // Later loads push the new asset into the existing sections instead of rebuilding the
            // adapter. Each value must implement AssetDetailFragmentInterface, or the cast throws.
            for(String key : mAssetInfoStructure.keySet()) {
                ((AssetDetailFragmentInterface)mAssetInfoStructure.get(key)).updateAsset(mAsset);
            }
        }
    }

    private void getMapFragment() {
        Fragment fragment = mFragmentManager.findFragmentByTag(GoogleMapFragment.TAG);
        // Falls back to adding a new fragment when none was restored under the tag, or when it has
        // another type.
        if (fragment != null && fragment instanceof GoogleMapFragment) {
            mMapFragment = (GoogleMapFragment) fragment;
            mMapFragment.setOnMapReadyListener(this);
        } else {
            setMapFragment();
        }
    }

    private void setMapFragment() {
        mMapFragment = GoogleMapFragment.newInstance();
        mMapFragment.setOnMapReadyListener(this);
        addFragmentToContainer(R.id.map_container, mMapFragment, GoogleMapFragment.TAG);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // disable some gmaps ui components from view.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Top padding is the app bar height plus 4 dp in pixels, so map controls sit below the
        // bar. For example, a 168 px bar plus 12 px gives 180, and the cast truncates any
        // fraction.
        float topOffset = getResources().getDimensionPixelSize(R.dimen.app_bar_height) + Utils.convertToPx(this, TypedValue.COMPLEX_UNIT_DIP, 4.0F);
        mMapFragment.setMapPadding(0, (int) topOffset, 0, 0);
        // Covers the case where the asset arrived before the map.
        populateAssetDetail();
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onCancelRequests() {
        // Cancels every pending service request, not only those tagged here.
        ServiceRequestEvent.cancelAllRequests();
        mLoader.dismiss();
    }

    public void requestAsset() {
        if (mAsset != null) {
            requestAsset(mAsset.getId());
        }
    }

    public void requestAsset(String assetId) {
        // A null or empty id is ignored.
        if (TextUtils.isEmpty(assetId)) {
            return;
        }
        // The state filter and the includes are set once; later calls reuse them with the new id.
        if (mAssetRequest == null) {
            mAssetRequest = new Asset.Request(assetId);
            mAssetRequest.setTag(TAG);
            QueryMap queryMap = new QueryMap.Builder()
                    .addFilter("state", "[-1,3,4,5,6,7]")
                    .addInclude("asset")
                    .addInclude("metric")
                    .addInclude("surveys")
                    .addInclude("checklists")
                    .addInclude("sockets")
                    .build();
            mAssetRequest.setQueryMap(queryMap);
        } else {
            // A call already in flight drops this one, so the onRestoreInstanceState/onResume pair
            // sends only one request.
            if (mAssetRequest.isPending()) {
                return;
            }
            mAssetRequest.setId(assetId);
        }
        // The loader shown here is hidden in onAssetEvent or onComponentEvent.
        mLoader.toggleServiceLoader(true);
        mAssetRequest.call();
    }

    private void requestComponents() {
        if (mAsset != null) {
            requestComponents(mAsset.getId());
        }
    }

    private void requestComponents(String assetId) {
        if (TextUtils.isEmpty(assetId)) {
            return;
        }
        // Built once with a filter on the asset id and the related-asset include. Later calls
        // reuse it and return while it is pending.
        if (mComponentRequest == null) {
            mComponentRequest = new Component.Request();
            mComponentRequest.setTag(TAG);
            QueryMap queryMap = new QueryMap.Builder()
                    .addFilter("asset", assetId)
                    .addInclude("related-asset")
                    .build();
            mComponentRequest.setQueryMap(queryMap);
        } else {
            if (mComponentRequest.isPending()) {
                return;
            }
        }
        mLoader.toggleServiceLoader(true);
        mComponentRequest.call();
    }

    private void populateAssetDetail() {
        // Returns until an asset is loaded. It also returns when the loaded asset is not the
        // selected one, for example when a response for another id arrives.
        if (mAsset == null || (mSelectedAssetId != null && !mAsset.getId().equals(mSelectedAssetId))) {
            return;
        }
        actionsToolbar.setActions(this, mAsset.getWorkflow().getActions());

        Location location = mAsset.getLocation();
        // The marker, highlight and metrics need a position. The action toolbar, detail sections
        // and title are set regardless.
        if (location != null) {
            LatLng assetLatLng = location.getPosition();
            if (assetLatLng != null) {
                setAssetMarker(assetLatLng);
                setAssetHighlight(assetLatLng);
                setAssetMetrics();
            }
        }
        setAssetInfo();
        setAppBarTitle(mAsset.getTypeName(this));
    }

    private void setAssetMarker(LatLng assetLatLng) {
        mMapFragment.setCameraPosition(assetLatLng, GoogleMapFragment.ZOOM_DEFAULT, false);
        com.google.android.gms.maps.model.BitmapDescriptor markerIcon = mAsset.getMarkerIcon(this, false);
        if (markerIcon != null) {
            // Clearing the map first leaves one marker per asset; with no icon, the old map
            // contents stay.
            mMapFragment.getMap().clear();
            mMapFragment.addMarker(assetLatLng, markerIcon);
        }
    }

    private void setAssetHighlight(LatLng assetLatLng) {
        assetHighlight.setAsset(mAsset);
        Address address = mAsset.getAddress();
        // Uses the asset's stored address when it is non-empty. Otherwise the field is blanked and
        // reverse geocoding starts, and its answer arrives in onAddressEvent keyed by the asset
        // id.
        if (address != null) {
            String fullAddress = address.getFullAddress();
            if (!TextUtils.isEmpty(fullAddress)) {
                assetHighlight.setAddress(fullAddress);
                return;
            }
        }
        assetHighlight.setAddress("");
        requestReverseGeocoding(assetLatLng, mAsset.getId());
    }

    private String getRelatedDockName(ArrayList<Asset> list) {
        // Casts mAsset to Bike, so it must only be called for bikes. It returns the name of the
        // first parent whose id equals the host, or null when the host is empty or not found.
        String id = ((Bike) mAsset).getHost();
        String name = null;
        for (Asset element : list) {
            if (!StringUtils.isEmpty(id) && id.equals(element.getId())) {
                name = element.getName();
                break;
            }
        }
        return name;
    }

    private void setAssetMetrics(){
        LinkedHashMap<Metric.Group, List<Metric>> metricsGroup = new LinkedHashMap<>();
        // Asset metrics go before highlights, and each only when non-empty. LinkedHashMap keeps
        // that order for the toolbar.
        if (!mAsset.getDefaultMetrics().isEmpty()) {
            metricsGroup.put(Metric.Group.ASSET_METRICS, mAsset.getDefaultMetrics());
        }
        if (!mAsset.getHighLights(this).isEmpty()) {
            metricsGroup.put(Metric.Group.HIGHLIGHTS, mAsset.getHighLights(this));
        }

        if (!metricsGroup.isEmpty()) {
            // The fragment is added once, in place of any the fragment manager restored, and only
            // updated after that.
            if (mMetricsToolbarFragment == null) {
                mMetricsToolbarFragment = MetricsToolbarFragment.newInstance(metricsGroup);
                getSupportFragmentManager().beginTransaction().replace(mMetricsContainer.getId(),mMetricsToolbarFragment).commit();
            } else {
                mMetricsToolbarFragment.updateMetrics(metricsGroup);
            }
            // The container is shown when there is at least one group and hidden otherwise.
            mMetricsContainer.setVisibility(View.VISIBLE);
        } else {
            mMetricsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only taps on action views are handled; other views are ignored.
        if (view instanceof ActionsToolbar.ActionView) {
            Action action = ((ActionsToolbar.ActionView) view).getAction();
            if (action.isRequest()) {
                // Repeat taps on a request action that is still running are ignored.
                if (action.isPending()) {
                    return;
                }
                // The loader is shown only when an account exists or the action needs no login;
                // otherwise execute still runs, without the loader.
                if (Account.getInstance() != null || !action.isLoginRequired()) {
                    mLoader.toggleServiceLoader(true);
                }
            }
            action.execute(this, mAsset);
        }
    }

    private void openUsage(String usageId) {
        // Pending requests are cancelled before leaving so their replies do not reach this screen.
        onCancelRequests();
        Intent intent = new Intent(this, UsageActivity.class);
        intent.putExtra(UsageActivity.EXTRA_NEW_USAGE, true);
        intent.putExtra(UsageActivity.EXTRA_USAGE_ID, usageId);
        // NEW_TASK together with CLEAR_TASK starts the usage screen in a fresh task, removing this
        // activity and those beneath it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onAssetEvent(Object object) {
        if (object instanceof Asset) {
            mAsset = (Asset) object;
            if (object instanceof ChargingStation) {
                // The loader stays up for a charging station; onComponentEvent hides it once the
                // sockets are fetched.
                requestComponents();
            } else{
                if (mAsset instanceof Bike){
                    // The bike's host name is taken from the parent assets passed in the intent
                    // and may be null.
                    String hostName = getRelatedDockName(mParentRelatedAssets);
                    ((Bike)mAsset).setHostName(hostName);
                }
                mLoader.toggleServiceLoader(false);
                populateAssetDetail();
            }
        } else if (object instanceof ServiceHttpErrorEvent) {
            mLoader.toggleServiceLoader(false);
            populateAssetDetail();
        }
    }

    @Override
    public void onComponentEvent(Object object) {
        // A list reply becomes the sockets of a charging station. On a reply or an error, the
        // loader hides and the screen refreshes.
        if (object instanceof ArrayList) {
            if (mAsset instanceof ChargingStation) {
                ((ChargingStation) mAsset).setSockets((List) object);
            }
            mLoader.toggleServiceLoader(false);
            populateAssetDetail();
        } else if (object instanceof ServiceHttpErrorEvent) {
            mLoader.toggleServiceLoader(false);
            populateAssetDetail();
        }
    }

    @Override
    public void onActionEvent(Object object) {
        // Every action event hides the loader, whatever its outcome.
        mLoader.toggleServiceLoader(false);
        if (object instanceof Action) {
            Action action = (Action) object;
            String title = getString(action.getTitleResource());
            // Success shows a toast and opens the usage screen. A failure shows an error toast,
            // and a cancelled action shows nothing.
            if (action.isSuccess()) {
                ToastEvent.show(getString(action.getSuccessMessage(), title));
                openUsage(action.getUsageId());
            } else if (!action.isCanceled()) {
                ToastEvent.show(getString(action.getErrorMessage(), title));
            }
        }
    }

    @Override
    public void onAddressEvent(String fullAddress, String source) {
        // Replies for another asset are ignored, such as a late reply after the asset changed.
        if (mAsset != null && source.equals(mAsset.getId())) {
            assetHighlight.setAddress(fullAddress);
        }
    }

    protected void requestReverseGeocoding(LatLng assetLatLng, String source) {
        // The asset id travels as SOURCE so the reply can be matched in onAddressEvent.
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra(FetchAddressIntentService.SOURCE, source);
        intent.putExtra(FetchAddressIntentService.LATITUDE, assetLatLng.latitude);
        intent.putExtra(FetchAddressIntentService.LONGITUDE, assetLatLng.longitude);
        startService(intent);
    }

    private void setAssetSelectionResult() {
        setOnActivityResultListener(new OnActivityResult.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == RESULT_OK) {
                    // Only an OK result with request code 1 closes this screen; any other result
                    // is ignored.
                    if (requestCode == 1) {
                        AssetActivity.this.finish();
                    }
                }
            }
        });
    }
}
