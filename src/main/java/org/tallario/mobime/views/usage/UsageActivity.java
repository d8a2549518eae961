/*
 * Screen that shows one usage, found by the id carried in the launching intent. Loading happens in
 * two steps: requestUsage fetches the usage, onUsageEvent stores it, fills the history accordion
 * and asks for an asset, and onAssetEvent stores that asset as the parent and builds the title,
 * metrics, action buttons, highlight card and map. When no address is known for the location, a
 * reverse-geocoding service is started and its answer comes back through onAddressEvent. Request
 * results arrive through the droidparts EventBus, which this activity listens to only between
 * onResume and onPause. Toolbar actions report back in onActionEvent, which triggers a fresh fetch
 * of the usage.
 */
package org.tallario.mobime.views.usage;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.jasminb.jsonapi.JSONAPIDocument;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.events.ServiceHttpErrorEvent;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.events.ToastEvent;
import org.tallario.mobime.interfaces.LoaderContext;
import org.tallario.mobime.interfaces.RefreshableActivity;
import org.tallario.mobime.interfaces.TaggedContext;
import org.tallario.mobime.interfaces.UsageDetailFragmentInterface;
import org.tallario.mobime.models.actions.Action;
import org.tallario.mobime.models.actions.BookingCheckin;
import org.tallario.mobime.models.actions.Pause;
import org.tallario.mobime.models.actions.Resume;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.common.Address;
import org.tallario.mobime.models.common.BusinessService;
import org.tallario.mobime.models.common.Location;
import org.tallario.mobime.models.metrics.Metric;
import org.tallario.mobime.models.usages.Usage;
import org.tallario.mobime.services.BluetoothLeServiceManager;
import org.tallario.mobime.services.FetchAddressIntentService;
import org.tallario.mobime.views.AppBarActivity;
import org.tallario.mobime.views.MoveActivity;
import org.tallario.mobime.views.asset.AssetHighlight;
import org.tallario.mobime.views.loader.Loader;
import org.tallario.mobime.views.map.GoogleMapFragment;
import org.tallario.mobime.views.metrics.MetricsToolbarFragment;
import org.tallario.mobime.views.widgets.Accordion;
import org.tallario.mobime.views.widgets.ActionsToolbar;
import org.tallario.mobime.webservices.DateParser;
import org.tallario.mobime.webservices.QueryMap;

