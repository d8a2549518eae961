package org.tallario.mobime.views;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.jasminb.jsonapi.JSONAPIDocument;
import com.github.jasminb.jsonapi.Links;

import java.util.ArrayList;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.interfaces.RefreshableActivity;
import org.tallario.mobime.models.usages.Usage;
import org.tallario.mobime.views.drawer.Drawer;
import org.tallario.mobime.views.loader.Loader;
import org.tallario.mobime.views.usage.UsagesListAdapter;
import org.tallario.mobime.views.widgets.GenericListFragment;
import org.tallario.mobime.views.widgets.GestureDetectorListener;
import org.tallario.mobime.webservices.QueryMap;
import org.droidparts.bus.EventBus;

public class MyMovesActivity extends AppBarActivity implements ServiceRequestEvent.RequestListener,
        RefreshableActivity, Usage.UsageEvent, GenericListFragment.OnEndListReachedListener,
        GestureDetectorListener.OnSingleTapUpGestureListener {

    private static final String TAG = MyMovesActivity.class.getSimpleName();

    // page number for usages list api call
    private int mRequestPageNumber = 1;

    // network loader
    private Loader mLoader;

    // generic fragment managing the list
    private GenericListFragment mFragment;

    // usages list request to retrieve user usages
    private Usage.Request mUsagesCollectionRequest;

    // usages list request links for requesting the next pages
    private Links mRequestUsagesLinks;

    // usages list adapter
    private UsagesListAdapter mUsagesListAdapter;

    // gesture detector for single tap handling
    private GestureDetectorCompat mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layout set
        setContentLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setAppBarDrawerItem(Drawer.DrawerItem.MY_MOVES);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregisterReceiver(this) call in onPause.
        EventBus.registerReceiver(this, Usage.Request.EVENT_NAME);

        // default request to get all active usages
        onRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.unregisterReceiver(this);
    }

    /**
     * Cancels before resetting the page state so the next request starts again from page 1 with no
     * links; onResume calls this, so every return to the screen reloads the list.
     */
    @Override
    public void onRefresh() {
        // stop pending requests
        onCancelRequests();

        // clear data
        mRequestPageNumber = 1;
        // Null links let requestUsages pass its guard for the first page.
        mRequestUsagesLinks = null;

        // clear previous data
        mFragment.clearData();

        // request first page
        requestUsages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Clears the search box, then still passes the item to the superclass handler.
            case R.id.refresh:
                mFragment.clearSearchBox();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setContentLayout(){
        // content container layout params
        ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) mContentContainer.getLayoutParams();

        // define top margin
        contentParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.app_bar_height), 0, 0);
        mContentContainer.setLayoutParams(contentParams);

        // load usages list view
        View usagesListView = mInflater.inflate(R.layout.usages_list, mContentContainer);

        // touch listener
        GestureDetectorListener gestureDetectorListener = new GestureDetectorListener();
        gestureDetectorListener.setOnSingleTapUpGestureListener(this);
        mGestureDetector = new GestureDetectorCompat(this, gestureDetectorListener);

        // instantiate list adapter
        mUsagesListAdapter = new UsagesListAdapter(this, new ArrayList<>());

        // create a generic fragment to manage the list
        mFragment = GenericListFragment.newInstance(false, false, true, mUsagesListAdapter);
        // attach it to the listview_usages_list
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.listview_usages_list, mFragment, TAG);
        fragmentTransaction.commit();

        // Must exist before onResume, since onRefresh and onCancelRequests use it.
        mLoader = new Loader(this, usagesListView, false);
    }

    @Override
    public void onCancelRequests() {
        // cancel pending network requests
        ServiceRequestEvent.cancelAllRequests();

        mLoader.dismiss();
    }

    private void requestUsages() {
        // A new page is requested only while no links are stored (first load, or after onRefresh
        // cleared them) or while mRequestUsagesLinks.getNext() is non-null; otherwise end-of-list events
        // issue no further calls.
        if (mRequestUsagesLinks == null || mRequestUsagesLinks.getNext() != null) {
            // The request object is built once and reused for every page; while it is still
            // pending the method returns, so repeated end-of-list events cannot send the same page
            // twice.
            if (mUsagesCollectionRequest == null) {
                mUsagesCollectionRequest = new Usage.Request<>();
                mUsagesCollectionRequest.setTag(TAG);
                mUsagesCollectionRequest.setErrorMessage(R.string.request_active_usages_error);
                mUsagesCollectionRequest.setParseErrorMessage(R.string.request_usages_parse_error);
            } else if (mUsagesCollectionRequest.isPending()) return;

            QueryMap usagesQueryMap = new QueryMap.Builder()
                    .addInclude("user")
                    .addInclude("asset")
                    .addInclude("parentAsset")
                    .addInclude("transaction")
                    .addInclude("token")
                    .addInclude("address")
                    .addPageNumber(mRequestPageNumber)
                    .addPageSize(20)
                    .addSort("-startDate")
                    .build();

            mUsagesCollectionRequest.setQueryMap(usagesQueryMap);
            mUsagesCollectionRequest.call();

            mLoader.toggleServiceLoader(true);
        }
    }

    /**
     * Builds a new list holding only usages with a null check-in date; the input list is not
     * modified and empty input gives an empty list.
     */
    private ArrayList<Usage> filterCheckedInBookings(ArrayList<Usage> usages) {
        ArrayList<Usage> availableUsages = new ArrayList<>();

        for (Usage usage : usages) {
            if (usage.getCheckinDate() == null)
                availableUsages.add(usage);
        }

        return availableUsages;
    }

    @Override
    public void onUsageEvent(Object response) {
        // Hidden for every response, including ones that are not JSONAPIDocument and are otherwise ignored.
        mLoader.toggleServiceLoader(false);

        if (response instanceof JSONAPIDocument) {
            JSONAPIDocument usagesCollectionResponse = (JSONAPIDocument) response;

            ArrayList<Usage> usages = Utils.getCollection(Usage.class, (ArrayList<Usage>)usagesCollectionResponse.get());
            // An empty page leaves the links and page number untouched, so the next end-of-list
            // event asks for the same page again.
            if (usages.size() > 0) {
                // keep only usages that are not checked in yet
                ArrayList<Usage> availableUsages = filterCheckedInBookings(usages);

                mFragment.appendData(availableUsages);

                // update links for the next pages
                mRequestUsagesLinks = usagesCollectionResponse.getLinks();

                // increment the page number
                mRequestPageNumber = mRequestPageNumber + 1;
            }
        }
    }

    @Override
    public void onEndListReached() {
        // perform request
        requestUsages();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the gesture detector first; its return value is ignored, so normal
        // dispatch to the views still happens.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // With no fragment the tap is reported as consumed.
        if (mFragment != null)
            return mFragment.onSingleTapUp(motionEvent);
        else
            return true;
    }

}
