/*
 * Connects a ChargingStationTariffFragment to its tariff container and three label-value pairs of
 * text views in a given view hierarchy, and later disconnects them. The InnerUnbinder constructor
 * assigns each field from a lookup by resource id. unbind nulls the same seven fields and then its
 * target reference, so it runs at most once per bind.
 */
package org.tallario.mobime.views.asset;

import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import org.tallario.mobime.R;
import org.tallario.mobime.views.widgets.SmartTextView;

public class ChargingStationTariffFragment$$ViewBinder<T extends ChargingStationTariffFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ChargingStationTariffFragment> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType throws, naming the quoted field, when the id is absent from source
      // or the view is not of the requested type.
      target.mChargingStationDetailTariff = finder.findRequiredViewAsType(source, R.id.charging_station_detail_tariff, "field 'mChargingStationDetailTariff'", LinearLayout.class);
      target.chargeTariffLabel = finder.findRequiredViewAsType(source, R.id.textview_asset_tariff_charge_label, "field 'chargeTariffLabel'", SmartTextView.class);
      target.chargeTariff = finder.findRequiredViewAsType(source, R.id.textview_asset_tariff_charge, "field 'chargeTariff'", SmartTextView.class);
      target.chargeTimeLabel = finder.findRequiredViewAsType(source, R.id.textview_asset_tariff_charge_time_label, "field 'chargeTimeLabel'", SmartTextView.class);
      target.chargeTime = finder.findRequiredViewAsType(source, R.id.textview_asset_tariff_charge_time, "field 'chargeTime'", SmartTextView.class);
      target.chargeEnergyLabel = finder.findRequiredViewAsType(source, R.id.textview_asset_tariff_charge_energy_label, "field 'chargeEnergyLabel'", SmartTextView.class);
      target.chargeEnergy = finder.findRequiredViewAsType(source, R.id.textview_asset_tariff_charge_energy, "field 'chargeEnergy'", SmartTextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // Reached only on a second unbind, because the first one sets target to null at its end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mChargingStationDetailTariff = null;
      target.chargeTariffLabel = null;
      target.chargeTariff = null;
      target.chargeTimeLabel = null;
      target.chargeTime = null;
      target.chargeEnergyLabel = null;
      target.chargeEnergy = null;

      this.target = null;
    }
  }
}
