/*
 * Shows rows in a RecyclerView, with an optional search box, an optional QR-code scan button and
 * optional paging when the user scrolls to the end. newInstance stores the three switches and an
 * empty-list message in the arguments Bundle and hands over the adapter. onAttach takes the host
 * as the end-of-list callback, and onCreateView binds the views and wires them up. Rows arrive
 * through setData or appendData, which refill the adapter, reapply the current search text as a
 * filter and update the empty view. Typing in the search box filters the adapter and turns paging
 * off until the box is empty again.
 */
package org.tallario.mobime.views.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.events.ToggleKeyboardEvent;

public class GenericListFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the request code of the latest scan launch. It is public and static, so it can be read
     * without a fragment instance.
     */
    public static int REQUEST_CODE;
    private static final String HAS_SEARCH_COMPONENT = "HAS_SEARCH_COMPONENT";
    private static final String HAS_QR_CODE = "HAS_QR_CODE";
    private static final String HAS_INFINITE_LOADING = "HAS_INFINITE_LOADING";
    private static final String EMPTY_LIST_MESSAGE = "EMPTY_LIST_MESSAGE";
    public static final String TAG = "GenericListFragment";

    @BindView(R.id.emptyview)
    public LinearLayout mEmptyView;
    @BindView(R.id.container_search)
    public LinearLayout mContainerSearch;
    @BindView(R.id.search_edit_text)
    public SmartEditText mSmartEditText;
    @BindView(R.id.search_button_icon_container)
    public RelativeLayout mSearchButtonIconContainer;
    @BindView(R.id.search_button_icon)
    public ImageView mSearchButtonIcon;
    @BindView(R.id.container_qr_code)
    public RelativeLayout mContainerQRCode;
    @BindView(R.id.result_recycler_view)
    public RecyclerView mResultRecyclerView;

    private GenericListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private List mData;

    /**
     * Set in onAttach from the host context, and called by the scroll listener when the last row
     * comes into view.
     */
    OnEndListReachedListener mCallback;

    public static GenericListFragment newInstance(boolean hasSearchComponent, boolean hasQRCode, boolean hasInfiniteLoading, GenericListAdapter adapter) {
        // Delegates with an empty message, so setEmptyViewVisible never shows the empty view for
        // fragments built this way.
        return GenericListFragment.newInstance(hasSearchComponent, hasQRCode, hasInfiniteLoading, "", adapter);
    }

    public static GenericListFragment newInstance(boolean hasSearchComponent, boolean hasQRCode, boolean hasInfiniteLoading, String emptyListMessage, GenericListAdapter adapter) {
        GenericListFragment myFragment = new GenericListFragment();

        Bundle args = new Bundle();
        args.putBoolean(GenericListFragment.HAS_SEARCH_COMPONENT, hasSearchComponent);
        args.putBoolean(GenericListFragment.HAS_QR_CODE, hasQRCode);
        args.putBoolean(GenericListFragment.HAS_INFINITE_LOADING, hasInfiniteLoading);
        args.putString(GenericListFragment.EMPTY_LIST_MESSAGE, emptyListMessage);
        myFragment.setArguments(args);
        // The adapter is kept only in this field, not in the Bundle, so a fragment the system
        // recreates from its arguments comes back with a null adapter.
        myFragment.mAdapter = adapter;
        return myFragment;
    }

    public boolean hasSearchComponent() {
        // These getters read the arguments Bundle on every call, so setArguments must already have
        // run, as newInstance does; a missing key yields false.
        return getArguments().getBoolean(HAS_SEARCH_COMPONENT);
    }

    public boolean hasQRCode() {
        return getArguments().getBoolean(HAS_QR_CODE);
    }

    public boolean hasInfiniteLoading() { return getArguments().getBoolean(HAS_INFINITE_LOADING); }

    public String getEmptyListMessage() { return getArguments().getString(EMPTY_LIST_MESSAGE); }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must implement OnEndListReachedListener; any other context makes attachment
            // fail with a ClassCastException.
            mCallback = (OnEndListReachedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_generic_list, container, false);
        // Binding must come before setSearchContainerLayout, which uses the bound fields.
        ButterKnife.bind(this, rootView);
        setSearchContainerLayout();
        return rootView;
    }

    private void setSearchContainerLayout() {
        mSmartEditText.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        // The QR button is hidden on its own only when search is shown without it; with search
        // off, the whole search container is hidden instead.
        if (!this.hasSearchComponent()) mContainerSearch.setVisibility(View.GONE);
        else if (!this.hasQRCode()) mContainerQRCode.setVisibility(View.GONE);

        // Paging listener added at creation; onSearchTextChanged later removes it and adds it
        // back.
        if (this.hasInfiniteLoading())
            mResultRecyclerView.addOnScrollListener(getScrollListener());

        mContainerQRCode.setOnClickListener(this);
        mSearchButtonIconContainer.setOnClickListener(this);

        // Kept in a field because the scroll listener and clearSearchBox read positions from it.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mResultRecyclerView.setLayoutManager(mLayoutManager);
        mResultRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mResultRecyclerView.setAdapter(mAdapter);
        mSmartEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter gets the trimmed text, but the length check below uses the raw text.
                // Three spaces filter with an empty string yet still count as 3, so paging stays
                // off and the clear icon shows.
                if (mAdapter != null)
                    mAdapter.getFilter().filter(s.toString().trim());

                onSearchTextChanged(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The empty view shows only when the list last passed in (after appendData, all the rows) is
     * empty and a non-empty message was set. This does not depend on the filtered rows.
     */
    private void setEmptyViewVisible() {
        if (mData.isEmpty() && !getEmptyListMessage().equals("")) {
            mEmptyView.setVisibility(View.VISIBLE);
            mResultRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mResultRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void setData(List data) {
        mData = data;
        // Clearing before adding replaces the rows. The filter then runs again with the current
        // search text, so the new rows match what the box shows.
        mAdapter.clear();
        mAdapter.addAll(data);
        mAdapter.getFilter().filter(mSmartEditText.getText().toString().trim());
        setEmptyViewVisible();
    }

    public void clearData() {
        // Only the adapter is emptied; mData and the empty view keep their last state until the
        // next setData or appendData.
        mAdapter.clear();
    }

    /**
     * Adds to the existing rows; mData then holds all of them.
     */
    public void appendData(List data) {
        mData = mAdapter.mItems;
        mAdapter.addAll(data);
        // The filter runs again so the appended rows also follow the current search text.
        mAdapter.getFilter().filter(mSmartEditText.getText().toString().trim());
        setEmptyViewVisible();
    }

    @Override
    public void onClick(View v) {
        // Both clickable containers send clicks here; any other id does nothing.
        switch (v.getId()) {
            case R.id.search_button_icon_container:
                clearSearchBox();
                break;
            case R.id.container_qr_code:
                readQRCode();
                break;
        }
    }

    public void updateSearchBox(CharSequence searchString) {
        mSmartEditText.setText(searchString);
    }

    private void readQRCode() {
        try {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            intent.putExtra("SCAN_FORMATS", "QR_CODE,DATAMATRIX");
            intent.putExtra("SAVE_HISTORY", false);
            // Math.random() is below 1, so the code ranges from 0 to 32766. The scan starts
            // through the activity, so its result goes to the activity's onActivityResult rather
            // than to this fragment's.
            REQUEST_CODE = (int) (Math.random() * Short.MAX_VALUE);
            getActivity().startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
            startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
        }
    }

    /**
     * An empty box restores end-of-list paging, if the list has it, with one listener. Any text
     * removes all scroll listeners, so paging stops while results are filtered.
     */
    private void onSearchTextChanged(int size) {
        if (size == 0) {
            // The search icon shows while the box is empty; otherwise the clear icon shows and its
            // container clears the box when clicked.
            mSearchButtonIcon.setImageResource(R.drawable.app_bar_search);
            mResultRecyclerView.clearOnScrollListeners();
            if (this.hasInfiniteLoading())
                mResultRecyclerView.addOnScrollListener(getScrollListener());
        } else {
            mSearchButtonIcon.setImageResource(R.drawable.app_bar_search_clear_selector);
            mResultRecyclerView.clearOnScrollListeners();
        }
    }

    public void clearSearchBox() {
        mSmartEditText.setText("");
        // setText("") fires onTextChanged with length 0, which turns paging back on; the list then
        // jumps to the top.
        mLayoutManager.scrollToPosition(0);
    }

    private RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls count. Example: 10 rows on screen, first visible row at
                // 40, 50 rows in total: 10 + 40 >= 50, so the host is asked for more. This can
                // fire on each further downward scroll event at the end.
                if (dy > 0) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        mCallback.onEndListReached();
                    }
                }
            }
        };
    }

    /**
     * Has the shape of GestureDetectorListener.OnSingleTapUpGestureListener. When a SmartEditText
     * has focus, a tap outside this fragment's search box clears that focus and calls
     * ToggleKeyboardEvent.toggle(false). The method always returns true.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        if (getActivity() != null) {
            View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus instanceof SmartEditText) {
                int x = (int) e.getRawX();
                int y = (int) e.getRawY();
                Rect csRect = new Rect();
                mSmartEditText.getGlobalVisibleRect(csRect);

                if (!csRect.contains(x, y)) {
                    currentFocus.clearFocus();
                    ToggleKeyboardEvent.toggle(false);
                }
            }
        }

        return true;
    }

    /**
     * Implemented by the hosting context, which must load more rows when it is called.
     */
    public interface OnEndListReachedListener {
        void onEndListReached();
    }
}
