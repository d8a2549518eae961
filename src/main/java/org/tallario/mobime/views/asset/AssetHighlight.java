/*
 * Compact card for one asset, component or usage that shows a title, a state label, an on/off
 * connectivity label, and an address with the distance from the device. The constructor inflates
 * the layout, binds the text fields and sets their fonts. A caller then passes data through
 * setAsset or setComponent, which fill title, state and connectivity, and calls setAddress
 * separately. Each refresh reads mAsset, so these calls need an asset that is not null.
 */
package org.tallario.mobime.views.asset;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Locale;

import org.tallario.mobime.R;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.Component;
import org.tallario.mobime.models.usages.Usage;
import org.tallario.mobime.services.GoogleApiHelper;
import org.tallario.mobime.views.widgets.SmartTextView;

public class AssetHighlight extends LinearLayout {

	@BindView(R.id.textview_asset_highlight_title) protected SmartTextView textviewTitle;
	@BindView(R.id.textview_asset_highlight_subtitle) protected SmartTextView textviewSubtitle;
	@BindView(R.id.textview_asset_highlight_distance) protected SmartTextView textviewDistance;
	@BindView(R.id.textview_asset_highlight_state) protected SmartTextView textviewState;
	@BindView(R.id.textview_asset_highlight_connectivity) protected SmartTextView textviewConnetivity;

	private Context mContext;

	private Asset mAsset;
	private Component mComponent;

	public AssetHighlight(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor nothing is inflated or bound, so the fields and mContext stay null
		// and the other methods must not be called there.
		if (!isInEditMode()) {
			mContext = context;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
			inflater.inflate(R.layout.asset_highlight, this, true);

			ButterKnife.bind(this, this);
			init();
		}
	}

	private void init() {
		textviewTitle.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
		textviewSubtitle.setTypeface("fonts/Roboto/Roboto-Light.ttf");
		textviewDistance.setTypeface("fonts/Roboto/Roboto-Light.ttf");
		textviewState.setTypeface("fonts/Roboto/Roboto-Bold.ttf");
		textviewConnetivity.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
	}

	public void setAsset(Asset asset) {
		mAsset = asset;
		updateLayout();
	}

	/**
	 * Connectivity and distance come from the usage's parent asset, but title and state come from
	 * the usage itself.
	 */
	public void setAsset(Usage usage) {
		mAsset = usage.getParentAsset();
		updateUsageLayout(usage);
	}

	public void setComponent(Component component, Asset asset) {
		mComponent = component;
		mAsset = asset;
		updateLayout();
	}

	public void updateLayout() {
		// A component name stored by setComponent takes priority; the asset's list title is used
		// only while no component is stored.
		if (mComponent == null) {
			textviewTitle.setText(mAsset.getListTitle());
		} else {
			textviewTitle.setText(mComponent.getName());
		}
		setState();
		setStatusConnectivity();
	}

	public void updateUsageLayout(Usage usage) {
		textviewTitle.setText(usage.getTitle());
		setUsageState(usage);
		setStatusConnectivity();
	}

	public void setAddress(String address) {
		// Distance is written only together with a non-empty address; an empty or null address
		// shows a dash and leaves the distance text as it was.
		if (!TextUtils.isEmpty(address)) {
			textviewSubtitle.setText(address);
			textviewDistance.setText(getLocationDistance());
		} else {
			textviewSubtitle.setText("-");
		}
	}

	private void setState() {
		Asset.State state = Asset.State.getByIntgrId(mAsset.getState());
		if (state != null) {
			textviewState.setText(state.getTitleResource(mContext).toUpperCase());
		} else {
			textviewState.setText("-");
		}
	}

	private void setUsageState(Usage usage) {
		Usage.Status status = usage.getStatus();
		if (status != null) {
			textviewState.setText(status.getTitleResource(mContext).toUpperCase());
			textviewState.setColor(status.getColor());
		} else {
			textviewState.setText("-");
		}
	}

	private void setStatusConnectivity() {
		int stringRes = R.string.asset_connectivity_off;
		int colorRes = R.color.asset_connectivity_off;
		if (mAsset.getStatus() != null) {
			String connectivity = mAsset.getStatus().getConnectivity();
			// Calling equals on the enum's state string means a null connectivity value simply
			// counts as off.
			if (Asset.Connectivity.CONNECTIVITY_ON.getState().equals(connectivity)) {
				stringRes = R.string.asset_connectivity_on;
				colorRes = R.color.asset_connectivity_on;
			}
		}
		textviewConnetivity.setText(stringRes);
		textviewConnetivity.setTextColor(ContextCompat.getColor(mContext, colorRes));
	}

	/**
	 * Calculates distance to asset.
	 */
	private String getLocationDistance() {
		float distance;

		String meters = "m";
		Location myLocation =  GoogleApiHelper.getCurrentLocation();

		if (myLocation != null && mAsset.getLocation() != null && mAsset.getLocation().parseLocation() != null) {
			distance = myLocation.distanceTo(mAsset.getLocation().parseLocation());

			// Worked example: 1500 m is over 1000, so it becomes 1.5, rounds to 2 and reads (2km);
			// 999.6 m stays in meters, rounds to 1000 and reads (1000m).
			if (distance >= 0) {
				if (distance > 1000) {
					meters = "km";
					distance = distance / 1000;
				}

				distance = Math.round(distance);

				return "(" + String.format(Locale.getDefault(),"%.0f", distance) + meters + ")";
			}
		}

		// Without a device fix or a parseable asset location the result is an empty string.
		return "";
	}
}
