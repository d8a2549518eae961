/*
 * Lets the user search for a place and hands the choice back to the caller through the result
 * intent. Text typed in the app bar search box filters the prediction adapter, whose rows appear
 * in a RecyclerView. Tapping a row leads to onPlaceClick. Asset rows are answered at once through
 * onResult. Place rows first fetch details through the Places API and then answer in
 * mUpdatePlaceDetailsCallback. Both paths end in createIntentAndSendBack, which sets RESULT_OK and
 * finishes.
 */
package org.tallario.mobime.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.views.widgets.DividerItemDecoration;
import org.tallario.mobime.views.widgets.PlaceAutocompleteAdapter;

public class SearchLocationActivity extends AppBarActivity implements PlaceAutocompleteAdapter.PlaceAutoCompleteInterface {

    /**
     * Extra keys shared with the caller. PLACE holds a LatLng, PLACE_ID the id (null when the
     * result came from a Places lookup), PLACE_NAME the title and PLACE_TYPED the raw search text.
     * PLACE_TYPED is also read from the launching intent to prefill the box.
     */
    public static final String PLACE = "PLACE";
    public static final String PLACE_TYPED = "PLACE_TYPED";
    public static final String PLACE_ID = "PLACE_ID";
    public static final String PLACE_NAME = "PLACE_NAME";

    // main layout containing replacing the middle content
    private View mContentView;

    // list of search predictions
    RecyclerView mLocationsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load search location view
        mContentView = mInflater.inflate(R.layout.activity_search_location, mContentContainer);

        ButterKnife.bind(this, mContentView);

        onCreateLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the typed text, but onCreate prefills only from the launching intent's extras, not
        // from savedInstanceState.
        outState.putString(PLACE_TYPED, mAppBarSearch.getText().toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        toggleDrawerState(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Making the box focusable before requesting focus lets it take focus, so the focus
        // listener set in onSearchCreate calls onSearchExpand.
        mAppBarSearch.setFocusableInTouchMode(true);
        mAppBarSearch.setFocusable(true);
        mAppBarSearch.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreateAppBarLayout() {
        super.onCreateAppBarLayout();
        toggleAppBarShadow(false);
        toggleAppBarTitle(false);
        toggleAppBarSearch(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);

        MenuItem helpItem = menu.findItem(R.id.help);
        // Without a help screen the help item is hidden and the search container gets a 44dp right
        // margin, truncated to whole pixels: at a density of 2.0 that is 88px.
        if (!AppConfiguration.getInstance().hasHelpScreen()) {
            helpItem.setVisible(false);

            // update margin for the search item
            float margin = Utils.convertToPx(this, TypedValue.COMPLEX_UNIT_DIP, 44.0F);
            ViewGroup.MarginLayoutParams searchParams = (ViewGroup.MarginLayoutParams) mAppBarSearchContainer.getLayoutParams();
            searchParams.setMargins(0, 0, (int) margin, 0);
            mAppBarSearchContainer.setLayoutParams(searchParams);
        } else
            helpItem.setVisible(true);

        MenuItem refreshItem = menu.findItem(R.id.refresh);
        // Refresh has no role on this screen, so it is always hidden.
        refreshItem.setVisible(false);

        return true;
    }

    @Override
    protected void onSearchCreate() {
        super.onSearchCreate();

        // when the search edit text has focus
        mAppBarSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused)
                    onSearchExpand();
            }
        });

        mAppBarSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                // change the icon accordingly
                setSearchButtonIcon(text.length());

                // Filters on the trimmed text, so " Main St " and "Main St" give the same query.
                // The icon follows the untrimmed length.
                mAdapter.getFilter().filter(text.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mAppBarSearchButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear the searchbox text
                mAppBarSearch.setText("");
            }
        });
    }

    private void onCreateLayout() {
        mLocationsList = (RecyclerView) findViewById(R.id.search_location_list);
        mLocationsList.setHasFixedSize(true);

        // retrieve available assets on the current list
        ArrayList availableAssets = getIntent().getParcelableArrayListExtra(MoveActivity.AVAILABLE_ASSETS);

        // search predictions adapter
        mAdapter = new PlaceAutocompleteAdapter(this, R.layout.app_bar_search_prediction, availableAssets,
                mGoogleApiClient, null, null, mLocationsList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mLocationsList.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                mLocationsList.getContext(), linearLayoutManager.getOrientation());
        mLocationsList.addItemDecoration(dividerItemDecoration);
        mLocationsList.setAdapter(mAdapter);
        // Any touch on the list hides the keyboard and takes focus from the search box. Returning
        // false leaves scrolling and row clicks to the RecyclerView.
        mLocationsList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboard(SearchLocationActivity.this);
                mLocationsList.requestFocus();
                return false;
            }
        });

        // Prefills the box with the text the caller sent under PLACE_TYPED.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            String defaultPlaceName = bundle.getString(PLACE_TYPED);
            mAppBarSearch.setText(defaultPlaceName);
        }
    }

    /**
     * Asset rows already carry a position and an id, so the result is built without a network
     * lookup.
     */
    public void onResult(PlaceAutocompleteAdapter.SearchRowItem row) {
        createIntentAndSendBack(row.getLocation().getPosition(), row.getPlaceId().toString(),
                row.getTitle(), mAppBarSearch.getText().toString());
    }

    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // On failure the buffer is still released and the activity stays open with no result
            // set. On success only the first place is used, and placeId is sent as null.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                places.release();
                return;
            }

            createIntentAndSendBack(places.get(0).getLatLng(), null, places.get(0).getName(),
                    mAppBarSearch.getText().toString());
            places.release();
        }
    };

    /**
     * Also records the current search text, so the caller can reopen this screen with the same
     * query under PLACE_TYPED.
     */
    public void createIntentAndSendBack(LatLng place, String placeId, CharSequence placeName, String placeSearch) {
        Intent parentIntent = new Intent();
        parentIntent.putExtra(PLACE_ID, placeId);
        parentIntent.putExtra(PLACE, place);
        parentIntent.putExtra(PLACE_NAME, placeName);
        parentIntent.putExtra(PLACE_TYPED, placeSearch);
        setResult(RESULT_OK, parentIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any item other than help, including the up button, finishes without setResult, so the
        // caller receives RESULT_CANCELED.
        switch (id) {
            default:
                finish();
                return true;

            case R.id.help:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPlaceClick(PlaceAutocompleteAdapter.SearchRowItem row) {
        // Row types other than PLACE and ASSET are ignored, so the activity stays open.
        if (row.getType() == PlaceAutocompleteAdapter.ITEM_TYPE.PLACE) {
            Places.GeoDataApi.getPlaceById(mGoogleApiClient, row.getPlaceId().toString()).setResultCallback(mUpdatePlaceDetailsCallback);
        } else if (row.getType() == PlaceAutocompleteAdapter.ITEM_TYPE.ASSET) {
            onResult(row);
        }
    }

}
