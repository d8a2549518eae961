/*
 * Shows usages in a RecyclerView list and lets the user narrow them by asset name. The full list
 * is mItems and the rows shown are mFilteredItems, both held by GenericListAdapter. Item count,
 * binding and clicks all read mFilteredItems, so they follow whatever the last filter pass
 * published. UsagesFilter computes the matches in performFiltering and copies them into
 * mFilteredItems in publishResults before redrawing. Tapping a row cancels pending requests when
 * the context listens for them, then opens UsageActivity for that usage.
 */
package org.tallario.mobime.views.usage;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.models.common.BusinessService;
import org.tallario.mobime.models.usages.Usage;
import org.tallario.mobime.views.widgets.GenericListAdapter;
import org.tallario.mobime.views.widgets.InterfaceIcon;
import org.tallario.mobime.views.widgets.SmartTextView;

public class UsagesListAdapter extends GenericListAdapter<Usage, UsagesListAdapter.ViewHolder> implements Filterable {

    /**
     * Created lazily by getFilter and reused after that, so every call returns the same filter.
     */
    private UsagesFilter mFilter;

    public UsagesListAdapter(Context context, List<Usage> data) {
        super(context, data);
    }

    @Override
    public int getItemCount() {
        return mFilteredItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.usages_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        // pos indexes the filtered rows, not mItems.
        final Usage usage = mFilteredItems.get(pos);

        //set fonts
        holder.transaction.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        holder.transaction_detail.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        holder.date.setTypeface("fonts/Roboto/Roboto-Light.ttf");
        holder.image_description.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        //set OnClickListener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick(pos);
            }
        });

        String text;

        BusinessService service = usage.getService();
        // A missing service, blank detail, missing start date or missing status each shows as "-",
        // so a recycled row does not keep its old text.
        if(service != null)
            text = service.getTitle(mContext).toLowerCase();
        else
            text = "-";
        holder.transaction.setText(text);

        text = usage.getUsageDetail();
        if (TextUtils.isEmpty(text)) text = "-";
        else text = text.toLowerCase();
        holder.transaction_detail.setText(text);

        Date date = usage.getStartDate();
        String strDate;
        if (date != null) {
            strDate = Utils.getDateStr(date) + " " + Utils.getTimeStr(date);
        } else {
            strDate = "-";
        }
        holder.date.setText(strDate);

        holder.image.setImageDrawable(usage.getIcon(mContext, InterfaceIcon.Component.USAGES_LIST));

        Usage.Status status = usage.getStatus();
        if (status != null) {
            // Status text is shown in upper case and colored from the status's color resource.
            holder.image_description.setText(status.getTitleResource(mContext).toUpperCase());
            holder.image_description.setTextColor(Utils.getColor(mContext, status.getColor()));
        } else {
            holder.image_description.setText("-");
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row index, so after a filter pass the same id can belong to a different
        // usage.
        return position;
    }

    public void performClick(int pos) {
        final Usage usage = mFilteredItems.get(pos);
        // Pending requests are cancelled before leaving when the hosting context implements
        // RequestListener.
        if(mContext instanceof ServiceRequestEvent.RequestListener){
            ((ServiceRequestEvent.RequestListener)mContext).onCancelRequests();
        }
        Intent intent = new Intent(mContext, UsageActivity.class);
        // UsageActivity receives the usage id under EXTRA_USAGE_ID, the same key the map tooltips use.
        intent.putExtra(UsageActivity.EXTRA_USAGE_ID, usage.getId());
        mContext.startActivity(intent);
    }

    public Filter getFilter() {
        if (mFilter == null) mFilter = new UsagesFilter();
        return mFilter;
    }

    // Provide a reference to the views for each data item
    static class ViewHolder extends RecyclerView.ViewHolder {
        SmartTextView transaction;
        SmartTextView transaction_detail;
        SmartTextView date;
        ImageView image;
        SmartTextView image_description;

        ViewHolder(View view) {
            super(view);
            transaction = (SmartTextView) view.findViewById(R.id.tv_field1);
            transaction_detail = (SmartTextView) view.findViewById(R.id.tv_field2);
            date = (SmartTextView) view.findViewById(R.id.tv_field3);
            image = (ImageView) view.findViewById(R.id.icon);
            image_description = (SmartTextView) view.findViewById(R.id.image_text);
        }
    }

    private class UsagesFilter extends Filter {

        /**
         * Filter runs performFiltering off the UI thread and publishResults on it, so only
         * publishResults touches mFilteredItems and notifies the list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            List<Usage> filteredUsages;

            // When isEmpty(constraint) holds, the result is mItems itself, not a copy.
            if (StringUtils.isEmpty(constraint)) {
                filteredUsages = mItems;
            } else {
                filteredUsages = getUsagesByAssetName(constraint);
            }
            // count fills the FilterResults contract; publishResults reads only values.
            results.count = filteredUsages.size();
            results.values = filteredUsages;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<Usage> usages = (List<Usage>) results.values;
            mFilteredItems.clear();
            // A null values list leaves the list empty rather than failing.
            if (usages != null) mFilteredItems.addAll(usages);
            notifyDataSetChanged();
        }
    }

    /**
     * Case-insensitive substring match on the asset name: a constraint of "van" keeps assets named
     * "Van 12" and "Caravan". Matches keep the order of mItems, and a null name never matches
     * under StringUtils.containsIgnoreCase.
     */
    private List<Usage> getUsagesByAssetName(CharSequence str) {
        List<Usage> usages = new ArrayList<Usage>();
        for(Usage usage : mItems){
            if (StringUtils.containsIgnoreCase(usage.getAsset().getName(), str))
                usages.add(usage);
        }
        return usages;
    }
}
