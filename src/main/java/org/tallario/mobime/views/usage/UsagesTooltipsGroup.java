/*
 * Builds a horizontal row of small tappable tooltips, one per usage that has a service, inside a
 * container supplied by the caller. addUsageTooltips defers the work by posting to the container.
 * For each usage it inflates a usage_tooltip view, fills the icon and two text lines, and appends
 * the view at a left margin that grows with the container's child count. The view fields hold only
 * the tooltip being built, so createTooltip must run before the setters and addToContainer.
 * Tapping a tooltip cancels pending requests and opens UsageActivity with that usage's id.
 */
package org.tallario.mobime.views.usage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Date;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.models.common.BusinessService;
import org.tallario.mobime.models.usages.Usage;
import org.tallario.mobime.views.MoveActivity;
import org.tallario.mobime.views.widgets.InterfaceIcon;
import org.tallario.mobime.views.widgets.SmartTextView;

public class UsagesTooltipsGroup {

    private Context mContext;
    private ViewGroup mTooltipsContainer;
    private LayoutInflater mLayoutInflater;
    /**
     * These fields point at the tooltip being built, and each createTooltip call overwrites them.
     */
    private View mUsageTooltip;
    private LinearLayout linearlayout_wrap;
    private ImageView imageview_service_type;
    private SmartTextView textview_metric;
    private SmartTextView textview_cost;
    /**
     * Read in pixels, as getDimension returns it, and used by addToContainer to space the
     * tooltips.
     */
    private int tooltip_width; 

    public UsagesTooltipsGroup(Context c, ViewGroup tooltips_container){
        mContext = c;
        mTooltipsContainer = tooltips_container;
        mLayoutInflater = LayoutInflater.from(mContext);   
    }
	
    public void addUsageTooltips(final ArrayList<Usage> usage_list){
        // Posting queues the loop on the container's UI thread, so the list is read when the
        // message runs, not at the call.
        mTooltipsContainer.post(new Runnable() {
            @Override
            public void run() {
                int size = usage_list.size();
                for (int i = 0; i < size; i++) {
                    Usage usage = usage_list.get(i);
                    String date, time;
                    BusinessService service = usage.getService();
                    // Usages without a service get no tooltip, so tooltip positions count only the
                    // usages that pass this check.
                    if(service != null) {
                        Date start_date = usage.getStartDate();
                        if (start_date != null) {
                            // The first line gets the day and short month in lower case and the
                            // second gets the time. Both become "-" when there is no start date.
                            date = Utils.getDateStr("dd/MMM", start_date).toLowerCase();
                            time = Utils.getTimeStr(start_date);
                        } else {
                            date = "-";
                            time = "-";
                        }
                        addTooltip(usage.getId(), usage.getIcon(mContext, InterfaceIcon.Component.MAP_WIDGET), date, time);
                    }
                }
            }
        });
    }

    /**
     * The order matters: createTooltip replaces the shared view fields that the next four calls
     * fill and attach.
     */
    private void addTooltip(String id, Drawable serviceIcon, String metric, String cost){
        createTooltip(id);
        setServiceIcon(serviceIcon);
        setMetric(metric);
        setCost(cost);
        addToContainer();
    }

    private void setServiceIcon(Drawable icon){
        if(icon != null)
            imageview_service_type.setImageDrawable(icon);
    }

    /**
     * A null text hides the line with GONE instead of leaving it blank.
     */
    private void setMetric(String metric){
        if(metric != null)
            textview_metric.setText(metric);
        else
            textview_metric.setVisibility(View.GONE);
    }

    private void setCost(String cost){
        if(cost != null)
            textview_cost.setText(cost);
        else
            textview_cost.setVisibility(View.GONE);
    }

    private void createTooltip(final String id) {
        // Inflated with no parent, so the tooltip's root has no layout params until addToContainer
        // supplies them.
        mUsageTooltip = mLayoutInflater.inflate(R.layout.usage_tooltip, null);
        linearlayout_wrap = (LinearLayout) mUsageTooltip.findViewById(R.id.linearlayout_usage_tooltip_wrap);
        linearlayout_wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goToUsageActivity also calls onCancelRequests when the context implements
                // RequestListener.
                if(mContext instanceof MoveActivity){
                    ((MoveActivity)mContext).onCancelRequests();
                }
                // id is captured per tooltip, so each click opens its own usage even after the
                // shared fields have moved on.
                goToUsageActivity(mContext, id);
            }
        });
        imageview_service_type = (ImageView) mUsageTooltip.findViewById(R.id.imageview_usage_tooltip_service_type);
        
        textview_metric = (SmartTextView) mUsageTooltip.findViewById(R.id.textview_usage_tooltip_metric);
        textview_metric.setTypeface("fonts/Roboto/Roboto-Bold.ttf");

        textview_cost = (SmartTextView) mUsageTooltip.findViewById(R.id.textview_usage_tooltip_cost);
        textview_cost.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        tooltip_width = (int)mContext.getResources().getDimension(R.dimen.usage_tooltip_width);
    }

    private void addToContainer(){
        // The cast needs the wrap's parent in usage_tooltip to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearlayout_wrap.getLayoutParams();
        final int pos = mTooltipsContainer.getChildCount();
        // shift each new tooltip right by its index, with a small gap between tooltips
        params.setMargins(pos*10+(tooltip_width*pos),0,0,0);
        linearlayout_wrap.setLayoutParams(params);
        ViewGroup.LayoutParams vpar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inserting at index pos, the current child count, appends the tooltip at the end,
        // matching the count used for its margin.
        mTooltipsContainer.addView(mUsageTooltip, pos, vpar);
    }

    private void goToUsageActivity(Context c, String id){
        if(c instanceof ServiceRequestEvent.RequestListener){
            ((ServiceRequestEvent.RequestListener)c).onCancelRequests();
        }

        Intent i = new Intent(c, UsageActivity.class);
        i.putExtra(UsageActivity.EXTRA_USAGE_ID, id);
        c.startActivity(i);
    }
}
