/*
 * Shows a charging station's tariff as three label-value rows for energy, time and usage charges.
 * newInstance stores the station, and onCreateView inflates and binds the layout and then calls
 * updateLayout. updateAsset swaps in a new station and refreshes only once the fragment is added.
 * updateLayout styles and fills all six text views together, and only when both the station and
 * its tariff exist. onRemoveFragment hides the container.
 */
package org.tallario.mobime.views.asset;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.tallario.mobime.R;
import org.tallario.mobime.interfaces.AccordionFragmentInterface;
import org.tallario.mobime.interfaces.AssetDetailFragmentInterface;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.ChargingStation;
import org.tallario.mobime.models.tariffs.Tariff;
import org.tallario.mobime.views.widgets.SmartTextView;

public class ChargingStationTariffFragment extends Fragment
        implements AccordionFragmentInterface, AssetDetailFragmentInterface{

    @BindView(R.id.charging_station_detail_tariff) LinearLayout mChargingStationDetailTariff;
    @BindView(R.id.textview_asset_tariff_charge_label) SmartTextView chargeTariffLabel;
    @BindView(R.id.textview_asset_tariff_charge)       SmartTextView chargeTariff;
    @BindView(R.id.textview_asset_tariff_charge_time_label) SmartTextView chargeTimeLabel;
    @BindView(R.id.textview_asset_tariff_charge_time)       SmartTextView chargeTime;
    @BindView(R.id.textview_asset_tariff_charge_energy_label) SmartTextView chargeEnergyLabel;
    @BindView(R.id.textview_asset_tariff_charge_energy)       SmartTextView chargeEnergy;

    /**
     * Set only by newInstance or updateAsset. It is not saved in the fragment arguments, so an
     * instance made through the empty constructor has null here.
     */
    private ChargingStation asset;

    public ChargingStationTariffFragment() {
        // Required empty public constructor
    }

    public static  ChargingStationTariffFragment newInstance(ChargingStation asset) {
        ChargingStationTariffFragment fragment = new ChargingStationTariffFragment();
        fragment.asset = asset;
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_charging_station_tariff, container, false);
        ButterKnife.bind(this, view);

        // updateLayout runs after binding so the views it writes are already set. With no station
        // or no tariff it writes nothing.
        updateLayout();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateAsset(Asset asset) {
        // A non-ChargingStation asset throws ClassCastException here. Null clears the field
        // without touching the views, as does a fragment not added (its views come in onCreateView).
        this.asset = (ChargingStation)asset;
        if(asset != null && isAdded()) {
            updateLayout();
        }
    }

    @Override
    public void updateLayout() {
        // A station without a tariff leaves every view untouched, labels included, because styling
        // and label text are also set inside this branch; the views then show whatever the layout
        // defines.
        if(asset != null && asset.getTariff() != null) {

            chargeEnergyLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
            // Labels keep the resource text's case, unlike the value strings below, which are
            // lower-cased.
            String aux = getString(R.string.detail_tariff_kwh)+": ";
            chargeEnergyLabel.setText(aux);

            chargeTimeLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
            aux = getString(R.string.detail_tariff_time)+": ";
            chargeTimeLabel.setText(aux);

            chargeTariffLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
            aux = getString(R.string.detail_tariff_charge)+": ";
            chargeTariffLabel.setText(aux);

            chargeEnergy.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
            chargeTime.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
            chargeTariff.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

            Tariff tariff = asset.getTariff();

            // Each value is the tariff string lower-cased with the detail_tariff_currency text
            // appended, e.g. "0.25" becomes "0.25" followed by that text. A null tariff field
            // shows "-" with no currency.
            aux = (tariff.getConsumedEnergyTariff() != null) ?
                    tariff.getConsumedEnergyTariff().toLowerCase()
                            + getString(R.string.detail_tariff_currency)
                    : "-";

            chargeEnergy.setText(aux);

            aux = tariff.getTimeTariff() != null ?
                    tariff.getTimeTariff().toLowerCase()
                            + getString(R.string.detail_tariff_currency)
                    : "-";

            chargeTime.setText(aux);


            aux = tariff.getUsageTariff() != null ?
                    tariff.getUsageTariff().toLowerCase()
                            + getString(R.string.detail_tariff_currency)
                    : "-";

            chargeTariff.setText(aux);

        }
    }

    @Override
    public void onRemoveFragment() {
        // INVISIBLE keeps the container's space in the layout, and the asset and view contents are
        // left as they were.
        mChargingStationDetailTariff.setVisibility(View.INVISIBLE);
    }
}
