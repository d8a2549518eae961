/*
 * Shows a charging station's charge type, operator and last update time, each with a lower-cased
 * label beside the value. Setup runs newInstance, then onCreateView, which inflates, binds and
 * calls setContentView. setContentView styles the labels and values and ends in updateLayout.
 * updateAsset replaces the station and refreshes only once the fragment is added. onRemoveFragment
 * hides the container but keeps its space in the layout.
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

import java.util.Date;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.interfaces.AccordionFragmentInterface;
import org.tallario.mobime.interfaces.AssetDetailFragmentInterface;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.ChargingStation;
import org.tallario.mobime.views.widgets.SmartTextView;

public class ChargingStationDetailFragment extends Fragment
        implements AccordionFragmentInterface, AssetDetailFragmentInterface{

    @BindView(R.id.fragment_asset_detail_detail) LinearLayout mFragmentAssetDetail;

    @BindView(R.id.textview_asset_charge_type_label) SmartTextView  assetChargeTypeLabel;
    @BindView(R.id.textview_asset_charge_type)       SmartTextView  assetChargeType;

    @BindView(R.id.textview_asset_operator_label) SmartTextView assetOperatorLabel;
    @BindView(R.id.textview_asset_operator)       SmartTextView assetOperator;

    @BindView(R.id.textview_asset_update_date_label) SmartTextView assetUpdateDateLabel;
    @BindView(R.id.textview_asset_update_date)       SmartTextView assetUpdateDate;

    /**
     * Kept only in this field and not in the fragment arguments, so a fragment built through the
     * empty constructor holds null here until updateAsset is called.
     */
    private ChargingStation asset;

    public ChargingStationDetailFragment() {
        // Required empty public constructor
    }

    public static  ChargingStationDetailFragment newInstance(ChargingStation asset) {
        ChargingStationDetailFragment fragment = new ChargingStationDetailFragment();
        fragment.asset = asset;
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_charging_station_detail, container, false);
        // The fields are filled here; setContentView and updateLayout would otherwise dereference
        // null views.
        ButterKnife.bind(this, view);

        setContentView();

        return view;
    }

    private void setContentView(){
        // Each label is the resource text lower-cased plus ": ", e.g. "Charge type" becomes
        // "charge type: ".
        String aux = getString(R.string.asset_charge_type).toLowerCase() + ": ";
        assetChargeTypeLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        assetChargeTypeLabel.setText(aux);

        aux = getString(R.string.asset_operator).toLowerCase() + ": ";
        assetOperatorLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        assetOperatorLabel.setText(aux);

        aux = getString(R.string.asset_last_update_date).toLowerCase() + ": ";
        assetUpdateDateLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        assetUpdateDateLabel.setText(aux);

        assetChargeType.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        assetOperator.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        assetUpdateDate.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        updateLayout();
    }

    @Override
    public void updateAsset(Asset asset) {
        // A non-ChargingStation asset throws ClassCastException here. Null clears the field
        // without touching the views, as does a fragment not added (its views come in onCreateView).
        this.asset = (ChargingStation)asset;
        if(asset != null && isAdded())
            updateLayout();
    }

    @Override
    public void updateLayout() {
        if(asset != null) {
            // A null charge type shows "-". Otherwise ChargeTypes maps the integer to a string
            // resource id, and getString resolves that id to display text.
            assetChargeType.setText(asset.getChargeType() != null ?
                    getString(ChargingStation.ChargeTypes.getStringByIntgrId(asset.getChargeType())) : "-");


            // Unlike the date, the operator is shown as stored and is not lower-cased; a null
            // operator shows "-".
            assetOperator.setText(asset.getOperator() != null ? asset.getOperator() : "-");

            String dateToDisplay;
            Date date = asset.getUpdateDate();
            // Shows the date and time from Utils joined by a space, or "-" when there is no date;
            // either result is lower-cased.
            dateToDisplay = (date != null) ? Utils.getDateStr(date)+" "+Utils.getTimeStr(date) : "-";
            assetUpdateDate.setText(dateToDisplay.toLowerCase());

        }
    }

    @Override
    public void onRemoveFragment() {
        // INVISIBLE, not GONE, so the container keeps its size; the bound views and the asset stay
        // as they are.
        mFragmentAssetDetail.setVisibility(View.INVISIBLE);
    }
}
