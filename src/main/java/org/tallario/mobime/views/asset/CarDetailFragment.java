/*
 * Shows a car's operator, plug descriptions and last update time in six text views, three fixed
 * labels and three values. newInstance stores the car in a field. onCreateView inflates the layout
 * and binds the views, then setContentView styles and fills the labels and calls updateLayout to
 * fill the values. updateAsset swaps in a new asset and refreshes the values. updateLayout is the
 * only method that reads the asset, and it does nothing while the asset is null.
 */
package org.tallario.mobime.views.asset;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.interfaces.AssetDetailFragmentInterface;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.Car;
import org.tallario.mobime.models.assets.CarSocket;
import org.tallario.mobime.views.widgets.SmartTextView;

public class CarDetailFragment extends Fragment
        implements AssetDetailFragmentInterface {

    private Car asset;

    @BindView(R.id.textview_asset_operator_label) SmartTextView assetOperatorLabel;

    @BindView(R.id.textview_asset_operator)       SmartTextView assetOperator;
    @BindView(R.id.textview_asset_plug_label)     SmartTextView assetPlugLabel;
    @BindView(R.id.textview_asset_plug)           SmartTextView assetPlug;

    @BindView(R.id.textview_asset_update_date_label) SmartTextView assetUpdateDateLabel;
    @BindView(R.id.textview_asset_update_date)       SmartTextView assetUpdateDate;

    public CarDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The car is kept only in the field, not in the fragment arguments, so an instance made
     * through the empty constructor has a null asset until updateAsset is called.
     */
    public static  CarDetailFragment newInstance(Car asset) {
        CarDetailFragment fragment = new CarDetailFragment();
        fragment.asset = asset;
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_car_detail, container, false);
        // Binding must come before setContentView, which dereferences every bound field.
        ButterKnife.bind(this, view);

        setContentView();

        return view;
    }

    private void setContentView(){

        // Each label is the resource text lower-cased plus a colon and a space, e.g. "Operator"
        // becomes "operator: ".
        String aux = getString(R.string.asset_operator).toLowerCase() + ": ";
        assetOperatorLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        assetOperatorLabel.setText(aux);

        aux = getString(R.string.asset_plug).toLowerCase() + ": ";
        assetPlugLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        assetPlugLabel.setText(aux);

        aux = getString(R.string.asset_last_update_date).toLowerCase() + ": ";
        assetUpdateDateLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        assetUpdateDateLabel.setText(aux);

        assetOperator.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        assetPlug.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        assetUpdateDate.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        updateLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateAsset(Asset asset) {
        // The cast throws ClassCastException for an asset that is not a Car; a null asset is
        // stored and leaves the views as they were.
        this.asset = (Car)asset;
        if(asset != null) {
            updateLayout();
        }
    }

    @Override
    public void updateLayout() {
        if(asset != null) {
            assetOperator.setText(asset.getOperator().toLowerCase());
            Date date = asset.getUpdateDate();
            // A missing date shows "-"; otherwise the date and time strings from Utils are joined
            // by one space. The result is lower-cased either way.
            String dateToDisplay = date == null ? "-" : Utils.getDateStr(date)+" "+Utils.getTimeStr(date);
            assetUpdateDate.setText(dateToDisplay.toLowerCase());

            List<CarSocket> sockets = asset.getSockets();
            List<String> socketsDesc = new ArrayList<>();
            // Sockets whose getPlugDescription returns null are skipped. With three sockets and
            // one null description, only two strings reach concatenateStrings, which is given a
            // newline separator.
            for(CarSocket plug : sockets){
                String str = plug.getPlugDescription(getActivity());
                if(str != null){
                    socketsDesc.add(str);
                }
            }

            String plugsDesc = Utils.concatenateStrings(socketsDesc, "\n");
            assetPlug.setText(plugsDesc);
        }
    }

}
