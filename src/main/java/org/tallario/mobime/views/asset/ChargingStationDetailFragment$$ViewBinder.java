/*
 * Connects a ChargingStationDetailFragment to its container layout and six text views in a given
 * view hierarchy, and later disconnects them. The InnerUnbinder constructor looks up each view by
 * resource id and assigns it to the fragment field named in the quoted message. unbind nulls the
 * same seven fields and then its own target reference.
 */
package org.tallario.mobime.views.asset;

import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class ChargingStationDetailFragment$$ViewBinder<T extends ChargingStationDetailFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ChargingStationDetailFragment> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // The container is looked up as a LinearLayout and the rest as SmartTextView. A missing id
      // or a view of another type makes findRequiredViewAsType throw, naming the quoted field.
      target.mFragmentAssetDetail = finder.findRequiredViewAsType(source, R.id.fragment_asset_detail_detail, "field 'mFragmentAssetDetail'", LinearLayout.class);
      target.assetChargeTypeLabel = finder.findRequiredViewAsType(source, R.id.textview_asset_charge_type_label, "field 'assetChargeTypeLabel'", SmartTextView.class);
      target.assetChargeType = finder.findRequiredViewAsType(source, R.id.textview_asset_charge_type, "field 'assetChargeType'", SmartTextView.class);
      target.assetOperatorLabel = finder.findRequiredViewAsType(source, R.id.textview_asset_operator_label, "field 'assetOperatorLabel'", SmartTextView.class);
      target.assetOperator = finder.findRequiredViewAsType(source, R.id.textview_asset_operator, "field 'assetOperator'", SmartTextView.class);
      target.assetUpdateDateLabel = finder.findRequiredViewAsType(source, R.id.textview_asset_update_date_label, "field 'assetUpdateDateLabel'", SmartTextView.class);
      target.assetUpdateDate = finder.findRequiredViewAsType(source, R.id.textview_asset_update_date, "field 'assetUpdateDate'", SmartTextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // Because target is cleared last, a repeated unbind fails here instead of running on a
      // fragment that is no longer bound.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mFragmentAssetDetail = null;
      target.assetChargeTypeLabel = null;
      target.assetChargeType = null;
      target.assetOperatorLabel = null;
      target.assetOperator = null;
      target.assetUpdateDateLabel = null;
      target.assetUpdateDate = null;

      this.target = null;
    }
  }
}
