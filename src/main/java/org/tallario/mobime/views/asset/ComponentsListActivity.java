/*
 * Shows the components of one asset, optionally limited to one component type, with idle
 * components under the available header and all others under the unavailable one. The asset id and
 * bar title from the intent are required to build the layout. Every resume sends a fresh,
 * asset-filtered Component.Request, and every pause cancels it. Replies arrive in
 * onComponentEvent, which rebuilds the item list and hands it to the list fragment. A scan result
 * from the fragment's request fills its search box.
 */
package org.tallario.mobime.views.asset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.interfaces.OnActivityResult;
import org.tallario.mobime.interfaces.RefreshableActivity;
import org.tallario.mobime.models.actions.Action;
import org.tallario.mobime.models.actions.GoToMap;
import org.tallario.mobime.models.assets.Component;
import org.tallario.mobime.views.AppBarActivity;
import org.tallario.mobime.views.loader.Loader;
import org.tallario.mobime.views.widgets.ActionsToolbar;
import org.tallario.mobime.views.widgets.ComponentItem;
import org.tallario.mobime.views.widgets.GenericListFragment;
import org.tallario.mobime.webservices.QueryMap;

/**
 * Lists the components attached to an asset, split into available and
 * unavailable ones.
 */
public class ComponentsListActivity extends AppBarActivity implements View.OnClickListener,
        ServiceRequestEvent.RequestListener, RefreshableActivity, Component.ComponentEvent,
        GenericListFragment.OnEndListReachedListener {

    private static final String TAG = ComponentsListActivity.class.getSimpleName();

    /**
     * Intent extra keys: ASSET_ID and BAR_TITLE must both be present for the screen to be built,
     * while COMPONENT_TYPE is optional.
     */
    public static String ASSET_ID = "asset_id";
    public static String COMPONENT_TYPE = "component_type";
    public static String BAR_TITLE = "bar_title";

    @BindView(R.id.actions_toolbar)
    ActionsToolbar mActionsToolbar;

    private Component.Request mComponentRequest;
    private Loader mLoader;

    private String mAssetId;
    /**
     * Sample component whose runtime class filters the list; null shows every component.
     */
    private Component mType;

    /**
     * Replaced by a new list on each component reply; its size decides whether the map action
     * shows.
     */
    private List<ComponentItem> mComponents = new ArrayList<>();
    private GenericListFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without both extras no layout, fragment, loader or toolbar is built, and the null checks
        // in onOptionsItemSelected and onCancelRequests cover that case.
        if (intent != null && intent.hasExtra(ASSET_ID) && intent.hasExtra(BAR_TITLE)) {
            mAssetId = intent.getStringExtra(ASSET_ID);
            mType = intent.getParcelableExtra(COMPONENT_TYPE);
            setContentLayout();
            setAppBarTitle(intent.getStringExtra(BAR_TITLE));
        }

        toggleDrawerState(false);
        setQrCodeResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        org.droidparts.bus.EventBus.registerReceiver(this,
                Component.Request.EVENT_NAME);
        // Each resume reloads from scratch, since onPause cancelled whatever was in flight.
        onRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        org.droidparts.bus.EventBus.unregisterReceiver(this);
        onCancelRequests();
    }

    @Override
    protected void onCreateAppBarLayout() {
        super.onCreateAppBarLayout();
        toggleAppBarShadow(false);
        toggleAppBarTitle(true);
        setAppBarHomeAsUpIndicator(true);
    }

    /**
     * Sets the content layout and the component list fragment
     */
    private void setContentLayout() {
        // Offset the content below the app bar
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) mContentContainer.getLayoutParams();
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.app_bar_height), 0, 0);
        mContentContainer.setLayoutParams(params);

        // Inflate the layout for this activity
        View content = mInflater.inflate(R.layout.asset_selection_list, mContentContainer);

        // Two headers, keyed by the IDLE and UNKNOWN state strings, with lower-cased titles.
        List<ComponentItem.HeaderItem> headers = new ArrayList<>();
        headers.add(new ComponentItem.HeaderItem(getResources().getString(R.string.asset_state_idle)
                .toLowerCase(), Component.State.IDLE.toString()));
        headers.add(new ComponentItem.HeaderItem(getResources().getString(
                R.string.asset_state_unavailable).toLowerCase(), Component.State.UNKNOWN.toString()));
        ComponentsListAdapter fragmentAdapter = new ComponentsListAdapter(this, mComponents, headers);
        mFragment =
                GenericListFragment.newInstance(true, true, false, getResources().getString(
                        R.string.no_devices_found), fragmentAdapter);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is placed by replace, so any fragment already in dock_list is swapped out.
        transaction.replace(R.id.dock_list, mFragment, TAG);
        transaction.commit();
        // Initialize the content loader
        mLoader = new Loader(this, content, false);

        // Use ButterKnife to inject views
        ButterKnife.bind(this, content);

        ArrayList<Action> dockActions = new ArrayList<>();
        // The toolbar's only action opens the map; updateToolbar shows it only while the list is
        // empty.
        dockActions.add(new GoToMap());
        mActionsToolbar.setActions(this, dockActions);
    }

    @Override
    public void onClick(View view) {
        if (view instanceof ActionsToolbar.ActionView) {
            Action action = ((ActionsToolbar.ActionView) view).getAction();
            // Only GoToMap is handled. A click on a request action that is still pending is
            // ignored; otherwise the loader shows before the action runs.
            if (action instanceof GoToMap) {
                if (action.isRequest()) {
                    if (action.isPending()) {
                        return;
                    }
                    mLoader.toggleServiceLoader(true);
                }
                ((GoToMap) action).executeAction(this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // Clear the search box, which exists only once the layout was built
                if (mFragment != null) {
                    mFragment.clearSearchBox();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        onCancelRequests();
        // A new request, since the cancelled one stays pending until its failure arrives.
        mComponentRequest = null;
        requestComponents();
    }

    @Override
    public void onCancelRequests() {
        ServiceRequestEvent.cancelAllRequests();
        // Without the extras no layout, and so no loader, was built.
        if (mLoader != null) {
            mLoader.dismiss();
        }
    }

    /**
     * Requests the components of the asset
     */
    private void requestComponents() {
        // Nothing is sent without an asset id. The first call builds a request filtered by asset,
        // including the related asset and tagged with AssetActivity.TAG. Later calls reuse it and
        // return while it is pending.
        if (mAssetId != null && !TextUtils.isEmpty(mAssetId)) {

            if (mComponentRequest == null) {
                mComponentRequest = new Component.Request();
                mComponentRequest.setTag(AssetActivity.TAG);
                QueryMap queryMap =
                        new QueryMap.Builder().addFilter("asset", mAssetId)
                                .addInclude("related-asset").build();
                mComponentRequest.setQueryMap(queryMap);
            } else if (mComponentRequest.isPending()) {
                return;
            }
            mLoader.toggleServiceLoader(true);
            mComponentRequest.call();
        }
    }

    private void updateToolbar() {
        // An empty list, for example zero components left after filtering, shows the map action;
        // any item hides it.
        if (mComponents.size() == 0) {
            mActionsToolbar.setVisibility(View.VISIBLE);
        } else {
            mActionsToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onComponentEvent(Object data) {
        mLoader.toggleServiceLoader(false);
        // Only a list payload rebuilds mComponents; any other payload still refreshes the fragment
        // with the previous list.
        if (data instanceof ArrayList) {
            List<Component> components = (List<Component>) data;
            mComponents = new ArrayList<>();
            for (Component asset : components) {
                // The type filter uses isInstance on mType's class. If mType is an instance of
                // some subclass, components of other classes are skipped, while subclasses of it
                // are kept.
                if (mType != null && !mType.getClass().isInstance(asset)) {
                    continue;
                }
                // Only the IDLE state string counts as available; every other state lands under
                // unavailable.
                if (asset.getState().equals(Component.State.IDLE.toString())) {
                    mComponents.add(new ComponentItem.AvailableItem(asset));
                } else {
                    mComponents.add(new ComponentItem.UnavailableItem(asset));
                }
            }
        }
        mFragment.setData(mComponents);
        updateToolbar();
    }

    @Override
    public void onEndListReached() {

    }

    private void setQrCodeResult() {
        setOnActivityResultListener(new OnActivityResult.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Reacts only to the list fragment's request code with an OK result, copying the
                // SCAN_RESULT extra into the search box.
                if (requestCode == GenericListFragment.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                    String contents = data.getStringExtra("SCAN_RESULT");
                    mFragment.updateSearchBox(contents);
                }
            }
        });
    }
}
