/*
 * Lists docks in a RecyclerView and hands a chosen dock back to the caller. Each start requests
 * the dock collection with a type filter. Results arrive on the event bus, where the activity is
 * registered only between onResume and onPause. onAssetEvent either fills the adapter or, for a
 * single dock, returns it as the result and finishes. showInputDialog builds a dock id from an
 * asset's id and a typed number, then requests that dock. Both requests are kept and reused, and a
 * pending one is not sent again.
 */
package org.tallario.mobime.views.asset;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.github.jasminb.jsonapi.JSONAPIDocument;

import java.util.ArrayList;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.interfaces.RefreshableActivity;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.BikeParkDock;
import org.tallario.mobime.views.AppBarActivity;
import org.tallario.mobime.views.loader.Loader;
import org.tallario.mobime.views.usage.UsageActivity;
import org.tallario.mobime.views.usage.UsageDockSelectionAdapter;
import org.tallario.mobime.views.widgets.DividerItemDecoration;
import org.tallario.mobime.views.widgets.SmartTextView;
import org.tallario.mobime.webservices.QueryMap;

public class AssetsListActivity extends AppBarActivity implements ServiceRequestEvent.RequestListener, RefreshableActivity, Asset.AssetEvent {

    /**
     * Used as the tag of the collection request.
     */
    private static final String TAG = AssetsListActivity.class.getSimpleName();

    private Asset.Request mAssetCollectionRequest;
    private Asset.Request mAssetRequest;

    private Loader mLoader;

    public static final String EXTRA_TITLE = "TITLE";
    /**
     * Key of the result extra that carries the chosen BikeParkDock.
     */
    public static final String EXTRA_ASSET = "ASSET";

