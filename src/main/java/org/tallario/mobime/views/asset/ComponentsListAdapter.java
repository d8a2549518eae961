/*
 * Shows a list of components grouped under section headers and filters it by title text. The
 * constructor builds the starting list through the same helper the filter uses, passing an empty
 * query, so both paths keep only the headers that have at least one matching item. Each time the
 * list is rebuilt it is sorted twice, first by NameComparator and then by StateComparator. Because
 * Collections.sort is stable, the second pass keeps name order inside each state group.
 * ComponentsFilter refills the shared mFilteredItems list in place and then notifies the view.
 */
package org.tallario.mobime.views.asset;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.tallario.mobime.R;
import org.tallario.mobime.models.assets.Component;
import org.tallario.mobime.views.widgets.ComponentItem;
import org.tallario.mobime.views.widgets.GenericListAdapter;

public class ComponentsListAdapter extends
        GenericListAdapter<ComponentItem, ComponentItem.RecyclerViewHolder> implements Filterable {

    private ComponentsFilter mFilter;
    private List<ComponentItem.HeaderItem> mHeadersList;

    ComponentsListAdapter(Context context, List<ComponentItem> listItems,
                          List<ComponentItem.HeaderItem> headerList) {
        super(context, listItems);
        mHeadersList = headerList;
        // An empty query matches every non-null title, so this starts with all non-header items
        // plus the headers that own at least one of them.
        mFilteredItems = getFilteredComponentsWithHeaders("");
        Collections.sort(mFilteredItems, new NameComparator());
        // Example: titles b (IDLE), a (other) and c (IDLE) become a, b, c after the name sort and
        // b, c, a after the state sort.
        Collections.sort(mFilteredItems, new StateComparator());
    }

    @Override
    public ComponentItem.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        View v = mInflater.inflate(R.layout.asset_list_item, parent, false);

        return new ComponentItem.RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ComponentItem.RecyclerViewHolder holder, int position) {
        // An exception while binding one row goes to Crashlytics.logException instead of propagating.
        try {
            ComponentItem item = mFilteredItems.get(position);
            item.populateLayout(mContext, holder);
            // The row view carries its holder as its tag, so code that is given only the view can
            // reach the holder.
            holder.itemView.setTag(holder);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredItems.size();
    }

    @Override
    public Filter getFilter() {
        // Created on the first call and reused for every later query.
        if (mFilter == null)
            mFilter = new ComponentsFilter();

        return mFilter;
    }

    /**
     * Keeps the non-header items whose title passes containsIgnoreCase against the filter. A header is kept only
     * if at least one kept item belongs to it, so a section with no matches shows no header.
     */
    private List<ComponentItem> getFilteredComponentsWithHeaders(CharSequence filter) {
        List<ComponentItem> filteredComponents = new ArrayList<>();

        for (ComponentItem componentItem : mItems) {
            if (!componentItem.isHeader() && StringUtils.containsIgnoreCase(componentItem.getTitle(), filter))
                filteredComponents.add(componentItem);
        }

        List<ComponentItem.HeaderItem> filteredHeaders = new ArrayList<>();
        // The break stops at the first matching item, so each header is added at most once.
        for (ComponentItem.HeaderItem header : mHeadersList) {
            for (ComponentItem componentItem : filteredComponents) {
                if (header.isHeaderOf(componentItem.getComponent())) {
                    filteredHeaders.add(header);
                    break;
                }
            }
        }

        // Headers land at the end here, and the sort that follows every call moves them into
        // place.
        filteredComponents.addAll(filteredHeaders);

        return filteredComponents;
    }

    private String getStateIndex(String state) {
        // Any state other than IDLE maps to "1", so the string comparison orders IDLE components
        // ahead of all others.
        return state.equals(Component.State.IDLE.toString()) ? "0" : "1";
    }

    private class ComponentsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence filter) {
            FilterResults results = new FilterResults();
            List<ComponentItem> filteredComponents = getFilteredComponentsWithHeaders(filter);
            results.count = filteredComponents.size();
            results.values = filteredComponents;

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            List<ComponentItem> filteredComponents =
                    (List<ComponentItem>) filterResults.values;

            // The list is refilled in place rather than replaced, and a null result leaves it
            // empty.
            mFilteredItems.clear();
            if (filteredComponents != null) {
                mFilteredItems.addAll(filteredComponents);
                Collections.sort(mFilteredItems, new NameComparator());
                Collections.sort(mFilteredItems, new StateComparator());
            }

            notifyDataSetChanged();
        }
    }

    private class NameComparator implements Comparator<ComponentItem> {
        @Override
        public int compare(ComponentItem componentItem, ComponentItem t1) {
            int result;

            // A header is ordered ahead of a non-header item, and two headers are equal. Only two
            // non-header items are compared by title.
            if (componentItem.isHeader())
                result = t1.isHeader() ? 0 : -1;
            else if (t1.isHeader())
                result = 1;
            else
                result = componentItem.getTitle().compareTo(t1.getTitle());

            return result;
        }
    }

    private class StateComparator implements Comparator<ComponentItem> {
        @Override
        public int compare(ComponentItem componentItem, ComponentItem t1) {
            String state1 = getStateIndex(componentItem.getState());
            String state2 = getStateIndex(t1.getState());

            return state1.compareTo(state2);
        }
    }
}
