/*
 * Bottom panel for an asset with a top bar name label, an address with distance, a metrics
 * toolbar, and a list of nested assets chosen through a row of selectors. setAsset stores the
 * asset and writes a known fixed address, or it starts reverse geocoding whose result must come
 * back through the public setAddress(String); then it shows the default metrics. Selector clicks
 * fill the nested list and expand the host's bottom sheet. Top bar clicks either toggle that sheet
 * or, in single-selector mode, open AssetActivity. clear resets the panel for reuse, and each
 * loader hides its content view while it is shown.
 */
package org.tallario.mobime.views.asset;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.interfaces.OnBottomSheetClickListener;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.common.Address;
import org.tallario.mobime.models.common.Location;
import org.tallario.mobime.models.metrics.Metric;
import org.tallario.mobime.services.FetchAddressIntentService;
import org.tallario.mobime.services.GoogleApiHelper;
import org.tallario.mobime.views.MoveActivity;
import org.tallario.mobime.views.widgets.DividerItemDecoration;
import org.tallario.mobime.views.widgets.SmartTextView;

public class AssetPreview extends LinearLayout implements View.OnClickListener {

	public static final String TAG = AssetPreview.class.getSimpleName();
    protected Context mContext;

	@BindView(R.id.asset_loader)
	RelativeLayout mAssetLoader;

	@BindView(R.id.address_loader)
	RelativeLayout mAddressLoader;

	@BindView(R.id.metrics_loader)
	RelativeLayout mMetricsLoader;

	@BindView(R.id.textview_address_asset_name)
	SmartTextView mTopBarAssetNamePlaceholder;

	@BindView(R.id.textview_asset_preview_address)
	SmartTextView mAssetAddressPlaceholder;

	@BindView(R.id.asset_preview_selectors)
	LinearLayout mAssetSelectors;

	@BindView(R.id.imageview_sliding_arrow)
	ImageView mSlidingArrow;

	@BindView(R.id.nested_assets_list)
	RecyclerView mNestedAssetsList;

	@BindView(R.id.metrics_toolbar)
	AssetPreviewMetricsToolbar metricsToolbar;

	@BindView(R.id.metrics_toolbar_container)
	FrameLayout metricsToolbarContainer;

	/**
	 * Pixel height is read from a dimension resource once at construction; it is exposed to
	 * callers and not used for layout here.
	 */
	private int mNestedAssetsListHeight = 0;
	private Asset mAsset;

	/**
	 * True means a top bar tap opens the asset; false means the tap expands or collapses the
	 * bottom sheet and lets toggleArrow change the arrow.
	 */
	private boolean mSingleSelectorMode = true;

