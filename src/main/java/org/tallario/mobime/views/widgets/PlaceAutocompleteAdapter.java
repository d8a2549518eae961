/*
 * Feeds a RecyclerView of search suggestions built from a local asset list and from Google Places
 * autocomplete predictions. Typed text goes through getFilter. PlacesFilter.performFiltering runs
 * on the Filter's worker thread, where getAutocomplete builds a header row, up to five matching
 * assets and then the Places predictions, blocking while the API call completes. publishResults
 * then replaces mResultList on the UI thread and refreshes the list, and onBindViewHolder draws
 * each row according to its ITEM_TYPE. A tap on an asset or place row is passed to the hosting
 * Context, which must implement PlaceAutoCompleteInterface.
 */
package org.tallario.mobime.views.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.tallario.mobime.R;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.common.Location;
import org.tallario.mobime.views.loader.Loader;

/**
 * An adapter that fetches an autocomplete list of assets and places for each user input.
 */
public class PlaceAutocompleteAdapter
        extends RecyclerView.Adapter<PlaceAutocompleteAdapter.PlaceViewHolder>
        implements Filterable {

    private static final String TAG = "PlaceAutocompleteAdapte";

    /**
     * Cap on asset rows per query: with 8 name matches, only the first 5 in list order are shown
     * ahead of the Places rows.
     */
    private static final int NUMBER_OF_ASSETS_TO_SHOW = 5;

    private PlaceAutoCompleteInterface mListener;
    private ViewGroup mParent;
    private Loader mLoader;
    private int layout;
    private LayoutInflater mLayoutInflater;
    /**
     * Rows currently displayed. Only publishResults changes it, so the bind and count methods
     * always see the last published query.
     */
    private ArrayList<SearchRowItem> mResultList;
    private Context mContext;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;
    /**
     * Created lazily by getFilter and then reused, so every query goes through the same filter
     * instance.
     */
    private PlacesFilter mFilter;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Searched by name on every non-empty query, so it must be non-null before filtering starts.
     */
    private List<Asset> assets = null;

    public PlaceAutocompleteAdapter(Context context, int resource, List<Asset> mAssets,
                                    GoogleApiClient mGoogleApiClient, LatLngBounds bounds, AutocompleteFilter filter, ViewGroup parent) {

        mContext = context;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = resource;
        assets = mAssets;
        this.mGoogleApiClient = mGoogleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
        // The context is cast to the listener, so a Context that does not implement
        // PlaceAutoCompleteInterface fails here with a ClassCastException.
        mListener = (PlaceAutoCompleteInterface) mContext;
        // Kept so that publishResults can clear its recycled view pool. It is cast to RecyclerView
        // there, so it must be one.
        mParent = parent;
        mResultList = new ArrayList<SearchRowItem>();
        mLoader = new Loader(mContext, parent, false);
    }

    private void addSection(List<SearchRowItem> predictions, int resource) {
        // Header rows carry no place id, icon 0 and a null description; only the title, read from
        // the string resource, is shown.
        SearchRowItem item = new SearchRowItem(null, 0, mContext.getResources().getString(resource), null);
        item.setType(ITEM_TYPE.HEADER);
        predictions.add(item);
    }

    /**
     * Sets the bounds for all subsequent queries.
     */
    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }

    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @Override
    public Filter getFilter() {
        if (mFilter == null) {

            mFilter = new PlacesFilter();
        }

        return mFilter;
    }

    /**
     * Matches a case-insensitive substring of the asset name, so "port" matches "Airport Lot". An
     * asset with a null name never matches, because containsIgnoreCase returns false for null.
     */
    private List<SearchRowItem> getAssetsByName(CharSequence constraint) {
        // Filter ASSETS by constraints
        List<SearchRowItem> filteredAssets = new ArrayList<>();
        for (Asset asset : assets) {
            if (StringUtils.containsIgnoreCase(asset.getName(), constraint)) {
                // getIdentifier returns 0 when no drawable named search_ plus the icon name
                // exists, which leaves the row without an icon resource.
                int identifier = mContext.getResources().getIdentifier("search_" + asset.getIconName(), "drawable", mContext.getPackageName());
                SearchRowItem place;
                // The description starts empty and is replaced only when an address exists, so
                // onBindViewHolder hides the description line for assets without an address.
                place = new SearchRowItem(asset.getId(), identifier, asset.getName(), "");
                if (asset.getAddress() != null)
                        place.setDescription(asset.getAddress().toString());
                place.setType(ITEM_TYPE.ASSET);
                place.setLocation(asset.getLocation());
                filteredAssets.add(place);
            }
        }
        // subList gives a view of the first five matches; for example, 7 matches yield matches 0
        // to 4.
        return filteredAssets.size() > NUMBER_OF_ASSETS_TO_SHOW ? filteredAssets.subList(0, NUMBER_OF_ASSETS_TO_SHOW) : filteredAssets;
    }

    /**
     * Returns the header first, then the capped asset rows, then every Places prediction. When the
     * client is not connected or the query fails, only the header and the assets are returned.
     */
    private ArrayList<SearchRowItem> getAutocomplete(CharSequence constraint) {
        ArrayList<SearchRowItem> predictions = new ArrayList<>();
        addSection(predictions, R.string.search_results_label);
        predictions.addAll(getAssetsByName(constraint));

        // When the client is not connected, no Places query is made and the result is just the
        // header plus the asset rows.
        if (mGoogleApiClient.isConnected()) {
            Log.i(TAG, "Starting autocomplete query for: " + constraint);

            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            com.google.android.gms.common.api.PendingResult results =
                    Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                            mBounds, mPlaceFilter);

            // This method should have been called off the main UI thread. Block and wait for at most
            // 60s for a result from the API.
            Log.i(TAG, "results are: " + results.toString());
            AutocompletePredictionBuffer autocompletePredictions =
                    (AutocompletePredictionBuffer) results.await(60L, TimeUnit.SECONDS);
            Log.i(TAG, "results await: ");

            // Confirm that the query completed successfully
            final Status status = autocompletePredictions.getStatus();
            // On a failed status the buffer is still released before returning, so the header and
            // asset rows built above become the whole result.
            if (!status.isSuccess()) {
                Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                autocompletePredictions.release();
                return predictions;
            }

            // Copy the results into our own data structure, because we can't hold onto the buffer.
            // AutocompletePrediction objects encapsulate the API response (place ID and description).

            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");
            Iterator iterator = autocompletePredictions.iterator();
            AutocompletePrediction aPrediction;
            while (iterator.hasNext()) {
                aPrediction = (AutocompletePrediction) iterator.next();
                SearchRowItem place = null;
                // Passing null as the style gives unstyled primary text as the title and unstyled
                // secondary text as the description. Every Places row uses the same location icon.
                place = new SearchRowItem(aPrediction.getPlaceId(), R.drawable.search_location, aPrediction.getPrimaryText(null), aPrediction.getSecondaryText(null));
                place.setType(ITEM_TYPE.PLACE);
                // Predictions carry no coordinates, so a listener that receives a PLACE row gets a
                // null location and only the place id to identify it.
                place.setLocation(null);
                predictions.add(place);
            }

            // Release the buffer now that all data has been copied.
            autocompletePredictions.release();
        } else {
            Log.e(TAG, "Google API client is not connected for autocomplete query.");
        }
        return predictions;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal serves as the view type: HEADER 0, ASSET 1, PLACE 2. Because headers have
        // their own type, a header holder is only ever reused for another header, so the views
        // hidden while binding stay correct. Every row must have a type set, or getType returns
        // null and this call throws.
        return getItem(position).getType().ordinal();
    }

    /**
     * Creates the ViewHolder for the children views.
     */
    @Override
    public PlaceViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // All types inflate the same layout; onBindViewHolder shows either the section label or
        // the row container, depending on the type.
        View convertView = mLayoutInflater.inflate(layout, parent, false);

        return new PlaceViewHolder(convertView);
    }

    /**
     * Binds the place details with the provided viewholder.
     */
    @Override
    public void onBindViewHolder(PlaceViewHolder holder, final int pos) {

        // Header rows hide the whole row container and show only the section label.
        if (getItemViewType(pos) == ITEM_TYPE.HEADER.ordinal()) {
            holder.mParentLayoutView.setVisibility(View.GONE);
            holder.mSectionLabelView.setVisibility(View.VISIBLE);
            holder.mSectionLabelView.setText(mResultList.get(pos).getTitle());
            holder.mSectionLabelView.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        } else {
            holder.mSectionLabelView.setVisibility(View.GONE);

            holder.mTitleLabelView.setText(mResultList.get(pos).getTitle());
            holder.mTitleLabelView.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

            // isEmpty covers both the null description of headers and the empty description of
            // assets without an address.
            if (TextUtils.isEmpty(mResultList.get(pos).getDescription())) {
                holder.mDescriptionLabelView.setVisibility(View.GONE);
            } else {
                holder.mDescriptionLabelView.setVisibility(View.VISIBLE);
                holder.mDescriptionLabelView.setText(mResultList.get(pos).getDescription());
                holder.mDescriptionLabelView.setTypeface("fonts/Roboto/Roboto-Light.ttf");
            }

            holder.mIconView.setImageResource(mResultList.get(pos).getIcon());

            // The click resolves its row from the bound position when the tap happens, reading
            // mResultList as it is at that moment.
            holder.mParentLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPlaceClick(getItem(pos));
                }
            });
        }
    }

    /**
     * Returns the number of current autocomplete results.
     */
    @Override
    public int getItemCount() {
        return mResultList != null ? mResultList.size() : 0;
    }

    public SearchRowItem getItem(int position) {
        return mResultList.get(position);
    }

    /**
     * Ordinals are used as RecyclerView view types, so reordering these constants changes the type
     * numbers.
     */
    public enum ITEM_TYPE {
        HEADER, ASSET, PLACE;
    }


    /**
     * One row of the suggestion list. The constructor leaves the type and location unset, and
     * every row built in this adapter has its type set before it is added, since getItemViewType
     * dereferences it.
     */
    public class SearchRowItem {
        /**
         * Holds the asset id for asset rows, the Google place id for Places rows, and null for
         * headers.
         */
        private CharSequence mPlaceId;
        private Location mLocation;
        private int mIcon;
        private CharSequence mTitle;
        private CharSequence mDescription;
        private ITEM_TYPE mType;

        SearchRowItem(CharSequence placeId, int icon, CharSequence title, CharSequence description) {
            mPlaceId = placeId;
            mIcon = icon;
            mTitle = title;
            mDescription = description;
        }

        public CharSequence getPlaceId() {
            return mPlaceId;
        }

        public Location getLocation() {
            return mLocation;
        }

        public int getIcon() {
            return mIcon;
        }

        public CharSequence getTitle() {
            return mTitle;
        }

        public CharSequence getDescription() {
            return mDescription;
        }

        public ITEM_TYPE getType() {
            return mType;
        }

        public void setPlaceId(CharSequence placeId) {
            mPlaceId = placeId;
        }

        public void setIcon(int icon) {
            mIcon = icon;
        }

        public void setTitle(CharSequence title) {
            mTitle = title;
        }

        public void setDescription(CharSequence description) {
            mDescription = description;
        }

        public void setType(ITEM_TYPE type) {
            mType = type;
        }

        public void setLocation(Location location) {
            mLocation = location;
        }
    }

    /**
     * Implemented by the constructor's Context and called when an asset or place row is tapped;
     * header rows get no click listener.
     */
    public interface PlaceAutoCompleteInterface {
        public void onPlaceClick(PlaceAutocompleteAdapter.SearchRowItem item);
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mParentLayoutView;
        private ImageView mIconView;
        private SmartTextView mTitleLabelView;
        private SmartTextView mDescriptionLabelView;
        private SmartTextView mSectionLabelView;

        /**
         * Looks up all five child views once per inflated row, so binding needs no further view
         * lookups.
         */
        PlaceViewHolder(View itemView) {
            super(itemView);

            mParentLayoutView = (LinearLayout) itemView.findViewById(R.id.search_row_item);
            mIconView = (ImageView) itemView.findViewById(R.id.search_row_item_icon);
            mTitleLabelView = (SmartTextView) itemView.findViewById(R.id.search_row_item_title);
            mDescriptionLabelView = (SmartTextView) itemView.findViewById(R.id.search_row_item_description);
            mSectionLabelView = (SmartTextView) itemView.findViewById(R.id.search_row_section_label);
        }

    }

    /**
     * A filter for auto complete results.
     */
    public class PlacesFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread. The loader is switched on here and off in
            // publishResults, so each query turns it on once and off once.
            mLoader.toggleServiceLoader(true);
            FilterResults results = new FilterResults();
            List<SearchRowItem> predictions;

            // Empty or null input skips both the asset search and the Places search.
            if (StringUtils.isEmpty(constraint)) {
                /* No predictions for an empty input */
                predictions = new ArrayList<>();
            } else { /* Asset and Google Places API predictions */
                predictions = getAutocomplete(constraint);
            }
            results.count = predictions.size();
            results.values = predictions;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<SearchRowItem> predictions = (List<SearchRowItem>) results.values;
            mResultList.clear();
            // A one-element list holds only the header, so a query with no asset or place match
            // shows an empty list rather than a lone header. Example: a disconnected client and no
            // matching asset give a list of just the header, size 1, so getItemCount becomes 0.
            if (predictions != null && predictions.size() > 1) {
                mResultList.addAll(predictions);
            }
            // Hides the loader shown in performFiltering. The recycled view pool is then emptied
            // before the full refresh, so holders cached from an earlier list are not reused.
            mLoader.toggleServiceLoader(false);
            ((RecyclerView) mParent).getRecycledViewPool().clear();
            notifyDataSetChanged();
        }
    }

}