public class UsageActivity extends AppBarActivity implements View.OnClickListener, ServiceRequestEvent.RequestListener, LoaderContext,
		RefreshableActivity, TaggedContext, Action.ActionEvent, Asset.AssetEvent, Address.AddressEvent,
		Usage.UsageEvent, GoogleMapFragment.OnMapReadyListener {

	/**
	 * Used as the tag on both requests and returned by getTag.
	 */
	public static final String TAG = UsageActivity.class.getSimpleName();
	public static final String EXTRA_USAGE_ID = "USAGE_ID";
	/**
	 * Boolean extra; when true, back and up lead to MoveActivity instead of the previous screen.
	 */
	public static final String EXTRA_NEW_USAGE = "EXTRA_NEW_USAGE_ID";

	/**
	 * Wait in milliseconds before re-fetching after a Pause or Resume action.
	 */
	private static final int DELAY_MILLIS = 1500;

	@BindView(R.id.asset_highlight) AssetHighlight mUsageHighlight;
	@BindView(R.id.asset_info) ExpandableListView mUsageInfo;
	@BindView(R.id.actions_toolbar) ActionsToolbar mActionsToolbar;
	@BindView(R.id.asset_highlight_metrics_container) FrameLayout mMetricsContainer;

	private Loader mLoader;
	private GoogleMapFragment mMapFragment;
	private String usageId;
	private boolean isNewUsage = false;
	/**
	 * Asset from the second request; setUsageMapMarker takes the marker icon from it, so it must
	 * be set before the map marker is drawn.
	 */
	private Asset mParentAsset;

	/**
	 * Created on the first fetch and reused afterwards; only its id changes between calls.
	 */
	private Usage.Request mUsageRequest;

	private Usage mUsage;
	private Asset.Request mAssetRequest;

	/**
	 * Built from the first usage received; later usages are passed to it through updateUsage.
	 */
	private UsageDetailFragmentInterface usageDetailFragment;

	MetricsToolbarFragment mMetricsToolbarFragment;

	@Override protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		final View view = mInflater.inflate(R.layout.activity_asset, mContentContainer);
		mLoader = new Loader(this, view, true);

		// On a restore the fragment manager may already hold the map fragment, so it is looked up
		// by tag instead of adding a second one.
		if (savedInstanceState != null) {
			getMapFragment();
		} else {
			setMapFragment();
		}

		// Binding needs the inflated view, so it must follow the inflate above.
		ButterKnife.bind(this, view);

		processExtraData();

	}

	@Override protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Replacing the stored intent lets processExtraData read the new extras rather than the
		// ones from the first launch.
		setIntent(intent);
		processExtraData();

	}

	@Override protected void onStart() {

		super.onStart();

		// Re-fetches on every start once a usage has loaded; on the first start mUsage is still
		// null, and the fetch started in onCreate is the only one.
		if (mUsage != null) {
			requestUsage(mUsage.getId());
		}

	}

	@Override protected void onResume() {

		super.onResume();
		// Receives only asset, usage and action request events.
		org.droidparts.bus.EventBus.registerReceiver(this, Asset.Request.EVENT_NAME, Usage.Request.EVENT_NAME, Action.Request.EVENT_NAME);

	}

	@Override protected void onPause() {

		super.onPause();
		org.droidparts.bus.EventBus.unregisterReceiver(this);

	}

	private void processExtraData() {

		Intent intent = getIntent();

		if (intent != null) {

			isNewUsage = intent.hasExtra(EXTRA_NEW_USAGE) && intent.getBooleanExtra(EXTRA_NEW_USAGE, false);

			if (intent.hasExtra(EXTRA_USAGE_ID)) {
				usageId = intent.getStringExtra(EXTRA_USAGE_ID);
				// Returning here keeps the clearing below for intents without a usage id.
				requestUsage(usageId);
				return;
			}
		}

		mUsage = null;
		usageId = null;

	}

	@Override protected void onCreateAppBarLayout() {

		super.onCreateAppBarLayout();
		toggleAppBarShadow(true);
		setAppBarHomeAsUpIndicator(true);

	}

	@Override protected void onUpPress() {

		if (isNewUsage) {
			goToMoveActivity();
		} else {
			super.onUpPress();
		}

	}

	@Override public void onBackPressed() {

		if (isNewUsage) {
			goToMoveActivity();
		} else {
			super.onBackPressed();
		}

	}

	@Override public void onRefresh() {

		// Pending requests are cancelled first, because requestUsage returns without calling while
		// its request is pending.
		onCancelRequests();

		// The loaded usage's id is preferred: after a BookingCheckin it may differ from the id in
		// the intent.
		if (mUsage != null) {
			requestUsage(mUsage.getId());
		} else {
			requestUsage(usageId);
		}

	}

	@Override public String getTag() {

		return TAG;

	}

	@Override public Loader getLoader() {

		return mLoader;

	}

	private void goToMoveActivity() {

		onCancelRequests();
		Intent intent = new Intent(this, MoveActivity.class);
		// REORDER_TO_FRONT brings an existing MoveActivity instance forward instead of stacking a
		// new one, and finish removes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();

	}

	private void setUsageInfo() {

		// On the first call an accordion with a single history group is built; afterwards only the
		// new usage is handed to the existing detail view.
		if (usageDetailFragment == null) {
			usageDetailFragment = mUsage.getDetailFragment();
			LinkedHashMap<String, Object> groups = new LinkedHashMap<>();
			groups.put(getResources().getString(R.string.history), usageDetailFragment);
			Accordion adapter = new Accordion(this, groups);
			mUsageInfo.setAdapter(adapter);

			if (mUsageInfo.getCount() == 1) {
				mUsageInfo.expandGroup(0);
			}

			// Keeps at most one group open: expanding group i collapses every other index.
			mUsageInfo.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

				@Override public void onGroupExpand(int i) {

					for (int j = 0; j < mUsageInfo.getCount(); j++) {

						if (j != i) {
							mUsageInfo.collapseGroup(j);
						}

					}

				}

			});

		} else {
			usageDetailFragment.updateUsage(mUsage);
		}

	}

	private void getMapFragment() {

		Fragment fragment = mFragmentManager.findFragmentByTag(GoogleMapFragment.TAG);

		// A missing fragment, or one of another type under this tag, leads to adding a fresh map
		// fragment.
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

	@Override public void onMapReady(GoogleMap googleMap) {

		googleMap.getUiSettings().setMapToolbarEnabled(false);

		// Top padding equals the app bar height plus 4dp. For example, with a 56dp bar at density
		// 2 that is 112 + 8 = 120 px.
		float mapPaddingTop = getResources().getDimensionPixelSize(R.dimen.app_bar_height);
		mapPaddingTop += Utils.convertToPx(this, TypedValue.COMPLEX_UNIT_DIP, 4.0F);
		mMapFragment.setMapPadding(0, (int) mapPaddingTop, 0, 0);

		// The usage may arrive before the map is ready; in that case the history is filled here.
		if (mUsage != null) {
			setUsageInfo();
		}

	}

	public void requestUsage(String id) {

		// A null or empty id starts no request.
		if (!TextUtils.isEmpty(id)) {

			if (mUsageRequest == null) {
				mUsageRequest = new Usage.Request<>(id);
				mUsageRequest.setTag(TAG);
				QueryMap queryMap = new QueryMap.Builder().addInclude("asset")
						.addInclude("parentAsset").addInclude("metric")
						.addInclude("address").build();
				mUsageRequest.setQueryMap(queryMap);
				mUsageRequest.setErrorMessage(R.string.request_asset_error);
			} else if (mUsageRequest.isPending()) {
				return;
			} else {
				mUsageRequest.setId(id);
			}

			// The loader shown here is hidden again in onUsageEvent.
			mLoader.toggleServiceLoader(true);
			mUsageRequest.call();
		}

	}

	@Override public void onCancelRequests() {

		// Cancels every request through ServiceRequestEvent, not only those tagged with TAG.
		ServiceRequestEvent.cancelAllRequests();
		mLoader.dismiss();

	}

	private void onCreateLayoutContent() {

		// Any exception in these steps, for example from a null parent asset, ends in a toast, and
		// the steps after it are skipped.
		try {
			setAppBarTitle(mUsage.getAssetTypeName(this));
			setMetrics(mUsage);
			mActionsToolbar.setActions(this, mUsage.getActions());
			mUsageHighlight.setAsset(mUsage);

			// An active usage is placed at its parent asset's location, after waking the device
			// over Bluetooth LE if the phone supports it. A finished usage is placed at its end
			// location.
			if (mUsage.isActive()) {

				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					BluetoothLeServiceManager.getInstance(this).wakeUpMDC(mUsage.getParentAsset());
				}

				setUsageMapPosition(mUsage.getParentAsset().getLocation());
			} else {
				setUsageMapPosition(mUsage.getEndLocation());
			}

		} catch (Exception e) {
			ToastEvent.show(R.string.request_active_usages_error);
		}

	}

	private void setUsageMapPosition(Location location) {

		String address = getUsageAddress();
		mUsageHighlight.setAddress(address);

		if (location != null) {

			LatLng latLng = location.getPosition();

			if (latLng != null) {

				mMapFragment.setCameraPosition(latLng, GoogleMapFragment.ZOOM_DEFAULT, false);
				setUsageMapMarker(latLng);

				// Geocoding runs only when no stored address exists, and the usage id goes along
				// as source so onAddressEvent can ignore answers meant for other usages.
				if (address == null) {
					requestReverseGeocoding(latLng, mUsage.getId());
				}

			}

		}

	}

	private String getUsageAddress() {

		String address = null;

		// An address is taken from the usage only for assets with a fixed location; otherwise null
		// is returned.
		if (mUsage.getAsset() != null && mUsage.getAsset().isFixedLocation() && mUsage.getAddress() != null) {
			address = mUsage.getAddress().getFullAddress();
		}

		return address;

	}

	private void setMetrics(Usage usage) {

		// Insertion order is kept: the parent asset's metrics come first, if any, then the
		// usage's.
		LinkedHashMap<Metric.Group, List<Metric>> groupedList = new LinkedHashMap<>();

		if (usage.isActive()) {

			Asset parent = usage.getParentAsset();

			if (parent != null && !parent.getDefaultMetrics().isEmpty()) {
				groupedList.put(Metric.Group.ASSET_METRICS, parent.getDefaultMetrics());
			}

		}

		// The usage group is always added, even when its list is empty.
		groupedList.put(Metric.Group.USAGE_METRICS, usage.getDefaultMetrics());

		if (!groupedList.isEmpty()) {

			if (mMetricsToolbarFragment == null) {
				mMetricsToolbarFragment = MetricsToolbarFragment.newInstance(groupedList);
				// With both groups present, the toolbar starts at item 1 instead of 0.
				if (groupedList.size() > 1) {
					mMetricsToolbarFragment.setStartItem(1);
				}
				getSupportFragmentManager().beginTransaction().replace(mMetricsContainer.getId(), mMetricsToolbarFragment).commit();
			} else {
				// On later loads a new fragment with fresh data replaces the old one but keeps the
				// item the user was viewing.
				int startItem = mMetricsToolbarFragment.getCurrentItem();
				mMetricsToolbarFragment = MetricsToolbarFragment.newInstance(groupedList);
				mMetricsToolbarFragment.setStartItem(startItem);
				getSupportFragmentManager().beginTransaction().replace(mMetricsContainer.getId(), mMetricsToolbarFragment).commit();
			}

			mMetricsContainer.setVisibility(View.VISIBLE);

		} else {
			mMetricsContainer.setVisibility(View.GONE);
		}

	}

	private void setUsageMapMarker(LatLng latLng) {

		// Clearing first leaves at most one marker on the map.
		mMapFragment.clearMap();

		Usage.Status status = mUsage.getStatus();
		// The icon is chosen by the status icon name; a usage without status leaves the map empty.
		if (status != null) {

			com.google.android.gms.maps.model.BitmapDescriptor marker = mParentAsset.getMarkerIcon(this, false, status.getIconName());

			if (marker != null) {
				mMapFragment.addMarker(latLng, marker);
			}

		}

	}

	protected void requestReverseGeocoding(LatLng latLng, String source) {

		if (latLng != null && !TextUtils.isEmpty(source)) {
			Intent intent = new Intent(this, FetchAddressIntentService.class);
			intent.putExtra("source", source);
			intent.putExtra("latitude", latLng.latitude);
			intent.putExtra("longitude", latLng.longitude);
			startService(intent);
		}

	}

	private void requestAsset(String id) {

		if (!TextUtils.isEmpty(id)) {

			if (mAssetRequest == null) {
				mAssetRequest = new Asset.Request<>(id);
				mAssetRequest.setTag(TAG);
				// The query asks for the asset filtered by state and including its checklists and
				// surveys.
				QueryMap queryMap = new QueryMap.Builder()
						.addFilter("state", "[-1,3,4,7]")
						.addInclude("checklists")
						.addInclude("surveys").build();
				mAssetRequest.setQueryMap(queryMap);
			} else if (mAssetRequest.isPending()) {
				return;
			} else {
				mAssetRequest.setId(id);
			}

			mAssetRequest.call();
			mLoader.toggleServiceLoader(true);
		}

	}

	@Override public void onClick(View view) {

		if (view instanceof ActionsToolbar.ActionView) {

			Action action = ((ActionsToolbar.ActionView) view).getAction();

			// Non-request actions always run; request actions run only when not already pending,
			// so repeated taps don't send duplicates.
			if (!action.isRequest() || !action.isPending()) {
				action.execute(this, mUsage);
			}

		}

	}

	@Override public void onUsageEvent(Object object) {

		// The loader is hidden whatever payload arrives.
		mLoader.toggleServiceLoader(false);

		if (object instanceof JSONAPIDocument) {

			JSONAPIDocument document = (JSONAPIDocument) object;
			// The response's meta timestamp is parsed and stored on the usage.
			Object timestamp = document.getMeta().get("timestamp");
			Date finishedAt = DateParser.parseDate((String) timestamp);
			mUsage = (Usage) document.get();
			mUsage.setTimestamp(finishedAt);

			setUsageInfo();

			String assetId;

			// For bike parking and bike sharing the usage's own asset is fetched; for other types
			// the parent asset is fetched. Either way onAssetEvent stores the result as the parent
			// asset.
			if (BusinessService.BIKE_PARKING.getUsageIntgrId().equals(mUsage.getType())
					|| BusinessService.BIKE_SHARING.getUsageIntgrId().equals(mUsage.getType())) {
				assetId = mUsage.getAsset().getId();
			} else {
				assetId = mUsage.getParentAsset().getId();
			}

			requestAsset(assetId);

		}

	}

	@Override public void onAssetEvent(Object object) {

		mLoader.toggleServiceLoader(false);

		if (object instanceof Asset) {
			mParentAsset = (Asset) object;
			mUsage.setParentAsset(mParentAsset);
			onCreateLayoutContent();
		}

	}

	@Override public void onActionEvent(Object object) {

		mLoader.toggleServiceLoader(false);

		if (object instanceof Action) {

			Action action = (Action) object;
			String actionTitle = getString(action.getTitleResource());

			if (action.isSuccess()) {

				ToastEvent.show(getString(action.getSuccessMessage(), actionTitle));

				// A check-in replaces mUsage with a stub holding only the new usage id, so the
				// fetch below loads the new usage. With an empty id, the current usage is fetched
				// again.
				if (action instanceof BookingCheckin) {

					if (!TextUtils.isEmpty(action.getUsageId())) {
						mUsage = new Usage();
						mUsage.setId(action.getUsageId());
					}

				} else if (action instanceof Pause || action instanceof Resume) {

					// Pause and Resume fetch again after DELAY_MILLIS (1.5 s), and the return
					// skips the immediate fetch below.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override public void run() {
							requestUsage(mUsage.getId());
						}

					}, DELAY_MILLIS);

					return;

				}

				requestUsage(mUsage.getId());

			} else if (!action.isCanceled()) {
				ToastEvent.show(getString(action.getErrorMessage(), actionTitle));
			}

		} else if (object instanceof ServiceHttpErrorEvent) {

			// Only an UNPROCESSABLE_ENTITY status triggers a full refresh; other HTTP errors are
			// ignored here.
			if (((ServiceHttpErrorEvent) object).getStatus().equals("UNPROCESSABLE_ENTITY")) {
				onRefresh();
			}

		}

	}

	@Override public void onAddressEvent(String address, String source) {

		// Addresses whose source is not the current usage id are dropped.
		if (source.equals(mUsage.getId())) {
			mUsageHighlight.setAddress(address);
		}

	}

}