	public AssetPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setContentView();
    }

    private void setContentView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the layout's views are placed inside this LinearLayout, so
		// ButterKnife can bind against this panel.
		View view = inflater.inflate(R.layout.asset_preview, this, true);

		setOrientation(VERTICAL);

		// The progress bars are read straight from the inflated hierarchy because they have no
		// bound fields.
		setLoadersColors(view);

		ButterKnife.bind(this, this);

		mTopBarAssetNamePlaceholder.setTypeface("fonts/Roboto/Roboto-Bold.ttf");
		mAssetAddressPlaceholder.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

		mNestedAssetsList.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL_LIST));
		// selectSelector later casts this adapter back to AssetsListAdapter, so replacing it with
		// another type breaks selection.
		mNestedAssetsList.setAdapter(new AssetsListAdapter(mContext));
		mNestedAssetsList.setLayoutManager(new LinearLayoutManager(mContext));

		mNestedAssetsListHeight = getResources().getDimensionPixelOffset(R.dimen.asset_preview_assets_list_height);
	}

	private void setLoadersColors(View view) {
		int loaderColor = Utils.getColor(mContext, R.color.loader);

		ProgressBar assetLoaderProgressBar = (ProgressBar)view.findViewById(R.id.asset_loader_progress_bar);
		assetLoaderProgressBar.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);
		ProgressBar addressLoaderProgressBar = (ProgressBar)view.findViewById(R.id.address_loader_progress_bar);
		addressLoaderProgressBar.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);
		ProgressBar metricsLoaderProgressBar = (ProgressBar)view.findViewById(R.id.metrics_loader_progress_bar);
		metricsLoaderProgressBar.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);
	}

	public Asset getAsset() {
		return mAsset;
	}

    public int getNestedAssetsListHeight() {
        return mNestedAssetsListHeight;
    }

	public boolean isSingleSelectorMode() {
		return mSingleSelectorMode;
	}

	/**
	 * Resets to single-selector mode, blank texts, only the last selector child, no arrow image
	 * and an empty metrics toolbar. All loaders are hidden and the nested list is invisible but
	 * still takes space.
	 */
	public void clear() {
		mSingleSelectorMode = true;
		mAssetAddressPlaceholder.setText("");
		mTopBarAssetNamePlaceholder.setText("");

        clearAssetSelectors();

		mSlidingArrow.setImageResource(0);
		metricsToolbar.removeAllViews();

		mAsset = null;

		toggleLoaders(false);

		metricsToolbarContainer.setVisibility(VISIBLE);
		mNestedAssetsList.setVisibility(INVISIBLE);
	}

	public void clearAssetSelectors() {
        // Removes every child but the last: with four children, removeViews(0, 3) leaves the child
        // at index 3; one or zero children are left as they are.
        if (mAssetSelectors.getChildCount() > 1) {
            mAssetSelectors.removeViews(0, mAssetSelectors.getChildCount() - 1);
        }
	}

	/**
	 * asset must be non-null, because setAddress reads it through mAsset before the metrics are
	 * shown.
	 */
	public void setAsset(Asset asset) {
		mAsset = asset;

		setAddress();

		setMetrics(asset.getDefaultMetrics());
	}

	public void setSingleSelectorMode(boolean singleSelectorMode) {
		mSingleSelectorMode = singleSelectorMode;
	}

	private void setMetrics(List<Metric> metrics) {
		// Null or empty metrics leave the toolbar's current contents, but the metrics loader is
		// still hidden.
		if (metrics != null && metrics.size() > 0) {
			metricsToolbar.show(metrics);
		}

		toggleMetricsLoader(false);
	}

	private void setAddress() {
		String address;

		// A fixed asset whose address gives a non-empty result is shown at once; otherwise control
		// falls through to reverse geocoding from the asset's position.
		if (mAsset.isFixedLocation()) {
			Address assetAddress = mAsset.getAddress();

			if (assetAddress != null) {
				address = getAddressWithDistance(assetAddress.getFullAddress());

				if (!TextUtils.isEmpty(address)) {
					mAssetAddressPlaceholder.setText(address);
					toggleAddressLoader(false);
					return;
				}
			}
		}

		Location assetLocation = mAsset.getLocation();

		// With no location or no position nothing is requested, and the address loader keeps its
		// current state.
		if (assetLocation != null) {
			LatLng location = assetLocation.getPosition();
			if (location != null) {
				requestReverseGeocoding(location, mAsset.getId());
			}
		}
	}

	/**
	 * Receives the geocoded address and can also be called directly; it hides the address loader
	 * before writing the text with the distance appended.
	 */
	public void setAddress(String address) {
		toggleAddressLoader(false);
		mAssetAddressPlaceholder.setText(getAddressWithDistance(address));
	}

	private String getAddressWithDistance(String address) {
		float distance;

		String meters = "m";
		android.location.Location myLocation =  GoogleApiHelper.getCurrentLocation();

		if (myLocation != null && mAsset.getLocation() != null && mAsset.getLocation().parseLocation() != null) {
			distance = myLocation.distanceTo(mAsset.getLocation().parseLocation());

			if (distance >= 0) {
				// Worked example: 2400 m becomes 2.4 km, rounds to 2 and appends (2km) after a
				// space; exactly 1000 m is not over the limit and appends (1000m).
				if (distance > 1000) {
					meters = "km";
					distance = distance / 1000;
				}

				distance = Math.round(distance);

				return address + " (" + String.format(Locale.getDefault(),"%.0f", distance) + meters + ")";
			}
		}

		// Without a device fix or a parseable asset location the address is returned unchanged,
		// which may be null.
		return address;
	}

	@Override
	public void onClick(View v) {
		if (v instanceof AssetPreviewSelector) {
			AssetPreviewSelector assetPreviewSelector = (AssetPreviewSelector)v;
			// Tapping the already selected selector does nothing, so the list is not reloaded or
			// scrolled again.
			if (!assetPreviewSelector.isSelected()) {
				deselectAllSelectors();
				selectSelector(assetPreviewSelector);
			}
		}
	}

	private void deselectAllSelectors() {
		int childCount = mAssetSelectors.getChildCount();

		for(int index=0; index<childCount; index++) {
			View child = mAssetSelectors.getChildAt(index);
			child.setSelected(false);
		}
	}

	/**
	 * Does not clear the other selectors itself; onClick deselects them first. The host expands
	 * the sheet only if its context implements OnBottomSheetClickListener and the sheet is not
	 * already expanded.
	 */
	public void selectSelector(AssetPreviewSelector assetPreviewSelector) {
		assetPreviewSelector.setSelected(true);
		List<Asset> assets = assetPreviewSelector.getAssets();
		((AssetsListAdapter)mNestedAssetsList.getAdapter()).setAssets(assets);
		mNestedAssetsList.getAdapter().notifyDataSetChanged();
		mNestedAssetsList.smoothScrollToPosition(0);

		if (mContext instanceof OnBottomSheetClickListener) {
			OnBottomSheetClickListener bottomSheetListener = (OnBottomSheetClickListener)mContext;
			if (BottomSheetBehavior.STATE_EXPANDED != bottomSheetListener.getBottomSheetState()) {
				bottomSheetListener.bottomSheetExpand();
			}
		}
	}

	public void requestReverseGeocoding(LatLng latLng, String source) {
		// Only the loader view is shown; the visibility of the address placeholder is not changed
		// here.
		toggleLoader(mAddressLoader, true);

		Intent intent = new Intent(mContext, FetchAddressIntentService.class);
		// The source extra carries the caller's identifier, which is the asset id when the call
		// comes from setAddress.
		intent.putExtra(FetchAddressIntentService.SOURCE, source);
		intent.putExtra(FetchAddressIntentService.LATITUDE, latLng.latitude);
		intent.putExtra(FetchAddressIntentService.LONGITUDE, latLng.longitude);
		mContext.startService(intent);
	}

	@OnClick({
			R.id.asset_preview_topbar,
			R.id.imageview_sliding_arrow
	})
	public void onAssetPreviewTopBarClick(final View view) {
		// In single-selector mode a tap with no asset is ignored; otherwise a collapsed sheet
		// expands and any other state collapses it.
		if (!isSingleSelectorMode()) {
			if (mContext instanceof OnBottomSheetClickListener) {
				OnBottomSheetClickListener bottomSheetClickListener = (OnBottomSheetClickListener)mContext;
				if (BottomSheetBehavior.STATE_COLLAPSED == bottomSheetClickListener.getBottomSheetState()) {
					bottomSheetClickListener.bottomSheetExpand();
				} else {
					bottomSheetClickListener.bottomSheetCollapse();
				}
			}
		} else {
			if (mAsset != null) {
				openAssetActivity();
			}
		}
	}

	private void openAssetActivity() {
		if (mContext instanceof ServiceRequestEvent.RequestListener) {
			((ServiceRequestEvent.RequestListener)mContext).onCancelRequests();
		}

		Intent i = new Intent(mContext, AssetActivity.class);
		i.putExtra(AssetActivity.EXTRA_ASSET, mAsset.getId());
		// Passes the address text shown now, which may still be blank if geocoding has not
		// returned.
		i.putExtra(AssetActivity.EXTRA_ASSET_ADDRESS, mAssetAddressPlaceholder.getText());
		if (mContext instanceof MoveActivity) {
			((Activity) mContext).startActivityForResult(i, MoveActivity.ASSET_ACTIVITY_REQUEST);
		} else {
			// A non-Activity context can start an activity only with FLAG_ACTIVITY_NEW_TASK, and
			// this path returns no result.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		}
	}

    public void toggleLoaders(boolean on) {
        toggleLoader(mAssetLoader, on);
        toggleLoader(mAddressLoader, on);
        toggleLoader(mMetricsLoader, on);

        // Content views are the inverse of their loaders, hidden while loading and visible
        // otherwise; the asset loader has no paired view.
        hideViewWithLoader(mAssetAddressPlaceholder, on);

		hideViewWithLoader(metricsToolbar, on);
    }

    public void toggleLoader(ViewGroup layout, boolean on) {
        if (on) {
            layout.setVisibility(VISIBLE);
        }
        else {
            layout.setVisibility(GONE);
        }
    }

    public void hideViewWithLoader(View view, boolean on) {
        if (on) {
            view.setVisibility(GONE);
        }
        else {
            view.setVisibility(VISIBLE);
        }
    }

	public void toggleAssetLoader(boolean on) {
		toggleLoader(mAssetLoader, on);
	}

    public void toggleAddressLoader(boolean on) {
        toggleLoader(mAddressLoader, on);
        hideViewWithLoader(mAssetAddressPlaceholder, on);
    }

	public void toggleMetricsLoader(boolean on) {
		toggleLoader(mMetricsLoader, on);
		hideViewWithLoader(metricsToolbar, on);
	}

	public void toggleArrow(boolean up) {
		// In single-selector mode the arrow image is left as it is, which after clear means no
		// image.
		if (!mSingleSelectorMode) {
			if (up) {
				mSlidingArrow.setImageResource(R.drawable.assets_list_arrow_down);
			} else {
				mSlidingArrow.setImageResource(R.drawable.asset_preview_arrow_up);
			}
		}
	}
}
