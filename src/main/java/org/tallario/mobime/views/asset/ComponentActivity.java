/*
 * Shows one component of an asset: its map position, highlight card, metrics, detail accordion and
 * workflow actions. The component id comes from the launching intent or from saved state. onResume
 * or a refresh sends a Component.Request that includes the related asset. The reply arrives
 * through onComponentEvent, which stores the component and its parent asset.
 * populateComponentDetail draws the screen and runs both when the map becomes ready and when data
 * arrives, so whichever comes last fills in the view. Action clicks run against the parent asset,
 * and a successful action opens the usage screen in a fresh task.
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

import java.util.LinkedHashMap;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.events.ToastEvent;
import org.tallario.mobime.interfaces.ComponentDetailFragmentInterface;
import org.tallario.mobime.interfaces.LoaderContext;
import org.tallario.mobime.interfaces.RefreshableActivity;
import org.tallario.mobime.interfaces.TaggedContext;
import org.tallario.mobime.models.actions.Action;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.Component;
import org.tallario.mobime.models.common.Address;
import org.tallario.mobime.models.common.Location;
import org.tallario.mobime.models.metrics.Metric;
import org.tallario.mobime.services.FetchAddressIntentService;
import org.tallario.mobime.views.AppBarActivity;
import org.tallario.mobime.views.loader.Loader;
import org.tallario.mobime.views.map.GoogleMapFragment;
import org.tallario.mobime.views.metrics.MetricsToolbarFragment;
import org.tallario.mobime.views.usage.UsageActivity;
import org.tallario.mobime.views.widgets.Accordion;
import org.tallario.mobime.views.widgets.ActionsToolbar;
import org.tallario.mobime.webservices.QueryMap;

public class ComponentActivity extends AppBarActivity implements View.OnClickListener, GoogleMap.OnMapClickListener,
        ServiceRequestEvent.RequestListener, LoaderContext, RefreshableActivity, TaggedContext, Action.ActionEvent,
        Component.ComponentEvent, Address.AddressEvent, GoogleMapFragment.OnMapReadyListener {

    public static final String TAG = ComponentActivity.class.getSimpleName();
    /**
     * Intent extra holding the id of the component to show; it is read only in onCreate.
     */
    public static final String EXTRA_COMPONENT = "SOURCE";
    /**
     * Bundle key under which the shown component id survives recreation.
     */
    private static final String SELECTED_COMPONENT_ID = "SELECTED_COMPONENT_ID";
    private String mComponentId;
    /**
     * Reused across loads, so a second load while one is pending is dropped; onRefresh nulls it to
     * force a new request.
     */
    private Component.Request mComponentRequest;
    @BindView(R.id.asset_highlight)
    AssetHighlight assetHighlight;
    @BindView(R.id.asset_info)
    ExpandableListView assetInfo;
    @BindView(R.id.actions_toolbar)
    ActionsToolbar actionsToolbar;
    private GoogleMapFragment mMapFragment;
    private Loader mLoader;
    private ComponentDetailFragmentInterface assetDetailFragment;
    /**
     * Set together with mParentAsset from each component reply. It stays null until the first
     * reply, which keeps populateComponentDetail from drawing.
     */
    private Component mComponent;
    private Asset mParentAsset;

    @BindView(R.id.asset_highlight_metrics_container)
    FrameLayout mMetricsContainer;
    MetricsToolbarFragment mMetricsToolbarFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = mInflater.inflate(R.layout.activity_asset, mContentContainer);
        mLoader = new Loader(this, content, false);
        // After recreation the fragment manager already holds the map fragment, so it is looked up
        // by tag and re-wired instead of added twice. A fresh start adds a new one.
        if (savedInstanceState != null) {
            getMapFragment();
        } else {
            setMapFragment();
        }
        // Binding runs after inflation into mContentContainer, so the bound ids exist in content.
        ButterKnife.bind(this, content);

        // Without the extra, mComponentId stays null and requestSelectedComponent sends nothing.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_COMPONENT)) {
            mComponentId = getIntent().getStringExtra(EXTRA_COMPONENT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SELECTED_COMPONENT_ID, mComponentId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        org.droidparts.bus.EventBus.registerReceiver(this,
                Action.Request.EVENT_NAME,
                Component.Request.EVENT_NAME);
        // When onRestoreInstanceState has already sent the request, this second call finds it
        // pending and returns without calling again.
        requestSelectedComponent();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved id replaces the one read from the intent; a null saved id leaves nothing to
        // request.
        mComponentId = savedInstanceState.getString(SELECTED_COMPONENT_ID);
        requestSelectedComponent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        org.droidparts.bus.EventBus.unregisterReceiver(this);
    }

    @Override
    public void onRefresh() {
        // This re-requests the selected component with a new request, since the cancelled one
        // stays pending until its failure arrives; a refresh before the first load also works.
        onCancelRequests();
        mComponentRequest = null;
        requestSelectedComponent();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Loader getLoader() {
        return mLoader;
    }

    private void requestSelectedComponent() {
        if (mComponentId != null) {
            requestComponent(mComponentId);
        }
    }

    @Override
    protected void onCreateAppBarLayout() {
        super.onCreateAppBarLayout();
        toggleAppBarShadow(true);
        setAppBarHomeAsUpIndicator(true);
    }

    private void setComponentInfo() {
        // The accordion is built once from the component's detail fragment. Later replies only
        // push the new component and parent asset into that same fragment.
        if (assetDetailFragment == null) {
            assetDetailFragment = mComponent.getDetailFragment(this);

            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put(getResources().getString(R.string.details), assetDetailFragment);

            Accordion adapter = new Accordion(this, map);
            assetInfo.setAdapter(adapter);

            // With a single Details group, that group starts expanded.
            if (assetInfo.getCount() == 1) {
                assetInfo.expandGroup(0);
            }

            assetInfo.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Keeps at most one group open by collapsing every other group whenever one
                    // expands.
                    for (int i = 0; i < assetInfo.getCount(); i++) {
                        if (i != groupPosition) {
                            assetInfo.collapseGroup(i);
                        }
                    }
                }
            });
        } else {
            assetDetailFragment.updateAsset(mComponent, mParentAsset);
        }
    }

    private void getMapFragment() {
        // The instanceof check guards against another fragment stored under the same tag; any miss
        // falls back to adding a new map fragment.
        Fragment fragment = mFragmentManager.findFragmentByTag(GoogleMapFragment.TAG);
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
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // The top padding keeps map content clear of the app bar: the app bar height plus 4dp in
        // pixels. For example, 168px plus 12px at a density of 3 gives 180.
        float topPadding = getResources().getDimensionPixelSize(R.dimen.app_bar_height) + Utils.convertToPx(this, TypedValue.COMPLEX_UNIT_DIP, 4.0F);
        mMapFragment.setMapPadding(0, (int) topPadding, 0, 0);
        // Covers replies that arrived before the map was ready; if no component has loaded yet,
        // populateComponentDetail does nothing.
        populateComponentDetail();
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    public void onCancelRequests() {
        // Asks ServiceRequestEvent to cancel outstanding service requests and hides the loader, so
        // no spinner outlives them.
        ServiceRequestEvent.cancelAllRequests();
        mLoader.dismiss();
    }

    private void requestComponent() {
        if (mComponent != null) {
            requestComponent(mComponent.getId());
        }
    }

    private void requestComponent(String id) {
        // A null or empty id sends nothing. The first call builds the request with this activity's
        // tag and an include of the related asset. Later calls reuse it, return while it is still
        // pending, and otherwise point it at the new id before calling again.
        if (!TextUtils.isEmpty(id)) {
            if (mComponentRequest == null) {
                mComponentRequest = new Component.Request(id);
                mComponentRequest.setTag(TAG);

                QueryMap queryMap = new QueryMap.Builder()
                        .addInclude("related-asset").build();
                mComponentRequest.setQueryMap(queryMap);
            } else {
                if (mComponentRequest.isPending()) {
                    return;
                }
                mComponentRequest.setId(id);
            }

            mLoader.toggleServiceLoader(true);
            mComponentRequest.call();
        }
    }

    private void populateComponentDetail() {
        // Draws only when a component is loaded and it matches the requested id, or when no id was
        // requested; a reply for another id is ignored.
        if (mComponent != null && (mComponentId == null || mComponent.getId().equals(mComponentId))) {
            actionsToolbar.setActions(this, mComponent.getWorkflow().getActions());
            // Marker, highlight and metrics all need the parent asset's position. A component
            // without an asset, location or position gets only actions, details and title.
            if (mParentAsset != null) {
                Location assetLocation = mParentAsset.getLocation();
                if (assetLocation != null) {
                    LatLng latLng = assetLocation.getPosition();
                    if (latLng != null) {
                        setComponentMarker(latLng);
                        setComponentHighlight(latLng);
                        setComponentMetrics();
                    }
                }
            }
            setComponentInfo();
            setAppBarTitle(mComponent.getTypeName(this));
        }
    }

    private void setComponentMarker(LatLng componentPosition) {
        // The camera moves even when the component has no marker icon; the map is cleared only
        // when a new marker replaces the old one.
        mMapFragment.setCameraPosition(componentPosition, GoogleMapFragment.ZOOM_DEFAULT, false);
        com.google.android.gms.maps.model.BitmapDescriptor icon = mComponent.getMarkerIcon(this, false);
        if (icon != null) {
            mMapFragment.getMap().clear();
            mMapFragment.addMarker(componentPosition, icon);
        }
    }

    private void setComponentHighlight(LatLng latLng) {
        if (mParentAsset != null) {
            assetHighlight.setComponent(mComponent, mParentAsset);
            // A missing or blank address clears the text and starts reverse geocoding with the
            // parent asset's id. onAddressEvent fills the text when the service answers for that
            // same id.
            Address assetAddress = mParentAsset.getAddress();
            if (assetAddress != null) {
                String addressText = assetAddress.getFullAddress();
                if (!TextUtils.isEmpty(addressText)) {
                    assetHighlight.setAddress(addressText);
                } else {
                    assetHighlight.setAddress("");
                    requestReverseGeocoding(latLng, mParentAsset.getId());
                }
            } else {
                assetHighlight.setAddress("");
                requestReverseGeocoding(latLng, mParentAsset.getId());
            }
        }
    }

    private void setComponentMetrics() {
        // Groups keep insertion order, asset metrics before highlights, and an empty list adds no
        // group; with both lists empty the container is hidden.
        LinkedHashMap<Metric.Group, List<Metric>> metrics = new LinkedHashMap<>();
        if (!mComponent.getDefaultMetrics().isEmpty()) {
            metrics.put(Metric.Group.ASSET_METRICS, mComponent.getDefaultMetrics());
        }
        if (!mComponent.getHighLights(this).isEmpty()) {
            metrics.put(Metric.Group.HIGHLIGHTS, mComponent.getHighLights(this));
        }

        if (!metrics.isEmpty()) {
            // The metrics fragment is added once, in place of any the fragment manager restored;
            // later loads only update it.
            if (mMetricsToolbarFragment == null) {
                mMetricsToolbarFragment = MetricsToolbarFragment.newInstance(metrics);
                getSupportFragmentManager().beginTransaction()
                        .replace(mMetricsContainer.getId(), mMetricsToolbarFragment)
                        .commit();
            } else {
                mMetricsToolbarFragment.updateMetrics(metrics);
            }
            mMetricsContainer.setVisibility(View.VISIBLE);
        } else {
            mMetricsContainer.setVisibility(View.GONE);
        }
    }

    protected void requestReverseGeocoding(LatLng pos, String id) {
        // The asset id travels with the coordinates so the address reply can be matched to the
        // asset that asked for it.
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra(FetchAddressIntentService.SOURCE, id);
        intent.putExtra(FetchAddressIntentService.LATITUDE, pos.latitude);
        intent.putExtra(FetchAddressIntentService.LONGITUDE, pos.longitude);
        startService(intent);
    }

    private void openUsage(String usageId) {
        // Outstanding requests are cancelled before leaving. The new-task and clear-task flags
        // make the usage screen the root of a fresh task, and finish ends this activity as well.
        onCancelRequests();

        Intent intent = new Intent(this, UsageActivity.class);
        intent.putExtra(UsageActivity.EXTRA_NEW_USAGE, true);
        intent.putExtra(UsageActivity.EXTRA_USAGE_ID, usageId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }

    @Override
    public void onClick(View view) {
        if (view instanceof ActionsToolbar.ActionView) {
            Action action = ((ActionsToolbar.ActionView) view).getAction();
            // Clicks on a request action that is still pending are ignored. The loader is shown
            // before the action runs, and only when a parent asset lets it run.
            if (action.isRequest() && mParentAsset != null) {
                if (action.isPending()) {
                    return;
                }
                mLoader.toggleServiceLoader(true);
            }
            if (mParentAsset != null) {
                action.execute(this, mParentAsset);
            }
        }
    }

    @Override
    public void onComponentEvent(Object data) {
        // The loader is hidden for any reply; only a Component payload updates the screen.
        mLoader.toggleServiceLoader(false);
        if (data instanceof Component) {
            mComponent = (Component) data;
            mParentAsset = mComponent.getAsset();
            populateComponentDetail();
        }
    }

    @Override
    public void onActionEvent(Object data) {
        mLoader.toggleServiceLoader(false);

        // A successful action shows its success message and opens the usage it produced. A failed
        // one shows its error message, and a cancelled one shows nothing. Both messages take the
        // action title as their argument.
        if (data instanceof Action) {
            Action action = (Action) data;
            String actionTitle = getString(action.getTitleResource());
            if (action.isSuccess()) {
                ToastEvent.show(getString(action.getSuccessMessage(), actionTitle));
                openUsage(action.getUsageId());
            } else if (!action.isCanceled()) {
                ToastEvent.show(getString(action.getErrorMessage(), actionTitle));
            }
        }
    }


    /**
     * Results for any asset other than the current parent asset are dropped, which covers replies
     * arriving after a different component has loaded.
     */
    @Override
    public void onAddressEvent(String address, String id) {
        // Successful REVERSE GEOCODING
        if (mParentAsset != null && id.equals(mParentAsset.getId())) {
            assetHighlight.setAddress(address);
        }
    }
}
