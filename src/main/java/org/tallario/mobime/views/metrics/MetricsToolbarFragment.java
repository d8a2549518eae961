package org.tallario.mobime.views.metrics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.models.metrics.Metric;

/**
 * Toolbar fragment with the metrics to be shown.
 *
 */
public class MetricsToolbarFragment extends Fragment {

    private static final String TAG = MetricsToolbarFragment.class.getSimpleName();

    /**
     * Insertion order of this map is the page order of the pager.
     */
    private LinkedHashMap<Metric.Group, List<Metric>> mMetricsGroups = new LinkedHashMap<>();
    private MetricsPagerAdapter mMetricsPagerAdapter;
    /**
     * Only positive values are applied, because page 0 is already where a new pager starts.
     */
    private int mStartItem = 0;

    @BindView(R.id.viewpager_metrics) ViewPager mMetricsViewPager;
    @BindView(R.id.metrics_arrow_right) ImageView mMetricsRightArrow;
    @BindView(R.id.metrics_arrow_left) ImageView mMetricsLeftArrow;

    public MetricsToolbarFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to instantiate a new metrics toolbar fragment.
     *
     * @return A new instance of fragment MetricsToolbarFragment.
     */
    public static MetricsToolbarFragment newInstance(LinkedHashMap<Metric.Group, List<Metric>> metricsGroups) {
        MetricsToolbarFragment fragment = new MetricsToolbarFragment();
        fragment.mMetricsGroups = metricsGroups;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.metrics_toolbar, container, false);
        ButterKnife.bind(this, view);
        // Uses the child fragment manager so the metric pages belong to this fragment and not to
        // its activity.
        mMetricsPagerAdapter = new MetricsPagerAdapter(this.getChildFragmentManager(), mMetricsGroups);
        mMetricsViewPager.setAdapter(mMetricsPagerAdapter);
        setMetricsViewPagerListeners();
        // An index outside the pages is ignored; with three groups only 1 and 2 are applied.
        if(mStartItem > 0 && mStartItem <= mMetricsGroups.size() - 1) {
            mMetricsViewPager.setCurrentItem(mStartItem, false);
        }
        // Runs after the start item is set so the arrows match the page that is shown first.
        toggleMetricsArrows();
        return view;
    }

    /**
     * Set the metric view pager listeners.
     */
    private void setMetricsViewPagerListeners() {
        mMetricsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "ViewPager scrolled position: " + position);
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes change the page as well, so the arrows are refreshed on every selection,
                // not only on arrow clicks.
                toggleMetricsArrows();
                Log.d(TAG, "ViewPager page selected: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "ViewPager state changed: " + state);
            }
        });
    }

    /**
     * Toggle the metrics arrows depending on the position of the pager.
     */
    private void toggleMetricsArrows() {
        // With a single page, both arrows are hidden.
        if(mMetricsPagerAdapter.getCount() == 1) {
            mMetricsRightArrow.setVisibility(View.GONE);
            mMetricsLeftArrow.setVisibility(View.GONE);
        } else if(mMetricsViewPager.getCurrentItem() == 0) {
            mMetricsRightArrow.setVisibility(View.VISIBLE);
            mMetricsLeftArrow.setVisibility(View.GONE);
        } else if(mMetricsViewPager.getCurrentItem() == mMetricsPagerAdapter.getCount() - 1) {
            mMetricsRightArrow.setVisibility(View.GONE);
            mMetricsLeftArrow.setVisibility(View.VISIBLE);
        } else {
            mMetricsRightArrow.setVisibility(View.VISIBLE);
            mMetricsLeftArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * OnClick listener for left arrow in metric toolbar view.
     * @param view The View clicked.
     */
    @OnClick(R.id.metrics_arrow_left) public void onMetricsLeftArrowClick(View view) {
        int currentPage = mMetricsViewPager.getCurrentItem();
        // Does nothing on the first page.
        if(currentPage > 0) {
            mMetricsViewPager.setCurrentItem(currentPage - 1);
            toggleMetricsArrows();
        }
    }

    /**
     * OnClick listener for right arrow in metric toolbar view.
     * @param view The View clicked.
     */
    @OnClick(R.id.metrics_arrow_right) public void onMetricsRightArrowClick(View view) {
        int nPages = mMetricsPagerAdapter.getCount();
        int currentPage = mMetricsViewPager.getCurrentItem();
        // Does nothing on the last page; with three pages, that is page 2.
        if(currentPage < nPages-1) {
            mMetricsViewPager.setCurrentItem(currentPage + 1);
            toggleMetricsArrows();
        }
    }

    /**
     * Update the metrics with a new set of metrics.
     *
     * @param newMetricGroups New metrics to put in the metrics screen.
     */
    public void updateMetrics(LinkedHashMap<Metric.Group, List<Metric>> newMetricGroups) {
        // Each group is matched against every page, so the cost is groups times pages; a group
        // with no page is ignored.
        for (Metric.Group metricGroup : newMetricGroups.keySet()) {
            for(int index = 0; index < mMetricsPagerAdapter.getCount(); index++) {
                MetricsFragment metricFragment = (MetricsFragment) mMetricsPagerAdapter.getFragment(index);
                // Pages restored by the fragment manager were not made by getItem, so they are not
                // in the adapter's list.
                if (metricFragment == null) {
                    String fragmentTag = mMetricsPagerAdapter.getFragmentTag(mMetricsViewPager, index);
                    // Looks the page up by the tag FragmentPagerAdapter gives its pages.
                    metricFragment = (MetricsFragment) getChildFragmentManager().findFragmentByTag(fragmentTag);
                }
                // Pages are matched by group equality, not by position.
                if (metricFragment != null && metricFragment.getMetricGroup().equals(metricGroup)) {
                    metricFragment.updateMetrics(newMetricGroups.get(metricGroup));
                }
            }
        }
    }

    /**
     * Simple setter to know what the first item to show will be.
     *
     * @param item Position to start in the ViewPager.
     */
    public void setStartItem(int item) { mStartItem = item; }

    /**
     * Getter to retrieve the current active item of ViewPager.
     *
     * @return The item number currently selected.
     */
    public int getCurrentItem() { return mMetricsViewPager.getCurrentItem(); }

    /**
     * Adapter to instantiate the Metric Fragment with the requested view.
     */
    public class MetricsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Indexed by page; a page that getItem did not create stays null.
         */
        private ArrayList<Fragment> fragments = new ArrayList<>();
        private LinkedHashMap<Metric.Group, List<Metric>> metricsGroups = new LinkedHashMap<>();

        MetricsPagerAdapter(FragmentManager fm, LinkedHashMap<Metric.Group, List<Metric>> newMetricsGroups) {
            super(fm);
            metricsGroups = newMetricsGroups;
        }

        @Override
        public Fragment getItem(int position) {
            // Position follows the map's insertion order: the second group added is page 1.
            Metric.Group metricGroup = (Metric.Group) metricsGroups.keySet().toArray()[position];
            MetricsFragment fragment = MetricsFragment.newInstance(metricGroup, metricsGroups.get(metricGroup));
            while (fragments.size() <= position) {
                fragments.add(null);
            }
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mMetricsGroups.size();
        }

        public Fragment getFragment(int index) {
            // Pages not created yet have no fragment here
            if (index < 0 || index >= fragments.size()) {
                return null;
            }
            return fragments.get(index);
        }

        public String getFragmentTag(ViewPager viewPager, int index) {
            // Same form as the FragmentPagerAdapter tag, using the pager id and the page index,
            // e.g. "android:switcher:5:2".
            return "android:switcher:"+ viewPager.getId() +":"+index;
        }
    }
}
