/*
 * Builds the contents of a marker's info window from the Asset in the marker's MarkerOptionsTag:
 * the asset name, then one text row for each service id that resolves. getInfoWindow returns null,
 * so the map keeps its default frame and asks getInfoContents for the inner view. A marker without
 * such a tag also gets null from getInfoContents, so the map shows its default contents.
 */
package org.tallario.mobime.views.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.tallario.mobime.R;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.common.BusinessService;

public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    //___Constants
    private static final String TAG = MarkerInfoWindowAdapter.class.getSimpleName();
    
    //___Fields
    private Context mContext;
    /**
     * Inflates a fresh layout for each info window request.
     */
    private LayoutInflater mInflater;
    
    public MarkerInfoWindowAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {      
        View myContentsView = null;
        Object tag = marker.getTag();
        
        // Only markers tagged with a MarkerOptionsTag, as GoogleMapFragment.addMarker tags them,
        // get a custom view.
        if (tag != null && tag instanceof MarkerOptionsTag) {
            // Inflated with no parent, since the map renders the returned view itself.
            myContentsView = mInflater.inflate(R.layout.services_infowindow_layout, null);
            
            Asset asset = ((MarkerOptionsTag) tag).getAsset();          
            TextView assetNameTextView = (TextView) myContentsView.findViewById(R.id.infowindow_asset_name);
            assetNameTextView.setText(asset.getName());
            
            LinearLayout servicesLayout =
                    (LinearLayout) myContentsView.findViewById(R.id.infowindow_services_list);
            
            String[] assetServices = asset.getServices();
            
            if (assetServices != null) {
                // Ids that BusinessService.getByIntgrId cannot resolve are skipped. For example,
                // three ids with one unknown give two rows.
                for (String serviceId : assetServices) {
                    BusinessService service = BusinessService.getByIntgrId(serviceId);
                    if (service != null) {
                        String serviceTitle = service.getTitle(mContext);
                        
                        // Create a text view dynamically
                        TextView serviceTextView = new TextView(mContext);
                        serviceTextView.setText(serviceTitle);
                        // Each service row wraps its own text inside the vertical list.
                        serviceTextView.setLayoutParams(
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        
                        servicesLayout.addView(serviceTextView);
                    }
                }
            }
        }
   
        return myContentsView;
    }
}