    RecyclerView listView;
    private UsageDockSelectionAdapter mUsageDockSelectionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration spans onResume to onPause, so asset events are handled only while the
        // activity is in the foreground.
        org.droidparts.bus.EventBus.registerReceiver(this, Asset.Request.EVENT_NAME);
    }

    @Override
    protected void onPause() {
        super.onPause();

        org.droidparts.bus.EventBus.unregisterReceiver(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including a return from another screen, so the list is fetched
        // again unless a collection request is still pending.
        requestAssetCollection();
    }

    @Override
    protected void onCreateAppBarLayout() {
        super.onCreateAppBarLayout();

        setAppBarHomeAsUpIndicator(true);

        // 230 of 255 leaves the app bar about 90% opaque.
        mAppBar.getBackground().setAlpha(230);

        Intent intent = getIntent();

        if (intent != null && ! TextUtils.isEmpty(intent.getStringExtra(EXTRA_TITLE))) {
            setAppBarTitle(intent.getStringExtra(EXTRA_TITLE));
        }
    }

    private void setContentLayout() {
        // A top margin equal to the app bar's height keeps the list from starting under the app
        // bar.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContentContainer.getLayoutParams();
        params.setMargins(
            0,
            getResources().getDimensionPixelSize(R.dimen.app_bar_height),
            0,
            0);

        mContentContainer.setLayoutParams(params);

        View view = mInflater.inflate(R.layout.asset_list_activity, mContentContainer);

        listView = (RecyclerView) view.findViewById(R.id.dock_listview);

        // The list is set up only if the inflated layout contains the dock list view.
        if (listView != null) {
            listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
            mUsageDockSelectionAdapter = new UsageDockSelectionAdapter(this);
            listView.setAdapter(mUsageDockSelectionAdapter);
            listView.setLayoutManager(new LinearLayoutManager(this));
        }

        mLoader = new Loader(this, view, true);

        ButterKnife.bind(this, view);
    }


    @Override
    public void onRefresh() {
        onCancelRequests();
        // A new request, since the cancelled one stays pending until its failure arrives.
        mAssetCollectionRequest = null;
        requestAssetCollection();
    }

    @Override
    public void onCancelRequests() {
        ServiceRequestEvent.cancelAllRequests();
        mLoader.dismiss();
    }

    /**
     * The request is built once, with this activity's tag and a fixed type filter, and reused
     * after that. If it is pending, the method returns before the loader is shown, so a second
     * start does not send a duplicate.
     */
    private void requestAssetCollection() {

        if (mAssetCollectionRequest == null) {
            mAssetCollectionRequest = new Asset.Request();

            mAssetCollectionRequest.setTag(TAG);

            QueryMap queryMap = new QueryMap.Builder()
                .addFilter("type", "8")
                .build();

            mAssetCollectionRequest.setQueryMap(queryMap);

        } else if (mAssetCollectionRequest.isPending()) {
            return;
        }

        mAssetCollectionRequest.call();

        // The loader shown here is hidden again by onAssetEvent when any asset event arrives, or
        // by onCancelRequests.
        mLoader.toggleServiceLoader(true);

    }

    /**
     * An empty id is ignored. The first id builds the request with a state filter and
     * UsageActivity's tag. Later ids are set on the same request once it is no longer pending, and
     * an id that arrives while it is pending is dropped.
     */
    private void requestAsset(String id) {
        if (!TextUtils.isEmpty(id)) {

            //service request is not set yet
            if (mAssetRequest == null) {
                mAssetRequest = new Asset.Request(id);
                mAssetRequest.setTag(UsageActivity.TAG);

                QueryMap queryMap = new QueryMap.Builder()
                    .addFilter("state", "[-1,3,4,7]")
                    .build();

                mAssetRequest.setQueryMap(queryMap);

            } else if (!mAssetRequest.isPending()) {
                mAssetRequest.setId(id);
            } else {
                return;
            }

            mAssetRequest.call();

            mLoader.toggleServiceLoader(true);

        }
    }

    /**
     * Asks for a dock number for the given asset. Because the dialog is not cancelable, back
     * presses and outside taps do not close it; only its buttons do.
     */
    @SuppressLint("InflateParams")
    public void showInputDialog(final Asset asset) {
        LayoutInflater li = LayoutInflater.from(this);
        // The view is inflated without a parent because the dialog attaches it. The lint warning
        // about that is suppressed on the method.
        View promptsView = li.inflate(R.layout.input_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        SmartTextView dockNumber = (SmartTextView) promptsView.findViewById(R.id.dock_input);
        dockNumber.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        final EditText editText = (EditText) promptsView
            .findViewById(R.id.dock_edittext);

        // set dialog message
        alertDialogBuilder
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String dockId;
                    // Empty input does nothing. Numbers 0 to 9 are zero-padded: asset "12" with
                    // input "7" gives "12-07", and input "15" gives "12-15". The field takes
                    // digits only, and a number of any length is matched as text.
                    if (!editText.getText().toString().equals("")) {
                        if (editText.getText().toString().matches("0*[0-9]")) {
                            dockId = asset.getId() + "-" + "0" + editText.getText().toString();
                        } else {
                            dockId = asset.getId() + "-" + editText.getText().toString();
                        }

                        onCancelRequests();
                        requestAsset(dockId);
                    }
                }
            })
            .setNegativeButton(getString(R.string.cancel_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    @Override
    public void onAssetEvent(Object event) {

        // The loader is hidden for every event, including ones that match neither branch below.
        mLoader.toggleServiceLoader(false);

        // A JSON API document is taken as the dock collection; it replaces the adapter's list
        // before the list is redrawn.
        if (event instanceof JSONAPIDocument) {
            ArrayList docks = Utils.getCollection(Asset.class, (ArrayList) ((JSONAPIDocument) event).get());
            mUsageDockSelectionAdapter.setAssets(docks);
            mUsageDockSelectionAdapter.notifyDataSetChanged();

        } else if (event instanceof BikeParkDock) {

            // A single dock ends the screen: it goes back to the caller under EXTRA_ASSET with
            // RESULT_OK.
            Intent returnIntent = new Intent();
            returnIntent.putExtra(EXTRA_ASSET, (BikeParkDock) event);

            setResult(RESULT_OK, returnIntent);

            finish();

        }
    }

}
