/*
 * Shows the manufacturer, model and last update date of an asset as one accordion section.
 * newInstance stores the asset. onCreateView binds the views, and setContentView sets label texts
 * and fonts before calling updateLayout, which writes the values. The asset screen later pushes
 * newer assets through updateAsset, which rewrites the same views.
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
import org.tallario.mobime.views.widgets.SmartTextView;

public class AssetDetailFragment extends Fragment implements AccordionFragmentInterface, AssetDetailFragmentInterface {

    /**
     * Set by newInstance or updateAsset; while it is null, updateLayout leaves the value views
     * unchanged.
     */
    private Asset asset;
    @BindView(R.id.textview_asset_manufaturer_label) SmartTextView assetManufacturerLabel;
    @BindView(R.id.textview_asset_manufaturer) SmartTextView assetManufacturer;
    @BindView(R.id.textview_asset_model_label) SmartTextView assetModelLabel;
    @BindView(R.id.textview_asset_model) SmartTextView assetModel;
    @BindView(R.id.textview_asset_update_date_label) SmartTextView assetUpdateDateLabel;
    @BindView(R.id.textview_asset_update_date) SmartTextView assetUpdateDate;
    @BindView(R.id.fragment_asset_detail_detail) LinearLayout mFragmentAssetDetail;

    public static AssetDetailFragment newInstance(Asset asset) {
        AssetDetailFragment fragment = new AssetDetailFragment();
        fragment.asset = asset;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_asset_detail, container, false);
        ButterKnife.bind(this, view);
        setContentView();
        return view;
    }

    /**
     * Configuring the view
     */
    private void setContentView() {
        // Each label is its lowercased resource string followed by ": ". For example, "Model"
        // becomes "model: ".
        String text = getString(R.string.asset_manufacturer).toLowerCase()+": ";
        assetManufacturerLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        assetManufacturerLabel.setText(text);
        text = getString(R.string.asset_model).toLowerCase()+": ";
        assetModelLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        assetModelLabel.setText(text);
        text = getString(R.string.asset_last_update_date).toLowerCase()+": ";
        assetUpdateDateLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        assetUpdateDateLabel.setText(text);

        assetManufacturer.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        assetModel.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        assetUpdateDate.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        updateLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateAsset(Asset asset) {
        this.asset = asset;
        updateLayout();
    }

    /**
     * Updating the view
     */
    @Override
    public void updateLayout() {
        // Each missing value is shown as "-", so a view never keeps text from an earlier asset.
        if (asset != null){
            String stringValue;
            if (asset.getManufacturer()!= null) {
                assetManufacturer.setText(asset.getManufacturer().toLowerCase());
            } else {
                assetManufacturer.setText("-");
            }
            if (asset.getModel()!= null){
                assetModel.setText(asset.getModel().toLowerCase());
            } else {
                assetModel.setText("-");
            }
            Date date = asset.getUpdateDate();

            if (date != null) {
                // Date and time are joined by one space, and the whole text is lowercased.
                stringValue = Utils.getDateStr(date) + " " + Utils.getTimeStr(date);
            }
            else {
                stringValue = "-";
            }
            assetUpdateDate.setText(stringValue.toLowerCase());
        }
    }

    @Override
    public void onRemoveFragment() {
        // INVISIBLE hides the content but keeps its space in the layout.
        mFragmentAssetDetail.setVisibility(View.INVISIBLE);
    }
}
