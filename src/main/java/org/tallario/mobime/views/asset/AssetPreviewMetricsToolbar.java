/*
 * Shows a row of metric tiles. show discards the current tiles and adds one MetricView per metric.
 * Each tile inflates its layout, binds its two text views, styles them and fills them from its
 * metric. Tiles are inner instances, so they get their inflater from the toolbar's stored context.
 */
package org.tallario.mobime.views.asset;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.models.metrics.Metric;
import org.tallario.mobime.views.widgets.SmartTextView;

public class AssetPreviewMetricsToolbar extends LinearLayout {

    private Context mContext;


    public AssetPreviewMetricsToolbar(Context context, AttributeSet atts) {
        super(context, atts);
        mContext= context;
    }


    /**
     * Removing all views first makes each call a full replacement, and an empty list leaves the
     * toolbar empty.
     */
    public void show(List<Metric> ms) {
        removeAllViews();

        for (Metric m : ms) {
            MetricView view= new MetricView(mContext, m);
            addView(view);
        }
    }

    /**
     * @category inner classes
     */

    public class MetricView extends LinearLayout {

        @BindView(R.id.textview_metric_value)
        SmartTextView mValue;

        @BindView(R.id.textview_metric_label)
        SmartTextView mTitle;


        /**
         * The three steps must run in this order: inflating and binding set mValue and mTitle,
         * which styling and filling then use.
         */
        public MetricView(Context context, Metric metric) {
            super(context);

            setLayoutParameters(context);
            setLayout();
            setValues(metric);
        }

        /**
         * @category Layout
         */

        private void setLayoutParameters(Context context) {
            LayoutInflater li= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(R.layout.asset_preview_metric, this, true);

            // Zero width with weight 1 makes tiles share the width equally when the toolbar lays
            // them out horizontally, so three tiles each get a third.
            LayoutParams params= new LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1);

            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);
            setLayoutParams(params);

            // Binding must come after the inflate above, since the views it looks up only exist
            // once the layout is attached to this tile.
            ButterKnife.bind(this, this);
        }

        private void setLayout() {
            mTitle.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
            mTitle.setColor(R.color.color_8);

            mValue.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
            mValue.setColor(R.color.color_2);
        }

        private void setValues(Metric metric) {
            // A null metric leaves both text views as inflated, with only the styling applied.
            if (metric == null) {
                return;
            }

            mTitle.setText(metric.getTitleResource());

            String value= metric.getValue();

            // The unit is appended with no space: value "12" and unit "km" show "12km". A null or
            // empty value shows "-" and no unit.
            if ( ! TextUtils.isEmpty(value)) {
                value+= metric.getUnit();
                mValue.setText(value);

            } else {
                mValue.setText("-");
            }
        }

    }
}
