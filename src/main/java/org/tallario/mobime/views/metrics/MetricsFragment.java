package org.tallario.mobime.views.metrics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.models.metrics.Metric;

/**
 * Metric fragment to show a group of metrics to the user.
 *
 */
public class MetricsFragment extends Fragment {

    /**
     * Bound in onCreateView; null until then and after the bindings are cleared.
     */
    @BindView(R.id.metrics_viewgroup)
    MetricsViewGroup mMetricsViewGroup;

    /**
     * Starts empty rather than null so that clearMetrics has something to loop over before any
     * metrics are set.
     */
    private List<Metric> mMetrics = new ArrayList<>();
    private Metric.Group mMetricGroup;

    public MetricsFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to instantiate a new metric fragment.
     *
     * @return A new instance of fragment MetricsFragment.
     */
    public static MetricsFragment newInstance(Metric.Group metricGroup, List<Metric> metrics) {
        MetricsFragment fragment = new MetricsFragment();
        fragment.mMetricGroup = metricGroup;
        fragment.mMetrics = metrics;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.metrics_fragment, container, false);
        // Binding must happen here so mMetricsViewGroup is set before onViewCreated calls
        // showMetrics.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Safe to draw here because onCreateView has already bound the view group.
        showMetrics();
    }

    public Metric.Group getMetricGroup() { return mMetricGroup; }

    /**
     * Updates the metrics inside the view.
     *
     * @param newMetrics The metrics to update.
     */
    public void updateMetrics(List<Metric> newMetrics) {
        // Keeps the given list itself and redraws right away, so this needs the view to be bound.
        mMetrics = newMetrics;
        showMetrics();
    }

    /**
     * Clear the metrics.
     */
    public void clearMetrics() {
        // Clears each metric in place; the views are not rebuilt until showMetrics runs again.
        for(Metric metric : mMetrics) {
            metric.clear();
        }
    }

    /**
     * Prints the metrics to the screen.
     */
    public void showMetrics() {
        // A null list leaves the current views untouched. The view group must already be bound, so
        // this works only after onCreateView.
        if(mMetrics != null) mMetricsViewGroup.show(mMetrics);
    }
}
