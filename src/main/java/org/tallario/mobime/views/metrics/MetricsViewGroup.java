package org.tallario.mobime.views.metrics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.models.metrics.Metric;
import org.tallario.mobime.views.widgets.SmartTextView;

/**
 * Custom view to display metrics to the user.
 *
 */
public class MetricsViewGroup extends LinearLayout {

    /**
     * Kept for building MetricView children in show.
     */
    private Context mContext;


    public MetricsViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Remove all the metrics views and add the new ones.
     *
     * @param metrics The new set of metrics.
     */
    public void show(List<Metric> metrics) {
        // Old views are removed first, so repeated calls replace the views instead of appending;
        // an empty list leaves the group empty, and a null list is not allowed.
        this.removeAllViews();
        for (Metric metric : metrics) {
            this.addView(new MetricView(mContext, metric));
        }
    }

    /**
     * Inner class to display a single metric.
     */
    public class MetricView extends LinearLayout {

        @BindView(R.id.imageview_metric_icon) ImageView mIconPlaceHolder;
        @BindView(R.id.textview_metric_value) SmartTextView mValuePlaceHolder;
        @BindView(R.id.textview_metric_label) SmartTextView mTitlePlaceHolder;

        public MetricView(Context context, Metric metric) {
            super(context);
            // Order matters: inflating and binding must come first, because setLayout and
            // setMetric use the bound fields.
            setLayoutParameters(context);
            setLayout();
            setMetric(metric);
        }

        /**
         * Set the parameters of the layout for the view.
         *
         * @param context Context where to instantiate the layout.
         */
        private void setLayoutParameters(Context context) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Attaching to this view makes the inflated views its children, which the bind below
            // relies on.
            li.inflate(R.layout.metrics_metric_view, this, true);
            // Width 0 with weight 1 gives each metric an equal share of a horizontal parent; three
            // metrics take a third each.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            this.setOrientation(VERTICAL);
            this.setGravity(Gravity.CENTER);
            this.setLayoutParams(params);
            ButterKnife.bind(this, this);
        }

        /**
         * Set the layout properties.
         */
        private void setLayout() {
            mTitlePlaceHolder.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
            mTitlePlaceHolder.setColor(R.color.color_8);
            mValuePlaceHolder.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
            mValuePlaceHolder.setColor(R.color.color_2);
        }

        /**
         * Sets the metric in the view.
         * @param metric Metric to be assigned to the view.
         */
        private void setMetric(Metric metric) {
            // A null metric leaves the placeholders as the layout defines them.
            if (metric != null) {
                metric.setIconView(mIconPlaceHolder);
                metric.setTitleView(mTitlePlaceHolder);
                metric.setValueView(mValuePlaceHolder);
            }
        }
    }
}
