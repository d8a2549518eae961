/*
 * Lists the child assets of one asset fetched from the web service, optionally narrowed to one
 * asset type, and opens the asset screen for a tapped idle one. onCreate reads the id, title and
 * type from the intent and builds the layout. Each onResume registers for asset events and
 * refreshes, which cancels pending requests and sends one asset request. onAssetEvent keeps the
 * matching children, hands them to the list fragment and shows the actions toolbar only when
 * nothing matched. The inner adapter sorts by state, then by name, filters by name, and handles
 * row clicks.
 */
package org.tallario.mobime.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.tallario.mobime.R;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.interfaces.OnActivityResult;
import org.tallario.mobime.interfaces.RefreshableActivity;
import org.tallario.mobime.models.actions.Action;
import org.tallario.mobime.models.actions.GoToMap;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.views.asset.AssetActivity;
import org.tallario.mobime.views.loader.Loader;
import org.tallario.mobime.views.widgets.ActionsToolbar;
import org.tallario.mobime.views.widgets.GenericListAdapter;
import org.tallario.mobime.views.widgets.GenericListFragment;
import org.tallario.mobime.views.widgets.SmartTextView;
import org.tallario.mobime.webservices.QueryMap;

public class AssetSelectionActivity extends AppBarActivity implements View.OnClickListener,
        ServiceRequestEvent.RequestListener,
        RefreshableActivity,
        Asset.AssetEvent,
        GenericListFragment.OnEndListReachedListener {

    /**
     * Intent extra keys. onCreate builds the layout only when both ASSET_ID and BAR_TITLE are
     * present; RELATED_TYPE is optional.
     */
    public static String ASSET_ID = "asset_id";
    public static String RELATED_TYPE = "related_type";
    public static String BAR_TITLE = "bar_title";

    public static final int ASSET_SELECTION_REQUEST = 1;

    @BindView(R.id.actions_toolbar)
    ActionsToolbar mActionsToolbar;
    /**
     * Created in setContentLayout, so it stays null when the required extras are missing.
     */
    private GenericListFragment mFragment;

    private Loader mLoader;

    /**
     * onAssetEvent replaces this reference instead of clearing it, so the list given to the
     * adapter at construction is not the one later filled; new data reaches the screen through
     * mFragment.setData.
     */
    private List<Asset> assets = new ArrayList<>();

    /**
     * Built on the first request with its query and reused afterwards; later requests only change
     * its id.
     */
    private Asset.Request mAssetRequest;

    private String mAssetId;

    /**
     * Only its runtime class is used, to filter children in onAssetEvent; null means no type
     * filtering.
     */
    private Asset mType;

    /**
     * Shared tag for the fragment transaction and the asset request.
     */
    private static final String TAG = MoveActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(ASSET_ID) && intent.hasExtra(BAR_TITLE)) {
                mAssetId = intent.getStringExtra(ASSET_ID);
                mType = intent.getParcelableExtra(RELATED_TYPE); //Type of assets required for the current action
                setContentLayout();
                setAppBarTitle(intent.getStringExtra(BAR_TITLE));
            }
        }

        toggleDrawerState(false);
        setQrCodeResult();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so asset answers are only handled while the
        // activity is in the foreground.
        org.droidparts.bus.EventBus.registerReceiver(this, Asset.Request.EVENT_NAME);
        // Re-fetches on every resume, including after returning from the asset screen.
        onRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        org.droidparts.bus.EventBus.unregisterReceiver(this);
    }

    @Override
    protected void onCreateAppBarLayout() {
        super.onCreateAppBarLayout();
        toggleAppBarShadow(false);
        toggleAppBarTitle(true);
        setAppBarHomeAsUpIndicator(true);
    }


    private void setContentLayout() {
        // modify content layout so it doesn't overlap AppBar
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mContentContainer.getLayoutParams();
        // The top margin equals the app bar height.
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.app_bar_height), 0, 0);
        mContentContainer.setLayoutParams(layoutParams);

        // now inflate the actual layout
        View v = mInflater.inflate(R.layout.asset_selection_list, mContentContainer);

        // initialize the assets list
        AssetItemAdapter listAdapter = new AssetItemAdapter(this, assets);

        // initialize all fragments
        mFragment = GenericListFragment.newInstance(true, true, false, getResources().getString(R.string.no_devices_found), listAdapter);

        // start transaction
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is placed in the dock_list container of the layout inflated just above.
        ft.replace(R.id.dock_list, mFragment, TAG);
        ft.commit();

        // initialize progress bar
        mLoader = new Loader(this, v, false);

        // don't remove or ButterKnife won't catch
        // the annotations and the views will be null
        ButterKnife.bind(this, v);

        // This must follow ButterKnife.bind, because mActionsToolbar is null until then; the
        // toolbar gets a single GoToMap action.
        ArrayList<Action> actions = new ArrayList<>();
        actions.add(new GoToMap());

        // pass the actions to the toolbar
        mActionsToolbar.setActions(this, actions);
    }

    // ******** ActionsToolbar *********
    @Override
    public void onClick(View v) {

        // Only clicks on toolbar action views whose action is a GoToMap are handled; any other
        // view is ignored.
        if (v instanceof ActionsToolbar.ActionView && ((ActionsToolbar.ActionView) v).getAction() instanceof GoToMap) {
            final GoToMap action = (GoToMap) ((ActionsToolbar.ActionView) v).getAction();
            if (action.isRequest()) {
                // A click while the same request is still pending is dropped, so one request runs
                // at a time.
                if (action.isPending())
                    return;
                // The loader is shown only when the request can actually run, meaning an account
                // exists or no login is needed; the action is executed either way.
                if (Account.getInstance() != null || !action.isLoginRequired())
                    mLoader.toggleServiceLoader(true);
            }
            action.executeAction(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // The refresh item only clears the search box here; the event still goes on to the
                // superclass.
                if (mFragment != null) mFragment.clearSearchBox();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Cancelling first means the loader is dismissed and stale answers are dropped before the
        // new request starts.
        onCancelRequests();
        requestAsset();
    }

    @Override
    public void onCancelRequests() {
        ServiceRequestEvent.cancelAllRequests();
        // mLoader is null when onCreate skipped the layout.
        if (mLoader != null) mLoader.dismiss();
    }

    @Override
    public void onEndListReached() {
    }


    public void requestAsset() {
        if (mAssetId != null) requestAsset(mAssetId);
    }

    /**
     * A null or empty id is ignored. The first call builds the request with asset and socket
     * includes and a state filter; later calls reuse it and return early while it is pending.
     */
    public void requestAsset(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (mAssetRequest == null) {
                mAssetRequest = new Asset.Request<>(id);
                mAssetRequest.setTag(TAG);

                QueryMap query = new QueryMap.Builder()
                        .addInclude("asset")
                        .addInclude("sockets")
                        .addFilter("state", "[-1,3,4,7]")
                        .build();
                mAssetRequest.setQueryMap(query);
            } else {
                if (mAssetRequest.isPending())
                    return;

                mAssetRequest.setId(id);
            }
            // Turned off again in onAssetEvent.
            mLoader.toggleServiceLoader(true);
            mAssetRequest.call();
        }
    }

    /**
     * The toolbar, which offers the map action, is shown only when there are no assets to pick
     * from.
     */
    private void updateToolbar() {
        // if list is empty
        if (assets.size() == 0) {
            // make the top bar visible
            mActionsToolbar.setVisibility(View.VISIBLE);
        } else {
            // hide the top bar
            mActionsToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAssetEvent(Object answer) {
        // The loader is turned off for any answer. A non-Asset answer leaves assets unchanged, and
        // the previous list is set again.
        mLoader.toggleServiceLoader(false);
        if (answer instanceof Asset) {
            final Asset assetRoot = (Asset) answer;
            assets = new ArrayList<>();
            for (Asset asset : assetRoot.getAssets()) {
                // The isInstance test also accepts subclasses of mType's class. For example, if
                // mType is a socket-type instance, only children of that class or its subclasses
                // are kept.
                if (mType == null || mType.getClass().isInstance(asset))
                    assets.add(asset);
            }
        }
        mFragment.setData(assets);
        updateToolbar();
    }

    // Asset Selection Adapter
    class AssetItemAdapter extends GenericListAdapter<Asset, AssetItemAdapter.RecyclerViewHolder> implements Filterable {
        private AssetsFilter mFilter;

        AssetItemAdapter(Context context, List<Asset> assets) {
            super(context, assets);
            // Collections.sort is stable, so sorting by name and then by state gives state order
            // with names ascending inside each state. For example, [B/idle, A/busy, A/idle]
            // becomes [A/busy, A/idle, B/idle] after the name pass, and the state pass keeps A
            // before B among idle ones.
            Collections.sort(mFilteredItems, new NameComparator());
            Collections.sort(mFilteredItems, new StateComparator());
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.asset_list_item, parent, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            try {
                // Any failure while binding is logged to Crashlytics instead of crashing the list;
                // the row may then be only partly filled.
                final Asset asset = mFilteredItems.get(position);

                // set the asset name
                holder.mAssetName.setText(asset.getName());

                // set the click listener
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is looked up at click time, because the bound position can
                        // be outdated after filtering or re-sorting.
                        performClick(getPosition(asset));
                    }
                });

                // set up the asset icon
                Drawable icon = asset.getPreviewIcon(mContext, false);
                if (icon != null) {
                    holder.mAssetIcon.setImageDrawable(icon);
                }

                // tint the icon as necessary
                if (getItem(position).getState().equals(Asset.State.IDLE.toString())) {
                    holder.mAssetIcon.clearColorFilter();
                    holder.mAssetName.setTextColor(android.support.v4.content.ContextCompat.getColor(mContext, R.color.color_2));
                } else {
                    holder.mAssetIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(mContext, R.color.color_8));
                    holder.mAssetName.setTextColor(android.support.v4.content.ContextCompat.getColor(mContext, R.color.color_8));
                }

                // attach the holder to the view
                holder.itemView.setTag(holder);
            } catch (Exception e) {
                com.crashlytics.android.Crashlytics.logException(e);
            }
        }

        @Override
        public int getItemCount() {
            return mFilteredItems.size();
        }

        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            SmartTextView mAssetName;
            ImageView mAssetIcon;

            RecyclerViewHolder(View itemView) {
                super(itemView);

                // set up the item widgets
                mAssetName = (SmartTextView) itemView.findViewById(R.id.dock_name);
                mAssetIcon = (ImageView) itemView.findViewById(R.id.dock_icon);

                // set up their fonts
                mAssetName.setTypeface("fonts/Roboto/Roboto-Light.ttf");
            }
        }

        /**
         * Clicks on non-idle assets do nothing. An idle asset opens AssetActivity with its id, and
         * the parent-related-assets extra is forwarded from this activity's intent.
         */
        public void performClick(int position) {
            // only open the asset screen if the asset is idle
            if (getItem(position).getState().equals(Asset.State.IDLE.toString())) {
                Intent intent = new Intent(mContext, AssetActivity.class);
                intent.putExtra(AssetActivity.EXTRA_ASSET, getItem(position).getId());
                intent.putParcelableArrayListExtra(AssetActivity.PARENT_RELATED_ASSETS, AssetSelectionActivity.this.getIntent().getParcelableArrayListExtra(AssetActivity.PARENT_RELATED_ASSETS));
                AssetSelectionActivity.this.startActivity(intent);
            }
        }

        @Override
        public Filter getFilter() {
            // Created lazily, so each adapter has one filter instance.
            if (mFilter == null) mFilter = new AssetsFilter();
            return mFilter;
        }

        class AssetsFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Asset> tempAssets;

                // When isEmpty(constraint) holds, all items are shown; otherwise only those matched by
                // getAssetsByName.
                if (StringUtils.isEmpty(constraint)) tempAssets = mItems;
                else tempAssets = getAssetsByName(constraint);

                // The count and values come from the same list, so publishResults sees what
                // performFiltering chose.
                results.count = tempAssets.size();
                results.values = tempAssets;

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                List<Asset> tempAssets = (List<Asset>) results.values;

                // The list is cleared first; null values leave the list empty.
                mFilteredItems.clear();

                if (tempAssets != null) {
                    mFilteredItems.addAll(tempAssets);

                    // sort by state, keeping the name order within each state
                    Collections.sort(mFilteredItems, new NameComparator());
                    Collections.sort(mFilteredItems, new StateComparator());
                }

                // This runs even when nothing matched, so the list shows empty.
                notifyDataSetChanged();
            }
        }

        /**
         * This is a case-insensitive substring match against the full list. For example, "ock"
         * matches "Dock 12". StringUtils returns false for a null name, so such assets are
         * skipped.
         */
        private List<Asset> getAssetsByName(CharSequence constraint) {
            List<Asset> tempAssets = new ArrayList<>();
            for (Asset asset : mItems) {
                if (StringUtils.containsIgnoreCase(asset.getName(), constraint)) {
                    tempAssets.add(asset);
                }
            }
            return tempAssets;
        }

        class NameComparator implements Comparator<Asset> {

            @Override
            public int compare(Asset lhs, Asset rhs) {
                // This is String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha"
                // because uppercase code units are smaller.
                return lhs.getName().compareTo(rhs.getName());
            }

        }

        class StateComparator implements Comparator<Asset> {

            @Override
            public int compare(Asset lhs, Asset rhs) {
                // States are ordered by their string values, alphabetically, not by any enum
                // order.
                return lhs.getState().compareTo(rhs.getState());
            }

        }
    }

    // put the scanned QR code into the search box
    private void setQrCodeResult() {
        // The listener is registered once from onCreate. It only handles a successful result for
        // GenericListFragment.REQUEST_CODE, and puts the scanner's SCAN_RESULT extra into the
        // fragment's search box.
        setOnActivityResultListener(new OnActivityResult.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == GenericListFragment.REQUEST_CODE && resultCode == RESULT_OK) {
                    String barcode = data.getStringExtra("SCAN_RESULT");
                    mFragment.updateSearchBox(barcode);
                }
            }
        });
    }
}
