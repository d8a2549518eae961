/*
 * Shows a socket's plug icon and description and the asset's last update time. newInstance stores
 * the component, asset and context in fields. onCreateView inflates the layout, binds the views,
 * sets the fonts and the fixed label, and then calls updateLayout. updateAsset swaps in new data
 * and redraws through the same updateLayout, which reads the bound views, so it relies on
 * onCreateView having run.
 */
package org.tallario.mobime.views.asset;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.interfaces.ComponentDetailFragmentInterface;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.Component;
import org.tallario.mobime.models.assets.Socket;
import org.tallario.mobime.views.widgets.SmartTextView;

public class SocketDetailFragment extends Fragment implements
        ComponentDetailFragmentInterface {

    @BindView(R.id.textview_socket_plug)
    SmartTextView plugLabel;

    @BindView(R.id.imageview_socket_plug)
    ImageView plug;

    @BindView(R.id.textview_asset_update_date_label)
    SmartTextView assetUpdateDateLabel;

    @BindView(R.id.textview_asset_update_date)
    SmartTextView assetUpdateDate;

    private Asset asset;
    private Component component;
    private Context context;

    /**
     * The values go straight into fields, with no arguments bundle, and updateLayout reads them
     * later.
     */
    public static SocketDetailFragment newInstance(Component component,
                                                   Asset asset, Context context) {
        SocketDetailFragment fragment = new SocketDetailFragment();

        fragment.component = component;
        fragment.asset = asset;
        fragment.context = context;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_socket_detail, container, false);
        // Binding has to happen before setContentView, because the annotated fields stay null
        // until then.
        ButterKnife.bind(this, v);

        setContentView();

        return v;
    }

    private void setContentView() {

        plugLabel.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        // Asset update date item init
        String text = getString(R.string.asset_last_update_date).toLowerCase() + ": ";

        assetUpdateDateLabel.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        assetUpdateDateLabel.setText(text);
        assetUpdateDate.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        updateLayout();
    }

    @Override
    public void updateAsset(Component component, Asset asset) {
        this.component = component;
        this.asset = asset;

        updateLayout();
    }

    @Override
    public void updateLayout() {

        // Update socket plug information
        if (component != null && component instanceof Socket) {
            Socket socket = (Socket) component;

            // Socket plug
            plug.setImageResource(socket.getDetailIcon(context));
            plugLabel.setText(socket.getPlugDescription(context));
        }

        // With no asset the date keeps its previous text, and an asset without an update date
        // shows "-".
        if (asset != null) {
            Date date = asset.getUpdateDate();

            String updateDateStr = date == null ? "-" : (Utils.getDateStr(date) + " " + Utils.getTimeStr(date));

            // The joined date and time are lowercased, which changes any letters the formatters
            // produce.
            assetUpdateDate.setText(updateDateStr.toLowerCase());
        }
    }
}
